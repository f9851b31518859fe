/*
 * Resets, by reflection, the static state of a fixed list of classes, and each test's setUp calls
 * it first. A sweep over every declared static field of each listed class empties final
 * collections and maps, and sets non-final booleans to false, ints to 0 and references to null.
 * After the sweep, the help-center config's enum constant has its instance booleans cleared and
 * its request provider's list emptied, and the billing class's reachability flag is set back to
 * true.
 */
package com.ralverex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric keeps one class loader for all tests of a run: each test starts from a clean process
 * state by clearing the statics that the app and the stand-ins keep.
 */
public final class TestState {
    /**
     * Each name is loaded with Class.forName, which runs the class's static initialisers on first
     * use; a name not on the test classpath makes reset throw.
     */
    private static final String[] CLASSES = {
            "com.ralverex.FriendsApplication", "com.ralverex.log.FriendsLog", "com.ralverex.helpers.InstallationUniqueId",
            "com.ralverex.HockeyAppController", "com.ralverex.bigfish.BigFishController", "com.ralverex.FriendsGameActivity",
            "com.telvator.bfglib.bfgManager", "com.telvator.bfglib.bfgManagerInternal", "com.telvator.bfglib.bfgSettings",
            "com.telvator.bfglib.NSNotificationCenter", "com.telvator.bfglib.bfgutils.bfgUtils",
            "com.telvator.bfglib.bfgpurchase.bfgPurchase", "com.telvator.bfglib.bfgpurchase.bfgPurchaseInternal",
            "com.telvator.bfglib.bfgreporting.bfgHasOffers", "com.telvator.bfglib.bfgreporting.bfgRave",
            "com.telvator.bfglib.bfgreporting.bfgReporting", "com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkTracker",
            "com.tune.Tune", "com.tune.ma.application.TuneActivity", "co.ravesocial.sdk.RaveSocial",
            "com.android.vending.billing.BillingStandIn", "nativegame.ShadowBigFishNativeBridge",
            "nativegame.ShadowHockeyAppController", "com.google.android.vending.expansion.downloader.impl.DownloaderService",
    };

    private TestState() {
    }

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // The application's own statics are set by its onCreate, before each test.
                if (!Modifier.isStatic(modifiers) || field.isSynthetic()
                        || field.getName().equals("_friendsApplication") || field.getName().equals("_gamePreferences")) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // A final field cannot be reassigned, so only a Collection or Map it holds is
                // emptied and any other final value stays. Non-final statics of primitive types
                // other than boolean and int, such as long, match no branch below and keep their
                // value.
                if (Modifier.isFinal(modifiers)) {
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    }
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                }
            }
        }
        // The help-center stand-in keeps its state in its enum constant.
        for (Field field : Class.forName("com.zendesk.sdk.network.impl.ZendeskConfig").getDeclaredFields()) {
            if (field.getType() == boolean.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // Only the constant's non-static boolean fields are set to false; its other
                // instance fields keep their values from test to test.
                field.setBoolean(com.zendesk.sdk.network.impl.ZendeskConfig.INSTANCE, false);
            }
        }
        // The request list is declared on RequestProvider, and the provider instance is the one
        // the config constant returns, so the list is emptied in place.
        Field requests = com.zendesk.sdk.network.RequestProvider.class.getDeclaredField("mRequests");
        requests.setAccessible(true);
        ((Collection<?>) requests.get(com.zendesk.sdk.network.impl.ZendeskConfig.INSTANCE.requestProvider())).clear();
        Class<?> billing = Class.forName("com.android.vending.billing.BillingStandIn");
        Field reachable = billing.getDeclaredField("sReachable");
        reachable.setAccessible(true);
        // This has to run after the sweep: the billing class is in CLASSES, so the sweep has just
        // set sReachable to false, and every test starts with billing reachable.
        reachable.setBoolean(null, true);
    }
}
