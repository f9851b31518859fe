/*
 * Stand-in for the Zendesk SDK (not served): an error answer.
 */
package com.zendesk.service;

public class ErrorResponse {
    private final int mStatus;
    private final String mReason;
    private final String mResponseBody;

    public ErrorResponse(int status, String reason, String responseBody) {
        mStatus = status;
        mReason = reason;
        mResponseBody = responseBody;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getReason() {
        return mReason;
    }

    public String getResponseBody() {
        return mResponseBody;
    }
}
