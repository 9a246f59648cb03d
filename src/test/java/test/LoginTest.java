/*
 * Tests login and logout through MainActivity's buttons against LYServer. setUp snapshots the
 * server settings and clears the SDK's token, so each test begins logged out with an empty log.
 * tearDown restores the settings, MiCommplatform's next account and the active network. PayTest
 * reuses the count and login helpers.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmge.atm.mi.R;
import com.ly.sdk.LYSDK;
import com.ly.sdk.verify.UToken;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LYServer server;
    private Properties saved;
    private MainActivity activity;
    private ConnectivityManager cm;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Takes a copy rather than a reference. tearDown then clears the settings and refills them
        // from this copy, which also drops keys a test added, such as banned.*.
        saved = (Properties) server.settings.clone();
        // Clears the token so each test starts logged out and login success counts start at 1.
        StartTest.set(LYSDK.getInstance(), "tokenData", null);
        activity = TestSupport.start();
        cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so tearDown can put it back after loginFails removes it.
        network = cm.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        server.settings.clear();
        server.settings.putAll(saved);
        MiCommplatform.setNextAccount(null);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    static int count(MainActivity a, String text) {
        // Counts matches of text in the screen log, using a split with limit -1 so a match at the
        // very end still counts. For example, two "登录成功" lines give 3 parts and a count of 2.
        return TestSupport.log(a).split(text, -1).length - 1;
    }

    /** Logs in the account from the Login button; true when the n-th 登录成功 shows. */
    static boolean login(MainActivity a, String account, int n) throws Exception {
        // Sets the account that MiCommplatform reports on its next login.
        MiCommplatform.setNextAccount(account);
        TestSupport.click(a, R.id.button_login);
        // Waits for the n-th success, not the first, because the log keeps every earlier line.
        return TestSupport.await(() -> count(a, "登录成功") == n);
    }

    @Test
    public void loginGetsTheServersUser() throws Exception {
        assertTrue(login(activity, "login_a", 1));
        String log = TestSupport.log(activity);
        // The "login exe" line must come before the success line.
        assertTrue(log, log.indexOf("login exe") < log.indexOf("登录成功"));
        UToken a = LYSDK.getInstance().getUToken();
        assertEquals("login_a", a.getSdkUserID());
        assertNotEquals(0, a.getUserID());
        assertTrue(login(activity, "login_b", 2));
        UToken b = LYSDK.getInstance().getUToken();
        assertEquals("login_b", b.getSdkUserID());
        // Different accounts must get different server user IDs. Logging in as login_a again must
        // return its first ID.
        assertNotEquals(a.getUserID(), b.getUserID());
        assertTrue(login(activity, "login_a", 3));
        assertEquals(a.getUserID(), LYSDK.getInstance().getUToken().getUserID());
    }

    @Test
    public void loginFails() throws Exception {
        // Records the getToken request count so the asserts below can tell whether the server was
        // asked.
        int checks = server.received("/user/getToken").size();
        // With no active network, login fails locally. No uid is stored in "mi_stub_account", and
        // no getToken request reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.click(activity, R.id.button_login);
        assertTrue(TestSupport.awaitLog(activity, "登录失败"));
        assertFalse(activity.getSharedPreferences("mi_stub_account", Context.MODE_PRIVATE).contains("uid"));
        assertEquals(checks, server.received("/user/getToken").size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // This account is marked banned on the server. The login sends exactly one getToken
        // request, is refused, logs a second "登录失败", and leaves no token.
        server.settings.setProperty("banned.login_banned", "true");
        MiCommplatform.setNextAccount("login_banned");
        TestSupport.click(activity, R.id.button_login);
        assertTrue(TestSupport.await(() -> count(activity, "登录失败") == 2));
        assertEquals(checks + 1, server.received("/user/getToken").size());
        assertEquals(0, count(activity, "登录成功"));
        assertNull(LYSDK.getInstance().getUToken());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        assertTrue(login(activity, "login_out", 1));
        TestSupport.click(activity, R.id.button_logout);
        assertTrue(TestSupport.awaitLog(activity, "注销账号成功"));
        String log = TestSupport.log(activity);
        assertTrue(log, log.indexOf("logout exe") < log.indexOf("注销账号成功"));
        // Logout must clear the SDK token after it logs "logout exe" and then "注销账号成功".
        assertNull(LYSDK.getInstance().getUToken());
    }
}
