/*
 * Builds the account page of the main screen. It wires taps to the login, profile, VIP purchase,
 * order, policy text, support and update screens, then fills the header from server data. getInfor
 * fetches the user's profile, copies it into this fragment's fields and into App's shared static
 * state, and sets the VIP label through checkVipName. updataView redraws from that App state
 * without a request. EventBus messages drive login, payment and logout redraws, so the register
 * call in onViewCreated must be matched by the unregister in onDestroyView. Requests run on the io
 * scheduler and deliver on the main thread, where all view lookups happen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.DiscountsBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment() {

    /**
     * Host set in onViewCreated; used to open the login dialog and to run the manual update check.
     */
    var mainActivity: MainActivity? = null
    var subscribe: Disposable? = null
    var couponDialog: AlertDialog? = null

    var startTime: Long = 0
    var mHasShowDownloadActive = false
    var isAdShow = false

    /**
     * Profile copy handed to PersonalInforActivity and OrderRecordActivity; it is only as fresh as
     * the last getInfor, updataView or mainEvent call.
     */
    var name = ""
    /**
     * VIP flag kept as a string; the code treats only "1" as VIP, and a "pay" event sets it before
     * the server confirms.
     */
    var isVip = "0"
    var vipTime = ""
    var vipTimeText = "开通会员权益"
    var head = ""
    var phone = ""
    /**
     * Holds the last name passed to checkVipName, so after a logout event it holds the login
     * prompt text rather than a plan name.
     */
    var packName = ""

    var times = 1800 * 1000

    var paytype = "wechat"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be hosted by MainActivity; the cast throws for any other host.
        mainActivity = activity as MainActivity

        val headtitle = requireView().findViewById<View>(R.id.layout_status_height)
        // Sizes the top spacer to the status bar height so the header starts below the status bar.
        headtitle.layoutParams.height = MyUtils.getStatusBarHeight(activity)

        // Registered once per view creation; onDestroyView unregisters, so events do not reach
        // this fragment after its view is gone, when requireView would throw.
        EventBus.getDefault().register(this)
        MobclickAgent.onEvent(activity, "get_into_my")
        requireView().findViewById<LinearLayout>(R.id.fragment_my_guanyu).setOnClickListener {
            val intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout1).setOnClickListener({
            // An empty token means logged out, so the tap opens MainActivity's login dialog
            // instead of the profile screen.
            if (mApp.token.isEmpty()) {
                MobclickAgent.onEvent(activity, "click_my_login")
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                // The extras snapshot the fields as last filled; a tap before getInfor returns
                // sends the initial defaults, such as isVip "0".
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", phone)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        })
        val map = HashMap<String, String>()
        map["page"] = "我的"
        MobclickAgent.onEvent(activity, "page_my", map)
        // Same behavior as the header row above, but without the click analytics event.
        requireView().findViewById<ImageView>(R.id.fragment_my_head1).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", phone)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }

        requireView().findViewById<TextView>(R.id.fragment_my_vip1).setOnClickListener({
            MobclickAgent.onEvent(activity, "click_my_kthy")
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", map)
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_yinsi).setOnClickListener({
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_xieyi).setOnClickListener({
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        })
        requireView().findViewById<LinearLayout>(R.id.fragment_my_kefu).setOnClickListener({
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        })
        requireView().findViewById<LinearLayout>(R.id.fragment_updata).setOnClickListener({

            // The manual check is delegated to MainActivity with argument "2"; the local
            // checkVersion below only rewrites the hint labels.
            mainActivity?.checkVersion("2")

        })
        // Runs on every view creation to show whether an update exists.
        checkVersion()

        // Logged-in users open their order records; everyone else gets the login dialog.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_dingdan).setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, OrderRecordActivity::class.java)
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("packName", packName)
                startActivity(intent)
            } else {
                mainActivity?.showloginDialog()
            }
        }
        // The profile is fetched only when a token exists; without one, the header is left as
        // inflated.
        if (mApp.token.isNotEmpty()) {
            getInfor()
        }

        // Discounts are loaded whether or not the user is logged in.
        getDiscounts()

        // The fragment_my_chehui row is made visible only when AdUtils.isXiaoMiChannel() is true;
        // its click listener is attached in every case.
        if (AdUtils.isXiaoMiChannel()) {
            requireView().findViewById<LinearLayout>(R.id.fragment_my_chehui).visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.fragment_my_chehui).setOnClickListener {
            val intent = Intent(activity, CheHuiActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Compares the server's version_code with the installed one and rewrites the update hint.
     * Errors become an empty UpDataBean. The hint changes only when code is 1 and data is present,
     * so a failed request leaves the labels as they were. Example: a server version of 12 against
     * an installed 11 shows "发现新版本" plus version_name and reveals the second hint. A server
     * version of 11 or lower shows the up-to-date text and hides that hint.
     */
    @SuppressLint("SetTextI18n")
    fun checkVersion() {
        disposables.add(ApiManage.getApi().checkVersion(mApp.appChannel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { UpDataBean() }
            .doOnNext { version ->
                if (version != null && version.code == 1) {
                    if (version.data != null) {
                        if (version.data!!.version_code > AppUtils.getAppVersionCode()) {
                            //需要更新
                            requireView().findViewById<TextView>(R.id.fragment_updata_hint).text =
                                "发现新版本" + version.data!!.version_name
                            requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.fragment_updata_hint).text = "当前为最新版本"
                            requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility =
                                View.GONE
                        }
                    }
                }
            }
            .doOnError { }
            .subscribe({}, {}))
    }

    /**
     * Fetches the profile with the current token and applies it to this fragment, to App's static
     * fields and to shared preferences. It closes the loading dialog opened by onHiddenChanged or
     * by the pay event. Errors are turned into an empty MyBean, so the response branches below
     * handle them too.
     */
    fun getInfor() {
        disposables.add(ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                MyBean()

            }.doOnNext { bean ->
                dismissDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            // The user id is stored app-wide before the toInt parsing below, so it
                            // is kept even if that parsing throws later in this block.
                            App.getApp()!!.setUserId(bean.data!!.user_id)
                            name = bean.data!!.nickname
                            isVip = bean.data!!.isvip
                            // The view still exists when the response arrives: the
                            // subscription is disposed with it.
                            requireView().findViewById<TextView>(R.id.fragment_my_name1).text =
                                name
                            head = bean.data!!.avatar
                            phone = bean.data!!.mobile
                            ImageLoadUtils.loadCircleCropImage(
                                bean.data!!.avatar,
                                requireView().findViewById(R.id.fragment_my_head1),
                                R.drawable.head_icon
                            )

                            // These App fields are what updataView reads later; this method
                            // refreshes them only on a successful response.
                            App.isVip = bean.data!!.isvip
                            App.vip_type = bean.data!!.vip_type
                            App.vip_times = bean.data!!.gif_vip_times
                            App.free_times = bean.data!!.free_times
                            App.buySingPack = bean.data!!.have_singleday_package
                            App.name = name
                            App.head = head
                            App.mobile = phone

                            // Only the VIP flag is written to spUtils here.
                            spUtils.put("isVip", App.isVip)

                            // VIP users have the ad container hidden and get their plan limits and
                            // expiry or count text.
                            if (bean.data!!.isvip == "1") {
                                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility =
                                    View.GONE
                                if (bean.data!!.vip != null) {

                                    if (bean.data!!.vip!!.package_auth != null) {
                                        // These strings are parsed with toInt(); a value that is
                                        // not a plain integer throws NumberFormatException inside
                                        // doOnNext, which doOnError reports.
                                        App.Viplimit =
                                            bean.data!!.vip!!.package_auth!!.file_maxsize.toInt()
                                        App.VipDayCiShu =
                                            bean.data!!.vip!!.package_auth!!.file_limit_num.toInt()

                                        App.VipShuiYin =
                                            bean.data!!.vip!!.package_auth!!.have_watermark.toInt()
                                        App.VipHeBing =
                                            bean.data!!.vip!!.package_auth!!.table_merge.toInt()
                                        App.VipPiLiang =
                                            bean.data!!.vip!!.package_auth!!.batch_process.toInt()
                                    }
                                }
                                if (bean.data!!.vip != null) {
                                    // vip_type "1" is time-based: exptime holds seconds, which are
                                    // multiplied by 1000 because millis2String takes milliseconds.
                                    // The result is formatted as yyyy-MM-dd with "到期" appended.
                                    // Any other type shows the uses left from gif_vip_times; for
                                    // example, 5 gives "会员：剩余5次".
                                    if (App.vip_type == "1") {
                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        val resultTimes = TimeUtils.millis2String(
                                            bean.data!!.vip!!.exptime.toLong() * 1000, sdf
                                        )
                                        // vipTime keeps the raw seconds string for the activity
                                        // extras, while vipTimeText holds the display text.
                                        vipTime = bean.data!!.vip!!.exptime
                                        vipTimeText = resultTimes + "到期"
                                        App.vipTime = vipTime
                                        App.vipTimeText = vipTimeText
                                        requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                                            Html.fromHtml(vipTimeText)
                                    } else {
                                        vipTimeText = "会员：剩余" + App.vip_times + "次"
                                        App.vipTimeText = vipTimeText
                                        requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                                            Html.fromHtml(vipTimeText)
                                    }
                                } else {
                                    // A VIP response without a vip object also falls back to the
                                    // count text.
                                    vipTimeText = "会员：剩余" + App.vip_times + "次"
                                    App.vipTimeText = vipTimeText
                                    requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                                        Html.fromHtml(vipTimeText)
                                }
                                // A missing vip object is labeled "按次购买". That name matches none
                                // of checkVipName's keywords, so it lands in the default branch.
                                if (bean.data!!.vip != null) {
                                    checkVipName(bean.data!!.vip!!.name)
                                } else {
                                    checkVipName("按次购买")
                                }

                            } else {
                                // For non-VIP users, checkVipName("") may then replace this text
                                // with App.vipTimeText when App.vip_times is not 0.
                                requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                                    "开通会员权益"
                                checkVipName("")
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    } else if (bean.code == 401) {
                        // Code 401 only shows a prompt; the token and the displayed data are left
                        // untouched.
                        MyToastUtils.showToast("请重新登录!")
                    } else {
                        MyToastUtils.showToast(bean.msg)
                    }
                } else {
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }.doOnError({
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }).subscribe({}, {}))
    }

    /**
     * Stores the plan name in packName and picks the button and tag texts by the first keyword
     * found, checked in the order written. A name containing both "周" and "年" therefore gets the
     * weekly tag. Example: "连续包月" matches "月" and shows "续费会员" with "月度会员". The "登录" branch is the
     * logged-out state. Any other name, including "", is a plain user whose time line shows
     * App.vipTimeText only when App.vip_times is not 0.
     */
    fun checkVipName(name: String) {
        packName = name
        if (name.contains("周")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "周费会员"
        } else if (name.contains("月")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "月度会员"
        } else if (name.contains("季")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "季度会员"
        } else if (name.contains("年")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "年费会员"
        } else if (name.contains("超级")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "超级会员"
        } else if (name.contains("尊贵")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "尊贵会员"
        } else if (name.contains("普通")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "普通会员"
        } else if (name.contains("登录")) {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "开通会员"
            requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "开通会员权益"
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "登录后畅享更多功能"
        } else {
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "开通会员"
            if (App.vip_times == 0) {
                requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "开通会员权益"
            } else {
                requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                    App.vipTimeText
            }
            requireView().findViewById<TextView>(R.id.fragment_my_tag1).text = "普通用户"
        }
    }

    /**
     * Runs when a transaction shows or hides the fragment. Each time it becomes visible, a
     * logged-in user's profile is refetched behind the loading dialog and the page view is logged
     * again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {

            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            }

            val map = HashMap<String, String>()
            map["page"] = "我的"
            MobclickAgent.onEvent(activity, "page_my", map)
        }
    }

    /**
     * Runs on the main thread. "login" and "updata" redraw from App state. "pay" marks the user as
     * VIP at once with the plan name from the event, then refetches after 500 ms to load the
     * server's data. Any other type resets the header to the logged-out state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event: MyEvent) {
        if (event.type == "login" || event.type == "updata") {
            updataView()
        } else if (event.type == "pay") {
            isVip = "1"
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE

            checkVipName(event.name)

            // The dialog opened here is closed by getInfor's doOnNext or doOnError.
            showDialog()
            // A Handler created without arguments uses the calling thread's Looper, which is the
            // main thread here, so getInfor starts on it.
            Handler().postDelayed({
                getInfor()
            }, 500)

        } else {
            requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "登录后畅享更多功能"
            requireView().findViewById<TextView>(R.id.fragment_my_name1).text = "立即登录"
            ImageLoadUtils.loadCircleCropImage(
                R.drawable.head_icon,
                requireView().findViewById(R.id.fragment_my_head1),
                R.drawable.head_icon
            )
            // Sets packName to the login prompt text and shows the logged-out button and tag.
            checkVipName("立即登录")

            // Cleared after the views are reset, so later profile and order taps send logged-out
            // values.
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "开通会员权益"
            head = ""
        }
    }

    /**
     * Redraws the header from App's static fields without a request, so it shows whatever was
     * stored last. VIP users get the stored expiry text and the plan label from App.goodsName.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip
        requireView().findViewById<TextView>(R.id.fragment_my_name1).text = name
        head = App.head
        phone = App.mobile
        ImageLoadUtils.loadCircleCropImage(
            head,
            requireView().findViewById(R.id.fragment_my_head1),
            R.drawable.head_icon
        )
        if (App.isVip == "1") {
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                Html.fromHtml(App.vipTimeText)

            checkVipName(App.goodsName)
        } else {
            requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "开通会员权益"
            checkVipName("")
        }
    }


    /**
     * Unregisters from EventBus to match the register call in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns a fixed banner size of 344 by 68 dp converted to pixels; on a density-3 screen that
     * is 1032 by 204 px.
     */
    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val outMetrics = Point()
        activity!!.windowManager.defaultDisplay.getSize(outMetrics)
        val width: Int = 344
        val height: Int = 68
        return LinearLayout.LayoutParams(ConvertUtils.dp2px(width.toFloat()), ConvertUtils.dp2px(height.toFloat()))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Stores the discount data in App.discounts when code is 1. Errors become an empty
     * DiscountsBean, and a null bean shows a service error toast. Like getInfor, it calls
     * dismissDialog on both the success and the error path.
     */
    fun getDiscounts() {
        ApiManage.getApi().getDiscounts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                DiscountsBean()
            }.doOnNext { bean ->
                dismissDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        App.discounts = bean.data
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }.doOnError({
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }).subscribe()
    }

}
