package test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cmge.atm.mi.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        LYServer.start();
    }

    @Test
    public void appStartsAndInitialises() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        String log = ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
        System.out.println("screen log:\n" + log);
        assertTrue(log, log.contains("初始化成功"));
    }
}
