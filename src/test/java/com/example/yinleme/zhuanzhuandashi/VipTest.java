/*
 * Runs the membership screens against a BackendStub whose URL is put in the api.base.url system
 * property before each test. The tests sign in through the stub's SMS flow and read and create
 * orders with their own OkHttp calls. They play WeChat's part by starting WXPayEntryActivity with
 * a pay response intent carrying the SDK's checksum. Every activity built through start() is kept
 * and torn down newest first. setUp resets preferences and the static App membership fields, so no
 * test sees another's user.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.gifzh.wxapi.WXPayEntryActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity;
import com.example.yinleme.zhuanzhuandashi.backend.BackendStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership: the VIP sheet, the purchase page, WeChat Pay's result screen and the order list. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Holds every activity built by start(), in build order; tearDown destroys them from the end.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private BackendStub stub;
    /**
     * Stays null until signIn(), so requests made before then, including the two sign-in calls
     * themselves, carry no token header.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        SPUtils.getInstance().clear();
        stub = new BackendStub().start();
        // Points api.base.url at the stub before any activity is built; tearDown clears it again
        // so no later test inherits this stub's URL.
        System.setProperty("api.base.url", stub.baseUrl());
        App.getApp().setToken("");
        // These App fields are static and outlive a test. Resetting them gives each test a guest
        // without membership and a free count of zero, which the sheet tests then wait to see
        // become 3.
        App.isVip = "0";
        App.vipTimeText = "开通会员权益";
        App.youkecishu = 0;
    }

    @After
    public void tearDown() {
        // Destroys newest first, so an activity opened on top of another goes before the one
        // beneath it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        stub.stop();
        System.clearProperty("api.base.url");
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of a 50 ms idle and a 20 ms sleep; the condition is checked once
        // more for the assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonObject post(String path, String form) throws Exception {
        // Posts the form as application/x-www-form-urlencoded to a path under the stub's base URL,
        // adding the token header only once signIn() has set one.
        Request.Builder request = new Request.Builder().url(stub.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        if (token != null) {
            request.header("token", token);
        }
        // try-with-resources closes the response after its body is read; the body must be a JSON
        // object or parsing fails.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** A user made through the stub's SMS sign-in, stored as the app's login stores it. */
    private void signIn() throws Exception {
        post("wxapp/index/sendsms", "mobile=13800000001&type=register");
        // The stub keeps the code it sent, so lastCode reads it back in place of a real SMS.
        JsonObject info = post("user/mobilelogin", "mobile=13800000001&captcha=" + stub.lastCode("13800000001"))
                .getAsJsonObject("data").getAsJsonObject("userinfo");
        token = info.get("token").getAsString();
        // Stored in both SPUtils and App, matching where the app's own login keeps the token and
        // user id.
        SPUtils.getInstance().put("token", token);
        SPUtils.getInstance().put("userid", info.get("user_id").getAsString());
        App.getApp().setToken(token);
        App.getApp().setUserId(info.get("user_id").getAsString());
    }

    private String lastOrderSn() throws Exception {
        // Page 1 lists orders newest first, so element 0 is the order created last.
        return post("wxapp/order", "page=1&pagesize=10").getAsJsonArray("data").get(0).getAsJsonObject()
                .get("order_sn").getAsString();
    }

    /** The intent WeChat starts the pay result screen with, carrying its PayResp. */
    private static Intent wechatPayResult(int errCode) {
        PayResp resp = new PayResp();
        // An errCode of 0 means success; the cancel and failure tests pass PayResp's error codes
        // instead.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // content, sdkVersion and the package name all go into the checksum below, so each must
        // match the extra sent alongside it.
        String content = "weixin://sendresp?appid=" + App.wxId;
        int sdkVersion = 638058496;
        Intent intent = new Intent(App.getApp(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    private OpenVipActivity openVip() throws Exception {
        OpenVipActivity activity = start(OpenVipActivity.class, new Intent());
        RecyclerView rv = activity.findViewById(R.id.activity_open_vip_rv);
        // The purchase page is ready once all four package rows are laid out.
        waitFor(() -> rv.getChildCount() == 4);
        return activity;
    }

    @Test
    public void openVipShowsPackagesAndHandsTheOrderToWeChat() throws Exception {
        signIn();
        OpenVipActivity activity = openVip();
        // The recommended yearly package is preselected.
        assertEquals("98", text(activity, R.id.activity_open_vip_buy_allmoney));
        assertTrue(text(activity, R.id.activity_open_vip_buy_alltime).startsWith("购买至"));
        assertEquals("12", App.goodsId);
        RecyclerView rv = activity.findViewById(R.id.activity_open_vip_rv);
        // Row 0 is the monthly package.
        View monthly = rv.getChildAt(0);
        assertEquals("月度会员", text(monthly, R.id.item_buy_pack_list_title));
        monthly.performClick();
        Host.idle(100);
        assertEquals("30", text(activity, R.id.activity_open_vip_buy_allmoney));
        assertEquals("已选择：月度会员", text(activity, R.id.activity_open_vip_select));

        // Paying first creates an order on the stub; opening WeChat then fails in the test
        // environment, which the toast reports.
        activity.findViewById(R.id.activity_open_vip_buy_pay).performClick();
        waitFor(() -> "无法打开微信支付，请确认已安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = post("wxapp/order", "page=1&pagesize=10").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("月度会员", order.get("name").getAsString());
        assertEquals("30", order.get("money").getAsString());
        // Status "0" marks an unpaid order.
        assertEquals("0", order.get("status").getAsString());
    }

    @Test
    public void paySuccessReachesTheHomeMyTabPurchasePageAndOrderList() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_my).performClick();
        Host.idle(500);
        // Opened on top of MainActivity's my tab, so the tab can be checked again after payment.
        OpenVipActivity openVip = openVip();
        openVip.findViewById(R.id.activity_open_vip_buy_pay).performClick();
        waitFor(() -> "无法打开微信支付，请确认已安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        OrderRecordActivity orders = start(OrderRecordActivity.class, new Intent());
        RecyclerView rv = orders.findViewById(R.id.activity_order_record_rv);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("未支付", text(rv.getChildAt(0), R.id.item_order_record_status));

        // The newest order is marked paid on the stub before the success result arrives, so the
        // refreshed list and profile see it as paid.
        stub.markPaidForTest(lastOrderSn());
        // errCode 0 makes the result screen report success, finish itself and close the purchase
        // page.
        WXPayEntryActivity pay = start(WXPayEntryActivity.class, wechatPayResult(0));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertTrue(openVip.isFinishing());
        assertEquals("1", App.isVip);
        // The order list already open refreshes to show the order as paid without being restarted.
        waitFor(() -> rv.getChildCount() == 1 && "已支付".equals(text(rv.getChildAt(0), R.id.item_order_record_status)));
        // MainActivity re-reads the profile; the my tab shows the bought package.
        waitFor(() -> App.vipTimeText.endsWith("到期"));
        // After vipTimeText gains its expiry suffix, a further idle lets the my tab redraw with
        // the yearly package that was preselected and bought.
        Host.idle(1000);
        assertEquals("年费会员", text(main, R.id.fragment_my_tag1));
        assertEquals("续费会员", text(main, R.id.fragment_my_vip1));
    }

    @Test
    public void payCancelAndFailureLeaveThePurchaseOpenAndTheUserUnpaid() throws Exception {
        signIn();
        OpenVipActivity openVip = openVip();
        // Cancel and a general error are tried in turn, each in a fresh result screen; neither may
        // close the purchase page or grant membership.
        int[] codes = {PayResp.ErrCode.ERR_USER_CANCEL, PayResp.ErrCode.ERR_COMM};
        String[] toasts = {"取消支付", "支付失败!"};
        for (int i = 0; i < codes.length; i++) {
            WXPayEntryActivity pay = start(WXPayEntryActivity.class, wechatPayResult(codes[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
            assertFalse(openVip.isFinishing());
            assertEquals("0", App.isVip);
        }
    }

    @Test
    public void orderListFromTheMyTabShowsOrdersNewestFirst() throws Exception {
        signIn();
        // Package 12 is created and paid, then package 11 is left unpaid, so newest first puts the
        // unpaid monthly order on top.
        post("wxapp/order/create", "package_id=12&num=1&paytype=wx");
        stub.markPaidForTest(lastOrderSn());
        post("wxapp/order/create", "package_id=11&num=1&paytype=wx");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_my).performClick();
        Host.idle(500);
        main.findViewById(R.id.fragment_my_dingdan).performClick();
        // The my tab's order entry starts OrderRecordActivity, and that same intent is used to
        // build it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderRecordActivity.class.getName(), next.getComponent().getClassName());
        OrderRecordActivity orders = start(OrderRecordActivity.class, next);
        RecyclerView rv = orders.findViewById(R.id.activity_order_record_rv);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("月度会员", text(rv.getChildAt(0), R.id.item_order_record_name));
        assertEquals("未支付", text(rv.getChildAt(0), R.id.item_order_record_status));
        assertEquals("年度会员", text(rv.getChildAt(1), R.id.item_order_record_name));
        assertEquals("已支付", text(rv.getChildAt(1), R.id.item_order_record_status));
    }

    @Test
    public void vipSheetFromAUsedUpToolOffersVipAndLoginToGuests() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // App.youkecishu reaching 3 shows the start-up work has set it; the preference is written
        // only after that.
        waitFor(() -> App.youkecishu == 3);
        // A stored count of 3 means the free uses are spent, so the tile opens the sheet without
        // its free button.
        SPUtils.getInstance().put("youkecishu", 3);
        main.findViewById(R.id.fragment_home_pingjie).performClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.GONE, sheet.findViewById(R.id.dialog_vip_hint_free).getVisibility());
        // With an empty token the user is a guest, and the sheet shows the login prompt.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.dialog_vip_hint_login_text1).getVisibility());
        sheet.findViewById(R.id.dialog_vip_hint_open1).performClick();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sheet.isShowing());

        main.findViewById(R.id.fragment_home_pingjie).performClick();
        // With the sheet reopened from the same tile, its login entry closes it and opens the
        // login dialog.
        sheet.findViewById(R.id.dialog_vip_hint_login_layout).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_phonelogin) != null);
    }

    @Test
    public void vipSheetFreeButtonOpensThePickerByClickTypeWhileTheFreeCountLasts() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> App.youkecishu == 3);
        // A stored count of 2 is under 3, so a free use remains and the free button shows.
        SPUtils.getInstance().put("youkecishu", 2);
        // clickType 1 leads the free button to the video picker, with tag video and single
        // selection.
        main.clickType = 1;
        main.showVipHintDialog1();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        View free = sheet.findViewById(R.id.dialog_vip_hint_free);
        assertEquals(View.VISIBLE, free.getVisibility());
        free.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("tag"));
        assertFalse(next.getBooleanExtra("isMultiSelect", true));

        // At a count of 3, the same sheet shown again hides the free button.
        SPUtils.getInstance().put("youkecishu", 3);
        main.showVipHintDialog1();
        assertEquals(View.GONE, sheet.findViewById(R.id.dialog_vip_hint_free).getVisibility());
    }
}
