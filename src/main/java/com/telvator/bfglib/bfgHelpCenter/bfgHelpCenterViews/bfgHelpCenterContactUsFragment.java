/*
 * Shows a message field and, while resumed, listens to the hosting help-center activity's toolbar.
 * Option 3 sends the trimmed message as a new request through the help-desk library's request
 * provider; options 2 and 0 are only logged. The listener is set on resume and cleared on pause,
 * so only the fragment on screen reacts to toolbar clicks.
 */
package com.telvator.bfglib.bfgHelpCenter.bfgHelpCenterViews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

/**
 * Contact us: a message field; the toolbar's send button (3) sends it as a request, 2 is
 * attachments and 0 is back.
 */
public class bfgHelpCenterContactUsFragment extends Fragment {
    private static final String TAG = bfgHelpCenterContactUsFragment.class.getSimpleName();
    private EditText mMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_center_contact_us, container, false);
        mMessage = view.findViewById(R.id.help_center_message);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((bfgHelpCenterActivity) getActivity()).setBfgHelpCenterMenuOptionsClickListener(
                new bfgHelpCenterActivity.bfgHelpCenterMenuOptionsClickListener() {
                    @Override
                    public void onMenuOptionClicked(int val) {
                        // Any other option value is ignored.
                        if (val == 3) {
                            sendRequest();
                        } else if (val == 2) {
                            bfgLog.d(TAG, "Attachments asked for");
                        } else if (val == 0) {
                            bfgLog.d(TAG, "Back from contact us");
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        ((bfgHelpCenterActivity) getActivity()).setBfgHelpCenterMenuOptionsClickListener(null);
        super.onPause();
    }

    private void sendRequest() {
        // The activity is taken once, before the asynchronous call, so both callbacks use that
        // reference even if getActivity would return null by the time they run.
        final bfgHelpCenterActivity activity = (bfgHelpCenterActivity) getActivity();
        String message = mMessage.getText().toString().trim();
        // A blank or whitespace-only message shows the hint text as an error and sends nothing.
        if (message.isEmpty()) {
            activity.showErrorAlertDialog(getString(R.string.message_hint));
            return;
        }
        CreateRequest request = new CreateRequest();
        request.setDescription(message);
        ZendeskConfig.INSTANCE.requestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                // After a successful send, the list of the user's requests opens.
                activity.launchHelpCenterFragment("help_center_my_requests", true);
            }

            @Override
            public void onError(ErrorResponse error) {
                // The error's reason text is shown unchanged in an alert.
                activity.showErrorAlertDialog(error.getReason());
            }
        });
    }
}
