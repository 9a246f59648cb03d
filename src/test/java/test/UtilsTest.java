/*
 * Checks helper classes of the bundled SDKs: YeYouThread's signed activation post, Request's HTTP
 * posting and URL encoding, SE's reversible encoding, WMPushFileUtils' file, config and channel
 * helpers, and AndroidUtils' device lookups. setUp saves every non-final static of Constant,
 * AndroidUtils and WMPushFileUtils and the app's sourceDir, and restore writes them back, because
 * setConfig and channel() change them. routeH5 installs a JVM-wide https handler so that requests
 * to h5game.example reach the local LYServer over http.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bellevel.sdk.util.Request;
import com.bellevel.sdk.util.SE;
import com.bellevel.sdk.util.YeYouThread;
import com.wm.pushsdk.Utils.AndroidUtils;
import com.wm.pushsdk.Utils.Constant;
import com.wm.pushsdk.Utils.WMPushFileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final String H5 = "/Api/weiduanDeviceInfo";
    /**
     * Original values of the mutable statics, keyed by field, for restore().
     */
    private final Map<Field, Object> saved = new HashMap<Field, Object>();
    private LYServer server;
    private Application app;
    private String base;
    private String sourceDir;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        base = "http://127.0.0.1:" + server.settings.getProperty("port");
        sourceDir = app.getApplicationInfo().sourceDir;
        for (Class<?> c : new Class<?>[] {Constant.class, AndroidUtils.class, WMPushFileUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics are skipped; Field.set cannot write them back.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    saved.put(f, f.get(null));
                }
            }
        }
        routeH5(Integer.parseInt(server.settings.getProperty("port")));
    }

    @After
    public void restore() throws Exception {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        app.getApplicationInfo().sourceDir = sourceDir;
    }

    /** Once per JVM: https://h5game.example/... goes to the LY server stand-in; other https hosts keep the default. */
    private static void routeH5(final int port) throws Exception {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so a system property records that it was done.
        if (System.getProperty("test.h5route") != null) {
            return;
        }
        System.setProperty("test.h5route", "" + port);
        // Created before the factory is installed, so it keeps the default https handler; new
        // URL(https, spec) with an https spec reuses that handler, and other hosts open normally
        // instead of coming back here.
        final URL https = new URL("https://localhost/");
        // Returning null for other protocols leaves their default handlers in place.
        URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // getFile keeps both path and query when redirecting to the local port.
                return "h5game.example".equals(u.getHost()) ? new URL("http", "127.0.0.1", port, u.getFile()).openConnection()
                        : new URL(https, u.toExternalForm()).openConnection();
            }
        });
    }

    @Test
    public void yeYouPostsSignedInfoAndStoresActivation() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        String dev = UUID.randomUUID().toString();
        int n = server.received(H5).size();
        new YeYouThread(a, "1", dev, "imei-1", "aid-1").run();
        assertTrue(prefs(a).getBoolean("YEYOU_SDK_PARAM_ACTIVATE", false));
        JSONObject j = new JSONObject(server.received(H5).get(n).get("body"));
        assertEquals(dev, j.getString("deviceid"));
        assertEquals(app.getPackageName(), j.getString("packagename"));
        StringBuilder s = new StringBuilder();
        // The sign is the MD5 of these fields' values joined in this order, with the literal "22"
        // in its slot, followed by a fixed suffix.
        for (String k : "packagename deviceid idfa idfv 22 starttime flag ip tz manufacturer ryos ryosversion devicetype network resolution op".split(" ")) {
            s.append(k.equals("22") ? k : j.getString(k));
        }
        assertEquals(md5(s + "YOUR_SIGN_SECRET"), j.getString("sign"));
    }

    @Test
    public void yeYouErrorOrOtherFlagLeavesActivationUnset() throws Exception {
        // Flag "0", and flag "1" with an empty device id, each still post once (n + 2) but store
        // no activation key.
        Activity a = Robolectric.setupActivity(Activity.class);
        String dev = UUID.randomUUID().toString();
        int n = server.received(H5).size();
        new YeYouThread(a, "0", dev, "i", "v").run();
        new YeYouThread(a, "1", "", "i", "v").run();
        assertFalse(prefs(a).contains("YEYOU_SDK_PARAM_ACTIVATE"));
        assertEquals(n + 2, server.received(H5).size());
    }

    @Test
    public void httpPostAnswersBodyOf200Only() throws Exception {
        // A 200 answer yields its body; an unknown path yields null.
        assertEquals("{\"code\":0}", Request.httpPost(base + "/ta/sync", "{\"#type\":\"t\"}"));
        assertNull(Request.httpPost(base + "/nowhere", "x"));
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("appID", "1");
        p.put("channelID", "2");
        p.put("deviceID", "d 1&é");
        // The sign is the MD5 of key=value pairs joined in insertion order plus the server's
        // appKey; the space, "&" and "é" in deviceID exercise encoding.
        p.put("sign", md5("appID=1channelID=2deviceID=d 1&é" + server.settings.getProperty("appKey")));
        p.put("empty", "");
        assertEquals(1, new JSONObject(Request.httpPost(base + "/user/submitDeviceInfo", p)).getInt("state"));
        List<Map<String, String>> got = server.received("/user/submitDeviceInfo");
        // Parameters with empty values are not sent.
        assertFalse(got.get(got.size() - 1).containsKey("empty"));
        assertNull(Request.httpPost(base + "/nowhere", p));
        p.clear();
        p.put("a", "1 2");
        p.put("", "x");
        p.put("b", "");
        p.put("c", null);
        p.put("d", "é&");
        // Empty keys and empty or null values are dropped; a space becomes "+", and "é&" becomes
        // its UTF-8 bytes %C3%A9 followed by %26.
        assertEquals("a=1+2&d=%C3%A9%26", Request.urlParamsFormat(p, "UTF-8"));
    }

    @Test
    public void seGivesBackTheInput() throws Exception {
        String s = "订单 order=42&x";
        // Both the Base64 and the byte-array forms must differ from the input and decode back to
        // it.
        String b = SE.DO_ENCRYPT_BASE64(s);
        assertNotEquals(s, b);
        assertEquals(s, SE.DO_DECRYPT_BASE64(b));
        byte[] e = SE.DO_ENCRYPT(s);
        assertFalse(Arrays.equals(s.getBytes("UTF-8"), e));
        assertEquals(s, SE.DO_DECRYPT(e));
    }

    @Test
    public void pushFilesConfigAndChannel() throws Exception {
        assertNull(WMPushFileUtils.readFile(app, "t.txt"));
        assertTrue(WMPushFileUtils.writeFile(app, "t.txt", "推送 1"));
        assertTrue(WMPushFileUtils.exists(app, "t.txt"));
        assertEquals("推送 1", WMPushFileUtils.readFile(app, "t.txt"));
        assertTrue(WMPushFileUtils.deleteFile(app, "t.txt"));
        assertFalse(WMPushFileUtils.exists(app, "t.txt"));
        byte[] in = "secret text".getBytes("UTF-8");
        // Passes a copy so in stays intact; a second encrypt with the same key must restore the
        // input.
        byte[] e = WMPushFileUtils.encrypt("k3y", in.clone());
        assertFalse(Arrays.equals(in, e));
        assertArrayEquals(in, WMPushFileUtils.encrypt("k3y", e));
        assertEquals("demo_ta_app", WMPushFileUtils.getMainChannel(app, "TA_APP_ID"));
        // A key missing from the config gives "" rather than null.
        assertEquals("", WMPushFileUtils.getMainChannel(app, "NO_SUCH_KEY"));
        WMPushFileUtils.setConfig(app);
        // setConfig fills Constant's statics from the app's config.
        assertEquals(Arrays.asList("1000001", "5000001", "demo", "1001"), Arrays.asList(Constant.APP_ID, Constant.APP_KEY, Constant.DEPT, Constant.GAME_ID));
        // The channel is the first line of a META-INF/channel entry; an archive with no such entry
        // gives "".
        assertEquals("ch_42", channel("META-INF/channel_t", "ch_42\nsecond\n"));
        assertEquals("", channel("META-INF/other", "x\n"));
    }

    @Test
    public void androidUtilsAnswerFromDevice() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-9");
        // READ_PHONE_STATE is granted so the IMEI lookups can return the shadow's device id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei-9");
        AndroidUtils.init(app);
        assertEquals("aid-9", AndroidUtils.getAndroidID());
        assertEquals("imei-9", AndroidUtils.getIMEI(app));
        // With the permission granted, getAndroidID2 answers with the IMEI.
        assertEquals("imei-9", AndroidUtils.getAndroidID2());
        assertEquals(Arrays.asList(Build.BRAND, Build.VERSION.SDK, Build.VERSION.RELEASE, Build.MODEL), Arrays.asList(
                AndroidUtils.getPhoneProducer(), AndroidUtils.getSDKVersion(), AndroidUtils.getSystemVersion(), AndroidUtils.getPhoneModel()));
        String u = AndroidUtils.getUUIDAndroidID("a", "b", "c");
        // The result depends only on the three inputs: repeated calls match and changing one input
        // changes it.
        assertEquals("00000000-0000-0061-0000-006200000063", u);
        assertEquals(u, AndroidUtils.getUUIDAndroidID("a", "b", "c"));
        assertNotEquals(u, AndroidUtils.getUUIDAndroidID("a", "x", "c"));
    }

    /**
     * Writes a one-entry zip, makes it the app's sourceDir and clears the cached static channel so
     * getChannel reads the archive again.
     */
    private String channel(String entry, String text) throws Exception {
        File zip = new File(app.getFilesDir(), "t.apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(text.getBytes("UTF-8"));
        }
        app.getApplicationInfo().sourceDir = zip.getPath();
        Field f = WMPushFileUtils.class.getDeclaredField("channel");
        f.setAccessible(true);
        f.set(null, null);
        return WMPushFileUtils.getChannel(app);
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("YEYOU_SDK_FILE", Context.MODE_PRIVATE);
    }

    private static String md5(String s) throws Exception {
        // %032x pads the positive BigInteger with leading zeros to the full 32 hex digits of an
        // MD5.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
