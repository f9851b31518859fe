/*
 * Stand-in for Amazon's in-app purchasing model (not served): the type only.
 */
package com.amazon.device.iap.model;

/**
 * No members in this stub; Amazon's class has getReceipts and hasMore.
 */
public class PurchaseUpdatesResponse {
}
