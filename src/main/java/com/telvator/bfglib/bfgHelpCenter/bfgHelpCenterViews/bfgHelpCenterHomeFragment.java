/*
 * Inflates the help center's home layout and wires its two buttons. Each button asks the hosting
 * help-center activity, by name, for either the contact-us fragment or the my-requests fragment.
 */
package com.telvator.bfglib.bfgHelpCenter.bfgHelpCenterViews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvator.bfglib.R;

/**
 * The help center's landing page: contact us, and my tickets.
 */
public class bfgHelpCenterHomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_center_home, container, false);
        // The activity is fetched at click time and cast, so this fragment must be hosted by a
        // bfgHelpCenterActivity. The false flag here differs from the true that contact-us passes
        // after sending a request.
        view.findViewById(R.id.help_center_contact_us_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((bfgHelpCenterActivity) getActivity()).launchHelpCenterFragment("help_center_contact_us", false);
            }
        });
        view.findViewById(R.id.help_center_my_tickets_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((bfgHelpCenterActivity) getActivity()).launchHelpCenterFragment("help_center_my_requests", false);
            }
        });
        return view;
    }
}
