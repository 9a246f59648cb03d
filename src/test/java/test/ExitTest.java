/*
 * Tests several MainActivity buttons against MiCommplatform and LYServer: the exit dialog, exit in
 * a child JVM, the init parameters, the market and taptap links, and declining the protocol. Two
 * pieces of shared state are restored after every test: MiCommplatform's exit result and, when a
 * test changed it, the server's param.GAME_STATUS setting. The successful-exit case runs
 * ExitSuccessRun in a separate java process, because that path ends the process it runs in; this
 * JVM only reads the child's output and exit value.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import cn.thinkingdata.android.TDConfig;

import com.cmge.atm.mi.R;
import com.ly.sdk.analytics.AnalyticsUtil;
import com.ly.sdk.protocol.LYProtocolDialog;
import com.tormerel.jtlyanalyticsV2.plugin.ThinkingAnalytics;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /**
     * Holds the server's GAME_STATUS value from before initParamsTellServerState changed it. When
     * it is null, restore leaves the setting alone.
     */
    private String gameStatus;

    @After
    public void restore() throws Exception {
        // Puts back the exit code that ExitSuccessRun relies on for a successful exit, because
        // some tests here change it.
        MiCommplatform.setExitResult(10001);
        if (gameStatus != null) {
            TestSupport.server().settings.setProperty("param.GAME_STATUS", gameStatus);
        }
    }

    private static int count(String text, String part) {
        // Counts regex matches by splitting the text. A limit of -1 keeps trailing empty parts, so
        // a match at the very end is still counted. For example, "a渠道b渠道" split on "渠道" gives
        // ["a", "b", ""], and 3 - 1 = 2.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void exitDialogKeepsPlayingOnOtherCode() throws Exception {
        // Any code other than 10001 counts as a channel without its own exit box. In that case the
        // app shows its own "退出确认" dialog.
        MiCommplatform.setExitResult(-1);
        MainActivity activity = TestSupport.start();
        TestSupport.click(activity, R.id.button_exit);
        assertTrue(TestSupport.log(activity).contains("渠道无退出框"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle());
        // The positive button keeps the game running, so no exit attempt and no "退出失败" should
        // follow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.log(activity).contains("退出失败"));

        // The back key must open the same flow again, which logs the marker a second time.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(TestSupport.log(activity), "渠道无退出框"));
        // The neutral button asks to exit. With code -1 this ends in "退出失败", and the activity
        // stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(TestSupport.awaitLog(activity, "退出失败"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitSuccessEndsProcess() throws Exception {
        // Starts the server in this JVM before the child starts, so the child's requests have
        // something to reach.
        TestSupport.server();
        // Maven Surefire puts the test class path in surefire.test.class.path. Outside Surefire,
        // this falls back to java.class.path.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        File out = File.createTempFile("exit", ".log");
        // UTF-8 is forced for files and stdout so the Chinese log text can be read back byte for
        // byte. Stderr is merged into the same temp file.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Drobolectric.usePreinstrumentedJars=false", "-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8",
                "org.junit.runner.JUnitCore", "test.ExitSuccessRun")
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).redirectOutput(out).start();
        // Waits up to 180 seconds. A child that is still running is killed, and ended stays false,
        // which fails the assertion below.
        boolean ended = child.waitFor(180, TimeUnit.SECONDS);
        if (!ended) {
            child.destroyForcibly();
        }
        String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        out.delete();
        // Uses the whole child output as the failure message. Passing needs the child to end in
        // time, exit with 0, and have logged "退出成功".
        assertTrue(text, ended && child.exitValue() == 0 && text.contains("退出成功"));
    }

    @Test
    public void initParamsTellServerState() throws Exception {
        LYServer server = TestSupport.server();
        gameStatus = server.settings.getProperty("param.GAME_STATUS");
        // With GAME_STATUS "1" the button toasts "server opened". After the setting becomes "0",
        // the same button toasts "server not start".
        server.settings.setProperty("param.GAME_STATUS", "1");
        MainActivity activity = TestSupport.start();
        TestSupport.click(activity, R.id.button_initparam);
        assertTrue(TestSupport.await(() -> "server opened".equals(ShadowToast.getTextOfLatestToast())));
        List<Map<String, String>> asked = server.received("/sdk/getInitParams");
        // Checks the keys parameter of the newest getInitParams request only, because earlier
        // tests may have sent some too.
        assertEquals("GAME_STATUS,IS_TAPTAP_CHANNEL", asked.get(asked.size() - 1).get("keys"));
        server.settings.setProperty("param.GAME_STATUS", "0");
        TestSupport.click(activity, R.id.button_initparam);
        assertTrue(TestSupport.await(() -> "server not start".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void marketThenTaptap() throws Exception {
        MainActivity activity = TestSupport.start();
        TestSupport.click(activity, R.id.button_taptap);
        // Both launches view the same market page for this package. Only the taptap one is pinned
        // to the com.taptap package.
        Uri page = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent taptap = shadowOf(activity).getNextStartedActivity(); // the latest first
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(page, market.getData());
        // The market intent names no package, so any installed app that handles market links may
        // open it.
        assertNull(market.getPackage());
        assertEquals(Intent.ACTION_VIEW, taptap.getAction());
        assertEquals(page, taptap.getData());
        assertEquals("com.taptap", taptap.getPackage());
    }

    @Test
    public void protocolDeclineStartsNoAnalytics() throws Exception {
        // Clears AnalyticsUtil's init flag, the ThinkingAnalytics SDK field and the TDConfig
        // instance map. Earlier tests in the same JVM may have set them, and initAnalytics must
        // act as it would on first launch.
        Field init = AnalyticsUtil.class.getDeclaredField("init");
        init.setAccessible(true);
        init.set(null, false);
        Field sdk = ThinkingAnalytics.class.getDeclaredField("thinkingAnalyticsSDK");
        sdk.setAccessible(true);
        sdk.set(null, null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(TDConfig.class, "instances")).clear();
        AnalyticsUtil.initAnalytics(RuntimeEnvironment.getApplication()); // as at a fresh process's start
        MainActivity activity = TestSupport.start();
        // A visible protocol button with a still-null SDK shows that analytics has not started
        // before the protocol is agreed to.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_protocol).getVisibility());
        assertNull(sdk.get(null));

        TestSupport.click(activity, R.id.button_protocol);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LYProtocolDialog);
        // The negative button declines. Afterwards the protocol flag must stay false, and the
        // analytics SDK must still be unset.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LYProtocolDialog.getIsProtocol(activity));
        assertNull(sdk.get(null));
    }
}
