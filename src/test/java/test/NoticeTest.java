/*
 * Tests LYNotice announcements and link opening, and the DebugTools panel, using a MainActivity
 * from TestSupport. SDK config values are changed directly in the live configs map of SDKParams.
 * Each change records the value it replaced, and restore puts those back after the test.
 * Singletons are rebuilt by nulling their static instance field, so init and showDebugView run as
 * if for the first time.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ly.sdk.LYSDK;
import com.ly.sdk.SDKParams;
import com.ly.sdk.log.DebugTools;
import com.ly.sdk.notice.AnnouncementType;
import com.ly.sdk.notice.NoticeDataParams;
import com.ly.sdk.plugin.LYNotice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Maps each changed config key to the value it had before set() replaced it. A key that was
     * absent is recorded as null.
     */
    private final Map<String, String> saved = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    private static Map<String, String> configs() throws Exception {
        Field f = SDKParams.class.getDeclaredField("configs");
        f.setAccessible(true);
        // Returns the SDK's own map, not a copy, so writes through it change what the SDK reads.
        return (Map<String, String>) f.get(LYSDK.getInstance().getSDKParams());
    }

    private void set(String key, String value) throws Exception {
        // Map.put returns the replaced value, and that value is what gets saved for restore.
        saved.put(key, configs().put(key, value));
    }

    @After
    public void restore() throws Exception {
        configs().putAll(saved);
    }

    /**
     * Nulls the static instance field so the next getInstance call builds a new object.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Puts the link under the given key and asks LYNotice to jump. It returns the data of the
     * activity that was started, or null when nothing was started. Any activity that was started
     * must be an ACTION_VIEW.
     */
    private static String opened(MainActivity activity, AnnouncementType type, String key, String link) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(key, link);
        LYNotice.getInstance().jumpWebViewPage(type, data);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Collects debug panels among the window manager's views. A panel is a LinearLayout with
     * exactly two children whose second child is a Button labelled "info".
     */
    private static List<LinearLayout> panels(MainActivity activity) {
        List<LinearLayout> panels = new ArrayList<LinearLayout>();
        for (View v : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 2
                    && "info".equals(((Button) ((LinearLayout) v).getChildAt(1)).getText().toString())) {
                panels.add((LinearLayout) v);
            }
        }
        return panels;
    }

    @Test
    public void announcementsAnswerAndOpenLinks() throws Exception {
        reset(LYNotice.class);
        MainActivity activity = TestSupport.start();
        // codes[0] receives the init callback's code and codes[1] receives the announcement
        // callback's code.
        int[] codes = new int[2];
        LYNotice.getInstance().init(activity, (code, msg) -> codes[0] = code);
        LYNotice.getInstance().showAnnouncement(new NoticeDataParams(), (code, msg) -> codes[1] = code);
        // init answers 10 and showAnnouncement answers 1.
        assertArrayEquals(new int[] {10, 1}, codes);

        // NOTICE reads its link from "url" and FACE_PHOTO reads it from "jumpLink". Each opens its
        // link unchanged.
        assertEquals("http://127.0.0.1/notice", opened(activity, AnnouncementType.NOTICE, "url", "http://127.0.0.1/notice"));
        assertEquals("http://127.0.0.1/face", opened(activity, AnnouncementType.FACE_PHOTO, "jumpLink", "http://127.0.0.1/face"));
        // An empty link, or no data at all, must start no activity.
        assertNull(opened(activity, AnnouncementType.NOTICE, "url", ""));
        LYNotice.getInstance().jumpWebViewPage(AnnouncementType.NOTICE, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void debugPanelListsAndCopiesPublicData() throws Exception {
        reset(DebugTools.class);
        MainActivity activity = TestSupport.start();
        // Starting the app in debug mode already adds one panel. Calling showDebugView again must
        // not add a second one.
        assertEquals(1, panels(activity).size());
        DebugTools.getInstance().showDebugView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, panels(activity).size());

        set("channelSortId", "");
        // An empty channelSortId shows that empty values are left out of the list. Clicking the
        // "info" button opens the list dialog.
        panels(activity).get(0).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the dialog's items as strings of the form "key:value".
        Adapter adapter = shadowOf(dialog).getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        assertTrue(items.toString(), items.containsAll(Arrays.asList("appId:1001", "channelId:37",
                "packageName:com.cmge.atm.mi", "serverUrl:http://127.0.0.1:18089")));
        assertFalse(items.toString(), items.toString().contains("channelSortId")); // empty values are left out

        String url = "http://127.0.0.1:18089";
        // Clicking the serverUrl item copies only the value after "serverUrl:" to the clipboard
        // and shows the copy toast.
        shadowOf(dialog).clickOnItem(items.indexOf("serverUrl:" + url));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已经将内容复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDebugPanelOutOfDebugMode() throws Exception {
        reset(DebugTools.class);
        set("LY_DEBUG", "false");
        // With LY_DEBUG set to "false", starting the app adds no panel.
        MainActivity activity = TestSupport.start();
        assertEquals(0, panels(activity).size());
    }
}
