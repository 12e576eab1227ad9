/*
 * Gives the app's presenter-backed screens a shared base. On creation it registers with the event
 * bus and the notch helper, joins the shared activity list, asks the subclass for its presenter
 * and styles the status bar; on destruction it undoes those steps. It builds the reusable dialogs,
 * which live in fields and are refilled on each show: a loading spinner with a percentage label, a
 * full-screen login sheet with phone-code and WeChat options, and several limit and upgrade
 * prompts that lead to the membership screen or back to the login sheet. Phone login runs getCode
 * and then startLogin, and a WeChat code arriving as a WXLoginEvent runs startWxLogin. A
 * successful login feeds getInFor, which copies the profile into static App fields, closes the
 * loading and login dialogs and posts events.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.event.BaseEvent;
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.event.WXLoginEvent;
import com.example.yinleme.zhuanzhuandashi.manager.ActivityCollector;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.example.yinleme.zhuanzhuandashi.manager.MyAlertDialogManager;
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.smarx.notchlib.NotchScreenManager;
import com.smarx.notchlib.utils.RomUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * P is the presenter type. onCreate obtains it once from createPresenter, and onDestroy asks it to
 * unsubscribe, so a subclass only has to return a fresh presenter and never manages its lifetime
 * itself.
 */
public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {
    /**
     * Assigned in onCreate from createPresenter and read by subclasses afterwards. It may be null
     * if a subclass returns null, which is why onDestroy checks it before calling unSubscribe.
     */
    public P mvpPresenter;
    /**
     * The application object, read here for the login token, channel name, device id and the
     * WeChat API handle used by the login sheet.
     */
    public App mApp;
    /**
     * The loading dialog used by showDialog, setDialogProgressBar, dismissDialog and the
     * getDlg/setDlg pair. It is created once and reused, so its content and dismiss listener are
     * installed again on each show.
     */
    private AlertDialog dlg;
    /**
     * The login sheet. getInFor dismisses this same instance after a successful profile load, so
     * callers must open it through showloginDialog for that automatic close to apply.
     */
    private AlertDialog loginDlg;
    /**
     * Shared by showSizeHintDialog and showSizeHintDialog2, which load the same layout into it.
     * The text and buttons come from whichever of the two ran last.
     */
    private AlertDialog sizeHintDlg;
    /**
     * Like the other prompt fields below, this is created lazily on first show and reused
     * afterwards. Each show calls setContentView again, so views and listeners are rebuilt fresh
     * every time.
     */
    private AlertDialog decodeDlg;
    private AlertDialog numberDlg;
    private AlertDialog vipMemberDlg;
    private AlertDialog piliangDlg;
    private AlertDialog vipHintDlg;
    private AlertDialog vipLoginDlg;
    protected String mDeviceId;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * The default preferences store. Keys written in this class are token, userid, isLogin, isVip
     * and isconvertsuccess; youkecishu is only read, as the free-use count that showVipHintDialog1
     * checks.
     */
    public SPUtils spUtils = SPUtils.getInstance();

    private static AlertDialog dialog;
    /**
     * Seconds left on the code-resend countdown, as shown on the get-code label. It is seeded from
     * CountDownManager when the login sheet opens and set to 60 when a code is requested. Each
     * ticker decrements it once per second until it reaches zero.
     */
    private int time = 0;
    /**
     * This holds the current countdown subscription. It is disposed on tick end or when the next
     * countdown starts.
     */
    Disposable subscribe = null;
    private boolean mHasShowDownloadActive = false;
    private boolean mIsLoaded = false;
    /**
     * Chooses what the free-use button in showVipHintDialog1 opens: 0 opens a multi-select image
     * picker, 1 a single video picker, and any other value a single GIF picker. Subclasses set it
     * before showing that dialog.
     */
    public int clickType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. This class declares the @Subscribe methods
        // baseEvent and wxLogin, so subclasses without subscriber methods of their own can still
        // register without EventBus rejecting them.
        EventBus.getDefault().register(this);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        mApp = App.getApp();
        ActivityCollector.addActivity(this);
        // The presenter exists before the subclass's own onCreate body continues, so subclasses
        // can use mvpPresenter right after calling super.onCreate.
        mvpPresenter = createPresenter();
        // If a subclass sets its layout only after super.onCreate, the content frame has no child
        // yet at this point, and the fitsSystemWindows step inside initWindows is skipped for that
        // screen.
        initWindows();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the event bus from holding a reference to this destroyed activity
        // and delivering further events to it.
        EventBus.getDefault().unregister(this);
        if (mvpPresenter != null) {
            mvpPresenter.unSubscribe();
        }

        ActivityCollector.removeActivity(this);
        MyAlertDialogManager.getInstance().remove(this);
    }


    /**
     * Shows a non-cancelable loading overlay with an animated image and a hidden percentage label.
     * Callers pair it with dismissDialog, and while it is showing, setDialogProgressBar can reveal
     * and update the label.
     */
    public void showDialog() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }
        // The show is skipped while the activity is finishing, because showing a dialog on a
        // window that is going away can throw. The dialog object is still created in that case.
        if (!this.isFinishing()) {

            // show() comes before the window's setContentView because an AlertDialog installs its
            // own content on first show. Content set before that call would be replaced.
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_loading_app);
            window.setBackgroundDrawableResource(R.color.transparency);
            // Clearing these two flags lets the dialog window take focus and the soft keyboard.
            // Every dialog here does the same, which is what lets the login sheet's text fields
            // accept typing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ImageView imageView = window.findViewById(R.id.loading);
            TextView loading_jindu = window.findViewById(R.id.loading_jindu);
            // Skipping the memory cache makes the animated image load fresh on each show instead
            // of resuming from a cached, already-played frame state.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.load33);
            Glide.with(this).load(R.drawable.load33).apply(options).into(imageView);
            // The dialog and its window are reused, so on dismiss the image is cleared and the
            // label is reset to 0% and hidden. The next show then starts from a blank spinner with
            // no stale percentage.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    imageView.setImageBitmap(null);
                    imageView.setBackground(null);
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(0);
                    loading_jindu.setText("0%");
                    if(loading_jindu.getVisibility() == View.VISIBLE){
                        loading_jindu.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Writes s into the percentage label and makes the label visible, but only while the loading
     * dialog is showing; calls before showDialog or after dismiss do nothing. For example, passing
     * 45% shows that text until the dismiss listener resets it to 0% and hides it again.
     */
    public void setDialogProgressBar(String s) {
        if (dlg != null && dlg.isShowing()) {
            Window window = dlg.getWindow();
            TextView textView = window.findViewById(R.id.loading_jindu);
            textView.setText(s);
            if (textView.getVisibility() == View.GONE) {
                textView.setVisibility(View.VISIBLE);
            }
        }

    }

    //    微信登录弹框
    public void showloginDialog() {
        // Builds the full-screen login sheet. It starts with two choices, phone or WeChat, and can
        // switch to a phone form with number, code and submit fields. Every action first requires
        // the agreement checkbox to be ticked.
        if (loginDlg == null) {
            loginDlg = new AlertDialog.Builder(this).create();
        }
        // Shown before the window is configured so that the layout and window attributes set below
        // are the ones that stay.
        loginDlg.show();
        loginDlg.setCanceledOnTouchOutside(true);
        Window window = loginDlg.getWindow();
        window.setContentView(R.layout.dialog_login);
        // Zero padding plus MATCH_PARENT on both axes, with no margins, makes the sheet cover the
        // whole screen instead of sitting as a centered card.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0f;
        attributes.verticalMargin = 0f;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Lays the sheet out under the status bar with dark status icons, matching the full-screen
        // styling that initWindows gives the activities.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ImageView dialog_login_exit = window.findViewById(R.id.dialog_login_exit);
        TextView dialog_login_phonelogin = window.findViewById(R.id.dialog_login_phonelogin);
        ImageView dialog_login_weixinlogin = window.findViewById(R.id.dialog_login_weixinlogin);
        EditText dialog_login_phonelogin_phone = window.findViewById(R.id.dialog_login_phonelogin_phone);
        LinearLayout dialog_login_phonelogin_code = window.findViewById(R.id.dialog_login_phonelogin_code);
        TextView dialog_login_phonelogin_ok = window.findViewById(R.id.dialog_login_phonelogin_ok);
        EditText dialog_login_phonelogin_code_text = window.findViewById(R.id.dialog_login_phonelogin_code_text);
        TextView dialog_login_phonelogin_getcode = window.findViewById(R.id.dialog_login_phonelogin_getcode);
        TextView dialog_login_phonelogin_xieyi = window.findViewById(R.id.dialog_login_phonelogin_xieyi);
        TextView dialog_login_title_text = window.findViewById(R.id.dialog_login_title_text);
        TextView dialog_login_phonelogin_zhengce = window.findViewById(R.id.dialog_login_phonelogin_zhengce);
        CheckBox dialog_login_phonelogin_xieyi_ok = window.findViewById(R.id.dialog_login_phonelogin_xieyi_ok);
        dialog_login_title_text.setText(getResources().getString(R.string.title_name) + " 专业·安全·可靠");
        // Resumes a countdown that is still running in CountDownManager, so a sheet reopened
        // within the 60 seconds keeps blocking new code requests. For example, a stored 42 shows
        // 41 after the first tick and the idle label once the count reaches zero.
        time = CountDownManager.getInstance().getTime();
        if (time != 0) {
            // The previous ticker is disposed first so that two intervals do not decrement the
            // shared time field at the same time.
            if (subscribe != null) {
                subscribe.dispose();
            }
            // interval emits on a background scheduler; observeOn moves each tick to the main
            // thread, where the label may be written.
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            time--;
                            if (time > 0) {
                                dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                            } else {
                                dialog_login_phonelogin_getcode.setText("获取验证码");
                                // Disposing from inside its own callback ends the interval once
                                // time reaches zero. The field keeps pointing at this now-disposed
                                // subscription.
                                subscribe.dispose();
                            }
                        }
                    });
        }
        dialog_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this exit button stops the manager's countdown. Closing the sheet by
                // touching outside leaves the countdown running, so the next open resumes from
                // getTime.
                CountDownManager.getInstance().stopCountDown();
                loginDlg.dismiss();
            }
        });
        // Switches from the two login choices to the phone form by showing the number, code and
        // submit views and hiding both choice buttons. The switch lasts only until the next show
        // rebuilds the content.
        dialog_login_phonelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_login_phonelogin_code.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_phone.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_ok.setVisibility(View.VISIBLE);
                dialog_login_phonelogin.setVisibility(View.GONE);
                dialog_login_weixinlogin.setVisibility(View.GONE);
            }
        });
        // Both agreement links open the same text screen, told apart only by the title extra; the
        // privacy link below passes a different title.
        dialog_login_phonelogin_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        dialog_login_phonelogin_zhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });
        // WeChat login needs the agreement box ticked and an installed WeChat client. The request
        // asks for the snsapi_userinfo scope with a fixed state. This listener does not handle the
        // result; wxLogin reacts later to a WXLoginEvent carrying a code.
        dialog_login_weixinlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    if (!mApp.getMsgApi().isWXAppInstalled()) {
                        MyToastUtils.showToast("您还未安装微信客户端!");
                        return;
                    }
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ufile_wx_login";
                    mApp.getMsgApi().sendReq(req);
                    // The sheet closes right after the request is sent, before any answer arrives.
                    // The loading dialog appears only when wxLogin receives a code.
                    loginDlg.dismiss();
                } else {
                    MyToastUtils.showToast("请先同意协议内容");
                }
            }
        });
        dialog_login_phonelogin_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    MyToastUtils.showToast("请先同意协议内容");
                } else {
                    // A number is accepted only if it matches ^(1)\d{10}$, that is, exactly eleven
                    // digits starting with 1. For example, 13800000000 passes, while a ten-digit
                    // number or one starting with 2 is refused with a toast.
                    boolean mobile = false;
                    if (!TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString())) {
                        if (dialog_login_phonelogin_phone.getText().toString().matches("^(1)\\d{10}$")) {
                            mobile = true;
                        }
                    }

                    if (mobile) {
                        String text = dialog_login_phonelogin_getcode.getText().toString();
                        // The label text doubles as the countdown state. Only the idle label
                        // allows a new request, so taps during the 60 seconds do nothing.
                        if (text.equals("获取验证码")) {
                            dialog_login_phonelogin_code_text.requestFocus();
                            // Focus moves to the code field, and getCode runs asynchronously. The
                            // countdown starts at once, without waiting for the server reply, and
                            // it is not cancelled if the request fails.
                            getCode(dialog_login_phonelogin_phone.getText().toString());
                            // The local count, the label and the manager's countdown are all
                            // started together, so this sheet and a later reopened one agree on
                            // the remaining seconds.
                            time = 60;
                            dialog_login_phonelogin_getcode.setText("60秒后获取");
                            CountDownManager.getInstance().startCountDown();
                            if (subscribe != null) {
                                subscribe.dispose();
                            }
                            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            time--;
                                            if (time > 0) {
                                                dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                                            } else {
                                                dialog_login_phonelogin_getcode.setText("获取验证码");
                                                subscribe.dispose();
                                            }
                                        }
                                    });

                        }
                    } else {
                        MyToastUtils.showToast("请输入正确的手机号!");
                    }

                }
            }
        });
        dialog_login_phonelogin_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same agreement and number checks as the get-code button and also
                // requires a non-empty code. The loading dialog is then shown and startLogin takes
                // over; that request's callbacks or getInFor close the dialog.
                if (!dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    MyToastUtils.showToast("请先同意协议内容");
                } else {
                    boolean mobile = false;
                    if (!TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString())) {
                        if (dialog_login_phonelogin_phone.getText().toString().matches("^(1)\\d{10}$")) {
                            mobile = true;
                        }
                    }
                    if (mobile) {
                        if (TextUtils.isEmpty(dialog_login_phonelogin_code_text.getText().toString())) {
                            MyToastUtils.showToast("请输入验证码!");
                        } else {
                            showDialog();
                            startLogin(dialog_login_phonelogin_phone.getText().toString(), dialog_login_phonelogin_code_text.getText().toString());
                        }
                    } else {
                        MyToastUtils.showToast("请输入正确的手机号!");
                    }

                }
            }
        });
        // Dismissing disposes only the local ticker. CountDownManager keeps its own count, which
        // the next open reads back through getTime.
        loginDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (subscribe != null && !subscribe.isDisposed()) {
                    subscribe.dispose();
                }
            }
        });

    }
    //免费文件转大尺寸弹出框

    public void showSizeHintDialog() {
        // Tells the user that a file is over the size limit and offers the membership screen. A
        // guest, meaning a user with an empty token, sees the guest limit and a login link; a
        // signed-in user sees the user limit.
        if (sizeHintDlg == null) {
            sizeHintDlg = new AlertDialog.Builder(this).create();
        }
        sizeHintDlg.show();
        sizeHintDlg.setCanceledOnTouchOutside(false);
        sizeHintDlg.setCancelable(false);
        Window window = sizeHintDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        LinearLayout dialog_size_hint_login_text = window.findViewById(R.id.dialog_size_hint_login_text);
        // The login link closes this prompt before opening the login sheet, so the two dialogs are
        // never stacked.
        dialog_size_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeHintDlg.dismiss();
                showloginDialog();
            }
        });
        // An empty token means nobody is logged in. The number shown comes from App.youkelimit for
        // guests and App.userlimit otherwise; for example, a youkelimit of 5 produces a message
        // about a 5M limit.
        if (TextUtils.isEmpty(mApp.getToken())) {
            // Html.fromHtml is used so that the <br /> tag splits the message onto two lines.
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.youkelimit + "M<br />需要开通会员才能继续转换"));
            // The login link is only ever made visible here. Because the layout is inflated afresh
            // on each show, it otherwise keeps the visibility set in the layout.
            dialog_size_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.userlimit + "M<br />需要开通会员才能继续转换"));
        }
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeHintDlg.dismiss();
            }
        });
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeHintDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });

    }

    //会员文件转大尺寸弹出框

    public void showSizeHintDialog2() {
        // The variant for members over their plan's size limit, App.Viplimit. It reuses the same
        // dialog field and layout with upgrade wording and leaves the login link untouched.
        if (sizeHintDlg == null) {
            sizeHintDlg = new AlertDialog.Builder(this).create();
        }
        sizeHintDlg.show();
        sizeHintDlg.setCanceledOnTouchOutside(false);
        sizeHintDlg.setCancelable(false);
        Window window = sizeHintDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.Viplimit + "M<br />需要升级到年度及以上会员才能继续转换"));
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeHintDlg.dismiss();
            }
        });
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeHintDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });

    }

    //周卡转换文件张数弹框

    public void showNumberHintDialog() {
        // Reuses the size-hint layout in its own dialog to report the daily document count for the
        // weekly plan, App.VipDayCiShu. Its upgrade button leads to the membership screen.
        if (numberDlg == null) {
            numberDlg = new AlertDialog.Builder(this).create();
        }
        numberDlg.show();
        numberDlg.setCanceledOnTouchOutside(false);
        numberDlg.setCancelable(false);
        Window window = numberDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_text.setText(Html.fromHtml("周卡会员每天可免费转换" + App.VipDayCiShu + "份文档<br />如需转换更多文档，请升级到高级会员"));
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberDlg.dismiss();
            }
        });
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });

    }

    //解密弹出框

    public void showDecodeHintDialog(String hintText, View.OnClickListener onClickListener1,
                                     View.OnClickListener onClickListener2) {
        // Builds a prompt whose body and buttons depend on hintText. onClickListener1 runs on the
        // main button and onClickListener2 on the single-page button, each before the dialog
        // closes; either listener may be null.
        if (decodeDlg == null) {
            decodeDlg = new AlertDialog.Builder(this).create();
        }
        decodeDlg.show();
        decodeDlg.setCanceledOnTouchOutside(false);
        decodeDlg.setCancelable(false);
        Window window = decodeDlg.getWindow();
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_piliang_hint_open = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView dialog_piliang_hint_text = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView dialog_piliang_hint_cancel = window.findViewById(R.id.dialog_piliang_hint_cancel);
        TextView dialog_piliang_hint_one = window.findViewById(R.id.dialog_piliang_hint_one);
        View dialog_piliang_hint_jianju = window.findViewById(R.id.dialog_piliang_hint_jianju);
        LinearLayout dialog_piliang_hint_login_text = window.findViewById(R.id.dialog_piliang_hint_login_text);
        dialog_piliang_hint_open.setText("确定");
        // With a null or empty hintText, a fixed explanation is shown in 12dp text, only the
        // spacer is visible and the main button keeps its confirm label.
        if (TextUtils.isEmpty(hintText)) {
            dialog_piliang_hint_jianju.setVisibility(View.VISIBLE);
            dialog_piliang_hint_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            dialog_piliang_hint_text.setText(Html.fromHtml("PDF加密文档需要输入文档密码后才能解密。<br />解密后可永久去除原PDF文件中的各种限制，<br />如PDF无法打印、无法复制等都可以解决。"));
        } else {
            dialog_piliang_hint_text.setText(Html.fromHtml(hintText));
            // The branch is chosen by substrings of hintText. Text containing 会员 shows the login
            // link for guests and switches the button label. Text containing 非会员, which always
            // also contains 会员, additionally shows the single-page button; other member text shows
            // the spacer instead.
            if (hintText.contains("会员")) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    dialog_piliang_hint_login_text.setVisibility(View.VISIBLE);
                }
                if (hintText.contains("非会员")) {
                    dialog_piliang_hint_one.setVisibility(View.VISIBLE);
                } else {
                    dialog_piliang_hint_jianju.setVisibility(View.VISIBLE);
                }
                dialog_piliang_hint_open.setText("立即开通");
            } else {
                dialog_piliang_hint_jianju.setVisibility(View.VISIBLE);
            }
            // This label is set whenever hintText is non-empty, even when the button it belongs to
            // stays hidden.
            dialog_piliang_hint_one.setText("免费转换一页");
        }

        dialog_piliang_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decodeDlg.dismiss();
            }
        });
        dialog_piliang_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the login sheet opens before this prompt is dismissed, the reverse of the
                // order used by the other prompts; in both cases only the login sheet remains
                // showing.
                showloginDialog();
                decodeDlg.dismiss();
            }
        });
        dialog_piliang_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener1 != null) {
                    onClickListener1.onClick(view);
                }
                decodeDlg.dismiss();
            }
        });
        dialog_piliang_hint_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener2 != null) {
                    onClickListener2.onClick(view);
                }
                decodeDlg.dismiss();
            }
        });

    }

    //    批量转换
    public void showPiLiangHintDialog2(String type, View.OnClickListener onClickListener) {
        // Gates a feature, named by type, that needs an annual or higher plan. The wording
        // switches on App.isVip, and a type equal to the batch-convert label also shows a
        // single-conversion button that runs onClickListener.
        if (piliangDlg == null) {
            piliangDlg = new AlertDialog.Builder(this).create();
        }
        piliangDlg.show();
        piliangDlg.setCanceledOnTouchOutside(false);
        piliangDlg.setCancelable(false);
        Window window = piliangDlg.getWindow();
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_piliang_hint_open = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView dialog_piliang_hint_text = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView dialog_piliang_hint_cancel = window.findViewById(R.id.dialog_piliang_hint_cancel);
        LinearLayout dialog_piliang_hint_login_text = window.findViewById(R.id.dialog_piliang_hint_login_text);
        TextView dialog_piliang_hint_one = window.findViewById(R.id.dialog_piliang_hint_one);
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_piliang_hint_login_text.setVisibility(View.VISIBLE);
        }
        if ("批量转换".equals(type)) {
            dialog_piliang_hint_one.setVisibility(View.VISIBLE);
        }
        // equals is called on App.isVip itself, so that field must be non-null when this runs;
        // getInFor fills it from the profile.
        if (App.isVip.equals("1")) {
            dialog_piliang_hint_text.setText(Html.fromHtml("年度及以上会员可使用" + type + "<br />如需" + type + "请升级会员"));
            dialog_piliang_hint_open.setText("立即升级");
        } else {
            dialog_piliang_hint_text.setText(Html.fromHtml("年度及以上会员可使用" + type + "<br />如需" + type + "请开通会员"));
            dialog_piliang_hint_open.setText("立即开通");
        }

        dialog_piliang_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                piliangDlg.dismiss();
            }
        });
        dialog_piliang_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                piliangDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
        dialog_piliang_hint_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the single-conversion label contains the login word, the tap opens the login
                // sheet instead. Otherwise onClickListener is called; it is not null-checked, so
                // callers showing this button must pass one.
                if (dialog_piliang_hint_one.getText().toString().contains("登录")) {
                    showloginDialog();
                } else {
                    onClickListener.onClick(view);
                }
                piliangDlg.dismiss();
            }
        });
        dialog_piliang_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                piliangDlg.dismiss();
                showloginDialog();
            }
        });

    }

    //    会员弹框
    public void showVipHintDialog(final String type) {
        // A bottom sheet comparing guest, user and member limits, filled from the App statics.
        // type is passed to the analytics call when the user goes on to the membership screen.
        if (vipHintDlg == null) {
            vipHintDlg = new AlertDialog.Builder(this).create();
        }
        vipHintDlg.show();
        vipHintDlg.setCanceledOnTouchOutside(true);
        Window window = vipHintDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint);
        // Bottom gravity, full width and zero padding make the dialog appear as a sheet along the
        // bottom edge, using the shared dialog animation style.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0.0f;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_vip_hint_exit = window.findViewById(R.id.dialog_vip_hint_exit);
        TextView dialog_vip_hint_login = window.findViewById(R.id.dialog_vip_hint_login);
        TextView dialog_vip_hint_open = window.findViewById(R.id.dialog_vip_hint_open);
        TextView dialog_vip_hint_ad = window.findViewById(R.id.dialog_vip_hint_ad);
        TextView dialog_vip_hint_text = window.findViewById(R.id.dialog_vip_hint_text);
        TextView dialog_vip_hint_year_size = window.findViewById(R.id.dialog_vip_hint_year_size);
        TextView dialog_vip_hint_week_size = window.findViewById(R.id.dialog_vip_hint_week_size);
        TextView dialog_vip_hint_week_number = window.findViewById(R.id.dialog_vip_hint_week_number);
        TextView dialog_vip_hint_file_size = window.findViewById(R.id.dialog_vip_hint_file_size);
        TextView dialog_vip_hint_title = window.findViewById(R.id.dialog_vip_hint_title);
        TextView dialog_vip_hint_hutong = window.findViewById(R.id.dialog_vip_hint_hutong);
        TextView dialog_vip_hint_hutong_hint = window.findViewById(R.id.dialog_vip_hint_hutong_hint);
        dialog_vip_hint_week_size.setText("≤" + App.WeekSize + "M");
        dialog_vip_hint_week_number.setText(App.WeekNumber);
        dialog_vip_hint_year_size.setText("文件大小≤" + App.HintViplimit + "M");
        dialog_vip_hint_file_size.setText("≤" + App.youkelimit + "M");
        dialog_vip_hint_title.setText(getResources().getString(R.string.title_name) + " 专业·安全·可靠");
        // Channels whose name contains "other" hide both hutong rows.
        if (mApp.getAppChannel().contains("other")) {
            dialog_vip_hint_hutong.setVisibility(View.GONE);
            dialog_vip_hint_hutong_hint.setVisibility(View.GONE);
        }
        // When AdUtils reports no video, the body text is replaced. If AdUtils.isPDFMaJia(this) is
        // true, the text is built from App.OtherFreePage; otherwise a string resource is used.
        if (AdUtils.isNoVideo()) {
            if (AdUtils.isPDFMaJia(this)) {
                dialog_vip_hint_text.setText(Html.fromHtml("非会员免费转换" + App.OtherFreePage + "页文件<br />如需继续转换，请先开通会员哦~"));
            } else {
                dialog_vip_hint_text.setText(getResources().getString(R.string.vip_hint_text1));
            }

        }
        // The watch-video button is shown only when either stimulate setting equals "normal" and
        // video is allowed. If a setting is "normal" but video is not allowed, the button keeps
        // its layout visibility.
        if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_2) || "normal".equals(AdUtils.ANDRIOD_STIMULATE_1)) {
            //看视频
            if (!AdUtils.isNoVideo()) {
                dialog_vip_hint_ad.setVisibility(View.VISIBLE);
            }
        } else {
            dialog_vip_hint_ad.setVisibility(View.GONE);
        }
        final TextView dialog_vip_hint_zhuanhuancishu = window.findViewById(R.id.dialog_vip_hint_zhuanhuancishu);
        TextView dialog_vip_hint_wenjiandaxiao = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiao);
        TextView dialog_vip_hint_wenjiandaxiaovip = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiaovip);
        TextView dialog_vip_hint_imagehebingcishu = window.findViewById(R.id.dialog_vip_hint_imagehebingcishu);
        TextView dialog_vip_hint_pdfhebingcishu = window.findViewById(R.id.dialog_vip_hint_pdfhebingcishu);

        // With video disabled, the three count cells show a fixed limit of one.
        if (AdUtils.isNoVideo()) {
            dialog_vip_hint_zhuanhuancishu.setText("≤1次");
            dialog_vip_hint_imagehebingcishu.setText("≤1次");
            dialog_vip_hint_pdfhebingcishu.setText("≤1次");
        }
        dialog_vip_hint_wenjiandaxiao.setText("≤" + App.userlimit + "M");
        dialog_vip_hint_wenjiandaxiaovip.setText("≤" + App.HintViplimit + "M");
        final LinearLayout dialog_vip_hint_login_text = window.findViewById(R.id.dialog_vip_hint_login_text);
        final LinearLayout dialog_vip_hint_login_layout = window.findViewById(R.id.dialog_vip_hint_login_layout);
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_vip_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_vip_hint_login_text.setVisibility(View.GONE);
        }
        dialog_vip_hint_open.setText(Html.fromHtml("开通会员，低至" + App.WeekPrice + "元"));
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on the button's own text. Text containing the member word
                // logs type to analytics and opens the membership screen; any other text opens the
                // login sheet. The sheet closes in both cases.
                if (dialog_vip_hint_open.getText().toString().contains("会员")) {
                    YouMengManager.getInstance().sendVipHintToVip(BaseActivity.this, type);
                    Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                } else {
                    showloginDialog();
                }
                vipHintDlg.dismiss();
            }
        });
        // The login row acts only for guests. For a signed-in user the tap does nothing and the
        // sheet stays open.
        dialog_vip_hint_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipHintDlg.dismiss();
            }
        });
        dialog_vip_hint_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showloginDialog();
                vipHintDlg.dismiss();
            }
        });
        dialog_vip_hint_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        vipHintDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    //    会员弹框
    public void showVipHintDialog1() {
        // A membership sheet for the GIF tools. It also shows a free-use button while the stored
        // youkecishu count is below App.youkecishu; for example, a stored 2 against a limit of 3
        // shows the button, and a stored 3 hides it.
        if (vipMemberDlg == null) {
            vipMemberDlg = new AlertDialog.Builder(this).create();
        }
        vipMemberDlg.show();
        vipMemberDlg.setCanceledOnTouchOutside(true);
        Window window = vipMemberDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint1);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0.0f;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_vip_hint_exit = window.findViewById(R.id.dialog_vip_hint_exit1);
        LinearLayout dialog_vip_hint_open = window.findViewById(R.id.dialog_vip_hint_open1);
        LinearLayout dialog_vip_hint_login_text = window.findViewById(R.id.dialog_vip_hint_login_text1);
        LinearLayout dialog_vip_hint_login_layout = window.findViewById(R.id.dialog_vip_hint_login_layout);
        TextView dialog_vip_hint_free = window.findViewById(R.id.dialog_vip_hint_free);
        TextView dialog_vip_hint1_title = window.findViewById(R.id.dialog_vip_hint1_title);
        TextView dialog_vip_hint1_shuiyin = window.findViewById(R.id.dialog_vip_hint1_shuiyin);
        TextView dialog_vip_hint_money = window.findViewById(R.id.dialog_vip_hint_money);
        dialog_vip_hint_money.setText("立即开通，VIP低至" + App.WeekPrice + "元");
        if (spUtils.getInt("youkecishu", 0) < App.youkecishu) {
            dialog_vip_hint_free.setVisibility(View.VISIBLE);
        } else {
            dialog_vip_hint_free.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_vip_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_vip_hint_login_text.setVisibility(View.GONE);
        }
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
                vipMemberDlg.dismiss();

            }
        });
        dialog_vip_hint_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipMemberDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipMemberDlg.dismiss();
            }
        });

        dialog_vip_hint_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read again on tap, so a limit reached after the sheet opened
                // prevents the launch. The sheet still closes either way.
                int youkecishu = spUtils.getInt("youkecishu", 0);
                if (youkecishu < App.youkecishu) {
                    // clickType picks both the picker mode and the analytics event. 0 opens a
                    // multi-select picker with an empty tag, 1 a single picker tagged video, and
                    // any other value a single picker tagged gif. isBackData is false in all
                    // three.
                    if (clickType == 0) {
                        MobclickAgent.onEvent(BaseActivity.this, "click_image_to_gif");
                        Intent intent = new Intent(BaseActivity.this, ImageSelectActivity.class);
                        intent.putExtra("isMultiSelect", true);//是否多选
                        intent.putExtra("isBackData", false);//是否返回数据
                        intent.putExtra("tag","");
                        startActivity(intent);
                    } else if (clickType == 1) {
                        MobclickAgent.onEvent(BaseActivity.this, "click_video_to_gif");
                        Intent intent = new Intent(BaseActivity.this, ImageSelectActivity.class);
                        intent.putExtra("isMultiSelect", false);//是否多选
                        intent.putExtra("isBackData", false);//是否返回数据
                        intent.putExtra("tag","video");
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(BaseActivity.this, "click_edit_gif");
                        Intent intent = new Intent(BaseActivity.this, ImageSelectActivity.class);
                        intent.putExtra("isMultiSelect", false);//是否多选
                        intent.putExtra("isBackData", false);//是否返回数据
                        intent.putExtra("tag","gif");
                        startActivity(intent);
                    }
                }

                vipMemberDlg.dismiss();
            }
        });
        vipMemberDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    //    VIP弹框
    public void showVipLoginDialog() {
        // A centered sheet with an open-membership button and a login row. The login row acts only
        // when no token is stored; otherwise the sheet stays open.
        if (vipLoginDlg == null) {
            vipLoginDlg = new AlertDialog.Builder(this).create();
        }
        vipLoginDlg.show();
        vipLoginDlg.setCanceledOnTouchOutside(true);
        Window window = vipLoginDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_login);
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0.0f;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_vip_hint_exit = window.findViewById(R.id.dialog_vip_login_exit);
        LinearLayout dialog_vip_hint_open = window.findViewById(R.id.dialog_vip_login_open);
        LinearLayout dialog_vip_hint_login_text = window.findViewById(R.id.dialog_vip_login_text);
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
                vipLoginDlg.dismiss();
            }
        });
        dialog_vip_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipLoginDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipLoginDlg.dismiss();
            }
        });

        vipLoginDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Closes the loading dialog if it is showing. Any exception from dismiss is swallowed so that
     * request callbacks arriving after the screen has gone do not crash.
     */
    public void dismissDialog() {
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Makes the status bar transparent with dark icons and lets content draw beneath it. The path
     * taken depends on the API level and on a screen check in MyUtils.
     */
    private void initWindows() {
        Window window = getWindow();
        int transparentColor = getResources().getColor(R.color.transparency);
        // A ROM check from RomUtils adds MyUtils' dark status-bar call before the API-level
        // branches run.
        if (RomUtils.isXiaomi()) {
            MyUtils.setStatusBarDarkMode(true, this);
        }
        // On Lollipop and later, unless MyUtils flags the screen, translucent status is cleared,
        // the layout flags are applied, system bar backgrounds are drawn and the bar is painted in
        // the transparency color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !MyUtils.isPhoneScreenException()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int flag;
            // IMMERSIVE is added only when a navigation bar is detected; both branches keep the
            // light-status-bar and layout-fullscreen flags.
            if (MyUtils.checkDeviceHasNavigationBar(this)) {
                MyLogUtils.testLog("checkDeviceHasNavigationBar=true");
                flag = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                MyLogUtils.testLog("checkDeviceHasNavigationBar=false");
                flag = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.getDecorView().setSystemUiVisibility(flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(transparentColor);
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            // Only the first child of the content frame receives fitsSystemWindows, so that view
            // is padded below the status bar while the frame itself stays full height. The child
            // is null if no layout has been set yet.
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat fallback: the status bar is made translucent, and a view as tall as the
            // status bar, in the transparency color, is appended to the content frame.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置ContentView的FitsSystemWindows, 而是设置ContentView的第一个子View . 预留出系统 View 的空间.
                mChildView.setFitsSystemWindows(true);
            }

            //设置状态栏背景
            View statusBarView = new View(this);
            //获取状态栏高度
            int statusBarHeight = MyUtils.getStatusBarHeight();
            //绘制一个和状态栏一样高的矩形
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(transparentColor);

            //添加statusBarView到布局中
            mContentView.addView(statusBarView);
        }
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE
                    | PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static void closeApp(){
        // The tracked activities are finished first, then the process is killed. System.exit
        // follows killProcess, which normally does not return.
        ActivityCollector.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    /**
     * 隐藏虚拟按键
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // With IMMERSIVE_STICKY, a swipe shows the bars only briefly; they hide again without
            // clearing these flags.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * radius must hold eight values, one x/y pair per corner in the order top-left, top-right,
     * bottom-right, bottom-left. color must be a string that Color.parseColor accepts, such as
     * #FF0000; any other string makes it throw IllegalArgumentException.
     */
    public GradientDrawable getGradientDrawable(float[] radius, String color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadii(radius);
        d.setColor(Color.parseColor(color));
        return d;
    }

    protected boolean isAcquireWakeLock() {
        return true;
    }

    protected abstract P createPresenter();

    /**
     * dp转pix
     *
     * @param dp
     * @return
     */
    public int dpTopx(int dp) {
        return ConvertUtils.dp2px(dp);
    }

    /**
     * pix转sp
     *
     * @param sp
     * @return
     */
    public int pxTosp(int sp) {
        // The argument, named sp, is treated as a pixel value and converted to sp.
        return ConvertUtils.px2sp(sp);
    }

    /**
     * sp转pix
     *
     * @param sp
     * @return
     */
    public int spTopx(int sp) {
        return ConvertUtils.sp2px(sp);
    }


    public void hidden() {
        // peekDecorView returns null instead of creating the decor view, so calling this early
        // does nothing. If nothing has focus, getCurrentFocus returns null; the resulting
        // exception is caught and ignored.
        View view = getWindow().peekDecorView();
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                try {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }

        }
    }

    public AlertDialog getDlg() {
        return dlg;
    }

    /**
     * Replacing dlg changes which dialog showDialog, setDialogProgressBar and dismissDialog act
     * on. showDialog still loads the loading layout into whatever dialog is set here.
     */
    public void setDlg(AlertDialog dlg) {
        this.dlg = dlg;
    }

    /**
     * Requests a verification code for phonenum with the register purpose. The outcome is shown
     * only as a toast, and the countdown started by the caller keeps running whatever the reply.
     */
    private void getCode(String phonenum) {
        ApiManage.getApi()
                .getCode(phonenum, "register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The get-code button does not open the loading dialog, so this dismiss
                        // has an effect only if some other call left that dialog showing.
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable e) throws Exception {
                        // doOnError above has closed the loading dialog and said so; the failure
                        // then becomes an empty bean, and the stream completes through doOnNext,
                        // whose toast of the missing message shows nothing.
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean bean) throws Exception {
                        dismissDialog();
                        if (bean != null) {
                            MyToastUtils.showToast(bean.getMsg());
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .subscribe();

    }

    /**
     * Sends the phone number and code together with the channel and package name. A code of 1 with
     * user info stores the token and user id in App and in preferences, then hands off to
     * getInFor, which finishes the flow. Any other outcome closes the loading dialog and shows a
     * toast.
     */
    private void startLogin(String phone, String code) {
        String appPackageName = AppUtils.getAppPackageName();
        ApiManage.getApi()
                .getLoginInfor(phone, code, mApp.getAppChannel(), appPackageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, LoginBean>() {
                    @Override
                    public LoginBean apply(Throwable e) throws Exception {
                        return new LoginBean();
                    }
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean bean) throws Exception {
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                if (bean.getData() != null && bean.getData().getUserInfo() != null) {
                                    App.getApp().setToken(bean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(bean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", bean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", bean.getData().getUserInfo().getUser_id());
                                    // isLogin marks the first login on this install, so the
                                    // registration analytics event is sent once.
                                    if (!spUtils.getBoolean("isLogin", false)) {
                                        spUtils.put("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    // Two specific channel names add an extra registration event
                                    // that carries the user id.
                                    if (mApp.getAppChannel().contains("头条")||mApp.getAppChannel().contains("百度信息流")) {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("userid", bean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", params);
                                    }
                                    //同步未注册用户数据
                                    if (spUtils.getBoolean("isconvertsuccess")) {
                                        syncunData();
                                        spUtils.put("isconvertsuccess", false);
                                    }
                                    // The loading dialog stays up while getInFor runs, and
                                    // getInFor dismisses it.
                                    getInFor(bean.getData().getUserInfo().getToken());
                                } else {
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }


                            } else {
                                dismissDialog();
                                MyToastUtils.showToast(bean.getMsg());
                            }
                        } else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    /**
     * Works like startLogin but exchanges the WeChat code with the type wechat. When the title
     * resource equals one fixed app name, the package name is sent as an empty string.
     */
    private void startWxLogin(String code) {
        String appPackageName = AppUtils.getAppPackageName();
        if("转转大师PDF转换器".equals(getResources().getString(R.string.title_name))){
            appPackageName = "";
        }
        ApiManage.getApi()
                .getWxLoginInfor(code, "wechat", mApp.getAppChannel(), appPackageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, LoginBean>() {
                    @Override
                    public LoginBean apply(Throwable e) throws Exception {
                        return new LoginBean();
                    }
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean bean) throws Exception {
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                if (bean.getData() != null && bean.getData().getUserInfo() != null) {
                                    App.getApp().setToken(bean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(bean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", bean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", bean.getData().getUserInfo().getUser_id());
                                    if (!spUtils.getBoolean("isLogin", false)) {
                                        spUtils.put("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    if (mApp.getAppChannel().contains("头条")||mApp.getAppChannel().contains("百度信息流")) {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("userid", bean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", params);
                                    }
                                    //同步未注册用户数据
                                    if (spUtils.getBoolean("isconvertsuccess")) {
                                        syncunData();
                                        spUtils.put("isconvertsuccess", false);
                                    }
                                    getInFor(bean.getData().getUserInfo().getToken());
                                } else {
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            } else {
                                dismissDialog();
                                MyToastUtils.showToast(bean.getMsg());
                            }
                        } else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    /**
     * Loads the profile for token and copies it into the App statics and into isVip in
     * preferences. Only on code 1 does it close the login sheet and post FilesEvent, MyEvent and
     * OpenVipEvent so their subscribers learn of the login.
     */
    private void getInFor(String token) {
        ApiManage.getApi()
                .getMy(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, MyBean>() {
                    @Override
                    public MyBean apply(Throwable e) throws Exception {
                        MyBean bean = new MyBean();
                        // A failed profile request is matched to 401 only by looking for "401" in
                        // the throwable's text. The bean then carries code 401, which the consumer
                        // below handles by clearing the token. Any other failure returns a bean
                        // whose code is left at its default.
                        if (e.toString().contains("401")) {
                            bean.setCode(401);
                        }
                        return bean;
                    }
                })
                .subscribe(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean bean) throws Exception {
                        // The loading dialog is closed first, whatever the outcome.
                        dismissDialog();
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                //是否是会员 0不是 1是
                                App.isVip = bean.getData().getIsvip();
                                App.vip_type = bean.getData().getVip_type();
                                App.vip_times = bean.getData().getGif_vip_times();
                                App.free_times = bean.getData().getFree_times();
                                //昵称
                                App.name = bean.getData().getNickname();
                                //头像
                                App.head = bean.getData().getAvatar();
                                App.mobile = bean.getData().getMobile();
                                App.buySingPack = bean.getData().getHave_singleday_package();
                                spUtils.put("isVip", App.isVip);
                                // Plan details are read only when isVip is "1". For a non-member,
                                // goodsName, the limits and the expiry text keep whatever values
                                // they held before.
                                if ("1".equals(App.isVip)) {
                                    if (bean.getData().getVip() != null) {
                                        App.goodsName = bean.getData().getVip().getName();
                                    } else {
                                        // Without a vip object, the plan name falls back to the
                                        // per-use label.
                                        App.goodsName = "按次购买";
                                    }
                                    if (bean.getData().getVip() != null && bean.getData().getVip().getPackage_auth() != null) {
                                        // Each package limit arrives as a string and is parsed to
                                        // int. A non-numeric or null field throws, the remaining
                                        // assignments below are skipped and the error consumer
                                        // reports it.
                                        App.Viplimit = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.VipDayCiShu = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.VipShuiYin = Integer.parseInt(bean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.VipHeBing = Integer.parseInt(bean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.VipPiLiang = Integer.parseInt(bean.getData().getVip().getPackage_auth().getBatch_process());
                                    }
                                    // vip_type "1" produces an expiry date. Any other type shows
                                    // the remaining uses from App.vip_times.
                                    if (bean.getData().getVip() != null && "1".equals(App.vip_type)) {
                                        String time = bean.getData().getVip().getExptime();
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        // The expiry value is read as seconds and multiplied by
                                        // 1000 to get milliseconds before formatting. For example,
                                        // 1700000000 becomes 1700000000000 ms and is printed as
                                        // yyyy-MM-dd followed by the expiry suffix. A non-numeric
                                        // value throws here, for the error consumer.
                                        Long aLong = Long.valueOf(bean.getData().getVip().getExptime());
                                        aLong = aLong * 1000;
                                        String time1 = TimeUtils.millis2String(aLong, formatter) + "到期";
                                        App.vipTime = time;
                                        App.vipTimeText = time1;
                                    } else {
                                        App.vipTimeText = "会员：剩余" + App.vip_times + "次";
                                    }
                                }
                                // Closing the login sheet here is what ends a phone login
                                // visually; startLogin leaves the sheet open until this point.
                                if (loginDlg != null) {
                                    loginDlg.dismiss();
                                }
                                EventBus.getDefault().post(new FilesEvent());
                                EventBus.getDefault().post(new MyEvent("login", App.goodsName));
                                EventBus.getDefault().post(new OpenVipEvent("login"));
                                MyToastUtils.showToast("登录成功!");


                            } else if (bean.getCode() == 401) {
                                // A 401 clears the token in App and in preferences so the next
                                // action asks for login again. The stored user id is left as it
                                // is.
                                mApp.setToken("");
                                spUtils.put("token", "");
                                MyToastUtils.showToast("请重新登录!");
                            } else {
                                MyToastUtils.showToast(bean.getMsg());
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseEvent(BaseEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WXLoginEvent event) {
        // App.wxCode remembers the last code handled. Every registered BaseActivity receives this
        // event in turn on the main thread, so only the first one to see a new code starts the
        // login and later ones skip it. A repeated code is ignored, and App.wxCode must be
        // non-null.
        if (!App.wxCode.equals(event.getCode())) {
            App.wxCode = event.getCode();
            showDialog();
            startWxLogin(event.getCode());
        }
    }

    private void syncunData() {
        // Posts the device id from mApp.getImei(). Both the reply and any failure are discarded.
        ApiManage.getApi()
                .syncunLogin(mApp.getImei())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable e) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean bean) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe();

    }

    public void  cancelData(){

    }
}
