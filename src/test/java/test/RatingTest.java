/*
 * Tests the rating system's time limits. It checks that LYRatingSystemConfig and LYProxy take
 * their config from LYServer, and which warning dialog each play-time case shows. It also checks
 * the per-second timer, the play-time reports and the real-name page and query. setUp snapshots
 * the server settings, the token and every static non-final field of LYRatingSystemConfig plus
 * LYProxy.evn and grayDomain, and tearDown writes them all back. warn feeds times straight to
 * handleTimeLimitEvent, and shown sorts the visible dialog into a type by its message text.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cmge.atm.mi.R;
import com.ly.sdk.LYSDK;
import com.ly.sdk.rating.LYRatingSystemConfig;
import com.ly.sdk.rating.realname.RealNameActivity;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * A message's type is its position in this array plus one: 1 to 4. shown() returns that
     * number, so the order matters.
     */
    private static final String[] TYPES = {"游客体验时间已用完", "今日的游戏时长", "当前时段", "即将用完"};
    /**
     * Holds the values of the static fields before the test, keyed by Field, so tearDown can write
     * each one back.
     */
    private final Map<Field, Object> statics = new HashMap<Field, Object>();
    private final Properties settings = new Properties();
    private LYServer server;
    private UToken token;
    /**
     * The size of the server's request list when the test began. report() only scans requests made
     * after it.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        mark = server.received.size();
        // Keeps a copy of the server settings. It is used for restoring and for the expected
        // anti.* values.
        settings.putAll(server.settings);
        List<Field> fields = new ArrayList<Field>();
        for (Field f : LYRatingSystemConfig.class.getDeclaredFields()) {
            fields.add(f);
        }
        fields.add(LYProxy.class.getField("evn"));
        fields.add(LYProxy.class.getField("grayDomain"));
        for (Field f : fields) {
            // Only static fields can be read with a null target, and final fields are skipped
            // because they are never written back.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                statics.put(f, f.get(null));
            }
        }
        set("hasShowTip", false);
        set("dialog", null);
        // Keeps the current token so tearDown can put it back after the logins here replace it.
        token = LYSDK.getInstance().getUToken();
    }

    @After
    public void tearDown() throws Exception {
        server.settings.clear();
        server.settings.putAll(settings);
        for (Map.Entry<Field, Object> e : statics.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        MiCommplatform.setNextAccount(null);
        ReflectionHelpers.setField(LYSDK.getInstance(), "tokenData", token);
    }

    @Test
    public void configComesFromServer() throws Exception {
        // Blanks both values so the asserts below prove they came from the server.
        LYProxy.evn = "";
        LYProxy.grayDomain = "";
        startConfigured();
        assertEquals(anti("realNamePageFlag"), LYRatingSystemConfig.realNamePageFlag);
        assertEquals(anti("playSecondsLimitFlag"), LYRatingSystemConfig.playSecondsLimitFlag);
        assertEquals(anti("chargeLimitFlag"), LYRatingSystemConfig.chargeLimitFlag);
        assertEquals(anti("touristPlaySeconds"), LYRatingSystemConfig.touristPlaySeconds);
        assertEquals(anti("juvenilesPlaySeconds"), LYRatingSystemConfig.juvenilesPlaySeconds);
        assertEquals(anti("reportOnlineSeconds"), LYRatingSystemConfig.reportOnlineSeconds);
        assertEquals(anti("preShowRealNameTipSeconds"), LYRatingSystemConfig.preShowRealNameTipSeconds);
        assertEquals(settings.getProperty("anti.realNamePageUrl"), LYRatingSystemConfig.realNamePageUrl);
        assertEquals(settings.getProperty("anti.antiAddtictTipsPageUrl"), LYRatingSystemConfig.antiAddtictTipsPageUrl);
        // juvenilesLimitLoginTime is today at juvenilesLimitHour:00:00 in epoch seconds. For
        // example, an hour of 21 gives today's 21:00:00. Milliseconds are not cleared but are
        // dropped by the division by 1000.
        Calendar cut = Calendar.getInstance();
        cut.set(Calendar.HOUR_OF_DAY, anti("juvenilesLimitHour"));
        cut.set(Calendar.MINUTE, 0);
        cut.set(Calendar.SECOND, 0);
        assertEquals(cut.getTimeInMillis() / 1000, LYRatingSystemConfig.juvenilesLimitLoginTime);
        assertEquals(settings.getProperty("evn"), LYProxy.evn);
        assertEquals(settings.getProperty("gray-domain"), LYProxy.grayDomain);

        // With evn "gray" and gray-domain removed, a new start must take the new evn and
        // touristPlaySeconds of 100. grayDomain keeps the value it already had.
        server.settings.remove("gray-domain");
        server.settings.setProperty("evn", "gray");
        server.settings.setProperty("anti.touristPlaySeconds", "100");
        TestSupport.start();
        assertTrue(TestSupport.await(() -> LYRatingSystemConfig.touristPlaySeconds == 100));
        assertEquals("gray", LYProxy.evn);
        assertEquals(settings.getProperty("gray-domain"), LYProxy.grayDomain);
    }

    @Test
    public void limitsWarnOrLogOut() throws Exception {
        MainActivity a = startConfigured();
        long cut = LYRatingSystemConfig.juvenilesLimitLoginTime;
        int pre = LYRatingSystemConfig.preShowRealNameTipSeconds;
        int tourist = LYRatingSystemConfig.touristPlaySeconds;
        int juv = LYRatingSystemConfig.juvenilesPlaySeconds;
        // While logged out, no warning is shown, even when tourist time is used up and the time is
        // past the cut.
        TestSupport.click(a, R.id.button_logout);
        assertEquals(0, warn(tourist, tourist, cut + 1));

        login(a, "rating_tourist", null);
        // For a tourist, the pre-tip appears once total reaches pre, closes as type 4, and is not
        // shown again. At total == tourist, type 1 shows and the time (0, tourist) is reported.
        assertEquals(0, warn(pre - 1, pre - 1, cut - 1));
        assertEquals(4, warn(0, pre, cut - 1));
        assertEquals(0, warn(0, pre, cut - 1));
        assertEquals(1, warn(0, tourist, cut - 1));
        assertTrue(TestSupport.await(() -> report(0, tourist)));
        // With touristLimitResetFlag set, curDay is checked instead of total. curDay tourist-1
        // passes even with a full total, while curDay tourist shows type 1 with total 0.
        LYRatingSystemConfig.touristLimitResetFlag = 1;
        assertEquals(0, warn(tourist - 1, tourist, cut - 1));
        assertEquals(1, warn(tourist, 0, cut - 1));
        LYRatingSystemConfig.touristLimitResetFlag = 0;
        // With playSecondsLimitFlag at 0, no limit warns at all.
        LYRatingSystemConfig.playSecondsLimitFlag = 0;
        assertEquals(0, warn(tourist, tourist, cut + 1));
        LYRatingSystemConfig.playSecondsLimitFlag = 1;

        // A minor aged 15 who reaches juv seconds today after the cut gets type 2, and (juv, 0) is
        // reported.
        login(a, "rating_minor", "15");
        assertEquals(2, warn(juv, 0, cut + 1));
        assertTrue(TestSupport.await(() -> report(juv, 0)));
        // At exactly the cut time and below the daily limit, nothing shows.
        assertEquals(0, warn(juv - 1, tourist, cut));
        // After the cut, a minor gets type 3. The blanked URL fills in again afterwards, which the
        // await uses to detect a new config fetch.
        LYRatingSystemConfig.realNamePageUrl = "";
        assertEquals(3, warn(juv - 1, 0, cut + 1));
        assertTrue(TestSupport.await(() -> !LYRatingSystemConfig.realNamePageUrl.isEmpty()));
        assertTrue(TestSupport.await(() -> report(juv - 1, 0)));

        // An adult aged 30 gets no warning even past every limit.
        login(a, "rating_adult", "30");
        assertEquals(0, warn(juv, tourist, cut + 1));
    }

    @Test
    public void timerCountsFromLogin() throws Exception {
        MainActivity a = startConfigured();
        // Shortens the limits to 3 s and 5 s so the simulated clock reaches them quickly.
        LYRatingSystemConfig.preShowRealNameTipSeconds = 3;
        LYRatingSystemConfig.touristPlaySeconds = 5;
        login(a, "rating_timer", null);
        // Counting from login: at 2 s nothing shows, at 3 s the pre-tip (type 4) shows, at 4 s
        // nothing new shows, and at 5 s type 1 shows and (5, 5) is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shown());
        assertTrue(TestSupport.await(() -> report(5, 5)));
    }

    @Test
    public void realNamePageAndQuery() throws Exception {
        MainActivity a = startConfigured();
        // The button starts RealNameActivity. Building that intent, the page's first content child
        // is a WebView loading anti.realNamePageUrl.
        TestSupport.click(a, R.id.button_realname);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), i.getComponent().getClassName());
        RealNameActivity page = Robolectric.buildActivity(RealNameActivity.class, i).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(settings.getProperty("anti.realNamePageUrl"), shadowOf(web).getLastLoadedUrl());

        // While logged out, the query ends with "年龄类型：未实名". After an adult logs in, it reports
        // "是否实名认证：true".
        TestSupport.click(a, R.id.button_logout);
        TestSupport.click(a, R.id.button_checkrealname);
        assertTrue(TestSupport.log(a).endsWith("年龄类型：未实名\n"));
        login(a, "rating_adult", "30");
        TestSupport.click(a, R.id.button_checkrealname);
        assertTrue(TestSupport.log(a).contains("是否实名认证：true"));
    }

    /** Starts the app and waits for the server's config. */
    private static MainActivity startConfigured() throws Exception {
        // Blanks the URL so the wait below only passes once the server's config has been written
        // again.
        LYRatingSystemConfig.realNamePageUrl = "";
        MainActivity a = TestSupport.start();
        assertTrue(TestSupport.await(() -> !LYRatingSystemConfig.realNamePageUrl.isEmpty()));
        return a;
    }

    /**
     * A non-null age is stored on the server as realname.<account>. Null leaves the account
     * without an age, as used for tourists.
     */
    private void login(MainActivity a, String account, String age) throws Exception {
        if (age != null) {
            server.settings.setProperty("realname." + account, age);
        }
        MiCommplatform.setNextAccount(account);
        UToken old = LYSDK.getInstance().getUToken();
        TestSupport.click(a, R.id.button_login);
        // Waits for a token object that is new and non-null, because the previous login's token
        // may still be set.
        assertTrue(TestSupport.await(() -> LYSDK.getInstance().getUToken() != old && LYSDK.getInstance().getUToken() != null));
        assertEquals(account, LYSDK.getInstance().getUToken().getSdkUserID());
    }

    /** The type of the warn dialog the limits give for these times (0: none). */
    private int warn(long curDay, long total, long time) throws Exception {
        LYRatingSystemConfig.handleTimeLimitEvent(curDay, total, time);
        return shown();
    }

    /** The type of the warn dialog now showing (0: none); a tip is closed with its "go on", others dismissed. */
    private int shown() throws Exception {
        // Runs posted work first, since dialogs may be shown through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            return 0;
        }
        String msg = shadowOf(d).getMessage().toString();
        for (int t = 1; t <= TYPES.length; t++) {
            if (msg.contains(TYPES[t - 1])) {
                // Type 4 is closed with its negative button. Other types are dismissed, and the
                // config's dialog field is cleared the same way setUp clears it.
                if (t == 4) {
                    d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                } else {
                    d.dismiss();
                    set("dialog", null);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return t;
            }
        }
        // A showing dialog whose message matches no type gives -1, which fails any assertEquals
        // with 0 to 4.
        return -1;
    }

    /** Whether the logged-in user's play time (today, total) was reported since the test began. */
    private boolean report(long curDay, long total) {
        String user = LYSDK.getInstance().getUToken().getUserID() + "";
        // Locks the request list while scanning its tail, since the server may add entries
        // meanwhile.
        synchronized (server.received) {
            for (Map<String, String> m : server.received.subList(mark, server.received.size())) {
                if ("/user/reportLogoutTime".equals(m.get("path")) && user.equals(m.get("userID"))
                        && (curDay + "").equals(m.get("curDay")) && (total + "").equals(m.get("total"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int anti(String name) {
        // Reads an anti.* setting as an int, which throws if the setting is missing or not a
        // number.
        return Integer.parseInt(settings.getProperty("anti." + name));
    }

    private static void set(String name, Object value) throws Exception {
        // Writes a static field of LYRatingSystemConfig by name, private fields included.
        Field f = LYRatingSystemConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
