package com.telvator.bfglib.bfgwebview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * What the GDN page's verification script calls: whether the page in its web view is valid.
 */
public class bfgControllerInterfaceForJavaScript {
    private final bfgWebGDNViewController mController;
    private final WebView mWebView;

    public bfgControllerInterfaceForJavaScript(bfgWebGDNViewController controller, WebView webView) {
        mController = controller;
        mWebView = webView;
    }

    /**
     * These method names are what the page script calls, so renaming breaks it. Calls arrive on a
     * WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void ReportPageValid() {
        mController.ReportPageVerification(true, mWebView);
    }

    @JavascriptInterface
    public void ReportPageInvalid() {
        mController.ReportPageVerification(false, mWebView);
    }
}
