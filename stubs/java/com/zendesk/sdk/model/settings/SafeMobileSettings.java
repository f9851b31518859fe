/*
 * Stand-in for the Zendesk SDK (not served): the help center's mobile settings.
 */
package com.zendesk.sdk.model.settings;

public class SafeMobileSettings {
    private final boolean mAttachmentsEnabled;
    private final long mMaxAttachmentSize;

    public SafeMobileSettings(boolean attachmentsEnabled, long maxAttachmentSize) {
        mAttachmentsEnabled = attachmentsEnabled;
        mMaxAttachmentSize = maxAttachmentSize;
    }

    public boolean isAttachmentsEnabled() {
        return mAttachmentsEnabled;
    }

    public long getMaxAttachmentSize() {
        return mMaxAttachmentSize;
    }
}
