/*
 * Stand-in for the Zendesk SDK (not served): told how loading the request list goes.
 */
package com.zendesk.sdk.network;

import com.zendesk.service.ErrorResponse;

public interface RequestLoadingListener {
    void onLoadStarted();

    void onLoadFinished(int count);

    void onLoadError(ErrorResponse errorResponse);
}
