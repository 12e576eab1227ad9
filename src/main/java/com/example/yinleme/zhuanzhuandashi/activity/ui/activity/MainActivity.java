/*
 * Runs the app's home screen: a radio group switches among three tab fragments, and start-up
 * requests load the app config, the membership package list and the user profile into static
 * fields on App. Every network call is an RxJava chain that runs on the io scheduler and delivers
 * on the main thread, and each chain turns a thrown error into an empty bean before its doOnNext
 * handler reads it. The class also checks for updates, then downloads the APK, verifies its MD5
 * and installs it. It routes camera and gallery picks to processing screens by request code, binds
 * a phone number with a 60-second SMS countdown, and reacts to EventBus MainEvent messages for
 * payment, the badge and logout. Tab switching shares currentFragment and oldCheckNumber, the
 * dialogs are cached in fields and reused, and the countdown shares time and subscribe.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.Files;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<BasePresent>{
    AlertDialog adDialog;
    /**
     * Tab key to fragment: 0 is home, 1 is files, 2 is my. The map is filled once in initFrag and
     * reused, so each fragment instance is added to the container once and after that is only
     * shown or hidden.
     */
    private HashMap<Integer, Fragment> fragments;
    RadioGroup main_radiogroup;
    /**
     * Key of the tab whose fragment is showing. Callers compare against it so that a repeated
     * check of the same tab does not start a second transaction.
     */
    int oldCheckNumber=0;
    /**
     * Badge view placed over the tab bar. Its visibility follows the "isShowRead" preference at
     * start-up and the MainEvent types "read" and "unread", and it is cleared whenever the files
     * tab is opened.
     */
    View main_read_view;
    View layout_status_height;
    /**
     * Placeholder that is never added to the manager, so the first switchFragment call has a
     * non-null fragment to pass to hide() before any real tab is current.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Time of the last back press in milliseconds. Starting at 0 means the first press is always
     * at least 2000 ms later, so it shows the exit hint.
     */
    long touchTime=0;
    /**
     * Resource id of the radio button last selected. It is updated together with oldCheckNumber by
     * the tab listener and by onNewIntent.
     */
    int oldId;
    /**
     * Starts true and is recomputed only in onRequestPermissionsResult from the
     * WRITE_EXTERNAL_STORAGE grant. checkVersion reads it to decide between offering the download
     * and asking for storage permission.
     */
    boolean isQuanXian = true;
    /**
     * Seconds left on the SMS code countdown. It is set to 60 when a code is requested and
     * decremented by each interval tick.
     */
    private int time = 0;
    /**
     * Handle to the running countdown interval, kept so that the tick reaching zero can dispose
     * its own subscription.
     */
    Disposable subscribe = null;
    boolean mHasShowDownloadActive = false;
    RadioButton main_files,main_shouye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views are bound, then the fragment map exists before initFrag
        // runs, and the token is restored before getInFor reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_radiogroup = findViewById(R.id.main_radiogroup);
        // The status-bar spacer id is resolved through the R class of another package,
        // com.example.yinleme.gifzh, unlike the other views here.
        layout_status_height=findViewById(com.example.yinleme.gifzh.R.id.layout_status_height);
        main_files=findViewById(R.id.main_files);
        main_shouye=findViewById(R.id.main_shouye);
        main_read_view=findViewById(R.id.main_read_view);
        // Sizes the spacer to the status bar height so the content below starts under the status
        // bar rather than behind it.
        layout_status_height.getLayoutParams().height = MyUtils.getStatusBarHeight(this);
        int screenWidth=ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) main_read_view.getLayoutParams();
        // Places the badge by integer arithmetic: the left margin is two thirds of the screen
        // width minus one ninth of it. For a 1080 px screen that is 1080/3*2 = 720 minus 1080/9 =
        // 120, giving 600 px, with a 5 px top margin.
        layoutParams.setMargins(screenWidth/3*2-screenWidth/9,5,0,0);

        fragments = new HashMap<>();
        // Home is the starting tab, which matches initFrag showing fragment 0 and oldCheckNumber
        // starting at 0.
        oldId=R.id.main_shouye;
        initFrag();
        // When launched with "isFenXiang", a preview screen opens on top of the home screen. The
        // incoming "path" and "password" extras are passed through unchanged, and the title is set
        // to "预览".
        if (getIntent().getBooleanExtra("isFenXiang",false)){
            Intent intent=new Intent(this,TbsWebviewActivity.class);
            intent.putExtra("path",getIntent().getStringExtra("path"));
            intent.putExtra("password",getIntent().getStringExtra("password"));
            intent.putExtra("title","预览");
            startActivity(intent);
        }
        // Restores the badge if an earlier session left "isShowRead" set. Opening the files tab
        // clears that preference again.
        if (spUtils.getBoolean("isShowRead",false)){
            main_read_view.setVisibility(View.VISIBLE);
        }
        // Each branch records the button id and switches fragments only when the tab key differs
        // from oldCheckNumber. The files branch also hides the badge and persists "isShowRead" as
        // false, so the badge stays gone across restarts.
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.main_files:
                        oldId=R.id.main_files;
                        if (oldCheckNumber!=1) {
                            checkNumber(1);
                        }
                        main_read_view.setVisibility(View.GONE);
                        spUtils.put("isShowRead", false);
                        break;
                    case R.id.main_my:
                        oldId=R.id.main_my;
                        if (oldCheckNumber!=2) {
                            checkNumber(2);
                        }
                        break;
                    case R.id.main_shouye:
                        oldId=R.id.main_shouye;
                        if (oldCheckNumber!=0) {
                            checkNumber(0);
                        }
                        break;
                }
            }
        });
        // Both API-level branches store the same single-entry array holding READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            permissions=new String[]{Manifest.permission.READ_PHONE_STATE};
        }else{
            permissions=new String[]{Manifest.permission.READ_PHONE_STATE};
        }
        // Copies a saved token into App before the profile check below, because getInFor sends
        // mApp.getToken(). Without this step a returning user would not be looked up at start-up.
        if (!TextUtils.isEmpty(spUtils.getString("token"))){
            mApp.setToken(spUtils.getString("token"));
        }
        // Type "1" marks the start-up call. In getInFor it enables the bind-phone prompt and the
        // clearing of a rejected token on 401.
        if (!TextUtils.isEmpty(mApp.getToken())){
            getInFor("1");
        }
        // The "isFlies" extra opens the files tab by checking it, so the tab listener switches
        // the fragment and updates the selection and oldCheckNumber, as onNewIntent does.
        if (getIntent().getBooleanExtra("isFlies",false)){
            main_files.setChecked(true);
        }
        // Logs each device info entry one line at a time.
        String []device=MyUtils.getDeviceInfor(MainActivity.this);
        for (int i=0;i<device.length;i++){
            MyLogUtils.testLog("设备=="+device[i]);
        }
        // The config and package-list requests are independent and both fire on every creation.
        // Their results are written only to static fields on App, which other screens read later.
        getConfig();
        getPackeList();
        MobclickAgent.onEvent(this, "main_page");
        SDCardUtils.getSDCardPathByEnvironment();
        SDCardUtils.getSDCardPathByEnvironment();
        // Returning false leaves the touch unconsumed, so the radio button still gets its normal
        // click and check handling.
        main_files.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        MobclickAgent.onEvent(this, "get_into_shouye");
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runtime permission list filled in onCreate. Nothing in this class reads it directly.
     */
    String [] permissions;

    /**
     * Shows the fragment for the given tab key and then records that key, so the listener's
     * comparison sees the new tab on the next selection.
     */
    private void checkNumber(int number){
        switchFragment(fragments.get(number));
        oldCheckNumber = number;

    }
    /**
     * Always hides the current fragment first. A fragment not yet added is added into
     * fragment_content, while one already added is only shown, so each tab keeps its state across
     * switches. commitAllowingStateLoss lets the commit go through even after the state has been
     * saved, at the cost of the transaction possibly not being restored.
     */
    private void switchFragment(Fragment fragmentSkip) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragmentSkip.isAdded()) {
            transaction.hide(currentFragment)
                    .add(R.id.fragment_content, fragmentSkip)
                    .commitAllowingStateLoss();
        } else {
            transaction.hide(currentFragment)
                    .show(fragmentSkip)
                    .commitAllowingStateLoss();
        }

        // This must be updated after the commit so that the next switch hides the fragment now
        // visible.
        currentFragment = fragmentSkip;
    }
    /**
     * Creates all three tab fragments up front but adds only home right away. Files and my are
     * added lazily on their first switchFragment call.
     */
    private void initFrag() {
        fragments.put(0,new HomePageFragment());
        fragments.put(1, new FilesFragment());
        fragments.put(2, new MyFragment());
        switchFragment(fragments.get(0));
    }

    @Override
    protected BasePresent createPresenter() {
        // A plain BasePresent is enough here because this screen makes its requests directly
        // through ApiManage.
        return new BasePresent();
    }



    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        if (time - touchTime >= 2000) {
            MyToastUtils.showToast("再按一次退出软件!");
            touchTime = time;
        } else {
            // Tells the analytics agent the process is ending before the activity finishes, so
            // pending analytics data is handled before exit.
            MobclickAgent.onKillProcess(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the image cache directory every time this screen comes back to the foreground.
        // Temporary images written by child screens are therefore removed once the user returns
        // here.
        FileUtils.deleteFilesInDir(App.APP_Image_CaChe);
        // Analytics page tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getConfig() {
        // Fetches the "app" config. A failure first reaches the doOnError stage, which reschedules
        // this method after 10000 ms; onErrorReturn then turns it into an empty ConfigBean that
        // goes through doOnNext like a normal response.
        ApiManage.getApi().getConfig("app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The retry runs on a Handler created here on the main thread, 10 seconds
                        // later, and calls getConfig again from the start.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getConfig();
                            }
                        }, 10000);
                    }
                })
                .onErrorReturn(new Function<Throwable, ConfigBean>() {
                    @Override
                    public ConfigBean apply(Throwable throwable) throws Exception {
                        return new ConfigBean();
                    }
                })
                .doOnNext(new Consumer<ConfigBean>() {
                    @Override
                    public void accept(ConfigBean configBean) throws Exception {
                        // Values are applied only when code is 1 and data is present. Otherwise
                        // every App field keeps whatever value it already had.
                        if (configBean!=null&&configBean.getCode()==1){
                            if (configBean.getData()!=null){
                                // Each limit is copied only if its entry is present, so a config
                                // that lacks a key leaves that App field unchanged.
                                if (configBean.getData().getUpload_limit_vip()!=null){
                                    App.Viplimit=configBean.getData().getUpload_limit_vip().getValue();
                                }
                                // When AdUtils.isMaJia() is true, both exchange counts are forced
                                // to -1 and the server values are ignored. They become 11 only
                                // when the channel check and checkTestData() also pass. Otherwise
                                // the counts come from the guest and normal free-exchange limits.
                                if (AdUtils.isMaJia()){
                                    App.youkecishu=-1;
                                    App.usercishu=-1;
                                    if (AdUtils.isHuaWeiChannel()){
                                        if (AdUtils.checkTestData()) {
                                            App.youkecishu = 11;
                                            App.usercishu = 11;
                                        }
                                    }
                                }else{
                                    if (configBean.getData().getFree_exchange_limit_guest()!=null){
                                        App.youkecishu=configBean.getData().getFree_exchange_limit_guest().getValue();
                                    }
                                    if (configBean.getData().getFree_exchange_limit()!=null){
                                        App.usercishu=configBean.getData().getFree_exchange_limit().getValue();
                                    }
                                }
                                // Upload limits follow the same split: 100 for both guest and user
                                // when isMaJia() is true, otherwise the guest and free limits from
                                // the config.
                                if (AdUtils.isMaJia()){
                                    App.youkelimit=100;
                                    App.userlimit=100;
                                }else {
                                    if (configBean.getData().getUpload_limit_guest() != null) {
                                        App.youkelimit = configBean.getData().getUpload_limit_guest().getValue();//游客文件上传限制
                                    }

                                    if (configBean.getData().getUpload_limit_free() != null) {
                                        App.userlimit = configBean.getData().getUpload_limit_free().getValue();//用户文件上传限制
                                    }
                                }
                                if (configBean.getData().getOther_free_page()!=null){
                                    App.OtherFreePage=configBean.getData().getOther_free_page().getValue();
                                }
                            }
                        }
                    }
                })
                .subscribe();
    }

    AlertDialog upDataDlg;
    /**
     * mtype "2" turns on the toasts for "already latest", a server message or a service error. Any
     * other value keeps the check silent unless an update exists. A loading dialog is shown first
     * and is dismissed on every path.
     */
    public void checkVersion(String mtype) {
        showDialog();
        ApiManage.getApi().checkVersion(mApp.getAppChannel()) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        if (mtype.equals("2")) {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, UpDataBean>() {
                    @Override
                    public UpDataBean apply(Throwable throwable) throws Exception {
                        return new UpDataBean();
                    }
                })
                .doOnNext(new Consumer<UpDataBean>() {
                    @Override
                    public void accept(UpDataBean upDataBean) throws Exception {
                        dismissDialog();
                        if (upDataBean!=null){
                            if (upDataBean.getCode()==1){
                                if (upDataBean.getData()!=null){
                                    // An update is offered only when the server's version code is
                                    // greater than the installed one. The APK path is
                                    // APK_DOWN_PATH plus "zzds", the version code and ".apk", so
                                    // version 25 maps to "...zzds25.apk".
                                    if (upDataBean.getData().getVersion_code()>AppUtils.getAppVersionCode()){
                                        String apkFile=App.APK_DOWN_PATH+"zzds"+upDataBean.getData().getVersion_code()+".apk";
                                        File file=new File(apkFile);
                                        // A file already at that path whose MD5 matches goes
                                        // straight to the install dialog, so nothing is downloaded
                                        // again.
                                        if (file.exists()&& Files.VerifyFile(file,upDataBean.getData().getMd5(), Files.VerifierType.md5)) {
                                            showUpDataDialog("install",upDataBean,apkFile);
                                        }else{
                                            // A file at the path that fails the MD5 check is
                                            // deleted before a download is offered. This keeps a
                                            // partial or wrong APK from being installed.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        // The download dialog needs both a non-empty download URL
                                        // and isQuanXian. Without the storage grant the user is
                                        // asked to enable it instead.
                                        if (!TextUtils.isEmpty(upDataBean.getData().getDownloadurl())&&isQuanXian) {
                                            showUpDataDialog("down",upDataBean,apkFile);
                                        }else if (!isQuanXian){
                                            MyToastUtils.showToast("请开启存储权限!");
                                        }
                                        }
                                    }else if (mtype.equals("2")){
                                        MyToastUtils.showToast("当前已经是最新版本!");
                                    }
                                }else if (mtype.equals("2")){
                                    MyToastUtils.showToast("当前已经是最新版本!");
                                }
                            }else  if (mtype.equals("2")){
                                MyToastUtils.showToast(upDataBean.getMsg());
                            }
                        }
                    }
                })
                .subscribe();
    }
    /**
     * Reuses one cached dialog, sets its content view again and rebinds the views on every call,
     * and makes it non-cancellable so it closes only through its own buttons. The ok button's
     * action is chosen by its label text: "开始安装" installs, and any other label downloads. A
     * finished download changes the label, so the same button then installs.
     */
    public void showUpDataDialog(String type, UpDataBean upDataBean,String path){
        if (upDataDlg == null) {
            upDataDlg = new AlertDialog.Builder(this).create();
        }
        upDataDlg.show();
        upDataDlg.setCanceledOnTouchOutside(false);
        upDataDlg.setCancelable(false);
        Window window = upDataDlg.getWindow();
        window.setContentView(R.layout.dialog_updata);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_updata_ok = window.findViewById(R.id.dialog_updata_ok);
        ImageView dialog_updata_cancel=window.findViewById(R.id.dialog_updata_cancel);
        LinearLayout dialog_updata_progressbar_layout=window.findViewById(R.id.dialog_updata_progressbar_layout);
        ProgressBar dialog_updata_progressbar=window.findViewById(R.id.dialog_updata_progressbar);
        TextView dialog_updata_progressbar_txt=window.findViewById(R.id.dialog_updata_progressbar_txt);
        TextView dialog_updata_version=window.findViewById(R.id.dialog_updata_version);
        TextView dialog_updata_content=window.findViewById(R.id.dialog_updata_content);
        if ("install".equals(type)){
            dialog_updata_ok.setText("开始安装");
        }
        dialog_updata_version.setText("V"+upDataBean.getData().getVersion_name());
        // The update notes from the server are shown as HTML.
        dialog_updata_content.setText(Html.fromHtml(upDataBean.getData().getContent()));
        dialog_updata_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks for confirmation first. The dialog is passed along so that
                // confirming can both stop downloads and close it.
                showExitHint("是否确定取消更新?",upDataDlg);
            }
        });
        dialog_updata_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("开始安装".equals(dialog_updata_ok.getText().toString())){
                    installApk(new File(path),upDataBean.getData().getMd5(),upDataDlg);
                }else {
                    // The progress row replaces the ok button, and the button is disabled so a
                    // second tap cannot start another download.
                    dialog_updata_progressbar_layout.setVisibility(View.VISIBLE);
                    dialog_updata_ok.setVisibility(View.GONE);
                    dialog_updata_ok.setEnabled(false);
                    // setForceReDownload(true) fetches the file again even if one is already at
                    // the path. The listener callbacks below drive the progress bar and text.
                    FileDownloader.getImpl().create("" + upDataBean.getData().getDownloadurl())
                            .setPath(path)
                            .setForceReDownload(true)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                    // The bar's maximum is the total byte count from the
                                    // connection, so the progress calls can pass raw byte counts.
                                    dialog_updata_progressbar.setMax(totalBytes);
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    // The bar takes raw bytes, while upDataJinDu writes the
                                    // percentage text.
                                    dialog_updata_progressbar.setProgress(soFarBytes);
                                    upDataJinDu(dialog_updata_progressbar_txt,soFarBytes,totalBytes);
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {

                                }

                                @Override
                                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    // Fills the bar, switches the button back to install mode and
                                    // re-enables it, then starts the install immediately. If the
                                    // install stops to ask for permission, the user can tap the
                                    // button again.
                                    dialog_updata_progressbar.setMax(100);
                                    dialog_updata_progressbar.setProgress(100);
                                    dialog_updata_ok.setText("开始安装");
                                    dialog_updata_ok.setEnabled(true);
                                    dialog_updata_progressbar_layout.setVisibility(View.GONE);
                                    dialog_updata_ok.setVisibility(View.VISIBLE);
                                    installApk(new File(path),upDataBean.getData().getMd5(),upDataDlg);
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // A download error shows a toast, logs it and closes the
                                    // update dialog. The dialog is offered again only by the next
                                    // checkVersion call.
                                    MyToastUtils.showToast("下载出错!");
                                    MyLogUtils.d("下载APK错误",""+e);
                                    upDataDlg.dismiss();
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {

                                }
                            }).start();
                }
            }
        });
    }

    private void installApk(File apkFile, String md5, AlertDialog alertDialog){
        // Does nothing if the file is missing. The MD5 is checked again at install time, even
        // right after a download, so the installed file always matches the server's hash.
        if (apkFile.exists()) {
            if (Files.VerifyFile(apkFile, md5, Files.VerifierType.md5)) {
                // On Android O and later, installing needs permission to install from unknown
                // sources. Without it the user is sent to the settings screen and the method
                // returns without installing, leaving the dialog open for another tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!MyUtils.isHasInstallPermissionWithO()){
                        MyToastUtils.showToast("请打开允许安装未知来源应用权限!");
                        MyUtils.startInstallPermissionSettingActivity();
                        return;
                    }
                }
                AppUtils.installApp(apkFile);
            } else {
                // A checksum failure closes the dialog and deletes the file, so the next
                // checkVersion offers a fresh download.
                MyToastUtils.showToast("APK文件MD5校验失败!");
                alertDialog.dismiss();
                apkFile.delete();
            }
        }
    }

    /**
     * 下载进度
     */
    private void upDataJinDu(TextView tv, int soFarBytes, int totalBytes){
        // When both counts are 0 the text is left as it is, which avoids computing 0/0. Otherwise
        // the percentage is truncated, for example 512000 of 2048000 bytes gives 25%.
        if (soFarBytes==0&&totalBytes==0){

        }else{
            tv.setText((int) ((float) soFarBytes / totalBytes * 100)+"%");
        }
    }


    /**
     * 会员套餐
     */
    private void getPackeList() {
        // Loads the membership packages for this token, channel and package name. A failure
        // schedules another call after 10 seconds in doOnError, then becomes an empty bean.
        String package_name = AppUtils.getAppPackageName();
        ApiManage.getApi().getPackageList(mApp.getToken(),mApp.getAppChannel(), package_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPackeList();
                            }
                        }, 10000);
                    }
                })
                .onErrorReturn(new Function<Throwable, PackageListBean>() {
                    @Override
                    public PackageListBean apply(Throwable throwable) throws Exception {
                        return new PackageListBean();
                    }
                })
                .doOnNext(new Consumer<PackageListBean>() {
                    @Override
                    public void accept(PackageListBean data) throws Exception {
                        if (data != null) {
                            if (data.getCode() == 1) {
                                if (data.getData() != null && data.getData().size() > 0) {
                                    List<PackageListBean.Data> list = data.getData();
                                    // Every package whose name is one of the three listed names
                                    // overwrites the Week* and disMeal* fields. The loop does not
                                    // stop early, so the last matching entry in the list wins.
                                    for (int i = 0; i < list.size(); i++) {
                                        if ("周会员".equals(list.get(i).getName())
                                                ||"月度会员".equals(list.get(i).getName())
                                                ||"普通会员".equals(list.get(i).getName())){
                                            App.WeekPrice= list.get(i).getMoney();
                                            // A file_limit_num of "0" is shown as unlimited
                                            // ("无限制"). Any other value is shown as that number
                                            // followed by "份/日", so "5" becomes "5份/日".
                                            if ("0".equals(list.get(i).getFile_limit_num())){
                                                App.WeekNumber="无限制";
                                            }else {
                                                App.WeekNumber=list.get(i).getFile_limit_num()+"份/日";
                                            }
                                            App.WeekSize=list.get(i).getFile_maxsize();
                                            App.disMeaPacklPrice = list.get(i).getMoney();
                                            App.disMealPackId = list.get(i).getId();
                                            App.disMealPackTime=list.get(i).getExptime_text();
                                            // Integer.valueOf needs file_maxsize to be numeric
                                            // text.
                                            App.HintViplimit = Integer.valueOf(list.get(i).getFile_maxsize());
                                        }else if ("尊贵会员".equals(list.get(i).getName())) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe();
    }

    /**
     * 选择框
     */
    AlertDialog selectDialog;

    /**
     * Shows a cached bottom sheet at full width. The title chooses where each button leads: the
     * camera always goes through paizhao, while the album sends "NinePicture" and
     * "CompressionPicture" to ImageSelectActivity with that tag and sends any other title to
     * xiangce. The sheet is dismissed after either choice.
     */
    public void showSelectDialog(String title) {
        if (selectDialog == null) {
            selectDialog = new AlertDialog.Builder(this).create();
        }
        selectDialog.show();
        selectDialog.setCanceledOnTouchOutside(true);
        Window window = selectDialog.getWindow();
        window.setContentView(R.layout.dialog_image_select);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView dialog_image_select_paizhao = window.findViewById(R.id.dialog_image_select_paizhao);
        TextView dialog_image_select_xiangce = window.findViewById(R.id.dialog_image_select_xiangce);
        TextView dialog_image_select_cancel = window.findViewById(R.id.dialog_image_select_cancel);

        dialog_image_select_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paizhao(title);
                selectDialog.dismiss();
            }
        });
        dialog_image_select_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.equals("NinePicture")) {
                    Intent ninepic=new Intent(MainActivity.this, ImageSelectActivity.class);
                    ninepic.putExtra("tag","NinePicture");
                    startActivity(ninepic);
                } else if (title.equals("CompressionPicture")){
                    Intent ninepic=new Intent(MainActivity.this, ImageSelectActivity.class);
                    ninepic.putExtra("tag","CompressionPicture");
                    startActivity(ninepic);
                }else{
                    xiangce(title);
                }
                selectDialog.dismiss();
            }
        });
        dialog_image_select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });

    }

    /**
     * 拍照
     */
    private void paizhao(String type) {
        // Maps the title to the request code that onActivityResult dispatches on: "图片格式转换" uses
        // CHOOSE_REQUEST, "CompressionPicture" adds 12, "NinePicture" adds 13 and any other title
        // adds 11. The camera result is compressed and not cropped.
        int num;
        if ("图片格式转换".equals(type)) {
            num = PictureConfig.CHOOSE_REQUEST;
        } else if ("CompressionPicture".equals(type)) {
            num = PictureConfig.CHOOSE_REQUEST + 12;
        } else if ("NinePicture".equals(type)) {
            num = PictureConfig.CHOOSE_REQUEST + 13;
        } else {
            num = PictureConfig.CHOOSE_REQUEST + 11;
        }
        //        开启相机
        PictureSelector.create(MainActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(false)
                .showCropFrame(false)
                .showCropGrid(true)
                .circleDimmedLayer(false)
                .compress(true)
                .forResult(num);
    }

    /**
     * 相册
     */
    private void xiangce(String type) {
        // Gallery version of the request-code mapping. Here the +12 case matches the title
        // "PictureCompression", format conversion still uses CHOOSE_REQUEST, "NinePicture" adds 13
        // and anything else adds 11. Only one image can be picked, and it is not compressed.
        int num;
        if ("图片格式转换".equals(type)) {
            num = PictureConfig.CHOOSE_REQUEST;
        } else if ("PictureCompression".equals(type)) {
            num = PictureConfig.CHOOSE_REQUEST + 12;
        } else if ("NinePicture".equals(type)) {
            num = PictureConfig.CHOOSE_REQUEST + 13;
        } else {
            num = PictureConfig.CHOOSE_REQUEST + 11;
        }
        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false)
                .isCamera(false)
                .previewImage(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(true)
                .withAspectRatio(1, 1)
                .compress(false)//是否压缩
                .isDragFrame(true)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(num);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this app's own permission request code updates isQuanXian, and only the
        // WRITE_EXTERNAL_STORAGE grant is read, whatever permissions were asked for.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            isQuanXian = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. Every case below uses the first selected item,
        // which fits the single-selection and camera modes used to start them.
        if (resultCode == RESULT_OK) {
            List<LocalMedia> selectList;
            switch (requestCode) {
                // The +11 result wraps the image's path, file name, byte length and last-modified
                // time in a FileInForBean. It is sent as Gson JSON to PdfCompressActivity with an
                // empty password and the type "imagecompress".
                case PictureConfig.CHOOSE_REQUEST + 11:
                    // 图片压缩
                    selectList = PictureSelector.obtainMultipleResult(data);
                    String imagePath = selectList.get(0).getPath();
                    File imageFile = new File(imagePath);
                    FileInForBean imagebean = new FileInForBean();
                    imagebean.setPath(imagePath);
                    imagebean.setName(imageFile.getName());
                    imagebean.setSize(FileUtils.getLength(imageFile));
                    imagebean.setTime(imageFile.lastModified());
                    Intent imageIntent = new Intent(MainActivity.this, PdfCompressActivity.class);
                    imageIntent.putExtra("data", new Gson().toJson(imagebean));
                    imageIntent.putExtra("password", "");
                    imageIntent.putExtra("title", "图片压缩");
                    imageIntent.putExtra("type", "imagecompress");
                    startActivity(imageIntent);
                    break;
                // The +12 and +13 results pass only the raw path as "selectPic" to the compression
                // and nine-grid screens.
                case PictureConfig.CHOOSE_REQUEST + 12:
                    // 选图后进入图片压缩页
                    selectList = PictureSelector.obtainMultipleResult(data);
                    String compressionPath = selectList.get(0).getPath();
                    Intent compressionIntent = new Intent(MainActivity.this, PictureCompressionActivity.class);
                    compressionIntent.putExtra("selectPic", compressionPath);
                    startActivity(compressionIntent);
                    break;
                case PictureConfig.CHOOSE_REQUEST + 13:
                    // 九宫格切图
                    selectList = PictureSelector.obtainMultipleResult(data);
                    String ninePath = selectList.get(0).getPath();
                    Intent nineIntent = new Intent(MainActivity.this, NinePictureActivity.class);
                    nineIntent.putExtra("selectPic", ninePath);
                    startActivity(nineIntent);
                    break;
                // Format conversion builds the same FileInForBean JSON as the +11 case but opens
                // ImageGeShiActivity.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片格式转换（图片选择结果回调）
                    selectList = PictureSelector.obtainMultipleResult(data);
                    String geShiPath = selectList.get(0).getPath();
                    File geShiFile = new File(geShiPath);
                    FileInForBean geShiBean = new FileInForBean();
                    geShiBean.setPath(geShiPath);
                    geShiBean.setName(geShiFile.getName());
                    geShiBean.setSize(FileUtils.getLength(geShiFile));
                    geShiBean.setTime(geShiFile.lastModified());
                    Intent intent = new Intent(MainActivity.this, ImageGeShiActivity.class);
                    intent.putExtra("data", new Gson().toJson(geShiBean));
                    intent.putExtra("password", "");
                    intent.putExtra("title", "图片格式转换");
                    startActivity(intent);
                    break;
            }
        }
    }
    /**
     * Loads the profile for the current token. type "1" is the start-up call and type "2" the
     * refresh after a payment event. Only type "1" shows the bind prompt or clears a rejected
     * token.
     */
    private void getInFor(String type) {
        ApiManage.getApi().getMy(mApp.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, MyBean>() {
                    @Override
                    public MyBean apply(Throwable throwable) throws Exception {
                        MyBean userInforBean = new MyBean();
                        // A failure whose text contains "401" becomes a bean with code 401, so an
                        // expired token takes the 401 branch below and is not treated as an empty
                        // response.
                        if (throwable.toString().contains("401")) {
                            userInforBean.setCode(401);
                        }
                        return userInforBean;
                    }
                })
                .subscribe(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean userInforBean) throws Exception {
                        dismissDialog();
                        if (userInforBean != null) {
                            MyLogUtils.testLog("getInFor==" + userInforBean.getCode() + "/" + userInforBean.getMsg());
                            // With code 1, the profile fields are copied into static fields on
                            // App. isVip is also persisted so that later launches see it before
                            // this request finishes.
                            if (userInforBean.getCode() == 1) {
                                App.isVip = userInforBean.getData().getIsvip();
                                App.vip_type = userInforBean.getData().getVip_type();
                                App.vip_times = userInforBean.getData().getGif_vip_times();
                                App.free_times = userInforBean.getData().getFree_times();
                                App.getApp().setUserId(userInforBean.getData().getUser_id());
                                App.name = userInforBean.getData().getNickname();
                                App.head = userInforBean.getData().getAvatar();
                                App.mobile = userInforBean.getData().getMobile();
                                App.buySingPack=userInforBean.getData().getHave_singleday_package();

                                spUtils.put("isVip", App.isVip);
                                // For VIPs, goodsName falls back to "按次购买" when no vip object
                                // exists. The package_auth limits are string values parsed with
                                // Integer.parseInt, so they must be numeric text.
                                if ("1".equals(App.isVip)) {
                                    if (userInforBean.getData().getVip()!=null) {
                                        App.goodsName=userInforBean.getData().getVip().getName();
                                    }else{
                                        App.goodsName="按次购买";
                                    }
                                    if (userInforBean.getData().getVip()!=null&&userInforBean.getData().getVip().getPackage_auth()!=null) {
                                        App.Viplimit = Integer.parseInt(userInforBean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.VipDayCiShu=Integer.parseInt(userInforBean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.VipShuiYin=Integer.parseInt(userInforBean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.VipHeBing=Integer.parseInt(userInforBean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.VipPiLiang=Integer.parseInt(userInforBean.getData().getVip().getPackage_auth().getBatch_process());
                                    }
                                    // vip_type "1" with a vip object shows an expiry date: exptime
                                    // is in seconds, is multiplied by 1000 to milliseconds, and is
                                    // formatted as yyyy-MM-dd followed by "到期". Any other VIP text
                                    // shows the remaining count instead.
                                    if (userInforBean.getData().getVip()!=null&&"1".equals(App.vip_type)) {
                                        String vip_time_one=userInforBean.getData().getVip().getExptime();
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        String vip_time=TimeUtils.millis2String(Long.valueOf(userInforBean.getData().getVip().getExptime())*1000,format)+"到期";
                                        App.vipTime = vip_time_one;
                                        App.vipTimeText = vip_time;
                                        // Package id "13" with no bound mobile prompts for phone
                                        // binding, but only on the start-up call.
                                        if ("13".equals(userInforBean.getData().getVip().getPackage_id())){
                                            if (TextUtils.isEmpty(App.mobile)){
                                                if ("1".equals(type)) {
                                                    showBindDialog();
                                                }
                                            }
                                        }
                                    } else {
                                        App.vipTimeText = "会员：剩余" + App.vip_times + "次";
                                    }
                                }
                                // Posted for every code-1 response, including non-VIPs, so
                                // listeners refresh their membership display. goodsName may still
                                // hold a value from an earlier response.
                                EventBus.getDefault().post(new MyEvent("updata", App.goodsName));
                            } else if (userInforBean.getCode() == 401) {
                              // A 401 clears the token both in memory and in preferences, but only
                              // on the start-up call. A refresh after payment leaves it in place.
                              if ("1".equals(type)) {
                                   mApp.setToken("");
                                   spUtils.put("token","");
                               }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                    }
                });
    }
    /**
     * Runs on the main thread. "updata" refreshes the profile after 1 s and logs the payment
     * analytics after 500 ms. "read" and "unread" toggle the badge. "chehui" logs the user out and
     * closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(MainEvent mainEvent) {
        if ("updata".equals(mainEvent.getType())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInFor("2");
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("paytype", mainEvent.getPayType());
                    hashMap.put("money", mainEvent.getMoney());
                    // The infor field joins name, pay type, money and the current millisecond time
                    // with underscores, for example "name_type_money_millis".
                    hashMap.put("infor", App.name + "_" + mainEvent.getPayType() + "_" + mainEvent.getMoney() + "_" +System.currentTimeMillis());
                    MobclickAgent.onEvent(MainActivity.this, "pay_vip", hashMap);
                }
            }, 500);
            // The extra payment-finished analytics event is sent only when the app channel name
            // contains one of the two listed channel substrings. The order id is the current
            // millisecond time.
            if (mApp.getAppChannel().contains("头条")||mApp.getAppChannel().contains("百度信息流")) {
                Map attributes = new HashMap<>();
                attributes.put("userid", mApp.getUserId_2());
                attributes.put("orderid", System.currentTimeMillis() + "");
                attributes.put("item", mainEvent.getGoodsName());
                attributes.put("amount", mainEvent.getMoney());
                MobclickAgent.onEvent(this, "__finish_payment", attributes);
            }
            // After a payment, if no mobile is bound and App.isSuperPack is set, the bind dialog
            // appears after 400 ms.
            if (TextUtils.isEmpty(App.mobile)&&App.isSuperPack){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBindDialog();
                    }
                }, 400);
            }
        } else if ("read".equals(mainEvent.getType())) {
            main_read_view.setVisibility(View.VISIBLE);
        }else if ("unread".equals(mainEvent.getType())) {
            main_read_view.setVisibility(View.GONE);
        }else if ("chehui".equals(mainEvent.getType())) {
            // Resets the login state in memory and in preferences to its logged-out defaults:
            // empty token and user id "0", isVip "0", a Viplimit of 100, zero counters and the
            // "您尚不是会员" text. The screen then finishes.
            mApp.setToken("");
            mApp.setUserId("0");
            spUtils.put("token", "");
            spUtils.put("userid","");
            spUtils.put("isVip","");
            spUtils.put("isXieYi",false);
            App.isVip="0";
            App.vip_type="0";
            App.vip_times=0;
            App.free_times="0";
            App.name="";
            App.head="";
            App.vipTime="";
            App.vipTimeText="您尚不是会员";
            App.mobile="";
            App.bitmaps=new ArrayList<>();
            App.Viplimit=100;
            App.VipDayCiShu=0;
            App.VipShuiYin=0;
            App.VipHeBing=0;
            App.VipPiLiang=0;
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
       // Opens the files tab for an "isFlies" intent. oldCheckNumber is set to 1 before
       // setChecked, so the listener fired by setChecked sees the same tab and skips a second
       // transaction. The badge and its preference are cleared as in the tab listener.
       if (intent.getBooleanExtra("isFlies", false)) {
           oldId=R.id.main_files;
           oldCheckNumber = 1;
           switchFragment(fragments.get(1));
           main_files.setChecked(true);
           main_read_view.setVisibility(View.GONE);
           spUtils.put("isShowRead", false);
       }
    }
    AlertDialog hintDialog;
    /**
     * Cached confirmation dialog. Confirming clears all FileDownloader task data, which drops the
     * update download, and then dismisses both this dialog and the one passed in. Cancelling
     * closes only this dialog.
     */
    private void showExitHint(String mhint, AlertDialog dialog) {
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(this).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window = hintDialog.getWindow();
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_caozuo_hint_text = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView dialog_caozuo_hint_ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView dialog_caozuo_hint_cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);
        dialog_caozuo_hint_text.setText(mhint);
        dialog_caozuo_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        dialog_caozuo_hint_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                FileDownloader.getImpl().clearAllTaskData();
                dialog.dismiss();
            }
        });
    }

     AlertDialog bindDialog;
     /**
      * Cached bottom sheet that cannot be cancelled, showing the user id. Both buttons require the
      * phone to match ^(1)\d{10}$, that is 11 digits starting with 1, such as "1" followed by ten
      * digits. The ok button also requires a non-empty code before it calls bindPhone with a
      * loading dialog.
      */
     public void showBindDialog() {
        if (bindDialog == null) {
            bindDialog = new AlertDialog.Builder(this).create();
        }
        bindDialog.show();
        bindDialog.setCanceledOnTouchOutside(false);
        bindDialog.setCancelable(false);
        Window window = bindDialog.getWindow();
        window.setContentView(R.layout.dialog_bind_phone);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText dialog_bind_phone_phone = window.findViewById(R.id.dialog_bind_phone_phone);
        EditText dialog_bind_phone_code = window.findViewById(R.id.dialog_bind_phone_code);
        TextView dialog_bind_phone_getcode = window.findViewById(R.id.dialog_bind_phone_getcode);
        TextView dialog_bind_phone_ok = window.findViewById(R.id.dialog_bind_phone_ok);
        TextView dialog_bind_phone_uid = window.findViewById(R.id.dialog_bind_phone_uid);
        dialog_bind_phone_uid.setText("USERID:"+mApp.getUserId_2());
        dialog_bind_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(dialog_bind_phone_phone.getText().toString())&&dialog_bind_phone_phone.getText().toString().matches("^(1)\\d{10}$") ) {
                    if (TextUtils.isEmpty(dialog_bind_phone_code.getText().toString())) {
                        MyToastUtils.showToast("请输入验证码!");
                    } else {
                        showDialog();
                        bindPhone(dialog_bind_phone_phone.getText().toString(), dialog_bind_phone_code.getText().toString());
                    }
                } else {
                    MyToastUtils.showToast("请输入正确的手机号!");
                }

            }
        });
        dialog_bind_phone_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(dialog_bind_phone_phone.getText().toString())&&dialog_bind_phone_phone.getText().toString().matches("^(1)\\d{10}$")  ) {
                    // A code can be requested only while the label reads "发送验证码", so taps during
                    // the countdown do nothing.
                    if (dialog_bind_phone_getcode.getText().toString().equals( "发送验证码")) {
                        getMcode(dialog_bind_phone_phone.getText().toString());
                        time = 60;
                        dialog_bind_phone_getcode.setText("60秒后获取");
                        CountDownManager.getInstance().startCountDown();
                        // Ticks once a second on the main thread, counting time down from 60. Tick
                        // 59 leaves 1 and shows "1秒后获取", and tick 60 reaches 0, restores the label
                        // and disposes this interval.
                        if (subscribe != null) {
                            subscribe.dispose();
                        }
                        subscribe = Observable.interval(1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        time--;
                                        if (time > 0) {
                                            dialog_bind_phone_getcode.setText(time + "秒后获取");
                                        } else {
                                            dialog_bind_phone_getcode.setText("发送验证码");
                                            subscribe.dispose();
                                        }
                                    }
                                });
                    }
                } else {
                    MyToastUtils.showToast("请输入正确的手机号!");
                }

            }
        });

    }
    private void bindPhone(String phone, String mcode) {
        // Submits the phone and code. On code 1, App.mobile is updated so the bind prompts in
        // getInFor and mainEvent no longer appear. The dialog is dismissed on success, on failure
        // and on error alike.
        ApiManage.getApi().bindPhone(phone,mcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean data) throws Exception {
                        dismissDialog();
                        if (data != null) {
                            if (data.getCode() == 1) {
                               App.mobile=phone;
                                MyToastUtils.showToast("绑定成功!");
                            } else {
                                MyToastUtils.showToast(data.getMsg());
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                        bindDialog.dismiss();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                        bindDialog.dismiss();
                    }
                })
                .subscribe();
    }
//    获取验证码
    private void getMcode(String phone) {
        // Requests a code with purpose "bind" and shows the server's message. Only a null result
        // or an error reaching doOnError closes the bind dialog. The countdown starts in the click
        // handler whatever this request returns.
        ApiManage.getApi().getCode(phone,"bind")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean data) throws Exception {
                        if (data != null) {
                            MyToastUtils.showToast(data.getMsg());
                        } else {
                            MyToastUtils.showToast("服务异常!");
                            bindDialog.dismiss();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyToastUtils.showToast("服务异常!");
                        bindDialog.dismiss();
                    }
                })
                .subscribe();
    }
}
