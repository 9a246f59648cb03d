package test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cmge.atm.mi.R;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import server.LYServer;

/**
 * Shared steps of the tests: the LY server stand-in, the app's start, and waiting for background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static LYServer server() throws Exception {
        return LYServer.start();
    }

    /** Starts MainActivity as the launcher would, with the LY server running. */
    public static MainActivity start() throws Exception {
        server();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen's log. */
    public static String log(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work goes on, until the condition holds or 10 s pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits until the screen's log contains the text. */
    public static boolean awaitLog(final MainActivity activity, final String text) throws Exception {
        return await(() -> log(activity).contains(text));
    }
}
