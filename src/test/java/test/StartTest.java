/*
 * Checks that starting MainActivity initialises the LY SDK with the CSSuperSDK user and pay
 * plugins, and that activity and application lifecycle calls are forwarded to LYSDK's listeners.
 * Private fields are read and written through the get/set reflection helpers. The second test
 * swaps LYSDK's application listener and keeps the original in proxy, which restore() puts back
 * after each test. The LY server is started once before any test in the class.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;

import com.ly.sdk.ActivityCallbackAdapter;
import com.ly.sdk.IApplicationListener;
import com.ly.sdk.LYSDK;
import com.ly.sdk.plugin.LYPay;
import com.ly.sdk.plugin.LYUser;
import com.soldetix.supersdk.CSSuperSDKApplication;
import com.soldetix.supersdk.CSSuperSDKManager;
import com.soldetix.supersdk.CSSuperSDKPay;
import com.soldetix.supersdk.CSSuperSDKUser;
import com.tormerel.jtlyanalyticsV2.plugin.SDKInfoCache;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The real application listener, set only once the lifecycle test has saved it.
     */
    private Object proxy;

    @BeforeClass
    public static void server() throws Exception {
        LYServer.start();
    }

    @After
    public void restore() throws Exception {
        if (proxy != null) {
            set(LYSDK.getInstance(), "applicationListener", proxy);
        }
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void appStartsAndInitialises() throws Exception {
        set(LYUser.getInstance(), "userPlugin", null);
        set(LYPay.getInstance(), "payPlugin", null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        String log = TestSupport.log(activity);
        System.out.println("screen log:\n" + log);
        assertTrue(log, log.contains("初始化成功"));
        assertTrue(get(LYUser.getInstance(), "userPlugin") instanceof CSSuperSDKUser);
        assertTrue(get(LYPay.getInstance(), "payPlugin") instanceof CSSuperSDKPay);
        Properties p = new Properties();
        p.load(activity.getAssets().open("ly_developer_config.properties"));
        // The activity's channel_id must equal LY_Channel from the bundled developer config.
        assertEquals(p.getProperty("LY_Channel"), get(activity, "channel_id"));
        SharedPreferences ids = activity.getSharedPreferences("device_identifier_service", Context.MODE_PRIVATE);
        // The "-" default cannot equal the cache's value while the preference is missing, so the
        // wait continues until the service has written it.
        assertTrue(TestSupport.await(() -> ids.getString("oaid", "-").equals(
                SDKInfoCache.getInstance().getMSADeviceId().get(SDKInfoCache.OAID))));
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The channel manager's activity adapter is the same object LYSDK forwards activity
        // callbacks to.
        assertSame(get(CSSuperSDKManager.getInstance(), "activityAdapter"), get(LYSDK.getInstance(), "activityCallback"));
        final List<String> calls = new ArrayList<>();
        // Replaces that adapter with a recorder; the activity is already started, so the first
        // recorded call is the pause below.
        LYSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            public void onStart() { calls.add("start"); }
            public void onPause() { calls.add("pause"); }
            public void onResume() { calls.add("resume"); }
            public void onNewIntent(Intent i) { calls.add("intent " + i.getAction()); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onRestart() { calls.add("restart"); }
            public void onActivityResult(int req, int res, Intent data) { calls.add("result " + req + " " + res); }
            // Records the request code, then the first permission name and its grant joined, e.g.
            // "perm 9 cam0".
            public void onRequestPermissionResult(int req, String[] p, int[] g) { calls.add("perm " + req + " " + p[0] + g[0]); }
        });
        c.pause().resume().newIntent(new Intent("go"));
        c.get().onActivityResult(7, Activity.RESULT_OK, null);
        c.get().onRequestPermissionsResult(9, new String[] {"cam"}, new int[] {0});
        // restart() leads to onRestart then onStart, which gives "restart", "start" in the
        // expected order.
        c.pause().stop().restart().resume().pause().stop().destroy();
        // RESULT_OK is -1, hence "result 7 -1".
        assertEquals(Arrays.asList("pause", "resume", "intent go", "result 7 -1", "perm 9 cam0", "pause", "stop",
                "restart", "start", "resume", "pause", "stop", "destroy"), calls);

        Application app = RuntimeEnvironment.getApplication();
        proxy = get(LYSDK.getInstance(), "applicationListener");
        assertTrue(proxy instanceof CSSuperSDKApplication);
        final List<Object> appCalls = new ArrayList<>();
        set(LYSDK.getInstance(), "applicationListener", new IApplicationListener() {
            // Create and attach are not recorded, since the application already exists when this
            // listener is installed.
            public void onProxyCreate() { }
            public void onProxyAttachBaseContext(Context base) { }
            public void onProxyConfigurationChanged(Configuration c) { appCalls.add(c); }
            public void onProxyTerminate() { appCalls.add("terminate"); }
            public void onProxyLowMemory() { appCalls.add("low"); }
            public void onProxyTrimMemory(int level) { appCalls.add(level); }
        });
        Configuration cfg = new Configuration();
        app.onConfigurationChanged(cfg);
        app.onLowMemory();
        app.onTrimMemory(20);
        app.onTerminate();
        // Expects the same Configuration object, then "low", the boxed level 20 and "terminate",
        // in call order.
        assertEquals(Arrays.asList(cfg, "low", 20, "terminate"), appCalls);
    }
}
