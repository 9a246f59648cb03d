/*
 * Tests paying from MainActivity's Pay button after logging in. Each order ID request goes to
 * LYServer, and the buy info is handed to MiCommplatform. setUp snapshots the server settings and
 * the SDK's CHANNLE_FIXEDPAY config. tearDown restores them and resets the pay result, the next
 * account, CSSuperSDKManager's fixedPay flag and, if a test replaced it, LYUser's plugin. The
 * helpers start and log in a new activity, pay a price in fen and wait for a given log count, or
 * wait for a refusal tip.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.cmge.atm.mi.R;
import com.ly.sdk.LYSDK;
import com.ly.sdk.LYUserAdapter;
import com.ly.sdk.plugin.LYUser;
import com.soldetix.supersdk.CSSuperSDKManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.Properties;

import server.LYServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private LYServer server;
    private Properties saved;
    private Map<String, String> params;
    /**
     * The CHANNLE_FIXEDPAY value from before the test, possibly null, is written back in tearDown.
     */
    private String fixedPay;
    /**
     * Holds LYUser's original plugin only when a test has swapped it. When it is null, there is
     * nothing to restore.
     */
    private Object userPlugin;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        saved = (Properties) server.settings.clone();
        // This is the SDK's live configs map, so putting CHANNLE_FIXEDPAY here changes what later
        // pays read.
        params = (Map<String, String>) StartTest.get(LYSDK.getInstance().getSDKParams(), "configs");
        fixedPay = params.get("CHANNLE_FIXEDPAY");
    }

    @After
    public void tearDown() throws Exception {
        server.settings.clear();
        server.settings.putAll(saved);
        // Resets to the result under which a pay that is not otherwise set up ends in "支付取消", as
        // payAfterLogin expects.
        MiCommplatform.setPayResult(-18004);
        MiCommplatform.setNextAccount(null);
        params.put("CHANNLE_FIXEDPAY", fixedPay);
        StartTest.set(CSSuperSDKManager.getInstance(), "fixedPay", false);
        if (userPlugin != null) {
            StartTest.set(LYUser.getInstance(), "userPlugin", userPlugin);
        }
    }

    static MainActivity startAndLogin(String account) throws Exception {
        MainActivity a = TestSupport.start();
        // Each call starts a new activity with an empty log, so the first "登录成功" is the one to
        // wait for.
        assertTrue(LoginTest.login(a, account, 1));
        return a;
    }

    /** Pays the price in fen from the Pay button; true when the n-th line with the text shows. */
    static boolean pay(MainActivity a, String price, String text, int n) throws Exception {
        ((EditText) a.findViewById(R.id.tv_price)).setText(price);
        TestSupport.click(a, R.id.button_pay);
        // Waits for the n-th match because the log keeps every earlier line.
        return TestSupport.await(() -> LoginTest.count(a, text) == n);
    }

    /** The refusal tip on screen. */
    static AlertDialog tip() throws Exception {
        // ProgressDialog extends AlertDialog and may be the latest dialog while the order request
        // runs. The wait therefore skips it until a real tip is showing.
        assertTrue(TestSupport.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payAfterLogin() throws Exception {
        MainActivity a = startAndLogin("pay_payer");
        int orders = server.received("/pay/getOrderID").size();
        // An empty price is rejected with "请输入整数价格" before any order is made.
        assertTrue(pay(a, "", "请输入整数价格", 1));
        assertTrue(pay(a, "1", "支付取消", 1));
        assertTrue(TestSupport.log(a).contains("onPay() price:1分"));
        // get(orders) is the first order request made after the count was taken.
        Map<String, String> order = server.received("/pay/getOrderID").get(orders);
        assertEquals(LYSDK.getInstance().getUToken().getUserID() + "", order.get("userID"));
        assertEquals("1", order.get("money"));
        assertEquals(a.getPackageName(), order.get("packageName"));
        MiBuyInfo first = MiCommplatform.getLastBuyInfo();
        // The order ID must be 15 or more digits.
        assertTrue(first.getCpOrderId(), first.getCpOrderId().matches("\\d{15,}"));
        // The price entered in fen arrives at MiCommplatform as a whole amount: 1 fen gives 0, and
        // 600 fen gives 6 below.
        assertEquals(0, first.getAmount());

        MiCommplatform.setPayResult(0);
        assertTrue(pay(a, "600", "支付成功", 1));
        // Both pays, the cancelled one and the successful one, asked the server for an order.
        assertEquals(orders + 2, server.received("/pay/getOrderID").size());
        assertEquals(6, MiCommplatform.getLastBuyInfo().getAmount());
        // Each pay must get a new order ID.
        assertTrue(!first.getCpOrderId().equals(MiCommplatform.getLastBuyInfo().getCpOrderId()));
    }

    @Test
    public void fixedPaySendsTheChannelProduct() throws Exception {
        // In fixed-pay mode, the product code comes from the server setting
        // product.com.shiyue.xlwy.sy01.10, with a count of 1.
        params.put("CHANNLE_FIXEDPAY", "true");
        MainActivity a = startAndLogin("pay_fixed");
        assertTrue(pay(a, "1", "支付取消", 1));
        MiBuyInfo sent = MiCommplatform.getLastBuyInfo();
        assertEquals(server.settings.getProperty("product.com.shiyue.xlwy.sy01.10"), sent.getProductCode());
        assertEquals(1, sent.getCount());

        // Without that product setting, the order is still requested, but the pay fails before a
        // new buy info is sent. The last buy info stays the same object.
        server.settings.remove("product.com.shiyue.xlwy.sy01.10");
        int orders = server.received("/pay/getOrderID").size();
        assertTrue(pay(a, "1", "支付失败", 1));
        assertEquals(orders + 1, server.received("/pay/getOrderID").size());
        assertSame(sent, MiCommplatform.getLastBuyInfo());
    }

    @Test
    public void refusedOrdersShowTips() throws Exception {
        MainActivity a = startAndLogin("pay_refused");
        MiBuyInfo before = MiCommplatform.getLastBuyInfo();
        // With pay.requireRealName set, the pay is refused with a tip that mentions "实名" and has a
        // "确定" button. Confirming it logs "支付失败".
        server.settings.setProperty("pay.requireRealName", "true");
        TestSupport.click(a, R.id.button_pay);
        AlertDialog d = tip();
        assertTrue(shadowOf(d).getMessage().toString().contains("实名"));
        assertEquals("确定", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.awaitLog(a, "支付失败"));

        // Gives this account age 10 on the server. A 6000 fen price is then refused with a tip
        // that contains "50元".
        server.settings.setProperty("realname.pay_refused", "10");
        ((EditText) a.findViewById(R.id.tv_price)).setText("6000");
        TestSupport.click(a, R.id.button_pay);
        d = tip();
        assertTrue(shadowOf(d).getMessage().toString().contains("50元"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(() -> LoginTest.count(a, "支付失败") == 2));

        // a user plugin with real-name registration gets the real-name tip for 201, the pay tip for 202
        userPlugin = StartTest.get(LYUser.getInstance(), "userPlugin");
        // Accepts only "realNameRegister" as a supported method.
        StartTest.set(LYUser.getInstance(), "userPlugin", new LYUserAdapter() {
            public boolean isSupportMethod(String m) { return "realNameRegister".equals(m); }
        });
        // The price field still holds 6000 from the step above.
        TestSupport.click(a, R.id.button_pay);
        d = tip();
        assertEquals("确定", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(() -> LoginTest.count(a, "支付失败") == 3));

        // Removing the age leaves the account without real-name data. The tip now offers "去实名",
        // and declining it logs a fourth "支付失败".
        server.settings.remove("realname.pay_refused");
        TestSupport.click(a, R.id.button_pay);
        d = tip();
        assertTrue(shadowOf(d).getMessage().toString().contains("实名"));
        assertEquals("去实名", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(TestSupport.await(() -> LoginTest.count(a, "支付失败") == 4));
        // No refused order reached MiCommplatform, so the buy info from the login's time is still
        // the last one.
        assertSame(before, MiCommplatform.getLastBuyInfo());
    }
}
