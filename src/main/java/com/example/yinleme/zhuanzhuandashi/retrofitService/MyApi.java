/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, so Retrofit builds the
 * implementation and each method only describes one request. Every method returns an RxJava
 * Observable typed to the bean its JSON reply is parsed into. Most paths are relative and resolve
 * against BASE_URL. Methods taking @Url, and upTouTiao with its absolute address, bypass that
 * base. Form methods send their @Field values as an application/x-www-form-urlencoded body. GET
 * methods put @Query values into the query string. Calls are independent; the interface holds no
 * state.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.bean.AdOpenBean;
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.DiscountsBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoOpenBean;
import com.xixizhudai.xixijinrong.bean.kt.BindSocketIdBeanKT;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MyApi {
    String BASE_URL = "https://app-backend.example/api/";

    //用户登局获取验证码
    @FormUrlEncoded
    @POST("wxapp/index/sendsms")
    Observable<BaseSocketBean> getCode(@Field("mobile") String phoneStr, @Field("type") String type);
    //手机验证登录获取用户信息
    @FormUrlEncoded
    @POST("user/mobilelogin")
    Observable<LoginBean> getLoginInfor(@Field("mobile") String phoneStr, @Field("captcha") String code, @Field("channel") String channel, @Field("vest_package_name") String app_flag);
    //微信验证登录获取用户信息
    @FormUrlEncoded
    @POST("user/third")
    Observable<LoginBean> getWxLoginInfor(@Field("code") String code, @Field("platform") String platform, @Field("channel") String channel, @Field("vest_package_name") String app_flag);
    //首页列表按钮
    @FormUrlEncoded
    @POST("wxapp/index/func")
    Observable<IconListBean> getOpenList(@Field("group") String group, @Field("flag") String flag, @Field("app_flag") String app_flag, @Field("client_type") String client_type);
    //首页版本获取
    @GET("wxapp/index/version")
    Observable<UpDataBean> checkVersion(@Query("channel") String channel);
    //获取启动是否显示视频
    @FormUrlEncoded
    @POST("wxapp/index/channel")
    Observable<VideoOpenBean> checkVideoOpen(@Field("name") String name);
    //功能分组列表
    @FormUrlEncoded
    @POST("wxapp/index/funcgroup")
    Observable<IconListBean> getMenuList(@Field("group_id") String group_id, @Field("flag") String flag);
    //获取开屏广告状态
    @FormUrlEncoded
    @POST("wxapp/index/ad")
    Observable<AdOpenBean> getAdOpen(@Field("type") String type, @Field("channel") String channel);
    //绑定手机号
    @FormUrlEncoded
    @POST("wxapp/user/bind")
    Observable<BaseSocketBean> bindPhone(@Field("mobile") String mobile, @Field("code") String code);
    //获取服务器地址
    @GET("wxapp/index/getserver")
    Observable<ServiceAddressBean> getServiceAddress();
    //创建文件记录
    @FormUrlEncoded
    @POST("wxapp/document/create")
    Observable<BaseSocketBean> createFileRecord(@Field("file_key") String file_key, @Field("file_name") String file_name, @Field("server") String server, @Field("handle_type") String handle_type, @Field("file_size") String file_size, @Field("channel") String channel, @Field("uuid") String uuid);
    //我的
    @FormUrlEncoded
    @POST("wxapp/my")
    Observable<MyBean> getMy(@Field("token") String token);
    //创建操作记录
    @FormUrlEncoded
    @POST("wxapp/record/create")
    Observable<BaseSocketBean> createFileRecord1(@Field("token") String token, @Field("app_type") String app_type, @Field("type") String type,
                                                 @Field("file_name") String file_name, @Field("file_size") int file_size, @Field("op_type") String op_type,
                                                 @Field("vest_package_name") String vest_package_name);
    //首页banner接口
    @GET("wxapp/index/banner")
    Observable<BannerBean> getBanner(@Query("type") String type);
    //首页套餐列表接口
    @FormUrlEncoded
    @POST("wxapp/index/package")
    Observable<PackageListBean> getPackageList(@Field("token") String token, @Field("channel") String channel,@Field("vest_package_name") String vest_package_name);
    //单个套餐列表
    @FormUrlEncoded
    @POST("wxapp/index/package_single")
    Observable<SinglePackageBean> getSinglePackage(@Field("token") String token, @Field("vest_package_name") String app_flag, @Field("app_type") int app_type);
    //下单接口
    @FormUrlEncoded
    @POST("wxapp/order/create")
    Observable<BuyPackBean> buyPack(@Field("package_id") String package_id, @Field("num") String num, @Field("paytype") String paytype, @Field("channel") String channel,@Field("vest_package_name") String app_flag, @Field("discounts") int discounts, @Field("token") String token);
    //上传图片
    @Multipart
    @POST("wxapp/index/upload")
    Observable<UpFileBean> upFile(@Part MultipartBody.Part img);
    //订单列表
    @FormUrlEncoded
    @POST("wxapp/order")
    Observable<OrderListBean> getOrderList(@Field("page") String page, @Field("pagesize") String pagesize);
    //意见反馈
    @FormUrlEncoded
    @POST("wxapp/user/feedback")
    Observable<BaseSocketBean> feedback(@Field("content") String content, @Field("contact") String contact,
                                        @Field("images") String images, @Field("type") String type);

    //启动图获取
    @GET("wxapp/index/startup")
    Observable<BannerBean> getStartImage();
    //查看图片转换后状态
    @GET
    Observable<CheckFileResultBean> checkJieGuo(@Url String url, @Query("file_key") String file_key, @Query("handle_type") String handle_type);
    //修改文件名
    @GET
    Observable<BaseSocketBean> modifyFileName(@Url String url, @Query("file_key") String file_key, @Query("filename") String filename);
    //优惠券列表
    @GET("wxapp/index/discounts")
    Observable<DiscountsBean> getDiscounts();
    //查询文件列表
    @FormUrlEncoded
    @POST("wxapp/document")
    Observable<FilesListBean> getFileList(@Field("keyword") String keyword, @Field("page") String page, @Field("pagesize") String pagesize, @Field("orderby") String orderby, @Field("orderway") String orderway, @Field("file_type") String file_type);
    //删除文件
    @FormUrlEncoded
    @POST("wxapp/document/delete")
    Observable<BaseSocketBean> delFile(@Field("id") String id);
    //重命名文件
    @FormUrlEncoded
    @POST("wxapp/document/rename")
    Observable<DownFileInForBean> reName(@Field("file_key") String file_key, @Field("file_name") String file_name);
    //查询文件输出
    @FormUrlEncoded
    @POST("wxapp/document/info")
    Observable<DownFileInForBean> getDownFile(@Field("file_key") String file_key);
    //文件详情
    @FormUrlEncoded
    @POST("wxapp/document/info")
    Observable<BaseSocketBean> fileDetails(@Field("file_key") String file_key);
    //更新文件记录状态
    @FormUrlEncoded
    @POST("wxapp/document/update")
    Observable<BaseSocketBean> upFileRecord(@Field("file_key") String file_key, @Field("status") String status);
    //获取文件数量
    @FormUrlEncoded
    @POST("wxapp/document/getcount")
    Observable<FileCountBean> getCount(@Field("uuid") String uuid, @Field("only_unsync") String only_unsync,
                                       @Field("only_free") String only_free, @Field("time_quick_select") String time_quick_select);
    //未登录接口统计
    @FormUrlEncoded
    @POST("wxapp/index/actionlog")
    Observable<BaseSocketBean> actionlog(@Field("channel") String channel, @Field("page") String page);
    //设置已读
    @FormUrlEncoded
    @POST("wxapp/document/setread")
    Observable<BaseSocketBean> setRead(@Field("file_key") String file_key);
    //上传错误日志
    @FormUrlEncoded
    @POST("wxapp/index/errorreport")
    Observable<BaseSocketBean> upErrorLog(@Field("version") String version, @Field("phone_model") String phone_model,
                                          @Field("request_data") String request_data, @Field("error_data") String error_data);
    //获取常见问题标题
    @GET("wxapp/help/category")
    Observable<TagTitleBean> getTagTitle();
    //获取对应标签下的问题
    @GET("wxapp/help/lists")
    Observable<TagTitleBean> getTagList(@Query("cid") String cid);
    //登出
    @FormUrlEncoded
    @POST("wxapp/user/logoff")
    Observable<BaseSocketBean> logOff(@Field("token") String token, @Field("remark") String remark);
    //不显示未同步
    @FormUrlEncoded
    @POST("wxapp/document/syncunlogin")
    Observable<BaseSocketBean> syncunLogin(@Field("uuid") String uuid);
    //头条回传
    @FormUrlEncoded
    @POST("http://ad.oceanengine.com/track/activate/")
    Observable<BaseSocketBean> upTouTiao(@Field("callback") String callback, @Field("muid") String muid,
                                         @Field("os") String os, @Field("source") String source,
                                         @Field("conv_time") String conv_time,
                                         @Field("event_type") String event_type,
                                         @Field("signature") String signature);
    //上传文件到指定地址
    @POST
    Observable<UpFilesBean> upFile2(@Body RequestBody uploadBodyList, @Url String url, @Header("Referer") String referer);
    //部分功能通过返回值来判断用户是否需要登录
    @FormUrlEncoded
    @POST("ac/tackpart")
    Observable<BaseSocketBean> tackPart(@Field("scene_type") String scene_type, @Field("client_type") String client_type);

    //绑定app_call需要的scoket_id
    @FormUrlEncoded
    @POST("app_call/bind_scoket_uid")
    Observable<BindSocketIdBeanKT> bindSocketId(@Field("client_id") String client_id, @Field("unique_id") String unique_id);
    //配置接口
    @GET("wxapp/index/config")
    Observable<ConfigBean> getConfig(@Query("client_type") String client_type);
}
