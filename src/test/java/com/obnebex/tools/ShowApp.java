/*
 * Drives one Robolectric session of the app for a person at a terminal. System properties pick the
 * qualifiers, camera mode, activity class and screenshot path, and the activity is then started
 * through Host, drawn to a PNG and printed as a view tree. With show.interactive set, each stdin
 * line becomes one command acting on views, dialogs, menus, rotation, alarms or notifications, and
 * host.settle(200) runs after each one. Lookups, dumps and shots all handle the front dialog,
 * chosen by showingDialog, together with the activity's window. A failing command prints its
 * exception and the loop goes on, while quit or end of input ends the test.
 */
package com.obnebex.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;


import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.testing.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command runs this under Robolectric (through {@link StartApp}): it starts the
 * launcher activity, writes a PNG of the screen, prints the view tree, then reads typed commands.
 * It plays the host's part only: the camera stand-in runs in its network namespace (-Dshow.camera=
 * hawaii, legacy or none), the device's Wi-Fi sees and joins the camera's network, and activities
 * that the app starts are started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {

    private final Host host = new Host();

    @Test
    public void show() throws Exception {
        // Set before host.start, so the activity is created under these resource qualifiers (for
        // example land or w600dp); without the property the runner's defaults stay.
        if (System.getProperty("show.qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("show.qualifiers"));
        }
        host.avcDecoder = true;
        // the playlist server that the featured-video notification reads: an older and a new video
        Playlist playlist = Playlist.start();
        // The hook stops the playlist server when the JVM ends, including through the System.exit
        // that StartApp calls once this test returns.
        Runtime.getRuntime().addShutdownHook(new Thread(playlist::stop));
        // 86400000 ms is one day, so this entry is dated seven days before the next one; both go
        // into the same playlist id.
        playlist.add("PL5jISQ6WgQJrdOkQT-7iEtZohHSd3SMEM", "older", "An older video", System.currentTimeMillis() - 7 * 86400000L);
        playlist.add("PL5jISQ6WgQJrdOkQT-7iEtZohHSd3SMEM", "new", "A new video", System.currentTimeMillis());
        // the device's media player: a camera's video plays for the length the camera's metadata gives
        host.start(System.getProperty("show.camera", "hawaii"),
                Class.forName(System.getProperty("show.activity")).asSubclass(Activity.class));
        // The same settling the wait command gives, here 500, before the first screenshot and dump
        // are taken.
        host.settle(500);
        shot(System.getProperty("show.out", "target/screen.png"));
        dump();
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case; any
        // other value ends the test after the first shot and dump.
        if (!Boolean.getBoolean("show.interactive")) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.println("commands: click ID|TEXT, click LIST N, check LIST N, type ID TEXT, back, menu ID, rotate land|port, camera LINE, alarm, notification, wait MS, shot FILE, dump, quit");
        while ((line = in.readLine()) != null) {
            // The split makes at most three parts, so the last one keeps its spaces: "type title
            // Hello world" gives type, title and "Hello world".
            String[] parts = line.trim().split("\\s+", 3);
            String cmd = parts[0];
            String arg = parts.length > 1 ? parts[1] : "";
            try {
                if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("click")) {
                    // The key is the whole rest of the line, so "click Sign in" finds a view
                    // showing that text; substring(5) skips the word click.
                    View v = find(line.trim().substring(5).trim());
                    // The second word is tried as a list only when that lookup fails and a third
                    // part exists, so "click list 2" clicks row 2 of the list with id name list;
                    // otherwise the no-view message names only the second word.
                    View list = v == null && parts.length > 2 ? find(arg) : null;
                    if (list instanceof AdapterView) {
                        // "click LIST N": a tap on the list's N-th item
                        AdapterView<?> items = (AdapterView<?>) list;
                        int n = Integer.parseInt(parts[2]);
                        // getView builds a fresh row for position n that is never attached to the
                        // list; performItemClick reports whether an item click listener was
                        // called. A bad N fails in the adapter and prints as failed.
                        System.out.println("clicked item: " + items.performItemClick(
                                items.getAdapter().getView(n, null, items), n, items.getItemIdAtPosition(n)));
                    } else {
                        System.out.println(v == null ? "no view " + arg : "clicked: " + click(v));
                    }
                } else if (cmd.equals("check")) {
                    // "check LIST N": a long press that selects the list's N-th item
                    ((AbsListView) find(arg)).setItemChecked(Integer.parseInt(parts[2]), true);
                    System.out.println("checked " + parts[2]);
                } else if (cmd.equals("type")) {
                    View v = find(arg);
                    if (v instanceof TextView) {
                        ((TextView) v).setText(parts.length > 2 ? parts[2] : "");
                        System.out.println("typed into " + arg);
                    } else {
                        System.out.println("no text field " + arg);
                    }
                } else if (cmd.equals("back")) {
                    // A showing dialog takes the back press before the activity does.
                    Dialog d = showingDialog();
                    if (d != null && d.isShowing()) {
                        d.onBackPressed();
                    } else {
                        activity().onBackPressed();
                    }
                } else if (cmd.equals("menu")) {
                    // The id name is looked up in the activity's own package; an unknown name
                    // gives 0.
                    int id = activity().getResources().getIdentifier(arg, "id", activity().getPackageName());
                    boolean done = shadowOf(activity()).clickMenuItem(id);
                    // else an item of a list's selection action bar
                    ActionMode mode = done ? null : actionMode(activity().getWindow().getDecorView());
                    System.out.println("menu " + arg + ": " + (mode != null ? mode.getMenu().performIdentifierAction(id, 0) : done));
                } else if (cmd.equals("rotate")) {
                    host.rotate(arg);
                    System.out.println("rotated to " + arg);
                } else if (cmd.equals("camera")) {
                    // the device's side: e.g. "camera offline" takes the camera out of Wi-Fi range
                    System.out.println("camera: " + CameraStandInProcess.control(line.trim().substring(6).trim()));
                } else if (cmd.equals("alarm")) {
                    // the system's clock reaches the next alarm that the app has set
                    AlarmManager alarms = (AlarmManager) activity().getSystemService(Context.ALARM_SERVICE);
                    ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
                    if (next == null) {
                        System.out.println("no alarm set");
                    } else {
                        // Sends the earliest alarm's PendingIntent at once; no clock is moved.
                        next.operation.send();
                        System.out.println("alarm went off");
                    }
                } else if (cmd.equals("notification")) {
                    // a tap on the newest notification
                    List<Notification> posted = shadowOf(notifications()).getAllNotifications();
                    if (posted.isEmpty()) {
                        System.out.println("no notification");
                    } else {
                        // The last posted notification is taken as the newest; one without a
                        // contentIntent throws and prints as failed.
                        posted.get(posted.size() - 1).contentIntent.send();
                        System.out.println("opened notification");
                    }
                } else if (cmd.equals("wait")) {
                    // A non-numeric MS throws NumberFormatException, which prints as failed.
                    host.settle(Long.parseLong(arg));
                } else if (cmd.equals("shot")) {
                    shot(arg.isEmpty() ? "target/screen.png" : arg);
                } else if (cmd.equals("dump")) {
                    dump();
                } else {
                    System.out.println("unknown command " + cmd);
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            // Settles after every line, unknown and failed commands included, before the next line
            // is read.
            host.settle(200);
        }
    }

    /** A tap on the view; on a list's row, the list's item click, as a touch gives it. */
    private static boolean click(View v) {
        // Walks up from v through its ancestors, taking the first one whose parent is an
        // AdapterView as the row. A clickable v, such as a button inside a row, skips this and
        // gets its own performClick, as does a v that no list holds.
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        return v.performClick();
    }

    /** The dialog in front: the last one shown that still shows (null if none). */
    private static Dialog showingDialog() {
        // The list is scanned from its end, so the dialog shown latest that is still showing is
        // found first.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private Activity activity() {
        return host.activity();
    }

    /** The view with this id name, or the first one showing this text; in a dialog first. */
    private View find(String key) {
        // The dialog is searched first, so a dialog button beats a view behind it with the same
        // text; the window is used only when the dialog has no match.
        Dialog d = showingDialog();
        if (d != null && d.isShowing()) {
            View v = find(d.getWindow().getDecorView(), key);
            if (v != null) {
                return v;
            }
        }
        return find(activity().getWindow().getDecorView(), key);
    }

    private View find(View v, String key) {
        // The search is depth-first from v: its id name, then its text, then each child in order,
        // so the first match in tree order wins. Unlike dump, it also searches hidden views.
        if (v.getId() != View.NO_ID && key.equals(idName(v))) {
            return v;
        }
        // contentEquals compares characters only, so styled text matches its plain words.
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The selection action mode of a list in this view tree, or null. */
    private static ActionMode actionMode(View v) throws Exception {
        if (v instanceof AbsListView) {
            // Reads AbsListView's private mChoiceActionMode by reflection; it is null while no
            // multi-choice selection is active. A list's own children are not searched.
            Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
            mode.setAccessible(true);
            return (ActionMode) mode.get(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMode mode = actionMode(((ViewGroup) v).getChildAt(i));
            if (mode != null) {
                return mode;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            // Ids with no resource entry, such as ones made at run time, throw here and give null,
            // so they never match a key.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void dump() {
        // Output order is one line per posted notification, then the activity's class and tree,
        // then the front dialog's tree; a view line reads like TextView #title "Hello", indented
        // two spaces per level.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            System.out.println("== notification \"" + shadowOf(n).getContentTitle() + "\" \"" + shadowOf(n).getContentText() + "\"");
        }
        System.out.println("== " + activity().getClass().getName());
        dump(activity().getWindow().getDecorView(), "");
        Dialog d = showingDialog();
        if (d != null && d.isShowing()) {
            System.out.println("== dialog");
            dump(d.getWindow().getDecorView(), "");
        }
    }

    private void dump(View v, String indent) {
        // Returning here skips the whole subtree, so children of a GONE, INVISIBLE or fully
        // transparent group never print.
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0) {
            return; // hidden or faded out: not on the screen
        }
        // A view whose id has no resource name prints as #null.
        String id = v.getId() != View.NO_ID ? " #" + idName(v) : "";
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws the activity's window, and a showing dialog over it, into a PNG. */
    private void shot(String path) throws Exception {
        View root = activity().getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the window must be laid out: a width or height
        // of zero makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog d = showingDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            // Centres the dialog over the window: a 1080x1920 window and a 900x600 dialog give a
            // shift of (90, 660).
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        File f = new File(path);
        // Creates any missing folders, so a path such as out/run1/screen.png works.
        if (f.getAbsoluteFile().getParentFile() != null) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + ": " + f.getAbsolutePath());
    }
}
