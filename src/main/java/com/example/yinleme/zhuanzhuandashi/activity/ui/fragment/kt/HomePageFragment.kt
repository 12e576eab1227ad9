/*
 * Home screen fragment that wires each tool tile to a launch of ImageSelectActivity or a dialog on
 * the host MainActivity, and runs a top image carousel. onViewCreated sets fonts, styles the
 * Banner, attaches click handlers, may start a server fetch with getBanner, and then shows a
 * single local placeholder through init. When the fetch replies on the main thread, it replaces
 * inforList and images together, so carousel position i always refers to inforList[i] in
 * OnBannerClick. onHiddenChanged repeats the fetch whenever the fragment is shown again under the
 * same VIP condition.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.WebViewActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.cardview.CardView
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePageFragment : BaseFragment(), OnBannerListener {
    /**
     * Host activity, cast in onViewCreated; the click handlers use it to store clickType and to
     * open its dialogs.
     */
    var mActivity: MainActivity? = null
    /**
     * Image addresses shown by the carousel, rebuilt from inforList on each successful fetch so
     * both stay in the same order.
     */
    var images: MutableList<String> = ArrayList()
    /**
     * Server carousel entries indexed by carousel position; empty until the first successful
     * fetch, which makes banner clicks do nothing.
     */
    var inforList: MutableList<BannerBean.Data> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be hosted by MainActivity, otherwise this cast throws
        // ClassCastException.
        mActivity = activity as MainActivity
        // Sizes the spacer view to the status bar height so the content below starts under the
        // status bar.
        requireView().findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(
                activity
            )
        // 字体1
        val fontfamilyBold = Typeface.createFromAsset(context!!.assets, "fonts/PingFang-Bold.ttf")

        // GIF转换
        requireView().findViewById<TextView>(R.id.fragment_home_text).typeface = fontfamilyBold
        requireView().findViewById<TextView>(R.id.fragment_home_imagetogif_text).typeface =
            fontfamilyBold
        requireView().findViewById<TextView>(R.id.fragment_home_videotogif_text).typeface =
            fontfamilyBold
        requireView().findViewById<TextView>(R.id.fragment_home_gifedit_text).typeface =
            fontfamilyBold
        requireView().findViewById<TextView>(R.id.fragment_home_biaoqing_text).typeface =
            fontfamilyBold
        requireView().findViewById<Banner>(R.id.fragment_home_banner)
            .setImageLoader(GlideImageLoader())
        requireView().findViewById<Banner>(R.id.fragment_home_banner).setBannerStyle(1)
        requireView().findViewById<Banner>(R.id.fragment_home_banner)
            .setIndicatorGravity(6)

        requireView().findViewById<Banner>(R.id.fragment_home_banner).isAutoPlay(true)

        requireView().findViewById<Banner>(R.id.fragment_home_banner).setOnBannerListener(this)

        //Android5.0轮廓适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 轮播图圆角裁剪
            val provider = object : ViewOutlineProvider() {
                // Clips the carousel to a rectangle with 7dp rounded corners, the same radius that
                // GlideImageLoader gives each image.
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0, 0, view.width, view.height,
                        ConvertUtils.dp2px(7f).toFloat()
                    )
                }
            }
            requireView().findViewById<Banner>(R.id.fragment_home_banner).outlineProvider =
                provider
            requireView().findViewById<Banner>(R.id.fragment_home_banner).clipToOutline = true
        }
        // 图片 转GIF动图
        requireView().findViewById<RelativeLayout>(R.id.fragment_home_imagetogif)
            .setOnClickListener {
                // Stores the chosen tool on the host activity before launching, 0 for images to
                // GIF, 1 for video and 2 for GIF editing.
                mActivity!!.clickType = 0
                //友盟
                MobclickAgent.onEvent(getActivity(), "click_image_to_gif")
                val intent = Intent(activity, ImageSelectActivity::class.java)
                intent.putExtra("isMultiSelect", true)
                intent.putExtra("isBackData", false)
                intent.putExtra("tag", "")
                startActivity(intent)
            }

        // 视频 转GIF动图
        requireView().findViewById<RelativeLayout>(R.id.fragment_home_videotogif)
            .setOnClickListener {
                mActivity!!.clickType = 1
                // 友盟
                MobclickAgent.onEvent(getActivity(), "click_video_to_gif")
                val intent = Intent(activity, ImageSelectActivity::class.java)
                intent.putExtra("isMultiSelect", false)
                intent.putExtra("isBackData", false)
                // Single selection with tag "video"; the tag and the two flags are all that set
                // these ImageSelectActivity launches apart.
                intent.putExtra("tag", "video")
                startActivity(intent)
            }


        // GIF动图编辑
        requireView().findViewById<RelativeLayout>(R.id.fragment_home_gifedit).setOnClickListener {
            mActivity!!.clickType = 2
            // 友盟
            MobclickAgent.onEvent(getActivity(), "click_edit_gif")
            val intent = Intent(getActivity(), ImageSelectActivity::class.java)
            intent.putExtra("isMultiSelect", false)
            intent.putExtra("isBackData", false)
            intent.putExtra("tag", "gif")
            startActivity(intent)
        }

        // 表情制作
        requireView().findViewById<CardView>(R.id.fragment_home_biaoqing).setOnClickListener {
            // 友盟
            MobclickAgent.onEvent(getActivity(), "click_image_expression_make")
            val intent = Intent(activity, ImageSelectActivity::class.java)
            intent.putExtra("isMultiSelect", false)
            intent.putExtra("isBackData", false)
            intent.putExtra("tag", "emoji")
            startActivity(intent)
        }


        // 图片拼接
        requireView().findViewById<CardView>(R.id.fragment_home_pingjie).setOnClickListener {
            // A user whose isVip is not "1" is blocked once the stored count reaches
            // App.youkecishu; for example, with a limit of 3 and a stored count of 3 the VIP
            // dialog opens and nothing launches. This handler reads the count but never changes
            // it.
            if ("1" != App.isVip) {
                if (spUtils.getInt("youkecishu", 0) >= App.youkecishu) {
                    mActivity!!.showVipHintDialog1()
                    return@setOnClickListener
                }
            }
            // 友盟
            MobclickAgent.onEvent(getActivity(), "click_picture_mosaic")
            val intent = Intent(activity, ImageSelectActivity::class.java)
            intent.putExtra("isMultiSelect", true)
            intent.putExtra("isBackData", false)
            intent.putExtra("tag", "Splicing")
            startActivity(intent)
        }
        // 九宫格
        requireView().findViewById<CardView>(R.id.fragment_home_jiugongge).setOnClickListener {
            // Unlike the other tiles, this one opens a dialog on the host activity with the
            // "NinePicture" key and does not launch an activity itself.
            MobclickAgent.onEvent(getActivity(), "click_picture_nine")
            if (mActivity != null) {
                mActivity!!.showSelectDialog("NinePicture")
            }
        }

        //添加水印
        requireView().findViewById<CardView>(R.id.fragment_home_shuiyin).setOnClickListener {
            MobclickAgent.onEvent(getActivity(), "click_picture_watermark")
            val intent = Intent(activity, ImageSelectActivity::class.java)
            intent.putExtra("isMultiSelect", false)
            intent.putExtra("isBackData", false)
            intent.putExtra("tag", "sign")
            startActivity(intent)
        }

        // 图片压缩
        requireView().findViewById<CardView>(R.id.fragment_home_yasuo).setOnClickListener {
            val chicishu = spUtils.getInt("youkecishu", 0)
            if ("1" != App.isVip) {
                if (spUtils.getInt("youkecishu", 0) >= App.youkecishu) {
                    mActivity!!.showVipHintDialog1()
                    return@setOnClickListener
                }
            }
            // 友盟
            MobclickAgent.onEvent(getActivity(), "click_picture_compress")
            if (mActivity != null) {
                mActivity!!.showSelectDialog("CompressionPicture")
            }
        }

        //GIF动图压缩
        requireView().findViewById<RelativeLayout>(R.id.fragment_home_gif_compress)
            .setOnClickListener {
                MobclickAgent.onEvent(getActivity(), "click_gif_compress")
                val intent = Intent(activity, ImageSelectActivity::class.java)
                intent.putExtra("isMultiSelect", false)
                intent.putExtra("isBackData", false)
                intent.putExtra("tag", "gif_compress")
                startActivity(intent)
            }

        // The server carousel is fetched only when the stored isVip is "1" and AdUtils.isMaJia is
        // false; otherwise only the local placeholder is shown.
        if ("1" == spUtils.getString("isVip") && !AdUtils.isMaJia) {
            getBanner()
        }
        // Runs right after the fetch is started; the fetch replies later on the main thread, so
        // its images replace this placeholder.
        init()
    }

    /**
     * Shows the one bundled drawable as the only carousel item, so the carousel is not empty
     * before or without a server reply.
     */
    fun init() {
        val images: MutableList<Int> = ArrayList()
        images.add(R.drawable.banner_bg)
        requireView().findViewById<Banner>(R.id.fragment_home_banner).update(images)
        requireView().findViewById<Banner>(R.id.fragment_home_banner).start()
    }

    /**
     * Adapter that the Banner library calls to create and fill each page view.
     */
    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // A missing target view fails with NullPointerException rather than being skipped.
            if (imageView == null) throw NullPointerException()
            ImageLoadUtils.loadRoundedCornersImage(path, imageView, R.drawable.banner_default, 7)
        }

        /**
         * Each page is a RoundedImageView stretched with FIT_XY and given 7dp corners.
         */
        override fun createImageView(context: Context?): ImageView {
            val imageView: ImageView = RoundedImageView(context, null)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            (imageView as RoundedImageView).cornerRadius = ConvertUtils.dp2px(7f).toFloat()
            return imageView
        }
    }

    /**
     * Maps a carousel tap to an action using the entry at the same index in inforList.
     */
    override fun OnBannerClick(position: Int) {
        // The placeholder shown by init has no entry in inforList, so taps on it end here.
        if (inforList.size == 0) return
        // The url value "1" opens OpenVipActivity and "2" opens InToFileActivity; any other value
        // is opened as a web address in WebViewActivity.
        if (inforList[position].url == "1") {
            val map = HashMap<String, String>()
            // Position is zero based, so a tap on the second item is logged as "Banner2" under
            // event "page_banner_2".
            map["page"] = "Banner" + (position + 1)
            MobclickAgent.onEvent(activity, "page_banner_${position + 1}", map)

            startActivity(Intent(activity, OpenVipActivity::class.java))
        } else if (inforList[position].url == "2") {
            startActivity(Intent(activity, InToFileActivity::class.java))
        } else {
            // Web entries need a non-empty token; without one the host's login dialog opens
            // instead.
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", inforList[position].url)
                startActivity(intent)
            } else {
                if (mActivity != null)
                    mActivity!!.showloginDialog()
            }
        }

    }

    // 获取Banner信息
    fun getBanner() {
        // Requests the Android carousel on the io scheduler and handles replies on the main
        // thread. onErrorReturn turns a failed request into an empty BannerBean, so a failure
        // reaches doOnNext, and its code and data choose the toast.
        val observable = ApiManage.getApi().getBanner("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BannerBean() }
            .doOnNext { baseBean: BannerBean? ->
                dismissDialog()
                // A reply with code 1 and a non-empty list is shown; code 1 with an empty or null
                // list, and any other code, each show a different toast.
                if (baseBean != null) {
                    if (baseBean.code == 1) {
                        if (baseBean.data != null && baseBean.data.size > 0) {
                            // Replaces the list and rebuilds images in the same order, so position
                            // i in the carousel matches inforList[i].
                            inforList = baseBean.data
                            images.clear()
                            for (i in inforList) {
                                images.add(i.image)
                            }
                            // The subscription is disposed with the view, so the view is still
                            // there when a reply reaches this point.
                            requireView().findViewById<Banner>(R.id.fragment_home_banner)
                                .update(images)
                            requireView().findViewById<Banner>(R.id.fragment_home_banner).start()
                            requireView().findViewById<Banner>(R.id.fragment_home_banner)
                                .visibility = View.VISIBLE
                        } else {
                            MyToastUtils.showToast("获取Banner信息失败!")
                        }
                    } else {
                        // A code other than 1 shows the server's own message.
                        MyToastUtils.showToast(baseBean.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError { error ->
                dismissDialog()
                // Only errors that get past onErrorReturn reach this handler.
                MyToastUtils.showToast("服务异常!")
            }
        // The result is only observed through the side effects above; an error that the handlers
        // themselves raise ends the call here.
        disposables.add(observable.subscribe({}, {}))

    }

    /**
     * Refetches the carousel each time the fragment is shown again, under the same VIP and isMaJia
     * condition as in onViewCreated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && "1" == spUtils.getString("isVip") && !AdUtils.isMaJia) {
            getBanner()
        }
    }

}
