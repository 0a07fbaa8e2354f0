package cy.limonist.highhills;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import cy.limonist.classes.USER;
import stubserver.StubServer;

/** Runs the app as its users meet it: the stub server, the app's background calls awaited, the screen as text. */
public class AppRun {

    public static void server() {
        // The stub answers at APP.path as it stands when this is called.
        StubServer.start(APP.path);
    }

    /** The server's user 1 (Ali Demir, flats 101 and 102) as the logged-in user. */
    public static void login() {
        // Only sets the user in memory. Nothing is stored under "USER".
        APP.main_user = new USER("1", "Ali", "Demir", "ali@example.com", "+905331110001", APP.path + "/img/user1.png", "M", "12345678901", "1234");
    }

    /** Lets the main looper run (the app's AsyncTasks answer on it) until done holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) {
        // Ten seconds of wall time, not of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Runs 100 ms of main-looper time, then sleeps in real time so background threads can
            // reach the server and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being lost.
                throw new AssertionError(e);
            }
        }
    }

    /** A field the app keeps to itself (shown by no view), read by name. */
    public static Object field(Object o, String name) {
        // getDeclaredField sees only a class's own fields, so each superclass is tried in turn.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                // Lets private fields be read.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        throw new AssertionError("no field " + name);
    }

    /** The next screen the activity started, taken off the list; null when none. */
    public static Intent next(Activity activity) {
        // Each call takes one intent off the list, so a second call gives the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts. Once it is dismissed this gives null, even if an older
        // dialog still shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The activity's visible views, then those of the dialog on top of it, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        print(activity.getWindow().getDecorView(), "  ", out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            print(dialog.getWindow().getDecorView(), "  ", out);
        }
        return out.toString();
    }

    private static void print(View view, String indent, StringBuilder out) {
        // A hidden view hides its whole subtree here.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Ids above 0 are counted as named. The content frame is left out so every screen doesn't
        // start with it.
        boolean named = view.getId() > 0 && view.getId() != android.R.id.content;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (named || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (named)
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            if (!text.isEmpty())
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            out.append('\n');
            // Children indent only under printed views. Unnamed groups without text add no depth.
            indent += "  ";
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent, out);
    }
}
