/*
 * Stand-in for the Zendesk SDK (not served): a support request.
 */
package com.zendesk.sdk.model.request;

public class CreateRequest {
    private String mDescription;

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
