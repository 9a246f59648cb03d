/*
 * Robolectric tests of the analytics path against a local LYServer. They cover the SLS launch log
 * held back until the protocol is agreed, ThinkingData events and their derived properties,
 * device-id reads cached after the first answer and logged to SLS, tolerance of missing metadata
 * or proxy, and the point database's batching and row cap. Helpers find ThinkingData events among
 * the /ta/sync requests made after the mark kept in ta, polling until one matches.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.thinkingdata.android.TDConfig;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.cmge.atm.mi.R;
import com.ly.sdk.PayParams;
import com.ly.sdk.analytics.AnalyticsUtil;
import com.ly.sdk.eventlog.LYSDKEventV2;
import com.ly.sdk.plugin.LYPay;
import com.ly.sdk.protocol.LYProtocolDialog;
import com.ly.sdk.utils.Installation;
import com.tormerel.jtlyanalyticsV2.PropertiesType;
import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsConstants;
import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsSDKAnalytics;
import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;
import com.tormerel.jtlyanalyticsV2.plugin.SDKInfoCache;
import com.tormerel.jtlyanalyticsV2.plugin.ThinkingAnalytics;
import com.tormerel.jtlyanalyticsV2.utils.PointDBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private LYServer server;
    private Application app;
    private int ta;
    /**
     * Holding the test instance itself marks that the PointDBHelper singleton was not swapped.
     * Only the database test replaces this with the saved instance, which restore then puts back.
     */
    private Object oldDb = this;

    /** Statics live on in the JVM: reset them as a new process has them, then start the Application again. */
    @Before
    public void freshProcess() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        Object sls = AliyunslsSDKAnalytics.getInstance();
        field(AnalyticsUtil.class, "init").set(null, false);
        field(AliyunslsSDKAnalytics.class, "isInit").set(sls, false);
        field(AliyunslsSDKAnalytics.class, "initsuccess").set(sls, false);
        cache().clear();
        ((Map<?, ?>) field(TDConfig.class, "instances").get(null)).clear();
        // Marks how many /ta/sync requests already exist, so events() only looks at requests sent
        // after this point.
        ta = server.received("/ta/sync").size();
        // onCreate runs after the reset so the Application's startup code sees the cleared state.
        app.onCreate();
    }

    @After
    public void restore() throws Exception {
        if (oldDb != this) {
            PointDBHelper.getDatabaseInstance(app).close();
            field(PointDBHelper.class, "instance").set(null, oldDb);
        }
    }

    /**
     * Before agreement the launch log waits in the report cache and nothing reaches SLS. Agreeing
     * fetches credentials exactly once, flushes the cache into SLS and sends a single first-time
     * activate event keyed by the installation id, even when the third-party init runs again.
     */
    @Test
    public void startupAnalyticsOnceProtocolAgreed() throws Exception {
        // Counts the earlier token requests so the check below can demand exactly one new fetch.
        int tok = server.received("/sdk/getAliyunSLSToken").size();
        MainActivity a = TestSupport.start();
        assertTrue(SLSAndroid.readCustomLogs(app).isEmpty());
        assertTrue(cache().toString().contains("game_launch"));
        agree(a);
        assertTrue(cache().isEmpty());
        Credentials c = (Credentials) field(SLSAndroid.class, "credentials").get(null);
        // The stored credentials must have an access key id starting with "STS." and a non-empty
        // security token, which shows the server's answer reached SLSAndroid.
        assertTrue(c.accessKeyId, c.accessKeyId.startsWith("STS.") && !c.securityToken.isEmpty());
        assertEquals(tok + 1, server.received("/sdk/getAliyunSLSToken").size());
        String launch = null;
        // Keeps the last log that names game_launch. Each stored line is the log type, a tab, and
        // then the JSON body.
        for (String l : SLSAndroid.readCustomLogs(app)) {
            launch = l.contains("\"game_launch\"") ? l : launch;
        }
        assertTrue(launch, launch.startsWith("launch\t{") && launch.contains(Installation.id(app)));
        JSONObject act = named("activate");
        assertEquals("track_first", act.getString("#type"));
        assertEquals(Installation.id(app), act.getString("#distinct_id"));
        // Running the third-party init a second time must not send activate again, and the count
        // at the end checks that.
        AnalyticsUtil.initThirdAnalytics();
        ThinkingAnalytics.getInstance().doCustomizeEvent(app, "analytics_mark", new HashMap<String, Object>());
        assertEquals(Installation.id(app), named("analytics_mark").getString("#distinct_id"));
        int n = 0;
        for (JSONObject e : events()) {
            n += "activate".equals(e.optString("#event_name")) ? 1 : 0;
        }
        assertEquals(1, n);
    }

    /**
     * Checks derived event properties. Amounts in the smallest unit become whole units,
     * retained_day counts days since activation, a cached role is sent once and then dropped, and
     * every property operation is sent with its type name.
     */
    @Test
    public void eventsCarryTheirRules() throws Exception {
        agree(TestSupport.start());
        PayParams p = new PayParams();
        // 1999 is expected as 19.99 below and the 600 given to initiatedCheckout as 6.0, so both
        // paths divide by 100.
        p.setPrice(1999);
        LYPay.getInstance().pointRecord(p);
        LYSDKEventV2.initiatedCheckout(app, 600, "CNY", "1", "2", "3", "g1", "", "", "p1");
        assertEquals(19.99, props(named("sdk_initiated_success")).getDouble("charging_money"), 1e-9);
        assertEquals(6.0, props(named("sdk_initiated_checkout")).getDouble("charging_money"), 1e-9);

        ThinkingAnalytics t = ThinkingAnalytics.getInstance();
        t.doCustomizeEvent(app, "open_game", new HashMap<String, Object>());
        assertEquals(0, props(named("open_game")).getInt("retained_day"));
        // Moves the mark forward so the second open_game is found instead of the first.
        ta = server.received("/ta/sync").size();
        // Sets the stored activation timestamp 2 × 86400000 ms earlier, so the next open_game
        // reports retained_day 2.
        app.getSharedPreferences("ADID", Context.MODE_PRIVATE).edit().putLong("Timestamp", t.getActiveTimestamp(app) - 2 * 86400000L).commit();
        t.doCustomizeEvent(app, "open_game", new HashMap<String, Object>());
        assertEquals(2, props(named("open_game")).getInt("retained_day"));

        HashMap<String, Object> role = new HashMap<String, Object>();
        role.put("role_id", "r9");
        // A role_id put into the cache goes out with the next event and is gone from the cache
        // afterwards, as the null check shows.
        SDKInfoCache.getInstance().addDataToCache(role);
        t.doCustomizeEvent(app, "switch_roles", new HashMap<String, Object>());
        assertEquals("r9", props(named("switch_roles")).getString("role_id"));
        assertNull(SDKInfoCache.getInstance().getValueByCache(app, "role_id"));

        HashMap<String, Object> level = new HashMap<String, Object>();
        level.put("level", 7);
        // For each of the three operations the integer 7 arrives as the string "7". The event is
        // found by a #type equal to the enum name.
        for (final PropertiesType type : PropertiesType.values()) {
            t.doPropertiesEvent(app, type, level);
            assertEquals("7", props(event("#type", type.name())).get("level"));
        }
    }

    /**
     * Android id and IMEI read as empty before agreement. After agreement each is read once and
     * then kept, even when the system values change. An IMSI read without permission gives an
     * empty string. Every read is logged to SLS as a start entry followed by a success or fail
     * entry.
     */
    @Test
    public void deviceIdsAnsweredOnceAndLogged() throws Exception {
        SDKInfoCache c = SDKInfoCache.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setDeviceId("imei-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Before the protocol is agreed these reads give empty strings, although the values and
        // the permission are already set.
        assertEquals("", c.getAndroidId(app));
        assertEquals("", c.getCurrentImei(app));
        agree(TestSupport.start());
        // Marks the SLS log count after startup so only the reads below are compared.
        int n = SLSAndroid.readCustomLogs(app).size();
        assertEquals("aid-1", c.getAndroidId(app));
        assertEquals("imei-1", c.getCurrentImei(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-2");
        tm.setDeviceId("imei-2");
        // The changed system values are not picked up, because the first answers stay cached.
        assertEquals("aid-1", c.getAndroidId(app));
        assertEquals("imei-1", c.getCurrentImei(app));
        tm.setReadPhoneStatePermission(false);
        assertEquals("", c.getIMSI(app));
        List<String> got = new ArrayList<String>();
        List<String> logs = SLSAndroid.readCustomLogs(app);
        for (String l : logs.subList(n, logs.size())) {
            // Splits each line at its first tab into the SLS type and the JSON body. The body's
            // action names the stage and values.device_method names the identifier.
            JSONObject j = new JSONObject(l.substring(l.indexOf('\t') + 1));
            got.add(l.substring(0, l.indexOf('\t')) + ":" + j.getString("action") + ":" + j.getJSONObject("values").getString("device_method"));
        }
        assertEquals(Arrays.asList("device_info:get_device_info_start:android_id", "device_info:get_device_info_success:android_id",
                "device_info:get_device_info_start:imei", "device_info:get_device_info_success:imei",
                "device_info:get_device_info_start:imsi", "device_info:get_device_info_fail:imsi"), got);
    }

    @Test
    public void metaDataGapsAndNumbersAndNoProxy() throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        Bundle meta = info.metaData;
        // With no metadata bundle at all, the lookup returns null instead of throwing.
        info.metaData = null;
        assertNull(AliyunslsConstants.getMetaData(app, "TA_APP_ID"));
        info.metaData = meta;

        SDKInfoCache c = SDKInfoCache.getInstance();
        PointDataProxy proxy = c.getPointDataProxy();
        // Without a data proxy the IMEI read falls back to an empty string.
        c.setPointDataProxy(null);
        assertEquals("", c.getCurrentImei(app));
        c.setPointDataProxy(proxy);

        // Saves the live ThinkingData SDK instance and puts it back at the end, so later tests
        // keep it.
        Object sdk = field(ThinkingAnalytics.class, "thinkingAnalyticsSDK").get(null);
        field(ThinkingAnalytics.class, "thinkingAnalyticsSDK").set(null, null);
        ThinkingAnalytics t = ThinkingAnalytics.getInstance();
        // Without TA_APP_ID, init and the following events must complete without an exception.
        meta.remove("TA_APP_ID");
        t.init(app);
        t.doCustomizeEvent(app, "analytics_none", new HashMap<String, Object>());
        t.doPropertiesEvent(app, PropertiesType.user_set, new HashMap<String, Object>());
        // A TA_APP_ID stored as an int must still be read, because named() below waits for the
        // event to reach the server.
        meta.putInt("TA_APP_ID", 1234);
        t.init(app);
        t.doCustomizeEvent(app, "analytics_number", new HashMap<String, Object>());
        named("analytics_number");
        field(ThinkingAnalytics.class, "thinkingAnalyticsSDK").set(null, sdk);
    }

    /**
     * An empty table gives null. Batches take the oldest rows by id, merging their dataList arrays
     * under the first row's other fields. An empty string is rejected with -1. At 100 rows every
     * row is dropped before the next insert.
     */
    @Test
    public void pointDbKeepsHundredRowsAndMergesOldest() throws Exception {
        // Swaps in a fresh PointDBHelper singleton. restore closes it and puts the saved one back.
        oldDb = field(PointDBHelper.class, "instance").get(null);
        field(PointDBHelper.class, "instance").set(null, null);
        PointDBHelper db = PointDBHelper.getDatabaseInstance(app);
        assertNull(db.createPointByCount(3));
        for (int i = 1; i <= 5; i++) {
            db.insertData("{\"base\":" + i + ",\"dataList\":[{\"n\":" + i + "}]}");
        }
        // Three of the five rows are taken. Ids 1 to 3 come back as strings, and the merged JSON
        // keeps base 1 from the first row with the three dataList entries joined in order.
        Map.Entry<ArrayList<String>, String> e = db.createPointByCount(3);
        assertEquals(Arrays.asList("1", "2", "3"), e.getKey());
        JSONObject sum = new JSONObject(e.getValue());
        assertEquals(1, sum.getInt("base"));
        assertEquals("[{\"n\":1},{\"n\":2},{\"n\":3}]", sum.getJSONArray("dataList").toString());
        assertEquals(-1, db.insertData(""));
        db.deleteAll();
        for (int i = 0; i < 100; i++) {
            db.insertData("{}");
        }
        assertEquals(100, db.getAllCaseNum());
        db.insertData("{\"last\":1}");
        // At 100 rows the next insert leaves only itself, so the count drops from 100 to 1.
        assertEquals(1, db.getAllCaseNum());
    }

    /**
     * Opens the protocol dialog and presses its positive button. It then waits until the
     * game_launch log reaches SLS and checks that the protocol flag is stored.
     */
    private void agree(MainActivity a) throws Exception {
        TestSupport.click(a, R.id.button_protocol);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(() -> SLSAndroid.readCustomLogs(app).toString().contains("game_launch")));
        assertTrue(LYProtocolDialog.getIsProtocol(a));
    }

    /**
     * Reads the SLS analytics' private list of reports that are held back until it is ready.
     */
    private List<?> cache() throws Exception {
        return (List<?>) field(AliyunslsSDKAnalytics.class, "reportCache").get(AliyunslsSDKAnalytics.getInstance());
    }

    /**
     * Returns the bodies of the /ta/sync requests after the mark ta, each parsed as one JSON
     * event.
     */
    private List<JSONObject> events() throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        List<Map<String, String>> r = server.received("/ta/sync");
        for (Map<String, String> m : r.subList(ta, r.size())) {
            out.add(new JSONObject(m.get("body")));
        }
        return out;
    }

    private JSONObject named(String name) throws Exception {
        return event("#event_name", name);
    }

    /**
     * Polls through TestSupport.await until some event's key equals value. The first match in
     * request order is kept, so an earlier event with the same value wins unless ta has been moved
     * past it.
     */
    private JSONObject event(String key, String value) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        assertTrue(key + "=" + value, TestSupport.await(() -> {
            for (JSONObject e : events()) {
                found[0] = found[0] == null && value.equals(e.optString(key)) ? e : found[0];
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static JSONObject props(JSONObject e) throws Exception {
        return e.getJSONObject("properties");
    }

    /**
     * Opens a declared field by name, whether private or static. Only the class itself is
     * searched, not its superclasses.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
