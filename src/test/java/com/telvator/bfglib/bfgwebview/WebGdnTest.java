/*
 * Tests bfgWebGDNViewController, the web screen the SDK opens on the game's cold start. Network
 * access is replaced by a URL handler whose answers depend only on cachedPaths. startGame builds
 * AppActivity, takes the intent it started and builds the GDN activity from that intent, so a test
 * decides which pages exist by filling cachedPaths first. The page's script reports valid or
 * invalid through a JavaScript interface, and the tests call the WebViewClient callbacks directly.
 * The cases that close the GDN are: nothing cached, an invalid page, the timeout, a foreground
 * load error and back.
 */
package com.telvator.bfglib.bfgwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ralverex.TestState;
import com.telvator.bfglib.bfgHelpCenter.bfgHelpCenterViews.bfgHelpCenterActivity;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.eor2.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashSet;
import java.util.Set;

import nativegame.ShadowBigFishNativeBridge;

@RunWith(RobolectricTestRunner.class)
public class WebGdnTest {
    /** Paths of content.example that the HTTP cache holds; nothing goes to the network. */
    static final Set<String> cachedPaths = new HashSet<>();

    static {
        try {
            // A JVM allows only one stream handler factory, so a second attempt throws an Error,
            // which the catch swallows. Only https is handled here; returning null leaves other
            // protocols to the default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override public void connect() {}
                        @Override public void disconnect() {}
                        @Override public boolean usingProxy() { return false; }
                        @Override public InputStream getInputStream() throws FileNotFoundException {
                            // The lookup uses the path alone, so host and query are ignored: any
                            // https URL with path "/" matches the entry "/". A cached page always
                            // reads as empty content.
                            if (!cachedPaths.contains(url.getPath())) {
                                throw new FileNotFoundException(url.toString());
                            }
                            return new ByteArrayInputStream(new byte[0]);
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // One factory a JVM: set by an earlier load of this class.
        }
    }

    private ActivityController<bfgWebGDNViewController> controller;
    private bfgWebGDNViewController gdn;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // The set is static, so it must be cleared here or paths added by one test would leak into
        // the next.
        cachedPaths.clear();
    }

    /** The game starts; the SDK opens the web GDN at this cold start; it is started as Android would. */
    private void startGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Robolectric only records the intent that AppActivity starts, so the test builds the GDN
        // activity from that intent itself.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(bfgWebGDNViewController.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(bfgWebGDNViewController.class, opened).setup();
        gdn = controller.get();
    }

    private void verify(WebView view, boolean isValid) {
        // The name must match the one the controller registers on the WebView; any other name
        // gives null and the call below throws.
        bfgControllerInterfaceForJavaScript page = (bfgControllerInterfaceForJavaScript)
                shadowOf(view).getJavascriptInterface("bfgWebGDNViewControllerInterface");
        if (isValid) {
            page.ReportPageValid();
        } else {
            page.ReportPageInvalid();
        }
        // The effects of a report are posted to the main looper, so the looper is drained before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Nothing cached: not shown, closed, and "continue" reaches the native game's start. */
    @Test
    public void nothingCachedClosesAndTheGameStarts() {
        startGame();
        assertTrue(gdn.isFinishing());
        // Destroying the finished GDN sends NativeGameAppStart to the native bridge and ends the
        // cold start.
        controller.destroy();
        assertTrue(ShadowBigFishNativeBridge.calls.contains("NativeGameAppStart"));
        assertFalse(bfgManager.sharedInstance().isColdStarting());
    }

    /** The page address carries the app, device and SDK facts. */
    @Test
    public void fullUrlCarriesTheQueryParameters() {
        startGame();
        // buildFullUrl appends store, app version, library version, device id, bundle id,
        // platform, resolution as width x height, language and API level as query parameters.
        Uri url = Uri.parse(bfgWebGDNViewController.buildFullUrl("https://content.example/"));
        assertEquals("google", url.getQueryParameter("appStore"));
        assertEquals("10", url.getQueryParameter("appVersion"));
        assertEquals("00050a00", url.getQueryParameter("bfglib"));
        assertEquals(bfgUtils.bfgUDID(), url.getQueryParameter("bfgudid"));
        assertEquals("com.telvator.edgeofrealitylethalgoog", url.getQueryParameter("bundleID"));
        assertEquals("android", url.getQueryParameter("platform"));
        assertTrue(url.getQueryParameter("resolution").matches("\\d+x\\d+"));
        assertNotNull(url.getQueryParameter("language"));
        assertNotNull(url.getQueryParameter("apiLevel"));
    }

    /** The cached dynamic page is verified by its script: valid shows it and stops the timeout, invalid closes. */
    @Test
    public void cachedPageIsShownWhenItsScriptSaysValid() {
        cachedPaths.add("/");
        startGame();
        assertFalse(gdn.isFinishing());
        WebView page = gdn.mWebView;
        // onPageFinished is called directly; it loads a script URL calling ReportPageValid, which
        // is why the last loaded URL contains that call.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("bfgWebGDNViewControllerInterface.ReportPageValid()"));
        verify(page, true);
        assertEquals(View.VISIBLE, page.getVisibility());
        // A valid report shows the page and clears mTimer, so the timeout can no longer close it;
        // a later invalid report still closes it.
        assertNull(gdn.mTimer);
        assertFalse(gdn.isFinishing());

        verify(page, false);
        assertTrue(gdn.isFinishing());
    }

    /** With nothing verified, the "gdnt" timeout closes the GDN. */
    @Test
    public void timeoutClosesWhenNothingWasVerified() throws Exception {
        cachedPaths.add("/");
        // gdnt is set after AppActivity's setup but before the GDN activity is built, so the
        // controller picks up 150 as its timeout.
        startGameWithTimeout("150");
        long end = System.currentTimeMillis() + 5000;
        // The timer fires off the test thread, so the loop sleeps and drains the main looper until
        // the activity finishes or five seconds pass.
        while (!gdn.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(gdn.isFinishing());
    }

    private void startGameWithTimeout(String timeout) {
        Robolectric.buildActivity(AppActivity.class).setup();
        bfgSettings.set("gdnt", timeout);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(bfgWebGDNViewController.class, opened).setup();
        gdn = controller.get();
    }

    /** The static page stays up when the dynamic one behind it fails; a foreground failure closes. */
    @Test
    public void backgroundFailureLeavesTheStaticPage() {
        // Only the static page is cached, so a background view is created behind the foreground
        // one. An error in the background view leaves the GDN open; an error in the foreground
        // view closes it.
        cachedPaths.add("/static/");
        startGame();
        assertNotNull(gdn.mBackgroundWebView);
        WebView background = gdn.mBackgroundWebView;
        shadowOf(background).getWebViewClient().onReceivedError(background, -2, "failed", "https://content.example/");
        assertFalse(gdn.isFinishing());
        WebView foreground = gdn.mWebView;
        shadowOf(foreground).getWebViewClient().onReceivedError(foreground, -2, "failed", "https://content.example/static/");
        assertTrue(gdn.isFinishing());
    }

    /** Back closes the SDK's open activities. */
    @Test
    public void backClosesTheSdkActivities() {
        cachedPaths.add("/");
        startGame();
        // A help center opened alongside the GDN is also finished when back is pressed on the GDN.
        bfgHelpCenterActivity helpCenter = Robolectric.buildActivity(bfgHelpCenterActivity.class).setup().get();
        gdn.onBackPressed();
        assertTrue(gdn.isFinishing());
        assertTrue(helpCenter.isFinishing());
    }
}
