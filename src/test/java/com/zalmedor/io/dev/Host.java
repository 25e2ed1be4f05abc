package com.zalmedor.io.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The host's part under Robolectric, which has no system server: it starts the activities the app asks for, pops
 * those that finish and hands their results back, and lets time pass for the app's timers and background threads.
 */
public class Host {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /** The activity waiting for the permission dialog, and an outside screen (camera, picker) waiting for its answer. */
    private Activity askingPermission;
    private Entry outside;
    /** The last intent for an outside app (a browser link, a share) that the app started, unanswered. */
    public Intent opened;

    public Host() {
        // Frames follow the looper's clock, so that a looping animation (the splash logo's) lets the looper go idle.
        ShadowChoreographer.setPaused(true);
        // One shared storage root, as on a device: the public folders (Pictures ...) lie under it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's folders.
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Every device has an Android ID (the app's device id from Android 10 on): the one the stored logins use.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, Servers.IMEI);
        // Android starts WorkManager from the merged manifest's startup provider, which Robolectric does not run;
        // each test's application is a new start of the app, with its own WorkManager (not an earlier test's).
        WorkManagerImpl running = WorkManagerImpl.getInstance();
        if (running == null || running.getApplicationContext() != RuntimeEnvironment.getApplication()) {
            Configuration work = new Configuration.Builder().setExecutor(Runnable::run).build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), work,
                    new WorkManagerTaskExecutor(work.getTaskExecutor())));
        }
        // The phone's Wi-Fi address: on loopback, the same /24 as the desktop and WR stand-ins (127.0.0.1).
        try {
            wifi(WIFI_IP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Retrofit takes its platform from the VM's name once: on the device (Dalvik) its callbacks run on the main thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // A phone as shipped: date, time and time zone set automatically.
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 1);
    }

    public static final String WIFI_IP = "127.0.0.5";

    /** Puts the phone on another Wi-Fi address (loopback only). */
    public void wifi(String ip) throws IOException {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** The QR scanner (the capture screen on top) reads the given text and returns it as the scan library does. */
    public void scanned(String text) {
        top().setResult(Activity.RESULT_OK, new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", text));
        top().finish();
        settle();
    }

    public Activity start(Class<? extends Activity> cls, Intent intent) {
        push(cls, intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets the app run for the given time: the main looper's clock moves on by that much (on a loaded machine too) while background threads work. */
    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        for (long moved = 0; moved < ms || System.currentTimeMillis() < end; moved += 50) {
            step(50);
        }
        settle();
    }

    /** Lets the app run until the condition holds (at most maxMs, on a loaded machine too). */
    public void waitFor(java.util.function.BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            waitMs(100);
        }
    }

    /** Lets the app run until a view of that id or text shows (at most maxMs, on a loaded machine too); returns it or null. */
    public View waitFor(String idOrText, long maxMs) {
        waitFor(() -> find(idOrText) != null, maxMs);
        return find(idOrText);
    }

    /** Runs what is due, starts and finishes activities, until nothing changes. */
    public void settle() {
        for (int i = 0; i < 200 && step(0); i++) {
            // keep going while something happened
        }
    }

    private boolean step(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed |= launch(next);
        }
        while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
            Entry done = stack.pop();
            ShadowActivity child = shadowOf(done.controller.get());
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity parent = stack.peek().controller.get();
                if (done.requestCode >= 0) {
                    shadowOf(parent).receiveResult(done.intent, child.getResultCode(), child.getResultIntent());
                }
                stack.peek().controller.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private boolean launch(Intent intent) {
        int requestCode = -1;
        if (!stack.isEmpty()) {
            ShadowActivity.IntentForResult forResult = shadowOf(stack.peek().controller.get()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                requestCode = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult().requestCode;
            }
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            askingPermission = top();
            System.out.println("[host] permission dialog: allow | deny");
            return false;
        }
        if (intent.getComponent() == null) {
            if (requestCode >= 0) {
                outside = new Entry(stack.peek().controller, intent, requestCode);
                System.out.println("[host] waiting for an outside screen: photo FILE | pick FILE | cancel (" + intent.getAction() + ")");
            } else {
                opened = intent;
                System.out.println("[host] not handled: " + intent);
            }
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        }
        try {
            push((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent, requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.peek().controller.pause();
        }
        Intent withComponent = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, withComponent);
        stack.push(new Entry(controller, intent, requestCode));
        controller.setup();
        if (stack.size() > 1) {
            Entry under = stack.toArray(new Entry[0])[1];
            under.controller.stop();
        }
    }

    /** Answers the permission dialog the app has open. */
    public void permissions(boolean allow) {
        if (askingPermission == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(askingPermission).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        askingPermission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        askingPermission = null;
        settle();
    }

    /**
     * Answers the outside screen the app is waiting for with an image file: the camera app writes it where the app
     * asked (EXTRA_OUTPUT), a picker returns its Uri. A null file cancels. The in-app camera takes {@link HostCamera}'s.
     */
    public void answerOutside(File image) throws IOException {
        Intent asked = outside.intent;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction())) {
            asked = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Intent result = null;
        if (image != null) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                    out.write(Files.readAllBytes(image.toPath()));
                }
                result = new Intent();
            } else {
                result = new Intent().setData(Uri.fromFile(image));
            }
        }
        shadowOf(outside.controller.get()).receiveResult(outside.intent,
                image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        outside = null;
        settle();
    }

    /** Answers the outside screen with the file if the app is waiting for one (the in-app camera takes it too). */
    public void answerOutsideIfAsked(File image) throws IOException {
        if (outside != null) {
            answerOutside(image);
        }
    }

    /** The QR scanner screen on top reads the text: it returns it as its capture library's result. */
    public void scan(String text) {
        top().setResult(Activity.RESULT_OK, new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", text));
        top().finish();
        settle();
    }

    /** Where the device is: the GPS and network providers of Android's LocationManager report it. */
    public void location(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        settle();
    }

    /** The showing dialog's root, else the top activity's. */
    public View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    public View find(String idOrText) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = find(root(), id, idOrText, false);
        if (v == null && root() != top().getWindow().getDecorView()) {
            v = find(top().getWindow().getDecorView(), id, idOrText, false);
        }
        return v;
    }

    /**
     * The view on top first, as a touch finds it: a later child covers an earlier one (a picker fragment added over
     * the content). Inside a list the rows keep their order, so a row's text finds the first row that shows it.
     */
    private static View find(View v, int id, String text, boolean inList) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((id != 0 && v.getId() == id)
                || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            inList |= v instanceof android.widget.AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView;
            for (int n = 0; n < g.getChildCount(); n++) {
                int i = inList ? n : g.getChildCount() - 1 - n;
                View found = find(g.getChildAt(i), id, text, inList);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view by id name or text, or else the top activity's options-menu item of that id. */
    public void click(String idOrText) {
        if (root().isLayoutRequested()) { // a frame lays out what has just been shown over the screen (a picker's rows)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        }
        if (find(idOrText) == null) {
            waitMs(100); // a frame lays out what has just been shown (a dialog's list rows)
        }
        View v = find(idOrText);
        // A touch lands on the innermost clickable view under the finger: a row's text clicks its row.
        while (v != null && !v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)
                && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1 && ((ViewGroup) v).getChildAt(0).hasOnClickListeners())) {
            v = (View) v.getParent();
        }
        // A wrapper without a listener (a ripple layout) passes the touch to the one child that fills it.
        while (v instanceof ViewGroup && !v.hasOnClickListeners() && ((ViewGroup) v).getChildCount() == 1
                && ((ViewGroup) v).getChildAt(0).hasOnClickListeners()) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        // A touch lands on the innermost clickable view under the finger: a row's text clicks its row.
        while (v != null && !v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v != null && v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else if (v != null) {
            v.performClick();
        } else {
            int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
            if (id == 0 || !shadowOf(top()).clickMenuItem(id)) {
                throw new IllegalArgumentException("nothing to click: " + idOrText + "\n" + tree());
            }
        }
        settle();
    }

    /** Presses on a view by id name or text until its long-press acts (on the innermost view that takes one). */
    public void longClick(String idOrText) {
        View v = find(idOrText);
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to press: " + idOrText);
        }
        v.performLongClick();
        settle();
    }

    /** Scrolls a list or scroll view to its end. */
    public void scroll(String id) {
        View v = find(id);
        if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
        } else {
            v.scrollBy(100000, 100000); // a scroll view stops at its end
        }
        settle();
    }

    public void type(String id, String value) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text field: " + id);
        }
        ((TextView) v).setText(value);
        settle();
    }

    /** Turns the device: the top activity is destroyed and made again from its saved state. */
    public void rotate() {
        Entry turned = stack.pop();
        Activity activity = turned.controller.get();
        Bundle state = new Bundle();
        turned.controller.pause().saveInstanceState(state).stop().destroy();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity.getClass(), activity.getIntent());
        stack.push(new Entry(controller, turned.intent, turned.requestCode));
        controller.setup(state);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The screen as text: the activity, then each visible view with its id name and text. */
    public String tree() {
        StringBuilder out = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
        tree(root(), 0, out);
        return out.toString();
    }

    private static void tree(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof TextView && ((TextView) v).getError() != null) {
            text += " error \"" + ((TextView) v).getError() + "\"";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(Math.min(depth, 12))).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                tree(g.getChildAt(i), depth + 1, out);
            }
        }
    }
}
