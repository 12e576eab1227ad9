/*
 * Runs the account flows through the program's screens under Robolectric, against a BackendStub
 * served over HTTP whose address is passed in the api.base.url system property. setUp starts a
 * fresh stub, resets the shared App fields and the code countdown, subscribes to EventBus and
 * routes RxJava errors into crashes; tearDown undoes this and destroys every started activity.
 * Tests prepare server state over HTTP with signIn and post, then click through views and poll
 * with waitFor, which keeps idling the main looper until a condition holds or ten seconds pass.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.gifzh.wxapi.WXEntryActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.PictureCompressionActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.backend.BackendStub;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account flows, run from the program's screens against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone number used in every phone sign-in, and the user name the my tab must show for
     * that account.
     */
    static final String PHONE = "13812345678", NAME = "用户5678";
    BackendStub stub;
    /**
     * One controller per start call, in start order, so tearDown can destroy them all.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Simple names of the events received, with the type appended for MyEvent and OpenVipEvent,
     * for example MyEventlogin.
     */
    final List<String> events = new ArrayList<>();
    /** What RxJava hands the thread's uncaught-exception handler: on a device, a crash. */
    final List<Throwable> crashes = new ArrayList<>();

    /**
     * Subscribes to Object, so with EventBus's default event inheritance every posted event is
     * recorded.
     */
    public class Seen {
        @Subscribe
        public void on(Object e) {
            events.add(e.getClass().getSimpleName() + (e instanceof MyEvent ? ((MyEvent) e).getType()
                    : e instanceof OpenVipEvent ? ((OpenVipEvent) e).getType() : ""));
        }
    }

    final Seen seen = new Seen();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        stub = new BackendStub().start();
        // Points the program at this stub; packageListIsAskedAgainAfterAFailedStart switches it
        // mid-test to move from an unreachable server to a live one.
        System.setProperty("api.base.url", stub.baseUrl());
        // Static and singleton state outlives a test, so a running code countdown and the saved
        // WeChat code and mobile are cleared first.
        CountDownManager.getInstance().stopCountDown();
        App.wxCode = "";
        App.mobile = "";
        EventBus.getDefault().register(seen);
        // Errors RxJava cannot deliver are collected here instead of reaching the thread's
        // handler, so tests can assert the list stays empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(seen);
        // Newest first, each taken through pause, stop and destroy.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        stub.stop();
        System.clearProperty("api.base.url");
        // Also removes the scheduler handlers that single tests install.
        RxJavaPlugins.reset();
    }

    @Test
    public void startUpAndMyTabTakeServerValues() throws Exception {
        // Signs in and buys package 12, then App gets stale values, so waitFor sees the start-up
        // requests overwrite them.
        SPUtils.getInstance().put("token", signIn(PHONE, "12"));
        App.WeekPrice = "9.9";
        App.youkecishu = 0;
        MainActivity main = main();
        waitFor(() -> "30".equals(App.WeekPrice) && App.youkecishu == 3 && NAME.equals(App.name));
        assertEquals(5, App.usercishu);
        assertEquals(10, App.youkelimit);
        assertEquals("无限制", App.WeekNumber);
        myTab(main);
        waitFor(() -> "年费会员".equals(text(main, R.id.fragment_my_tag1)));
        assertEquals("续费会员", text(main, R.id.fragment_my_vip1));
        assertTrue(text(main, R.id.fragment_my_time1).endsWith("到期"));
        // A logout event alone must reset the my tab's name row.
        EventBus.getDefault().post(new MyEvent("logout", ""));
        assertEquals("立即登录", text(main, R.id.fragment_my_name1));
    }

    @Test
    public void perUseCreditsShowOnMyTabAndEachToolSaveSpendsOne() throws Exception {
        // Package 14 gives per-use credits. The my tab shows 10 left, and one save in the
        // compression screen records one operation on the server and leaves 9.
        String token = signIn(PHONE, "14");
        SPUtils.getInstance().put("token", token);
        MainActivity main = myTab(main());
        waitFor(() -> "会员：剩余10次".equals(text(main, R.id.fragment_my_time1)));
        assertEquals("按次购买", App.goodsName);
        // A 300 by 300 JPEG in the cache directory serves as the picked photo passed in selectPic.
        File photo = new File(main.getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        start(PictureCompressionActivity.class, new Intent().putExtra("selectPic", photo.getPath()))
                .findViewById(R.id.tv_compress).performClick();
        // stub.records holds each operation the program reported; the first must carry the
        // compression type.
        waitFor(() -> stub.records().size() == 1);
        assertEquals("图片压缩", stub.records().get(0).get("op_type"));
        assertTrue(post("wxapp/my", "token", token).contains("\"gif_vip_times\":9"));
    }

    @Test
    public void phoneSignInFromMyTab() {
        MainActivity main = myTab(main());
        Dialog login = loginDialog(main);
        // loginDialog has already asked for a code, so the countdown has just started from 60
        // seconds.
        assertEquals("60秒后获取", text(login.findViewById(R.id.dialog_login_phonelogin_getcode)));
        assertTrue(CountDownManager.getInstance().getTime() > 55);
        ((TextView) login.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(stub.lastCode(PHONE));
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitForToast("登录成功!");
        assertFalse(login.isShowing());
        // Sign-in must store the user id and the same token the App holds, and post the three
        // events checked below.
        assertEquals("1000", SPUtils.getInstance().getString("userid"));
        assertEquals(App.getApp().getToken(), SPUtils.getInstance().getString("token"));
        assertTrue(events.containsAll(java.util.Arrays.asList("FilesEvent", "MyEventlogin", "OpenVipEventlogin")));
        assertEquals(NAME, text(main, R.id.fragment_my_name1));
        assertEquals("普通用户", text(main, R.id.fragment_my_tag1));
    }

    @Test
    public void packageListIsAskedAgainAfterAFailedStart() throws Exception {
        // A stub that is started and stopped at once leaves an address with no listener, so the
        // first start-up requests fail.
        BackendStub gone = new BackendStub().start();
        System.setProperty("api.base.url", gone.baseUrl());
        gone.stop();
        App.WeekPrice = "9.9";
        // The trampoline scheduler runs io work on the calling thread, so the failed requests
        // complete inside main(). Switching the property back and idling then lets the retry reach
        // the live stub.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        main();
        System.setProperty("api.base.url", stub.baseUrl());
        Host.idle(10000);
        assertEquals("30", App.WeekPrice);
    }

    @Test
    public void repliesAfterTheTabsAreGoneCrashNothing() throws Exception {
        SPUtils.getInstance().put("isVip", "1");
        SPUtils.getInstance().put("token", signIn(PHONE, "12"));
        // Banner, version and profile replies come only once the screen is destroyed.
        List<Runnable> held = new ArrayList<>();
        // Schedulers.from(held::add) queues io tasks instead of running them, so they run only
        // when the loop below calls them.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(held::add));
        myTab(main());
        // remove(0) takes MainActivity out of started, so tearDown does not destroy it a second
        // time.
        started.remove(0).pause().stop().destroy();
        // An index loop, because running a held task may queue further tasks onto the same list
        // while it is being walked.
        for (int i = 0; i < held.size(); i++) {
            held.get(i).run();
        }
        Host.idle(1000);
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void profileWithANonNumericLimitSaysSoAndCrashesNothing() throws Exception {
        signIn(PHONE, "12");
        // The account already exists; the stub now sends a non-numeric file size limit in the
        // profile, and the dialog sign-in must end in an error toast.
        stub.setFileMaxsizeForTest("12", "不限");
        Dialog login = loginDialog(myTab(main()));
        ((TextView) login.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(stub.lastCode(PHONE));
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitForToast("服务异常!");
        // Started again with the saved token: the start-up profile and the my tab's.
        myTab(main());
        waitForToast("获取我的信息失败!");
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void wrongSmsCodeGivesServerMessageAndNoSignIn() {
        // A code of 0 is wrong, so the token stays empty and the dialog stays open.
        Dialog login = loginDialog(myTab(main()));
        ((TextView) login.findViewById(R.id.dialog_login_phonelogin_code_text)).setText("0");
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitForToast("验证码错误");
        assertTrue(App.getApp().getToken().isEmpty());
        assertTrue(login.isShowing());
    }

    @Test
    public void unknownTokenIsClearedAtStart() {
        // A token the server does not know must be cleared during start-up, both from the App and
        // from SPUtils.
        SPUtils.getInstance().put("token", "no-such-token");
        main();
        waitFor(() -> App.getApp().getToken().isEmpty());
        assertEquals("", SPUtils.getInstance().getString("token"));
    }

    @Test
    public void weChatSignInThroughEntryActivity() {
        MainActivity main = myTab(main());
        main.findViewById(R.id.fragment_my_head_layout1).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((CheckBox) login.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        // Without the WeChat client installed, tapping the WeChat option only shows a toast; the
        // auth result is then handed to WXEntryActivity directly.
        login.findViewById(R.id.dialog_login_weixinlogin).performClick();
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        // What WeChat does once the user agrees: hand the auth result to the entry activity.
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class).setup();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code";
        wx.get().onResp(resp);
        wx.pause().stop().destroy();
        waitForToast("登录成功!");
        assertEquals("微信用户0", text(main, R.id.fragment_my_name1));
    }

    @Test
    public void bindPhoneAtStartForSuperPackageWithoutPhone() throws Exception {
        // A WeChat account (mobile null) with package 13 has no phone, so start-up must show the
        // bind-phone dialog.
        SPUtils.getInstance().put("token", signIn(null, "13"));
        main();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog bind = ShadowDialog.getLatestDialog();
        ((TextView) bind.findViewById(R.id.dialog_bind_phone_phone)).setText(PHONE);
        bind.findViewById(R.id.dialog_bind_phone_getcode).performClick();
        waitForToast("验证码已发送");
        ((TextView) bind.findViewById(R.id.dialog_bind_phone_code)).setText(stub.lastCode(PHONE));
        bind.findViewById(R.id.dialog_bind_phone_ok).performClick();
        waitForToast("绑定成功!");
        assertEquals(PHONE, App.mobile);
        assertFalse(bind.isShowing());
    }

    @Test
    public void myTabRowsOpenTheirScreens() {
        MainActivity main = myTab(main());
        // follow clicks each row and starts the screen it requested, here the about page with its
        // version text.
        assertEquals("版本号：1.0.6", text(follow(main, R.id.fragment_my_guanyu), R.id.activity_about_version));
        Activity privacy = follow(main, R.id.fragment_my_yinsi);
        assertEquals(main.getString(R.string.text_privacy_policy), text(privacy, R.id.activity_look_text_content));
        Activity help = follow(main, R.id.fragment_my_kefu);
        waitFor(() -> texts(help).contains("如何开通会员?") && texts(help).contains("使用问题"));
        ((ViewGroup) help.findViewById(R.id.activity_customer_service_tags)).getChildAt(1).performClick();
        waitFor(() -> texts(help).contains("制作的GIF保存在哪里?"));
        waitFor(() -> App.discounts == 1);
    }

    @Test
    public void accountDeletionFromPersonalInfo() throws Exception {
        // No package id: a plain phone account.
        String token = signIn(PHONE, null);
        SPUtils.getInstance().put("token", token);
        MainActivity main = myTab(main());
        waitFor(() -> NAME.equals(text(main, R.id.fragment_my_name1)));
        Activity info = follow(main, R.id.fragment_my_head_layout1);
        assertEquals(NAME, text(info, R.id.activity_personal_infor_name));
        assertEquals(PHONE, text(info, R.id.activity_personal_infor_phone));
        Activity logOut = follow(info, R.id.activity_personal_infor_logout);
        ((CheckBox) logOut.findViewById(R.id.activity_logout_ck1)).setChecked(true);
        Activity done = follow(logOut, R.id.activity_logout_ok);
        waitFor(() -> "账号已注销".equals(text(done, R.id.activity_log_out_success_text)));
        // Concatenating both tokens and comparing with an empty string checks that deletion
        // cleared them in SPUtils and in the App.
        assertEquals("", SPUtils.getInstance().getString("token") + App.getApp().getToken());
        assertEquals("立即登录", text(main, R.id.fragment_my_name1));
        // The server must also reject the old token after deletion.
        assertTrue(post("wxapp/my", "token", token).contains("登录已失效"));
    }

    @Test
    public void withdrawConsentOnXiaomiChannel() throws Exception {
        // With this channel value the my tab shows the withdraw-consent row. Confirming it must
        // finish MainActivity and clear the saved token.
        App.getApp().setAppChannel("xiaomi");
        SPUtils.getInstance().put("token", signIn(PHONE, null));
        MainActivity main = myTab(main());
        follow(main, R.id.fragment_my_chehui).findViewById(R.id.activity_che_hui_ok).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("token"));
    }

    @Test
    public void updateDownloadsChecksAndHandsOffToInstaller() {
        // Allows package-install requests, so a finished download can end at the installer intent.
        shadowOf(App.getApp().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = myTab(main());
        waitFor(() -> "发现新版本1.0.7".equals(text(main, R.id.fragment_updata_hint)));
        Dialog update = updateDialog(main);
        // Cancel during the download asks first; confirming stops it.
        update.findViewById(R.id.dialog_updata_ok).performClick();
        update.findViewById(R.id.dialog_updata_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否确定取消更新?", text(ask.findViewById(R.id.dialog_caozuo_hint_text)));
        ask.findViewById(R.id.dialog_caozuo_hint_ok).performClick();
        Host.idle(1000);
        assertFalse(update.isShowing());
        // Nothing was started after the cancelled download.
        assertNull(shadowOf(App.getApp()).peekNextStartedActivity());
        // Again, to the end: download, MD5 check, the installer.
        updateDialog(main).findViewById(R.id.dialog_updata_ok).performClick();
        waitFor(() -> shadowOf(App.getApp()).peekNextStartedActivity() != null);
        Intent install = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/apk/zzds9.apk"));
        // The whole download must be on disk: 256 * 1024 = 262144 bytes.
        assertEquals(256 * 1024, new File(App.APK_DOWN_PATH + "zzds9.apk").length());
    }

    @Test
    public void updateWithWrongMd5SaysSoAndDeletesTheFile() {
        shadowOf(App.getApp().getPackageManager()).setCanRequestPackageInstalls(true);
        // The served bytes no longer match the advertised MD5. The program must then delete the
        // file, close the dialog and start no installer.
        stub.damageApkForTest();
        Dialog update = updateDialog(myTab(main()));
        update.findViewById(R.id.dialog_updata_ok).performClick();
        waitForToast("APK文件MD5校验失败!");
        assertFalse(new File(App.APK_DOWN_PATH + "zzds9.apk").exists());
        assertFalse(update.isShowing());
        assertNull(shadowOf(App.getApp()).peekNextStartedActivity());
    }

    @Test
    public void homeBannerAndWebPages() throws Exception {
        SPUtils.getInstance().put("isVip", "1");
        MainActivity main = main();
        ViewGroup banner = main.findViewById(R.id.fragment_home_banner);
        // Three server pages (and the dots), each showing its downloaded picture.
        waitFor(() -> banner.getChildCount() == 4 && ((ImageView) banner.getChildAt(2)).getDrawable() != null);
        assertTrue(follow(main, banner.getChildAt(0)) instanceof OpenVipActivity);
        assertTrue(follow(main, banner.getChildAt(1)) instanceof InToFileActivity);
        // Without a token the third page only opens a dialog; after setToken the same page opens
        // the web screen.
        banner.getChildAt(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        App.getApp().setToken("t");
        assertEquals("https://example.com/", loaded(follow(main, banner.getChildAt(2)), R.id.activity_web_view_web));
        // A shared file, started as MainActivity's "isFenXiang" entry, opens in the preview.
        File page = new File(App.getApp().getCacheDir(), "shared.html");
        java.nio.file.Files.write(page.toPath(), "<p>shared</p>".getBytes());
        Intent share = new Intent().putExtra("isFenXiang", true).putExtra("path", page.getPath()).putExtra("password", "");
        // MainActivity started with isFenXiang asks for TbsWebviewActivity, and that requested
        // intent is started here by hand.
        Activity preview = start(TbsWebviewActivity.class, shadowOf(start(MainActivity.class, share)).getNextStartedActivity());
        assertEquals("预览", text(preview, R.id.activity_tbs_webview_title));
        assertEquals("file://" + page.getPath(), loaded(preview, R.id.activity_tbs_webview_web));
    }

    // ---------------------------------------------------------------------------------- helpers

    MainActivity main() {
        // Each call starts a new MainActivity with an empty intent and records its controller.
        return start(MainActivity.class, new Intent());
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the short idle lets
        // posted work run.
        started.add(Robolectric.buildActivity(c, intent).setup());
        Host.idle(100);
        return c.cast(started.get(started.size() - 1).get());
    }

    MainActivity myTab(MainActivity main) {
        // Clicks main_my and idles, so the my tab's views exist before tests look them up.
        main.findViewById(R.id.main_my).performClick();
        Host.idle(100);
        return main;
    }

    /** From the my tab: the sign-in dialog, agreed, the number entered and a code asked for. */
    Dialog loginDialog(MainActivity main) {
        main.findViewById(R.id.fragment_my_head_layout1).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        // Switches the dialog to its phone form before the agreement box is ticked and PHONE typed
        // in.
        login.findViewById(R.id.dialog_login_phonelogin).performClick();
        ((CheckBox) login.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        ((TextView) login.findViewById(R.id.dialog_login_phonelogin_phone)).setText(PHONE);
        login.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        waitForToast("验证码已发送");
        return login;
    }

    /** The my tab's update row: MainActivity.checkVersion("2") and its dialog. */
    Dialog updateDialog(MainActivity main) {
        // Waits until the newest dialog is the update dialog, recognised by its ok button, and is
        // showing.
        main.findViewById(R.id.fragment_updata).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_updata_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    Activity follow(Activity a, int id) {
        return follow(a, a.findViewById(id));
    }

    /** Clicks the view and starts the screen it asks for, as Android would. */
    Activity follow(Activity a, View view) {
        view.performClick();
        Host.idle(50);
        // getNextStartedActivity also consumes the intent, so each requested screen is started
        // once.
        Intent next = shadowOf(a).getNextStartedActivity();
        try {
            // The class named in the intent's component is loaded and started with that same
            // intent, so its extras reach the new screen.
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String loaded(Activity a, int webView) {
        // The last URL the WebView's shadow recorded as loaded.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        Launcher.collectTexts(a.getWindow().getDecorView(), out);
        return out;
    }

    static void waitForToast(String text) {
        // Looks only at the latest toast, so the wait ends only once the expected text is the
        // newest toast.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void waitFor(BooleanSupplier done) {
        // Each round checks the condition, fails once 10 s have passed, sleeps 20 ms so background
        // threads can progress, then idles the main looper for 50 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Host.idle(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds name and value pairs: kv[0] is a name and kv[1] its value, and so on.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(stub.baseUrl() + path).post(form.build()).build();
        // A fresh OkHttpClient per call; the body comes back as text whatever the status code.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Signs in over HTTP (by phone, or by WeChat when mobile is null), buys the package if given; the token. */
    String signIn(String mobile, String packageId) throws Exception {
        if (mobile != null) {
            // Phone sign-in needs a code first; lastCode then reads the code the stub sent to that
            // number.
            post("wxapp/index/sendsms", "mobile", mobile, "type", "register");
        }
        String reply = mobile == null ? post("user/third", "code", "c1", "platform", "wechat")
                : post("user/mobilelogin", "mobile", mobile, "captcha", stub.lastCode(mobile));
        // The token is read from data.userInfo.token of the reply, through LoginBean.
        String token = new Gson().fromJson(reply, LoginBean.class).getData().getUserInfo().getToken();
        if (packageId != null) {
            // An order for one unit of the package. Its order_sn is then marked paid, so the
            // account holds the package.
            reply = post("wxapp/order/create", "token", token, "package_id", packageId, "num", "1");
            // The payment service confirming the order.
            stub.markPaidForTest(new Gson().fromJson(reply, JsonObject.class).getAsJsonObject("data").get("order_sn").getAsString());
        }
        return token;
    }
}
