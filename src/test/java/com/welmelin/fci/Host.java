/*
 * Plays the device for the app under Robolectric and drives it from text commands on standard
 * input. A deque of activity controllers stands for the back stack: open pushes and sets up an
 * activity, and step pops finished ones, hands their result to the starter and resumes it. settle
 * repeatedly drains the main looper and calls step until the app stays still, then print shows
 * whatever changed. Each input line goes through command and then settle, and launch must run
 * before any other command, because top reads the stack. The seen set, the toast count, the clock
 * offset and the last screen persist for the whole session, so repeated events are printed only
 * once.
 */
package com.welmelin.fci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start (README): plays the device under Robolectric. It launches SplashActivity, opens each activity
 * the app starts, hands results back, answers permission requests, fires due alarms and prints what the screen
 * shows. Each line of standard input is a Unity call ({@code ujoy.NativeInterface.External_UJOYAutoLogin},
 * {@code IAPHelper.IAP_Purchase {...}}) or a host line: {@code tap ID}, {@code type ID TEXT}, {@code back},
 * {@code grant}, {@code deny [never]}, {@code time SECONDS}, {@code page METHOD [JSON]}, {@code show},
 * {@code quit}. It is no test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * play runs as a single JUnit method so that the Robolectric runner builds the Android
     * environment around it; the server's output is shown here, and the exit code is 0 only when
     * play ends without an error.
     */
    public static void main(String[] args) {
        GameServerProcess.start(true);
        System.exit(new JUnitCore().run(Request.method(Host.class, "play")).wasSuccessful() ? 0 : 1);
    }

    /** One activity on the back stack, with the request code its starter waits on (-1: none). */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The deque's head is the top activity: push, peek and pop all work at the front.
     */
    final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Holds both the permission requests already answered and the notifications already printed,
     * so neither is handled twice.
     */
    final Set<Object> seen = new HashSet<>();
    /**
     * Number of toasts already printed, compared with the shadow's running count.
     */
    int toasts;
    /** How far the host's clock is ahead of the wall clock (time lines). */
    long aheadMs;
    /**
     * Last screen line printed; the "show" command empties it so that the next print repeats the
     * screen.
     */
    String lastScreen = "";

    @Test
    public void play() throws Exception {
        // Log lines are written to standard output, except those containing "/LifecycleMonitor:",
        // which are dropped.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (!line.contains("/LifecycleMonitor:")) super.println(line);
            }
        };
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Reading ends at end of input or at "quit"; blank lines and lines starting with # are
        // skipped without being echoed.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            // A failing command is reported and the session goes on. NoSuchMethodException only
            // means a mistyped call, so its stack trace is left out.
            try {
                command(line);
            } catch (Throwable e) {
                System.out.println("[host] " + line + ": " + e);
                if (!(e instanceof NoSuchMethodException)) e.printStackTrace(System.out);
            }
            // settle runs after each command, including failed ones, so that any work the failure
            // left behind still plays out and shows.
            settle();
        }
    }

    void command(String line) throws Exception {
        // For example, "type name Bob Smith" gives the word "type" and the rest "name Bob Smith",
        // which the type case splits again into the id "name" and the text "Bob Smith".
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                View view = find(rest);
                System.out.println("[host] tap " + rest + " -> " + tap(view));
                break;
            case "type":
                String[] idText = rest.split(" ", 2);
                ((TextView) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "back":
                // A showing dialog takes the back press before the activity, as it would on a
                // device.
                Dialog dialog = topDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                break;
            case "grant":
            case "deny":
                // The word "never" sets never, but it only matters for deny: the rationale flag is
                // !grant && !never.
                answerPermission(parts[0].equals("grant"), rest.equals("never"));
                break;
            case "time":
                passTime(Long.parseLong(rest));
                break;
            case "page":
                callPage(rest);
                break;
            case "show":
                lastScreen = "";
                break;
            default:
                callUnity(line);
        }
    }

    /** Taps the launcher icon: opens SplashActivity and plays on until the screen is still. */
    void launch() throws Exception {
        // Request code -1: the launcher expects no result.
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
        settle();
    }

    /** Lets time pass: the main looper runs what is due, and the alarms due by the host's clock fire. */
    void passTime(long seconds) {
        // aheadMs accumulates, so two time lines of 30 and 40 s leave the host clock 70 000 ms
        // ahead of the wall clock.
        aheadMs += seconds * 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Trigger times are compared with the wall clock plus the offset; for example, an
            // alarm set at now + 60 000 fires only once aheadMs reaches 60 000.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + aheadMs) {
                System.out.println("[host] alarm due " + alarm.getTriggerAtMs());
                alarms.fireAlarm(alarm);
            }
        }
        // Runs whatever the fired alarms posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Unity call: {@code Class.method args}; the last parameter takes the rest of the line. */
    void callUnity(String line) throws Exception {
        // "ujoy.NativeInterface.External_UJOYAutoLogin" splits at the last dot into the class
        // "ujoy.NativeInterface" and the method "External_UJOYAutoLogin".
        String[] parts = line.split(" ", 2);
        int dot = parts[0].lastIndexOf('.');
        String name = parts[0].substring(0, dot);
        Class<?> type;
        try {
            // The name is first tried relative to this package and only then as a fully qualified
            // name.
            type = Class.forName(getClass().getPackage().getName() + "." + name);
        } catch (ClassNotFoundException e) {
            type = Class.forName(name);
        }
        String methodName = parts[0].substring(dot + 1);
        // getMethods covers public methods, inherited ones included; the first static method whose
        // name and argument count match is the one invoked.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            // The limit makes the last parameter take the rest of the line, spaces included, as
            // JSON needs. When the method has no parameters, any text after the name is ignored;
            // when there are fewer words than parameters, the method is skipped.
            String[] args = parts.length > 1 && types.length > 0 ? parts[1].split(" ", types.length) : new String[0];
            if (args.length != types.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], args[i]);
            }
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("[unity] " + methodName + " = " + result);
            }
            return;
        }
        throw new NoSuchMethodException(line + " (name and argument count)");
    }

    /**
     * Only int, long, boolean and double are converted; any other parameter gets the string as it
     * is. parseBoolean gives false for any text other than "true", in any case.
     */
    static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == double.class) return Double.parseDouble(value);
        return value;
    }

    /** Calls a method of the top web view's sdkCtrl bridge, standing for the page's script. */
    void callPage(String rest) throws Exception {
        String[] parts = rest.split(" ", 2);
        // A web view in a showing dialog comes first; only without one is the top activity
        // searched.
        WebView webView = findWebView(topDialog() != null ? topDialog().getWindow().getDecorView() : null);
        if (webView == null) webView = findWebView(top().getWindow().getDecorView());
        Object bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl");
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(parts[0])) continue;
            method.setAccessible(true);
            // A method with no parameters gets none; any other gets a single argument, the JSON
            // after the name, or "{}" when none is given.
            method.invoke(bridge, method.getParameterCount() == 0 ? new Object[0]
                    : new Object[]{parts.length > 1 ? parts[1] : "{}"});
            return;
        }
        throw new NoSuchMethodException(parts[0]);
    }

    /**
     * Depth-first search, returning the first web view found.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the last permission request the way the system does, through the activity's result. */
    void answerPermission(boolean grant, boolean never) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answering the same request twice is refused; seen.add returns false for a request
        // already answered.
        if (request == null || !seen.add(request)) throw new IllegalStateException("no permission request");
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
            // After a plain deny the app may explain again; after "deny never" or a grant the
            // rationale flag is false.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant && !never);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // This who string routes the result to the activity's permission-result callback, the same
        // path the system uses for requestPermissions.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** A tap on a list row that takes no click of its own picks the row, as a finger does. */
    static boolean tap(View view) {
        // The climb runs only when the tapped view is not clickable itself. It goes up parent by
        // parent, and as soon as a parent is an AdapterView, the current view is that list's row
        // and the list's item click is performed. With no such list, or when the view is
        // clickable, a plain click is performed.
        for (View row = view; !view.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        return view.performClick();
    }

    /**
     * The view is looked up in a showing popup first, then a showing dialog, then the top
     * activity; the first visible view with that id entry name wins.
     */
    View find(String idName) {
        PopupWindow popup = topPopup();
        View view = popup != null ? findByName(popup.getContentView(), idName) : null;
        Dialog dialog = topDialog();
        if (view == null && dialog != null) view = findByName(dialog.getWindow().getDecorView(), idName);
        if (view == null) view = findByName(top().getWindow().getDecorView(), idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    static View findByName(View view, String idName) {
        if (view.isShown() && idName.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByName(((ViewGroup) view).getChildAt(i), idName);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String idName(View view) {
        try {
            // Views with ids that are not resource entries make getResourceEntryName throw, and
            // those views count as having no name.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    Activity top() {
        // Callers must have launched first; on an empty stack peek gives null.
        return stack.peek().activity();
    }

    static PopupWindow topPopup() {
        // Only the latest popup is considered, and only while it is showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void open(Intent intent, int requestCode) throws Exception {
        // The current top is paused before the new activity is created, as the system does.
        if (!stack.isEmpty()) stack.peek().controller.pause();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[screen] activity " + type.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(new Entry(controller, requestCode));
        // setup runs the new activity through creation up to resumed and visible.
        controller.setup();
    }

    /** Runs what is due, then plays the device's part until nothing has changed for a while (answers from the server). */
    void settle() throws Exception {
        // settle ends after 15 quiet rounds in a row, each with a 50 ms sleep, so nothing may
        // change for at least 750 ms; this leaves time for server answers on other threads to
        // reach the main looper. It stops after 600 rounds in any case.
        int quiet = 0;
        for (int round = 0; round < 600 && quiet < 15; round++) {
            // The looper's state is read before idling, so that work run in this round also counts
            // as a change.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (step() || busy) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
        print();
    }

    /** One device action: an activity started (Robolectric sends an intent sender when it is started for a result) or finished. */
    boolean step() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes the intent from the shadow's queue, so each start is
        // handled once.
        Intent next = application.getNextStartedActivity();
        if (next != null) {
            int requestCode = -1;
            ShadowActivity asker = stack.isEmpty() ? null : shadowOf(top());
            ShadowActivity.IntentForResult forResult = asker == null ? null : asker.peekNextStartedActivityForResult();
            // The for-result entry is taken only when it holds this very intent; otherwise the
            // activity opens with -1.
            if (forResult != null && forResult.intent == next) {
                requestCode = asker.getNextStartedActivityForResult().requestCode;
            }
            // Permission requests open no screen; the host waits for a grant or deny line.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("[screen] permission request " + java.util.Arrays.toString(
                        next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (grant / deny / deny never)");
            } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(next, requestCode);
            } else {
                System.out.println("[screen] intent " + next.getAction() + " " + (next.getData() != null ? next.getData() : "")
                        + (next.getPackage() != null ? " package " + next.getPackage() : "") + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            return true;
        }
        Entry top = stack.peek();
        // A finishing top is popped and taken down. When it was started for a result, its result
        // code and intent go to the activity below, which is then resumed.
        if (top != null && top.activity().isFinishing()) {
            stack.pop();
            Activity finished = top.activity();
            System.out.println("[screen] finished " + finished.getClass().getSimpleName());
            top.controller.pause().stop().destroy();
            Entry below = stack.peek();
            if (below != null) {
                if (top.requestCode >= 0) {
                    shadowOf(below.activity()).callOnActivityResult(top.requestCode,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                below.controller.resume();
            }
            return true;
        }
        return false;
    }

    /** Prints the top window's texts when they changed, new toasts and new notifications. */
    void print() {
        // Every toast shown since the last print is counted, but only the text of the latest one
        // is available.
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Notifications are tracked as objects, so one posted again under the same id as a new
            // object is printed again.
            if (seen.add(notification)) {
                System.out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Before launch only toasts and notifications are printed.
        if (stack.isEmpty()) return;
        Dialog dialog = topDialog();
        PopupWindow popup = topPopup();
        List<String> texts = new ArrayList<>();
        // A showing popup wins over a showing dialog, which wins over the activity.
        texts(popup != null ? popup.getContentView()
                : dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), texts);
        String screen = (popup != null ? "popup on " : dialog != null ? "dialog " + dialog.getClass().getSimpleName() + " on " : "")
                + top().getClass().getSimpleName() + " " + texts;
        // The screen is printed only when its line differs from the last one printed.
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.println("[screen] " + screen);
        }
    }

    static void texts(View view, List<String> out) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) return;
        // A TextView is listed when it has text, and an EditText is listed even when empty, so
        // that empty input fields show. Each entry reads id=text when the view has an id name.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)) {
            String id = idName(view);
            out.add((id != null ? id + "=" : "") + ((TextView) view).getText());
        } else if (view.hasOnClickListeners() && idName(view) != null && view.getContentDescription() != null) {
            // A selected view is marked only when its parent is not selected, so the children of a
            // selected group are not all marked.
            boolean selected = view.isSelected() && !((View) view.getParent()).isSelected();
            out.add(idName(view) + "=" + view.getContentDescription() + (selected ? " (selected)" : ""));
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            String script = shadowOf((WebView) view).getLastEvaluatedJavascript();
            // A URL's query is cut down to "?..."; the last script evaluated in the web view
            // follows the arrow.
            out.add("web " + (url != null && url.contains("?") ? url.substring(0, url.indexOf('?')) + "?..." : url)
                    + (script != null ? " <- " + script : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
