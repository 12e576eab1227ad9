/*
 * Holds application-wide state, mostly as mutable public statics: an instance singleton, user
 * fields, VIP flags and limits, goods data for a pending payment, bitmap caches and storage paths.
 * Android calls onCreate once per process before other components run. onCreate publishes the
 * instance for getApp, sets up FileDownloader, creates and registers the WeChat IWXAPI with wxId,
 * and builds allRule. Other code reads the statics directly and reaches the instance fields
 * (token, user id, channel, IMEI, HTTP client, WeChat and QQ APIs) through getters and setters.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.blankj.utilcode.util.SDCardUtils;
import com.example.yinleme.zhuanzhuandashi.bean.BitMapImageBean;
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class App extends Application {
    private static App app;


    /**
     * Matches exactly eleven digits starting with 1, so "12345678901" passes while a ten- or
     * twelve-digit string fails.
     */
    public static  final String REGEX_MOBILE = "^(1)\\d{10}$";

    OkHttpClient client;
    //用户信息
    private String Token = "";
    private String fileNameRule = "";

    /**
     * Built once in onCreate and null before it runs.
     */
    public static StringBuffer allRule;

    /**
     * Replaced with a new empty list in onCreate, so it is null until then.
     */
    public static List<BitMapImageBean> bitmaps;
    /**
     * 微信 接口
     */
    private IWXAPI msgApi;


    /**
     * qq接口
     */
    private Tencent mTencent;

    /**
     * Stays "0" until setUserId is called, and getUserId_2 returns it.
     */
    private String userId = "0";

    public static int MY_PERMISSION_REQUEST_CODE = 10023;

    /**
     * 应用渠道
     */
    private String appChannel = "";

    /**
     * 项目存放根文件夹
     */
    public static String savepaht = "zhuanzhuandashi";

    /**
     * These paths are computed once during class initialization from the SD card path and
     * savepaht, so savepaht must stay declared above them, and assigning it later changes none of
     * them. With an SD card path of /storage/emulated/0, APP_DOWN_PATH is
     * /storage/emulated/0/zhuanzhuandashi/down/.
     */
    public static String APP_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() +"/" +App.savepaht+"/down/";

    public static String APP_Image_CaChe = SDCardUtils.getSDCardPathByEnvironment() +"/" +App.savepaht+"/temp/";//应用存放缓存文件照片目录


    public static String APP_ZIP_PATH = SDCardUtils.getSDCardPathByEnvironment() +"/" +App.savepaht+"/down/zip/";//主ZIP目录
    public static String APK_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() +"/" +App.savepaht+"/apk/";//app下载目录

    public static String ZT_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() +"/" +App.savepaht+"/ttf/";//字体下载目录

    public static String APP_IMAGE_CACHE_PATH = SDCardUtils.getSDCardPathByEnvironment() +"/" +App.savepaht+"/imagecache/";//图片下载目录

    /**
     * These three point outside the app folder, at fixed download folders under the same SD card
     * path.
     */
    public static final String WEIXIN_DOWN_PATH2 = SDCardUtils.getSDCardPathByEnvironment()+"/android/data/com.tencent.mm/micromsg/download/";
    public static final String  DINGDING_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/DingTalk/";
    public static final String QQ_DOWN_PAHT2 = SDCardUtils.getSDCardPathByEnvironment()+"/android/data/com.tencent.mobileqq/tencent/qqfile_recv/";

    /**
     *******************************    会员功能相关    *******************************************
     */

    public static String isVip = "0";

    public static String vip_type = "0";
    public static int vip_times = 0;
    public static String free_times = "0";
    /**
     * 用户信息
     */
    public static String name = "";
    public static String vipTime = "";
    public static String vipTimeText  = "开通会员权益";
    public static String head = "";
    public static String mobile = "";

    public static String wxCode = "";
    /**
     * Read in onCreate for both createWXAPI and registerApp, so changing it afterwards registers
     * nothing new.
     */
    public static String wxId = "YOUR_WX_APP_ID";
    public static String qqId = "YOUR_QQ_APP_ID";

    public static int mianfeiwenjian = 0;//是否有免费次数,该字段由0/1控制，其中0为不开放，1为开放
    public static int Viplimit = 100;//该字段用于控制vip用户免费图片大小的限制
    public static int HintViplimit = 100;//该字段用于控制vip用户免费图片大小的限制,用提示语言
    public static int VipDayCiShu = 0;//0不限制1限制

    public static int youkelimit = 1;//该字段用于控制游客用户免费图片大小的限制
    public static int userlimit = 1;//该字段用于控制注册用户免费图片大小的限制
    public static int youkecishu = 0;//限制游客使用次数
    public static int usercishu = 0;//限制用户使用次数

    public static int VipShuiYin = 0;//是否设置水印
    public static int VipHeBing = 0;//是否合并
    public static int VipPiLiang = 0;//是否批量下载

    public static int OtherFreePage = 1;//多少页后显示广告

    public static int discounts = 0;//表示是否需要优惠，0为不需要优惠，1表示需要优惠
    public static String disMealPackId = "";//优惠产品ID
    public static String disMeaPacklPrice = "25";//优惠套餐价格
    public static String disMealPackTime = "周";//优惠套餐时间

    public static String WeekPrice = "9.9";
    public static String WeekNumber = "5份/日";
    public static String  WeekSize= "15";

    public static boolean isSuperPack = false;//是否有加强套餐


    public static boolean isVideoOpen = true;//是否开启视频观看功能


    public static int DrawableTop = 0;
    public static int DrawableBottom = 1;
    public static int DrawableLeft = 2;
    public static int DrawableRight = 3;

    /**-------------------支付商品数据--------------------------- */
    public static BigDecimal payMoney;
    /**
     * Together with payMoney, these describe the item being bought. The pay entry activities copy
     * them into MainEvent and MyEvent after a successful payment.
     */
    public static String goodsId = "";
    public static String goodsName= "";
    public static int goodsNumber = 1;


    public static String buySingPack = "0";//1表示单时间段套餐


    /**
     * Shared Bitmap caches with no size limit or eviction in this class, so entries stay until
     * some caller removes them.
     */
    public static Map<Integer,Bitmap> bitmapMap = new ArrayMap();//图片缓存

    public static List<Bitmap> bitmapList = new ArrayList<>();
    public static List<Bitmap> bitmapList2 = new ArrayList<>();

    private String imei = "";//设备id

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getApp returns this instance to code running later in onCreate. Before this
        // line, getApp returns null.
        app = this;
        bitmaps = new ArrayList<>();
        MyLogUtils.isDebug = true;
        FileDownloader.setup(this);
        // registerApp is called on the same object that getMsgApi hands out later, so the entry
        // activities receive an already registered API.
        setMsgApi(WXAPIFactory.createWXAPI(this, wxId));
        getMsgApi().registerApp(wxId);

        // Each FilesImageManager value is followed by "/" and the literal list closes the string.
        // The result has the form pdf/word/ppt/excel/cad/video/html/.epub/.mobi/.txt/.xps, with
        // each name replaced by that constant's value.
        allRule = new StringBuffer();
        allRule.append(FilesImageManager.pdf);
        allRule.append("/");
        allRule.append(FilesImageManager.word);
        allRule.append("/");
        allRule.append(FilesImageManager.ppt);
        allRule.append("/");
        allRule.append(FilesImageManager.excel);
        allRule.append("/");
        allRule.append(FilesImageManager.cad);
        allRule.append("/");
        allRule.append(FilesImageManager.video);
        allRule.append("/");
        allRule.append(FilesImageManager.html);
        allRule.append("/");
        allRule.append(".epub/.mobi/.txt/.xps");
    }

    /**
     * Returns null until setClient is called, because nothing in this class creates the client.
     */
    public OkHttpClient getOkhttp()
    {
        return client;
    }

    public static App getApp() {
        return app;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getFileNameRule() {
        return fileNameRule;
    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public IWXAPI getMsgApi() {
        return msgApi;
    }

    public void setMsgApi(IWXAPI msgApi) {
        this.msgApi = msgApi;
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public void setmTencent(Tencent mTencent) {
        this.mTencent = mTencent;
    }


    public String getAppChannel() {
        // A null or empty channel falls back to MyUtils.getQuDao() on each call without storing
        // the result. A non-empty value from setAppChannel therefore wins.
        if(TextUtils.isEmpty(appChannel))
        {
            return MyUtils.getQuDao();
        }
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }


    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
