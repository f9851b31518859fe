/*
 * Stand-in for the Zendesk SDK (not served): creates requests and keeps them, in this process.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestProvider {
    private final List<CreateRequest> mRequests = new ArrayList<CreateRequest>();

    /**
     * The callback runs before createRequest returns, while the SDK answers later, after its
     * network request.
     */
    public synchronized void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        if (request.getDescription() == null || request.getDescription().trim().isEmpty()) {
            callback.onError(new ErrorResponse(422, "A request needs a description", ""));
            return;
        }
        mRequests.add(request);
        callback.onSuccess(request);
    }

    public synchronized List<CreateRequest> getAllRequests() {
        return new ArrayList<CreateRequest>(mRequests);
    }
}
