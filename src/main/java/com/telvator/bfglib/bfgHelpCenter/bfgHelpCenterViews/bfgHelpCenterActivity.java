/*
 * Shows a help center that swaps a landing page, a contact-us form and a Zendesk request list in
 * one fragment container, with a toolbar whose title and buttons follow the page shown. Every
 * launch goes through an inner controller that holds requests back while the activity can't commit
 * transactions. A launch then sets the static page key and non-bfg flag, reports the flag to
 * bfgManagerInternal, refreshes the toolbar and commits the fragment. Toolbar clicks reach an
 * optional fragment-registered listener as integer codes. A global layout listener estimates the
 * soft keyboard height and toggles the fullscreen window flags.
 */
package com.telvator.bfglib.bfgHelpCenter.bfgHelpCenterViews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgActivity;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.sdk.network.RequestLoadingListener;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestListFragment;
import com.zendesk.service.ErrorResponse;

public class bfgHelpCenterActivity extends bfgActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener {
    private static final String TAG = bfgHelpCenterActivity.class.getSimpleName();
    /**
     * Static, so it outlives activity recreation; its values double as fragment tags and
     * back-stack names, and the toolbar and click handling read it.
     */
    private static String sCurrentSelectedFragment = "help_center_landing_page";
    /**
     * Reported to bfgManagerInternal after every launch and on every resume.
     */
    private static boolean sIsShowingNonBfgActivity = false;

    private ImageButton mToolbarAttachmentsButton;
    private TextView mToolbarTitle;
    private View mToolbarHolder;
    private ImageButton mToolbarSendButton;
    private View mDecorView;
    private FragmentLaunchController mFragmentLaunchController;
    /**
     * Registered by a fragment; while null, the send button only acts on the my-requests page and
     * the other codes are not delivered.
     */
    private bfgHelpCenterMenuOptionsClickListener mBfgHelpCenterMenuOptionsClickListener;

