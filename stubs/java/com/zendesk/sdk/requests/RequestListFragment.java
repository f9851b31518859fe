/*
 * Stand-in for the Zendesk SDK (not served): the list of the user's requests, as kept by the
 * stand-in's request provider.
 */
package com.zendesk.sdk.requests;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestLoadingListener;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.List;

public class RequestListFragment extends Fragment {
    private RequestLoadingListener mListener;

    public void setRequestLoadingListener(RequestLoadingListener listener) {
        mListener = listener;
    }

    /**
     * Lists only the descriptions kept in this process, in a plain ListView, whereas the SDK's
     * fragment fetches the user's requests from its server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mListener != null) {
            mListener.onLoadStarted();
        }
        List<String> descriptions = new ArrayList<String>();
        for (CreateRequest request : ZendeskConfig.INSTANCE.requestProvider().getAllRequests()) {
            descriptions.add(request.getDescription());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, descriptions));
        if (mListener != null) {
            mListener.onLoadFinished(descriptions.size());
        }
        return list;
    }
}
