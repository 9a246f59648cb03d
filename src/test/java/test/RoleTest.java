/*
 * Drives MainActivity under Robolectric against the local LYServer and checks what reaches it:
 * role submissions after login, and the device activation report sent with or without an OAID.
 * setUp stores in mark how many requests the server already holds, so got() and event() only see
 * this test's traffic. setUp also snapshots ActivationReportTool's statics, TDConfig's instance
 * map, the ThinkingAnalytics SDK object and the user token, and tearDown writes them all back so
 * later tests see the same process-wide state. resetReport() sets the tool's statics as for a
 * first start, and background work is awaited with TestSupport.await.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;

import com.cmge.atm.mi.R;
import com.ly.sdk.LYSDK;
import com.ly.sdk.analytics.ActivationReportTool;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.utils.Installation;
import com.ly.sdk.verify.UToken;
import com.tormerel.jtlyanalyticsV2.plugin.SDKInfoCache;
import com.tormerel.jtlyanalyticsV2.plugin.ThinkingAnalytics;

import cn.thinkingdata.android.TDConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class RoleTest {

    /**
     * Static field names of ActivationReportTool, handled by index; saved and resetReport's fresh
     * array must follow this order.
     */
    private static final String[] STATICS = {"INSTANCE", "oaid", "count", "isRunning", "reported"};
    private final Object[] saved = new Object[STATICS.length];
    /**
     * Copy of the MSA id map, taken only by reportGoesWithoutOaidAfterPolls before it empties the
     * live map; it stays null otherwise, so tearDown skips the refill.
     */
    private HashMap<String, String> ids;
    /**
     * Holds the entries rather than the map itself, because tearDown clears and refills that same
     * static map object.
     */
    private final Map<Object, Object> configs = new HashMap<Object, Object>();
    private Object ta;
    private UToken token;
    private LYServer server;
    /**
     * Index into server.received where this test's requests begin; earlier entries are skipped by
     * got().
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        mark = server.received.size();
        // Robolectric's default network has no type name, which a device's always has
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Makes the connected Wi-Fi info the active network seen through the application's
        // ConnectivityManager.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        for (int i = 0; i < STATICS.length; i++) {
            // Snapshot taken before resetReport overwrites these statics.
            saved[i] = ReflectionHelpers.getStaticField(ActivationReportTool.class, STATICS[i]);
        }
        resetReport();
        // ThinkingData's config keeps the context (and so the first-event record) of the app that made it
        configs.putAll(ReflectionHelpers.getStaticField(TDConfig.class, "instances"));
        token = LYSDK.getInstance().getUToken();
        ta = ReflectionHelpers.getStaticField(ThinkingAnalytics.class, "thinkingAnalyticsSDK");
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < STATICS.length; i++) {
            ReflectionHelpers.setStaticField(ActivationReportTool.class, STATICS[i], saved[i]);
        }
        Map<Object, Object> m = ReflectionHelpers.getStaticField(TDConfig.class, "instances");
        m.clear();
        m.putAll(configs);
        ReflectionHelpers.setStaticField(ThinkingAnalytics.class, "thinkingAnalyticsSDK", ta);
        ReflectionHelpers.setField(LYSDK.getInstance(), "tokenData", token);
        // Refills the map in place, since the test cleared the cache's own HashMap instead of
        // replacing it.
        if (ids != null) {
            SDKInfoCache.getInstance().getMSADeviceId().putAll(ids);
        }
    }

    @Test
    public void submitSendsRoleOfCheckedType() throws Exception {
        MainActivity a = TestSupport.start();
        TestSupport.click(a, R.id.button_protocol);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.click(a, R.id.button_login);
        assertTrue(TestSupport.awaitLog(a, "登录成功"));

        TestSupport.click(a, R.id.cb_create_role);
        TestSupport.click(a, R.id.button_submit);
        assertTrue(TestSupport.log(a).contains("submitExtraData type=TYPE_CREATE_ROLE"));
        // The request is sent asynchronously, so the test polls until exactly one has arrived
        // since mark.
        assertTrue(TestSupport.await(() -> got("/user/submitUserInfo").size() == 1));
        Map<String, String> r = got("/user/submitUserInfo").get(0);
        // Create-role is sent with dataType "2" here, level-up below with "4".
        assertEquals("2", r.get("dataType"));
        assertEquals("role_001", r.get("roleID"));
        assertEquals("will", r.get("roleName"));
        assertEquals("10", r.get("serverID"));
        assertEquals(LYSDK.getInstance().getUToken().getUserID() + "", r.get("userID"));
        assertTrue(TestSupport.await(() -> event("create_role") != null));
        assertEquals("will", event("create_role").getJSONObject("properties").getString("role_name"));

        TestSupport.click(a, R.id.cb_create_upleve);
        // Checking level-up clears the other two boxes, so only one type is submitted.
        assertFalse(((CheckBox) a.findViewById(R.id.cb_create_role)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cb_create_select)).isChecked());
        TestSupport.click(a, R.id.button_submit);
        assertTrue(TestSupport.log(a).contains("submitExtraData type=TYPE_LEVEL_UP"));
        assertTrue(TestSupport.await(() -> got("/user/submitUserInfo").size() == 2));
        assertEquals("4", got("/user/submitUserInfo").get(1).get("dataType"));
        assertTrue(TestSupport.await(() -> event("role_upgrade") != null));
        assertEquals(10, event("role_upgrade").getJSONObject("properties").getInt("role_level"));
    }

    @Test
    public void firstStartReportsDeviceOnce() throws Exception {
        String oaid = awaitIds();
        TestSupport.start();
        assertTrue(TestSupport.await(() -> got("/user/submitDeviceInfo").size() == 1));
        assertEquals(oaid, new JSONObject(LYUser.getInstance().getOAIDParams()).getString("MSA_OAID"));
        assertEquals(oaid, ActivationReportTool.oaid);
        JSONObject info = new JSONObject(got("/user/submitDeviceInfo").get(0).get("deviceInfo"));
        assertEquals(oaid, info.getJSONObject("androidDeviceId").getString("oaid"));
        assertEquals("37", info.getString("channelId"));
        assertEquals("9", info.getString("channelSortId"));
        assertTrue(info.getString("operateTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        String uuid = Installation.id(RuntimeEnvironment.getApplication());
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            assertFalse(l.msg, l.msg.contains(oaid) || l.msg.contains(uuid));
        }

        // Second start as in a new process: statics are reset but the server still holds the first
        // report.
        resetReport();
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        // count stays 0 and no second report arrives, so a finished report is not repeated.
        assertEquals(0, ActivationReportTool.count);
        assertEquals(1, got("/user/submitDeviceInfo").size());
    }

    @Test
    public void reportGoesWithoutOaidAfterPolls() throws Exception {
        awaitIds();
        HashMap<String, String> map = SDKInfoCache.getInstance().getMSADeviceId();
        ids = new HashMap<String, String>(map);
        map.clear();
        TestSupport.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Thread.sleep(500);
        assertEquals(8, ActivationReportTool.count);
        assertEquals(0, got("/user/submitDeviceInfo").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestSupport.await(() -> got("/user/submitDeviceInfo").size() == 1));
        JSONObject device = new JSONObject(got("/user/submitDeviceInfo").get(0).get("deviceInfo")).getJSONObject("androidDeviceId");
        assertFalse(device.has("oaid"));
        assertEquals("", ActivationReportTool.oaid);
    }

    /** Waits until this install's identifier service has filled SDKInfoCache; its OAID. */
    private static String awaitIds() throws Exception {
        // Compares the aaid the identifier service wrote to its preferences with the cache's AAID
        // entry; the preference is null until written, which keeps the wait going.
        assertTrue(TestSupport.await(() -> {
            String id = RuntimeEnvironment.getApplication().getSharedPreferences("device_identifier_service", Context.MODE_PRIVATE).getString("aaid", null);
            return id != null && id.equals(SDKInfoCache.getInstance().getMSADeviceId().get(SDKInfoCache.AAID));
        }));
        return SDKInfoCache.getInstance().getMSADeviceId().get(SDKInfoCache.OAID);
    }

    /** As in a new process. */
    private static void resetReport() {
        // Values in STATICS order: INSTANCE and oaid null, count 0, isRunning and reported false.
        Object[] fresh = {null, null, 0, false, false};
        for (int i = 0; i < STATICS.length; i++) {
            ReflectionHelpers.setStaticField(ActivationReportTool.class, STATICS[i], fresh[i]);
        }
    }

    /** The requests at a path since the test began. */
    private List<Map<String, String>> got(String path) {
        List<Map<String, String>> r = new ArrayList<Map<String, String>>();
        // Holds the list's monitor while walking the subList view, which reads the backing list
        // directly.
        synchronized (server.received) {
            for (Map<String, String> m : server.received.subList(mark, server.received.size())) {
                if (path.equals(m.get("path"))) {
                    r.add(m);
                }
            }
        }
        return r;
    }

    private JSONObject event(String name) throws Exception {
        // Returns the first /ta/sync body whose #event_name matches, or null; optString gives ""
        // for a body without the key, which never matches a real name.
        for (Map<String, String> m : got("/ta/sync")) {
            JSONObject e = new JSONObject(m.get("body"));
            if (name.equals(e.optString("#event_name"))) {
                return e;
            }
        }
        return null;
    }
}