    /**
     * Codes sent from this class: 0 back, 1 send on my requests, 2 attachments, 3 send on contact
     * us.
     */
    protected interface bfgHelpCenterMenuOptionsClickListener {
        void onMenuOptionClicked(int val);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back_button) {
            onBackPressed();
        } else if (viewId == R.id.send_button) {
            if (mBfgHelpCenterMenuOptionsClickListener != null) {
                // On my requests the send button shows the add icon: the listener hears 1, then
                // the request list's back-stack entry is replaced by the contact-us form, so back
                // returns to the landing page.
                if (sCurrentSelectedFragment.equalsIgnoreCase("help_center_my_requests")) {
                    mBfgHelpCenterMenuOptionsClickListener.onMenuOptionClicked(1);
                    mFragmentLaunchController.launchFragment("help_center_contact_us", true);
                } else if (sCurrentSelectedFragment.equalsIgnoreCase("help_center_contact_us")) {
                    // On contact us only the listener is told; no navigation happens here.
                    mBfgHelpCenterMenuOptionsClickListener.onMenuOptionClicked(3);
                }
            } else {
                if (sCurrentSelectedFragment.equalsIgnoreCase("help_center_my_requests")) {
                    mFragmentLaunchController.launchFragment("help_center_contact_us", true);
                }
            }
        } else if (viewId == R.id.attachments_button) {
            if (mBfgHelpCenterMenuOptionsClickListener != null) {
                mBfgHelpCenterMenuOptionsClickListener.onMenuOptionClicked(2);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so the flag changes below, which can cause another layout
        // pass, don't call back into this method while it runs; the API 16 method name is used
        // where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mDecorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        int navBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the height stays 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int statusBarHeight = 0;
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        Rect rect = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        // Root height minus the bars and visible frame; e.g. 1920 - (72 + 144 + 904) = 800 means
        // the keyboard is open, while a visible frame of 1704 gives 0, taken as closed.
        int softKeyboardHeight = mDecorView.getRootView().getHeight() - (statusBarHeight + navBarHeight + rect.height());

        if (softKeyboardHeight <= 0) {
            //SoftKeyBoard is closed here. Adjust sizing pan is invisible so remove flag and apply full screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            //SoftKeyBoard is open here. Adjust sizing pan is visible. clear full screen flag and apply force not full screen for correct scaling
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Re-registered through post so it runs after this callback returns, keeping the listener
        // active for later keyboard changes.
        mDecorView.post(new Runnable() {
            public void run() {
                mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(bfgHelpCenterActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_landing);
        // Starts fullscreen; onGlobalLayout later swaps this flag with FLAG_FORCE_NOT_FULLSCREEN
        // while the keyboard is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDecorView = getWindow().getDecorView();

        mToolbarHolder = findViewById(R.id.help_center_toolbar_container);
        mToolbarTitle = findViewById(R.id.scene_title);

        ImageButton toolbarBackButton = findViewById(R.id.back_button);
        toolbarBackButton.setOnClickListener(this);

        mToolbarSendButton = findViewById(R.id.send_button);
        mToolbarSendButton.setOnClickListener(this);

        mToolbarAttachmentsButton = findViewById(R.id.attachments_button);
        mToolbarAttachmentsButton.setOnClickListener(this);

        // Starts not ready, so the landing launch below is only stored and runs from onStart.
        mFragmentLaunchController = new FragmentLaunchController();

        // On recreation the fragment manager restores the back stack itself, so no new landing
        // page is pushed.
        if (savedInstanceState == null) {
            mFragmentLaunchController.launchFragment("help_center_landing_page", false);
        }

        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(bfgHelpCenterActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs any launch stored while the activity was stopped or being created.
        mFragmentLaunchController.setActivityReady(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A commit after state is saved would throw, so later launches are stored instead.
        mFragmentLaunchController.setActivityReady(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mFragmentLaunchController.setActivityReady(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mFragmentLaunchController.setActivityReady(false);
    }

    /**
     * Chooses the toolbar from sCurrentSelectedFragment, so that field must be set before this
     * runs. When the holder is missing nothing changes; the landing page and any unknown key hide
     * the whole toolbar.
     */
    private void updateToolbarStatus() {
        if (mToolbarHolder != null) {
            switch (sCurrentSelectedFragment) {
                case "help_center_contact_us":
                    setToolbarTitle(getResources().getString(R.string.contact_us));
                    SafeMobileSettings mobileSettings = ZendeskConfig.INSTANCE.getMobileSettings();
                    // The attachments button shows only when attachments are enabled and the
                    // maximum size is above 0.
                    if (mobileSettings.isAttachmentsEnabled() && mobileSettings.getMaxAttachmentSize() > 0) {
                        setToolBarVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                    } else {
                        setToolBarVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                    }
                    break;
                case "help_center_my_requests":
                    setToolbarTitle(getResources().getString(R.string.my_tickets));
                    setToolBarVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                    break;
                case "help_center_landing_page":
                default:
                    setToolBarVisibility(View.GONE, View.GONE, View.GONE);
                    break;
            }
        }
    }

    /**
     * Reads the static page key for the send icon, so the key must be set before the call: send
     * icon on contact us, add icon elsewhere.
     */
    private void setToolBarVisibility(int toolBarVisibility, int sendButtonVisibility, int attachmentsButtonVisibility) {
        mToolbarHolder.setVisibility(toolBarVisibility);
        mToolbarSendButton.setVisibility(sendButtonVisibility);
        mToolbarAttachmentsButton.setVisibility(attachmentsButtonVisibility);

        if (sCurrentSelectedFragment.equalsIgnoreCase("help_center_contact_us")) {
            mToolbarSendButton.setImageResource(R.drawable.ic_send_black_24dp);
        } else {
            mToolbarSendButton.setImageResource(R.drawable.ic_add_black_24dp);
        }
    }

    /**
     * A null or empty title leaves the previous text in place.
     */
    private void setToolbarTitle(String toolbarTitle) {
        if (mToolbarTitle != null && !TextUtils.isEmpty(toolbarTitle)) {
            mToolbarTitle.setText(toolbarTitle);
        }
    }

    /**
     * Entry point for fragments; a request made while the activity is not ready is stored until it
     * is.
     */
    protected void launchHelpCenterFragment(String toLaunch, boolean shouldRemoveCurrent) {
        mFragmentLaunchController.launchFragment(toLaunch, shouldRemoveCurrent);
    }

    /**
     * Called only by the controller once the activity is ready. For the two Zendesk pages it
     * returns without changing any state when the SDK is unavailable; the error dialog then
     * finishes the activity.
     */
    private void launchHelpCenterFragmentInternal(String toLaunch, boolean shouldRemoveCurrent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentToLaunch;

        switch (toLaunch) {
            case "help_center_contact_us":
                if (!isZendeskSdkAvailable()) return;
                sIsShowingNonBfgActivity = false;
                fragmentToLaunch = new bfgHelpCenterContactUsFragment();
                sCurrentSelectedFragment = "help_center_contact_us";
                break;
            case "help_center_my_requests":
                if (!isZendeskSdkAvailable()) return;
                // The request list is a Zendesk SDK fragment, so the flag is true only for this
                // page.
                sIsShowingNonBfgActivity = true;
                final RequestListFragment requestListFragment = new RequestListFragment();
                fragmentToLaunch = requestListFragment;
                requestListFragment.setRequestLoadingListener(new RequestLoadingListener() {
                    @Override
                    public void onLoadStarted() {
                        bfgLog.d(TAG, "Loading List of requests");
                    }

                    @Override
                    public void onLoadFinished(int count) {
                        bfgLog.d(TAG, "Request List loaded successfully");
                    }

                    @Override
                    public void onLoadError(ErrorResponse errorResponse) {
                        bfgLog.e(TAG, "Request List Load Error::\nError Status: "
                                + errorResponse.getStatus()
                                + "\nError Reason: "
                                + errorResponse.getReason()
                                + "\nError Body: "
                                + errorResponse.getResponseBody());
                        // The retained fragment outlives a rotation, so the dialog goes to the
                        // activity that holds it now, and none while it is detached.
                        bfgHelpCenterActivity host = (bfgHelpCenterActivity) requestListFragment.getActivity();
                        if (host != null) {
                            host.showErrorAlertDialog(host.getString(R.string.error_header), host.getString(R.string.load_request_error_dialogue), null, null);
                        }
                    }
                });
                sCurrentSelectedFragment = "help_center_my_requests";
                break;
            case "help_center_landing_page":
            default:
                sIsShowingNonBfgActivity = false;
                sCurrentSelectedFragment = "help_center_landing_page";
                fragmentToLaunch = new bfgHelpCenterHomeFragment();
                break;
        }

        // State and toolbar are updated before the commit, so the toolbar already matches the new
        // page.
        bfgManagerInternal.setIsShowingNonBfgActivity(sIsShowingNonBfgActivity);
        updateToolbarStatus();
        // Retained fragments survive configuration changes, which is why the error dialog above
        // looks up its current host.
        fragmentToLaunch.setRetainInstance(true);
        if (shouldRemoveCurrent) {
            // Popping first makes the new fragment take the current entry's place instead of
            // stacking on it; e.g. landing, my requests becomes landing, contact us.
            fragmentManager.popBackStackImmediate();
        }
        // The page key is both the fragment tag and the back-stack name.
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragmentToLaunch, toLaunch)
                .addToBackStack(toLaunch)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (mBfgHelpCenterMenuOptionsClickListener != null) {
            // The listener hears 0 before the pop or finish.
            mBfgHelpCenterMenuOptionsClickListener.onMenuOptionClicked(0);
        }

        final int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Two entries means the landing page under one other page, so popping returns to landing
        // and the key is reset; with more entries the key is left unchanged. One entry or none
        // finishes the activity instead of popping to an empty container.
        if (backStackEntryCount > 1) {
            if (backStackEntryCount == 2) {
                sCurrentSelectedFragment = "help_center_landing_page";
            }
            // The toolbar is refreshed from the key before the pop happens.
            updateToolbarStatus();
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pause without a stop ends here, not in onStart, so launches are allowed again.
        mFragmentLaunchController.setActivityReady(true);
        // Re-applies the static state on each resume, including after recreation, where onCreate
        // launches nothing.
        bfgManagerInternal.setIsShowingNonBfgActivity(sIsShowingNonBfgActivity);
        updateToolbarStatus();
    }

    protected void showErrorAlertDialog(final CharSequence message) {
        // Uses the standard error header as the title.
        showErrorAlertDialog(getString(R.string.error_header), message, null, null);
    }

    /**
     * Empty or null title and message show as empty text; either listener may be null, and the
     * dialog can be cancelled.
     */
    protected void showErrorAlertDialog(final CharSequence title, final CharSequence message, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener positiveButtonOnClickListener) {
        final AlertDialog alert = new AlertDialog.Builder(bfgHelpCenterActivity.this)
                .setCancelable(true)
                .setTitle(TextUtils.isEmpty(title) ? "" : title)
                .setMessage(TextUtils.isEmpty(message) ? "" : message)
                .setOnDismissListener(dismissListener)
                .setPositiveButton(getResources().getString(R.string.ok), positiveButtonOnClickListener)
                .show();
        // Runs after show, once the dialog window exists.
        encapsulateDialogWindow(alert);
    }

    /**
     * Changes only the static field; bfgManagerInternal hears it at the next launch or resume.
     */
    protected void setIsShowingNonBfgActivity(boolean isShowingNonBfgActivity) {
        sIsShowingNonBfgActivity = isShowingNonBfgActivity;
    }

    protected void encapsulateDialogWindow(Dialog dialog) {
        // Copies the dialog's current attributes and overrides only width and height with wrap
        // content; skipped when the window or its attributes are null.
        if (dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    protected void setBfgHelpCenterMenuOptionsClickListener(bfgHelpCenterMenuOptionsClickListener listener) {
        mBfgHelpCenterMenuOptionsClickListener = listener;
    }

    protected boolean isZendeskSdkAvailable() {
        // Both checks must pass: the SDK is initialized and mobile settings are already stored.
        if (ZendeskConfig.INSTANCE.isInitialized() && ZendeskConfig.INSTANCE.storage().sdkSettingsStorage().hasStoredSdkSettings()) {
            return true;
        } else {
            bfgLog.w(TAG, "Zendesk SDK is not initialized yet, or mobile SDK settings are not yet available. Closing help center.");
            // Dismissing this dialog finishes the activity, so callers only need to stop on false.
            showErrorAlertDialog(null, getString(R.string.generic_error_dialogue), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    bfgHelpCenterActivity.this.finish();
                }
            }, null);

            return false;
        }
    }

    /**
     * Holds back fragment transactions while the activity is not between onStart or onResume and
     * onPause or state save. A commit after onSaveInstanceState would throw. Only the latest
     * pending request is kept; an earlier one is overwritten.
     */
    private class FragmentLaunchController {
        /**
         * Set from the lifecycle callbacks: true in onStart and onResume, false in onPause, onStop
         * and after state save.
         */
        private boolean mIsActivityReady = false;
        /**
         * Null means no launch is waiting.
         */
        private String mPostponedFragmentToLaunch = null;
        private boolean mFinishCurrentFragment = false;

        /**
         * A pending launch runs once the activity is ready again, and is cleared first so it
         * can't run twice.
         */
        public void setActivityReady(boolean ready) {
            mIsActivityReady = ready;

            if (ready && mPostponedFragmentToLaunch != null) {
                String toLaunch = mPostponedFragmentToLaunch;
                boolean shouldRemoveCurrent = mFinishCurrentFragment;
                mPostponedFragmentToLaunch = null;
                mFinishCurrentFragment = false;
                launchHelpCenterFragmentInternal(toLaunch, shouldRemoveCurrent);
            }
        }

        public void launchFragment(String toLaunch, boolean shouldRemoveCurrent) {
            if (mIsActivityReady) {
                // A direct launch drops any stored request, so an older one can't run later.
                mPostponedFragmentToLaunch = null;
                mFinishCurrentFragment = false;
                launchHelpCenterFragmentInternal(toLaunch, shouldRemoveCurrent);
            } else {
                // Replaces any earlier stored request together with its remove flag.
                mPostponedFragmentToLaunch = toLaunch;
                mFinishCurrentFragment = shouldRemoveCurrent;
            }
        }
    }
}
