package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralverex.expansion.ExpansionFileController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nativegame.ShadowBigFishNativeBridge;
import nativegame.ShadowHockeyAppController;

/**
 * Starts the app from its launcher intent with Robolectric as the host, doing Android's part: the
 * storage permission is granted as a user tapping Allow, the services the app asks for are started
 * and bound, the activities it starts are opened, a finished activity is closed and the one beneath
 * resumed. Each screen is printed with its visible text, each call to the native game as it comes.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dobb=<file> the start begins with that file as the main expansion file already on the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application application = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
    private int bindingsSeen;
    private int nativeCallsSeen;
    private int crashCallsSeen;

    @Test
    public void start() throws Exception {
        // Every service in the manifest is created up front with its binder registered, so a
        // bindService call is answered at once.
        for (ServiceInfo info : application.getPackageManager().getPackageInfo(
                application.getPackageName(), PackageManager.GET_SERVICES).services) {
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            services.put(info.name, service);
            shadowOf(application).setComponentNameAndServiceForBindService(
                    new ComponentName(application, info.name), service.onBind(new Intent()));
        }
        String obb = System.getProperty("obb");
        if (obb != null) {
            // As the store leaves it at install: the main expansion file in the app's OBB folder.
            File installed = new File(ExpansionFileController.GetMainExpansionFilePath(application));
            installed.getParentFile().mkdirs();
            // A link, not a copy, so the expansion file is never duplicated.
            Files.createSymbolicLink(installed.toPath(), Paths.get(obb).toAbsolutePath());
            System.out.println("[device] " + installed + " -> " + obb);
        }
        open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        String shown = "";
        // At most 100 steps of 100 ms looper time, 10 s of simulated time in all.
        for (int step = 0; step < 100; step++) {
            grantPermissions();
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The short real sleep lets background threads move between steps.
            Thread.sleep(5);
            Intent next;
            while ((next = shadowOf(application).getNextStartedActivity()) != null) {
                open(next);
            }
            closeFinished();
            nativeCallsSeen = printNew(ShadowBigFishNativeBridge.calls, nativeCallsSeen);
            crashCallsSeen = printNew(ShadowHockeyAppController.calls, crashCallsSeen);
            if (activities.isEmpty()) {
                System.out.println("[system] no activity left");
                return;
            }
            Activity top = activities.get(activities.size() - 1).get();
            String screen = top.getClass().getSimpleName() + ": " + visibleText(top.getWindow().getDecorView());
            if (!screen.equals(shown)) {
                System.out.println("[screen] " + screen);
                shown = screen;
            }
        }
    }

    private void open(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // Only the app's own activities are built; system intents such as the settings screen are
        // only printed.
        if (name == null || !name.startsWith("com.")) {
            System.out.println("[system] " + intent);
            return;
        }
        // The activity beneath is paused, then stopped once the new one shows.
        ActivityController<? extends Activity> beneath = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (beneath != null) {
            beneath.pause();
        }
        // setup() creates, starts and resumes the new activity between the pause and the stop of
        // the one beneath, as Android orders it.
        activities.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        if (beneath != null) {
            beneath.stop();
        }
    }

    /** Finished activities are destroyed and dropped; when the top one went, the one beneath resumes. */
    private void closeFinished() {
        boolean isTopClosed = false;
        // Walked backwards so a removal does not shift the entries still to be visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                activities.remove(i).close();
                // After the removal the size equals i only when the removed entry was the last,
                // that is the top; e.g. 3 entries, remove at 2, size 2.
                isTopClosed |= i == activities.size();
            }
        }
        if (isTopClosed && !activities.isEmpty()) {
            // The uncovered activity is restarted, then resumed.
            activities.get(activities.size() - 1).restart().resume();
        }
    }

    private static int printNew(List<String> calls, int seen) {
        // Only calls added since the last print; the lists are static and shared.
        for (String call : calls.subList(seen, calls.size())) {
            System.out.println("[native] " + call);
        }
        return calls.size();
    }

    private void grantPermissions() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so each request is answered once and a new request object is
            // answered again.
            if (request != null && answered.get(activity) != request) {
                answered.put(activity, request);
                System.out.println("[user] Allow " + String.join(", ", request.requestedPermissions));
                shadowOf(application).grantPermissions(request.requestedPermissions);
                // Zero-filled, and 0 is PERMISSION_GRANTED.
                int[] results = new int[request.requestedPermissions.length];
                // The permission dialog covers the activity: it is paused, answered, then resumed.
                controller.pause();
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                controller.resume();
            }
        }
    }

    private void startServices() {
        // Robolectric lists bindings among the started services; the newest entries are the new
        // bindings, which the binder registered above has already answered.
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            intents.add(intent);
        }
        int bindings = shadowOf(application).getBoundServiceConnections().size();
        // Capped at the number of intents; e.g. 3 intents with bindings up by 1 makes only the
        // last a binding.
        int newBindings = Math.min(intents.size(), bindings - bindingsSeen);
        bindingsSeen = bindings;
        for (int i = 0; i < intents.size(); i++) {
            String name = intents.get(i).getComponent().getClassName();
            if (i >= intents.size() - newBindings) {
                System.out.println("[system] bind service " + name);
            } else {
                System.out.println("[system] start service " + name);
                // Flags 0, start id 1.
                services.get(name).onStartCommand(intents.get(i), 0, 1);
            }
        }
    }

    private static String visibleText(View view) {
        // A hidden view contributes nothing, and neither does its subtree.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder result = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result.toString();
    }
}
