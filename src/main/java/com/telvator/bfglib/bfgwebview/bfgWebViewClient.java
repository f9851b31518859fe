/*
 * Forwards a web view's load events to one listener: each finished page, main-frame load errors,
 * and navigations to the close command. Close navigations are consumed so the web view never tries
 * to load them. Any other address loads as usual.
 */
package com.telvator.bfglib.bfgwebview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the web GDN when a page has loaded, failed, or asks to close (by loading the
 * bfgcommand://close address).
 */
public class bfgWebViewClient extends WebViewClient {
    private static final String CLOSE_REQUEST = "bfgcommand://close";

    public interface OnWebClientInteraction {
        void onPageLoadFinishedNotification(WebView finishedView);

        void onReceivedError(WebView failedWebView);

        void onWebViewRequestsClose();
    }

    private final OnWebClientInteraction mListener;

    public bfgWebViewClient(OnWebClientInteraction listener) {
        mListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mListener.onPageLoadFinishedNotification(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older form carries no request, so every failure it reports is passed on.
        mListener.onReceivedError(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are passed on, so a missing image or script inside the page
        // isn't reported; a null request counts as main-frame.
        if (request == null || request.isForMainFrame()) {
            mListener.onReceivedError(view);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(CLOSE_REQUEST)) {
            mListener.onWebViewRequestsClose();
            return true;
        }
        return false;
    }
}
