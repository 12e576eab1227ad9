/*
 * Lets the user place draggable sticker images and one text layer over an image whose path arrives
 * in the intent's "data" extra, then flattens the container to a bitmap and saves it. onCreate
 * decodes the image, builds the font list from three parallel lists and wires the tabs,
 * sub-panels, style toggles and save button. onWindowFocusChanged later sizes the container from
 * the image's dimensions. Typing creates or updates the single text overlay held in
 * myTextTuoDongView, and the color, alpha, style and font controls all act on it;
 * cancelTextSetting removes it and resets every control. Fonts not yet on disk are fetched with
 * FileDownloader and applied once the download completes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.BitMapUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongImageView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_image_sign.*

import java.io.File

class ImageSignActivity : BaseActivity<BasePresent>() {

    /**
     * The image decoded in onCreate. Its width and height drive the container sizing, and
     * onWindowFocusChanged displays it. The two add…BitMapSign methods replace it with a
     * composited copy.
     */
    var oldBitmap: Bitmap? = null
    /**
     * The tab panel currently shown. It starts as the sticker layout, so the first switch to the
     * text tab hides the sticker panel. Tab selection compares against it before hiding anything.
     */
    var oldtabView: View? = null
    /**
     * The text sub-panel currently shown: the edit field, the font grid or the color panel. It
     * starts as the edit field, and every switch hides the previous pane through this reference.
     */
    var oldZTView: View? = null
    /**
     * Tab labels. Both tab listeners branch on these exact strings, so a renamed label must also
     * be renamed in both when blocks.
     */
    var menuList: MutableList<String> = mutableListOf("贴纸", "文字")

    /**
     * Font display names. Index i lines up with ztImageList and ztEnd, and name plus extension
     * forms both the file name checked on disk and the one downloaded. Entry 0 is always forced
     * selected and downloaded in onCreate.
     */
    var ztList: MutableList<String> = mutableListOf(
        "默认"
        , "阿里巴巴普惠体"
        , "庞门正道标题体"
        , "站酷高端黑"
        , "站酷文艺体"
        , "胡晓波男神体"
        , "锐字真言体"
        , "沐瑶软笔手写体"
        , "WD-XL滑油字"
        , "仓耳周珍正大榜书"
        , "站酷快乐体"
        , "汉仪新蒂黑板报体底字"
        , "站酷小薇LOGO体"
        , "站酷庆科黄油体"
        , "千图小兔体"
        , "千图笔锋手写体"
        , "千图厚黑体"
        , "千图纤墨体"
        , "千图马克手写体"
        , "创客贴金刚体"
        , "小可奶酪体"
        , "阿朱泡泡体"
        , "演示夏行楷"
        , "素材集市酷方体"
        , "字体传奇特战体"
        , "刘欢卡通手书"
        , "包图小白体"
        , "斗鱼追光体"

    )

    /**
     * Preview drawable for each font, in the same order as ztList. onCreate indexes this list with
     * ztList's index, so a shorter list throws IndexOutOfBoundsException there.
     */
    var ztImageList: MutableList<Int> = mutableListOf(
        R.drawable.zt_moren,
        R.drawable.zt_alibaba,
        R.drawable.zt_biaotiti,
        R.drawable.zt_gaoduanhei,
        R.drawable.zt_wenyiti,
        R.drawable.zt_nanshen,
        R.drawable.zt_ruizizhenyan,
        R.drawable.zt_muyaoshouxie,
        R.drawable.zt_runhua,
        R.drawable.zt_zhengdabang,
        R.drawable.zt_kuaileti,
        R.drawable.zt_heibanbao,
        R.drawable.zt_xiaoweiti,
        R.drawable.zt_huangyouti,
        R.drawable.zt_qiantuxiaotu,
        R.drawable.zt_qiantushouxie,
        R.drawable.zt_qiantuhouhei,
        R.drawable.zt_qiantuqianmo,
        R.drawable.zt_qiantumake,
        R.drawable.zt_jingangti,
        R.drawable.zt_nailaoti,
        R.drawable.zt_paopaoti,
        R.drawable.zt_xiahangkai,
        R.drawable.zt_kufangti,
        R.drawable.zt_tezhanti,
        R.drawable.zt_katongshoushu,
        R.drawable.zt_xiaobaiti,
        R.drawable.zt_zuiguangti

    )

    /**
     * File extension for each font, parallel to ztList. Entry 0 holds the label text instead of an
     * extension, but onCreate overwrites entry 0's disk check by forcing isDown to true.
     */
    var ztEnd: MutableList<String> = mutableListOf(
        "默认"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".otf"
        , ".ttf"
        , ".ttf"
        , ".otf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".otf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".otf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".ttf"
        , ".otf"

    )

    /**
     * Adapter for the font grid. Callers change the isSelect and isDown flags in ztBeanList and
     * then call notifyDataSetChanged, so the list and the grid stay in step.
     */
    var mAdapter: BaseQuickAdapter<ZiTiBean, BaseViewHolder>? = null
    /**
     * One ZiTiBean per font, built in onCreate. After cancelTextSetting or a completed download,
     * exactly one entry has isSelect set.
     */
    var ztBeanList: MutableList<ZiTiBean> = mutableListOf()
    /**
     * Pixel size of the source bitmap. It is read once in onCreate because the container can only
     * be sized later, when layout sizes are known.
     */
    var oldWidth = 0
    var oldHeight = 0
    /**
     * The single text overlay. It is null until the first nonempty text is typed, and null again
     * after cancelTextSetting or its own delete callback.
     */
    var myTextTuoDongView: MyTuoDongView? = null
    /**
     * Holds only the most recently created sticker. Earlier stickers remain children of
     * activity_image_sign_gif_bg, which is what save iterates.
     */
    var myImageTuoDongView: MyTuoDongImageView? = null
    /**
     * Style flags mirrored from the four check boxes. modifyTextType reads all four each time it
     * runs.
     */
    var isJiaCu = false
    var isXieTi = false
    var isXiaHua = false
    var isShanChu = false
    var oldTabPos = 0
    /**
     * path is the image file from the intent. A tag of "emoji" selects the expression-making
     * title, analytics events and record label; any other value selects the watermark variants.
     */
    var path: String = ""
    var tag: String = ""

    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    /**
     * Order matters here: the content view is set first so the synthetic view references resolve,
     * and the bitmap's size is stored before any focus callback can read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_sign)
        val view = findViewById<View>(R.id.layout_status_height)
        // Sets the spacer's height to the status bar height so the header starts below the status
        // bar.
        view.layoutParams.height = MyUtils.getStatusBarHeight(this)
        path = intent.getStringExtra("data")
        tag = intent.getStringExtra("tag")
        if (tag == "emoji") {
            activity_image_sign_title.text = "图片表情制作"
            MobclickAgent.onEvent(this, "get_into_image_expression_make")
        } else {
            MobclickAgent.onEvent(this, "get_into_picture_watermark")
        }
        // The second argument is passed to MyUtils.loadBitmap unchanged. The width and height are
        // copied out for onWindowFocusChanged.
        oldBitmap = MyUtils.loadBitmap(path, true)
        oldWidth = oldBitmap!!.width
        oldHeight = oldBitmap!!.height
        MyLogUtils.testLog("oldWidth==$oldWidth/oldHeight===$oldHeight")

        activity_image_sign_back.setOnClickListener {
            this@ImageSignActivity.finish()
        }
        // Font grid with three columns and 6dp gaps between cells.
        val gridLayoutManager = GridLayoutManager(this, 3)
        activity_image_sign_wz_zt_rv.layoutManager = gridLayoutManager
        activity_image_sign_wz_zt_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(6f)))
        //添加默认数据
        for ((i, item) in ztList.withIndex()) {
            // isDown comes from checkZiTi on name plus extension. For example, "站酷快乐体" + ".ttf" is
            // compared case-insensitively with each file name in App.ZT_DOWN_PATH.
            val ziTiBean = ZiTiBean()
            ziTiBean.name = item
            ziTiBean.imageId = ztImageList.get(i)
            ziTiBean.endName = ztEnd.get(i)
            ziTiBean.isDown = checkZiTi(item + ztEnd.get(i))
            // The first entry is selected and counted as downloaded whatever the disk holds.
            // cancelTextSetting later reselects this same index.
            if (i == 0) {
                ziTiBean.isSelect = true
                ziTiBean.isDown = true
            }
            ztBeanList.add(ziTiBean)
        }
        //添加标题
        for ((i, item) in menuList.withIndex()) {
            activity_image_sign_tab_layout.addTab(activity_image_sign_tab_layout.newTab().setText(item))
        }
        mAdapter = ImageSignZiTiAdapter(this, R.layout.item_zi_list, ztBeanList)
        activity_image_sign_wz_zt_rv.adapter = mAdapter
        // The trackers start on the first tab's panel and on the keyboard pane, which match the
        // initial UI.
        oldtabView = findViewById<View>(R.id.activity_image_sign_tiezhi_layout)
        oldZTView = findViewById<View>(R.id.activity_image_sign_wz_edit)
        activity_image_sign_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tapping the tab that is already selected toggles its panel. The sticker panel flips
            // between VISIBLE and GONE; the text panel closes through cancelTextView, which also
            // drops an empty overlay, or reopens with the keyboard.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                when (tab!!.text.toString()) {
                    "贴纸" -> {
                        if (tag == "emoji") {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_image_expression_make_tz")
                        } else {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_picture_watermark_tz")
                        }
                        if (activity_image_sign_tiezhi_layout.visibility == View.VISIBLE) {
                            activity_image_sign_tiezhi_layout.visibility = View.GONE
                        } else {
                            activity_image_sign_tiezhi_layout.visibility = View.VISIBLE
                        }
                    }
                    "文字" -> {
                        if (tag == "emoji") {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_image_expression_make_wz")
                        } else {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_picture_watermark_wz")
                        }
                        if (activity_image_sign_wenzi_layout.visibility == View.VISIBLE) {
                            cancelTextView()
                        } else {
                            activity_image_sign_wenzi_layout.visibility = View.VISIBLE
                            MyUtils.showInput(findViewById(R.id.activity_image_sign_wz_edit))
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Hides the panel recorded in oldtabView, records the new one and shows it.
            // findViewById returns the same view object each time, so != here compares identity.
            // The text tab also opens the keyboard.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab!!.text.toString()) {
                    "贴纸" -> {
                        if (tag == "emoji") {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_image_expression_make_tz")
                        } else {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_picture_watermark_tz")
                        }
                        oldTabPos = 0
                        // On the first selection oldtabView already is the sticker layout, so
                        // nothing is hidden.
                        if (oldtabView != findViewById<View>(R.id.activity_image_sign_tiezhi_layout)) {
                            oldtabView!!.visibility = View.GONE
                            oldtabView = findViewById<View>(R.id.activity_image_sign_tiezhi_layout)
                        }

                        activity_image_sign_tiezhi_layout.visibility = View.VISIBLE
                    }
                    "文字" -> {
                        if (tag == "emoji") {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_image_expression_make_wz")
                        } else {
                            MobclickAgent.onEvent(this@ImageSignActivity, "click_into_picture_watermark_wz")
                        }
                        if (oldtabView != findViewById<View>(R.id.activity_image_sign_wenzi_layout)) {

                            oldtabView!!.visibility = View.GONE
                            oldtabView = findViewById<View>(R.id.activity_image_sign_wenzi_layout)
                        }

                        activity_image_sign_wenzi_layout.visibility = View.VISIBLE
                        MyUtils.showInput(findViewById(R.id.activity_image_sign_wz_edit))
                    }
                }
            }
        })

        //文字选择事件
        activity_image_sign_wz_radiogroup.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                // Same swap pattern as the tabs, this time for the three text sub-panels tracked
                // by oldZTView.
                R.id.activity_image_sign_wz_jp -> {
                    if (oldZTView != findViewById<View>(R.id.activity_image_sign_wz_edit)) {

                        oldZTView!!.visibility = View.GONE
                        oldZTView = findViewById<View>(R.id.activity_image_sign_wz_edit)
                    }
                    activity_image_sign_wz_edit.visibility = View.VISIBLE
                    // The keyboard opens only on a real user press. A programmatic check, such as
                    // the one in cancelTextView, shows the pane without raising the keyboard.
                    if (activity_image_sign_wz_jp.isPressed) {
                        MyUtils.showInput(activity_image_sign_wz_edit)
                    }
                }
                R.id.activity_image_sign_wz_zt -> {
                    if (oldZTView != findViewById<View>(R.id.activity_image_sign_wz_zt_layout)) {

                        oldZTView!!.visibility = View.GONE
                        oldZTView = findViewById<View>(R.id.activity_image_sign_wz_zt_layout)
                    }
                    activity_image_sign_wz_zt_layout.visibility = View.VISIBLE
                    // The font and color panes hide the keyboard so the grid and the swatches are
                    // not covered.
                    MyUtils.hideKeyboard(activity_image_sign_wz_edit)
                }
                R.id.activity_image_sign_wz_ys -> {
                    if (oldZTView != findViewById<View>(R.id.activity_image_sign_wz_ys_layout)) {

                        oldZTView!!.visibility = View.GONE
                        oldZTView = findViewById<View>(R.id.activity_image_sign_wz_ys_layout)
                    }
                    activity_image_sign_wz_ys_layout.visibility = View.VISIBLE
                    MyUtils.hideKeyboard(activity_image_sign_wz_edit)
                }
            }
        }

        //颜色选择
        activity_image_sign_wz_ys_color_radiogroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each preset colors the current overlay only. With no overlay the ?. call does
                // nothing, and the choice is not stored for a later overlay.
                R.id.activity_image_sign_wz_hei -> {
                    myTextTuoDongView?.setTextColor(Color.parseColor("#000000"))
                }
                R.id.activity_image_sign_wz_bai -> {
                    myTextTuoDongView?.setTextColor(Color.parseColor("#FFFFFF"))
                }
                R.id.activity_image_sign_wz_hong -> {
                    myTextTuoDongView?.setTextColor(Color.parseColor("#FF6464"))
                }
                R.id.activity_image_sign_wz_huang -> {
                    myTextTuoDongView?.setTextColor(Color.parseColor("#FF8A4C"))
                }
                R.id.activity_image_sign_wz_lan -> {
                    myTextTuoDongView?.setTextColor(Color.parseColor("#3578FF"))
                }

            }
        }

        //选择自定义颜色
        activity_image_sign_wz_zidingyi.setOnClickListener {


            // Passes the overlay as it is at the moment of the click, possibly null.
            // ColorChangedListener is built around that reference.
            showColorDialog(myTextTuoDongView)
        }

        //设置透明度
        activity_image_sign_wz_toumingdu.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Alpha is applied only when dragging stops, as progress divided by 100. For example,
            // progress 40 gives alpha 0.4, and the reset value 100 gives 1.0.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                myTextTuoDongView?.textView?.alpha = seekBar!!.progress.toFloat() / 100
            }

        })

        // Opens the picker for a single image. The picked path comes back in onActivityResult
        // under the same request code, 10022.
        activity_image_sign_tiezhi_add.setOnClickListener {
            val intent = Intent(this, ImageSelectActivity::class.java)
            intent.putExtra("isBackData", true)
            intent.putExtra("isMultiSelect", false)
            intent.putExtra("tag", "")
            startActivityForResult(intent, 10022)
        }

        // Cancel and OK both route through cancelTextView. An overlay that has text stays on the
        // image; an empty one is removed.
        activity_image_sign_wz_cancel.setOnClickListener {
            cancelTextView()
        }

        activity_image_sign_wz_ok.setOnClickListener {
            cancelTextView()
        }

        activity_image_sign_wz_edit.addTextChangedListener(object : TextWatcher {
            // The first nonempty text creates the overlay, and later edits update its text.
            // Clearing the field empties the overlay's text but keeps the view in place.
            override fun afterTextChanged(editable: Editable?) {
                if (editable!!.isNotEmpty()) {
                    if (myTextTuoDongView == null) {
                        createTuoDongTextView(editable.toString())
                    } else {
                        myTextTuoDongView?.setTextViewText(editable.toString())
                    }

                } else {
                    myTextTuoDongView?.setTextViewText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        //加粗
        activity_image_sign_wz_jiazu.setOnCheckedChangeListener { buttonView, isChecked ->
            isJiaCu = isChecked
            if (isChecked) {
                activity_image_sign_wz_jiazu_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
            } else {
                activity_image_sign_wz_jiazu_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
            }
            // The flag and the background always follow the box, but modifyTextType runs only on
            // user presses. The programmatic resets in cancelTextSetting therefore skip it. The
            // three toggles below follow the same rule.
            if (buttonView.isPressed)
                modifyTextType()
        }
        //斜体
        activity_image_sign_wz_xieti.setOnCheckedChangeListener { buttonView, isChecked ->
            isXieTi = isChecked
            if (isChecked) {
                activity_image_sign_wz_xieti_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
            } else {
                activity_image_sign_wz_xieti_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
            }
            if (buttonView.isPressed)
                modifyTextType()
        }
        //下划
        activity_image_sign_wz_xiahua.setOnCheckedChangeListener { buttonView, isChecked ->
            isXiaHua = isChecked
            if (isChecked) {
                activity_image_sign_wz_xiahua_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
            } else {
                activity_image_sign_wz_xiahua_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
            }
            if (buttonView.isPressed)
                modifyTextType()
        }
        //删除线
        activity_image_sign_wz_shanchu.setOnCheckedChangeListener { buttonView, isChecked ->
            isShanChu = isChecked
            if (isChecked) {
                activity_image_sign_wz_shanchu_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_eee_bg_5)
            } else {
                activity_image_sign_wz_shanchu_bg.background = ActivityCompat.getDrawable(this, R.drawable.btn_fff_bg_4)
            }
            if (buttonView.isPressed)
                modifyTextType()
        }


        activity_image_sign_save.setOnClickListener {
            var isXzVip = if ("1" == App.isVip) {
                true
            } else {
                false
            }

            // A save goes ahead for VIPs, or while the count stored under "youkecishu" is below
            // App.youkecishu, and every save that goes ahead increments that count. For example,
            // with a limit of 3 and a stored count of 2, the save proceeds and the count becomes
            // 3; the next non-VIP save shows the VIP dialog and stops.
            if (isXzVip || spUtils.getInt("youkecishu", 0) < App.youkecishu) {
                spUtils.put("youkecishu", spUtils.getInt("youkecishu", 0) + 1)
            } else {
                showVipHintDialog1()
                return@setOnClickListener
            }
            if (tag == "emoji") {
                MobclickAgent.onEvent(this@ImageSignActivity, "click_into_image_expression_make_save")
            } else {
                MobclickAgent.onEvent(this@ImageSignActivity, "lick_into_picture_watermark_save")
            }
            showDialog()
            var token = App.getApp().token
            // With an empty token or isVip "0", the watermark view inside the container is made
            // visible before capture, so it appears in the saved image.
            if (token.isEmpty() || "0" == App.isVip) {
                activity_image_sign_gif_shuiyin.visibility = View.VISIBLE
            }
            (0 until activity_image_sign_gif_bg.childCount)
                .map { activity_image_sign_gif_bg.getChildAt(it) }
                .forEach {
                    // cancelbg() is called on every sticker among the container's children, not
                    // only the one in myImageTuoDongView, and then on the text overlay, all before
                    // the capture.
                    if (it is MyTuoDongImageView) {
                        it.cancelbg()
                    }
                }
            myTextTuoDongView?.cancelbg()

            // The container is captured at its laid-out size, which is set in onWindowFocusChanged
            // and is not oldBitmap's size. The returned file name is recorded with the current
            // time and a size string such as "600x600px".
            val saveBitmap = ImageUtils.view2Bitmap(activity_image_sign_gif_bg)
            val fileName = MyUtils.saveBitmap(this@ImageSignActivity, saveBitmap)
            val width = saveBitmap!!.width
            val height = saveBitmap.height
            MyUtils.saveData(fileName, System.currentTimeMillis(), "${width}x${height}px")
            MyToastUtils.showToast("保存成功!已保存至${MyUtils.getSaveImagePath()}$fileName")
            // Length of the saved file, read from the save directory plus the file name. The
            // formatted size is only logged.
            val fileSize = FileUtils.getFileLength(MyUtils.getSaveImagePath() + fileName)
            MyLogUtils.d("ppp", fileSize)
            val formetFileSize = MyUtils.FormetFileSize(fileSize)
            MyLogUtils.d("ppp", formetFileSize)

            // The server record is sent only when App.vip_times is positive. The request is
            // asynchronous, so finish() runs without waiting for its response.
            if (App.vip_times > 0)
                createRecord(fileName, fileSize.toInt())
            dismissDialog()
            finish()
        }

        // Tapping the image closes both panels and the keyboard. The overlay itself is left
        // untouched.
        activity_image_sign_gif_image.setOnClickListener {
            activity_image_sign_wenzi_layout.visibility = View.GONE
            activity_image_sign_tiezhi_layout.visibility = View.GONE
            MyUtils.hideKeyboard(activity_image_sign_wz_edit)
        }
        activity_image_sign_tab_layout.setOnClickListener(TabClickListener)
        activity_image_sign_tiezhi_layout.setOnClickListener(TiezhiClickListener)
        activity_image_sign_wenzi_layout.setOnClickListener(WenziClickListener)
    }

    /**
     * The record label follows tag in the same way onCreate's title does. Like the file name and
     * size passed in, it goes to createFileRecord1 together with the token and the app's package
     * name.
     */
    fun createRecord(fileName: String, fileSize: Int) {
        var wmMark = "图片水印"
        if (tag == "emoji")
            wmMark = "图片表情制作"
        val packageName = AppUtils.getAppPackageName()
        // The request runs on the io scheduler and is observed on the main thread.
        // RecordErrorReturn supplies the onErrorReturn fallback and RecordNextConsumer handles
        // each emitted item.
        ApiManage.getApi().createFileRecord1(mApp.token, "2", "single", fileName, fileSize, wmMark, packageName)

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(RecordErrorReturn)
            .doOnNext(RecordNextConsumer)
            .doOnError { t ->
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()

    }

    /**
     * Closes the text panel. If an overlay exists and its text is empty, cancelTextSetting removes
     * it and resets all controls.
     */
    fun cancelTextView() {
        activity_image_sign_wenzi_layout.visibility = View.GONE
        val text = myTextTuoDongView?.textView?.text
        if (text.toString().isEmpty()) {
            cancelTextSetting()
        }
        // Returns the text panel to the keyboard pane for next time. The radio is checked in code,
        // so its listener shows the pane without opening the keyboard; if the pane was already
        // showing, the keyboard is hidden directly.
        if (oldZTView != findViewById<View>(R.id.activity_image_sign_wz_edit)) {

            oldZTView!!.visibility = View.GONE
            oldZTView = findViewById<View>(R.id.activity_image_sign_wz_edit)
            activity_image_sign_wz_jp.isChecked = true
        } else {
            MyUtils.hideKeyboard(activity_image_sign_wz_edit)
        }
        activity_image_sign_wz_edit.visibility = View.VISIBLE
    }


    fun addTextBitMapSign() {
        // Renders the overlay's TextView and replaces oldBitmap with
        // BitMapUtils.createWaterMaskBitmap's result at offset (50, 50).
        val bitmap = ImageUtils.view2Bitmap(myTextTuoDongView?.textView)
        val left = myTextTuoDongView?.textView?.left!!
        val top = myTextTuoDongView?.textView?.top!!
        oldBitmap = BitMapUtils.createWaterMaskBitmap(oldBitmap, bitmap, 50, 50)
    }

    fun addImageBitMapSign(view: MyTuoDongImageView) {
        // Renders the sticker view and merges it into oldBitmap at the view's left and top, which
        // are coordinates in its parent.
        val bitmap = ImageUtils.view2Bitmap(view)
        val left = view.left
        val top = view.top
        oldBitmap = BitMapUtils.createWaterMaskBitmap(oldBitmap, bitmap, left, top)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the picker's request code and RESULT_OK. BitmapFactory.decodeFile returns
        // null for a file it cannot decode, and that null is passed on as is.
        if (requestCode == 10022 && resultCode == RESULT_OK) {
            val path = data!!.getStringExtra("data")
            createTuoDongImageView(BitmapFactory.decodeFile(path))
        }
    }

    fun getViewToBitmap(view: View): Bitmap {
        // Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
        // laid out, since a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        view.draw(canvas)
        return b
    }

    /**
     * Creates the overlay to fill the container, starting in white, the same color the bai radio
     * applies and cancelTextSetting checks. Its delete callback removes the overlay, clears the
     * field and resets every control.
     */
    fun createTuoDongTextView(s: String) {
        myTextTuoDongView = MyTuoDongView(this)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        activity_image_sign_gif_bg.addView(myTextTuoDongView, layoutParams)
        myTextTuoDongView?.show(s, Color.parseColor("#FFFFFF"), SubtitlesTextView.OnContentClickListener { view, textView ->
            activity_image_sign_gif_bg.removeView(myTextTuoDongView)
            myTextTuoDongView = null
            cancelTextSetting()
        }, TextContentClickListener(), activity_image_sign_gif_bg)
    }

    /**
     * Each picked image adds a new sticker view. The remove callback removes the sticker whose
     * delete handle was tapped (the overlay holding it).
     */
    fun createTuoDongImageView(bitmap: Bitmap?) {
        myImageTuoDongView = MyTuoDongImageView(this)
        // Match-parent params make each sticker layer span the whole container, so stacked
        // stickers overlap one another as full-size children.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        activity_image_sign_gif_bg.addView(myImageTuoDongView, layoutParams)
        myImageTuoDongView?.show(bitmap, SubtitlesImageView.OnContentClickListener { view, textView ->
            activity_image_sign_gif_bg.removeView(view.parent as View)
        }, ImageContentClickListener(), activity_image_sign_gif_bg)
    }


    /**
     * Removes the overlay and restores the defaults: the bai color, full alpha, all four styles
     * off, an empty field and the first font selected.
     */
    fun cancelTextSetting() {
        activity_image_sign_gif_bg.removeView(myTextTuoDongView)
        // The field is cleared first. That way the color radio's listener and the afterTextChanged
        // fired by setText find no overlay, and no new overlay is created.
        myTextTuoDongView = null
        activity_image_sign_wz_ys_color_radiogroup.check(activity_image_sign_wz_bai.id)
        activity_image_sign_wz_toumingdu.progress = 100
        isJiaCu = false
        isXieTi = false
        isXiaHua = false
        isShanChu = false
        activity_image_sign_wz_jiazu.isChecked = false
        activity_image_sign_wz_xieti.isChecked = false
        activity_image_sign_wz_xiahua.isChecked = false
        activity_image_sign_wz_shanchu.isChecked = false
        activity_image_sign_wz_edit.setText("")
        ztBeanList.forEachIndexed { index, ziTiBean ->
            ziTiBean.isSelect = (index == 0)
        }
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Path of the most recently downloaded font, set in completed(). While it is empty,
     * modifyTextType falls back to SANS_SERIF.
     */
    var selectZtFilePath = ""

    /**
     * 正常、加粗，斜体，加粗斜体，下划线，删除线
     */
    fun modifyTextType() {
        // Builds the typeface from the selected font file on every call and adds the style from
        // the two flags. For example, bold on and italic off gives BOLD, and both on gives
        // BOLD_ITALIC.
        when {
            isJiaCu && !isXieTi -> {
                if (selectZtFilePath.isNotEmpty()) {
                    val fromFile = Typeface.createFromFile(selectZtFilePath)
                    myTextTuoDongView?.textView?.setTypeface(fromFile, Typeface.BOLD)
                } else {
                    myTextTuoDongView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                }
            }
            !isJiaCu && isXieTi -> {
                if (selectZtFilePath.isNotEmpty()) {
                    val fromFile = Typeface.createFromFile(selectZtFilePath)
                    myTextTuoDongView?.textView?.setTypeface(fromFile, Typeface.ITALIC)
                } else {
                    myTextTuoDongView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
                }
            }
            isJiaCu && isXieTi -> {
                if (selectZtFilePath.isNotEmpty()) {
                    val fromFile = Typeface.createFromFile(selectZtFilePath)
                    myTextTuoDongView?.textView?.setTypeface(fromFile, Typeface.BOLD_ITALIC)
                } else {
                    myTextTuoDongView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
                }
            }
            else -> {
                if (selectZtFilePath.isNotEmpty()) {
                    val fromFile = Typeface.createFromFile(selectZtFilePath)
                    myTextTuoDongView?.textView?.setTypeface(fromFile, Typeface.NORMAL)
                } else {
                    myTextTuoDongView?.textView?.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                }
            }
        }

        when {
            // paintFlags is assigned, not combined with the old value, so the TextView ends with
            // only the chosen decorations. With neither chosen, it becomes 0.
            isXiaHua && !isShanChu -> {
                myTextTuoDongView?.textView?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            }
            !isXiaHua && isShanChu -> {
                myTextTuoDongView?.textView?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            isXiaHua && isShanChu -> {
                myTextTuoDongView?.textView?.paintFlags = Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
            }
            else -> {
                myTextTuoDongView?.textView?.paintFlags = 0
            }
        }

    }

    /**
     * The container is sized whenever the window gains focus, because the parent's measured size
     * is only known by then. The usable height is the parent's height minus 32dp.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val layoutParams = activity_image_sign_gif_bg.layoutParams
            layoutParams as LinearLayout.LayoutParams
            val layoutHeight = activity_image_sign_gif_bg_layout.height - dpTopx(32)
            val layoutWidth = activity_image_sign_gif_bg_layout.width
            // Images with both sides at most 600 get a fixed 600×600 container whatever their
            // aspect ratio. For example, a 300×500 image is shown at 600×600.
            if (oldWidth <= 600 && oldHeight <= 600) {
                layoutParams.height = 600
                layoutParams.width = 600
            } else {
                //图片高度大于设置高度且图片宽度大于设置宽度
                if (oldHeight > layoutHeight && oldWidth > layoutWidth) {
                    // The tighter of the two limits gives the scale.
                    val scale = Math.min(layoutWidth.toFloat() / oldWidth, layoutHeight.toFloat() / oldHeight)
                    // For example, a 2000×3000 image in a 1000×1400 area takes min(0.5, 0.4667) =
                    // 0.4667 and becomes 933×1400.
                    layoutParams.width = (oldWidth * scale).toInt()
                    layoutParams.height = (oldHeight * scale).toInt()
                } else if (oldHeight > layoutHeight) {
                    // Only the height overflows. For example, an 800×2000 image in 1400 of height
                    // scales by 0.7 to 560×1400.
                    layoutParams.height = layoutHeight
                    val heightScale = layoutHeight.toFloat() / oldHeight
                    layoutParams.width = (oldWidth * heightScale).toInt()
                } else {
                    if (oldWidth > layoutWidth) {
                        // Only the width overflows. For example, a 1500×900 image in 1000 of width
                        // scales by 0.667 to 1000×600.
                        layoutParams.width = layoutWidth
                        val widthScale = layoutWidth.toFloat() / oldWidth
                        layoutParams.height = (oldHeight * widthScale).toInt()
                    } else {
                        // An image that fits both limits keeps its native pixel size.
                        layoutParams.width = oldWidth
                        layoutParams.height = oldHeight
                    }
                }
            }
            activity_image_sign_gif_bg.layoutParams = layoutParams
            // The bitmap is set only after the container's new size is applied.
            activity_image_sign_gif_image.setImageBitmap(oldBitmap)

        }
    }

    /**
     * Case-insensitive match against the file names directly inside App.ZT_DOWN_PATH; for example,
     * "A.TTF" matches "a.ttf". Returns false when that directory does not exist.
     */
    fun checkZiTi(filename: String): Boolean {
        val file = File(App.ZT_DOWN_PATH)
        if (file.exists()) {
            var listFiles = file.listFiles()
            for (ztFile in listFiles) {
                if (ztFile.name.toLowerCase() == filename.toLowerCase())
                    return true
            }
            return false
        } else {
            return false
        }
    }

    var hintDialog: AlertDialog? = null
    /**
     * One dialog is created and reused. Each call resets its content view and rebinds the buttons,
     * so they act on the pos and bean of the latest call.
     */
    fun showhintDialog(pos: Int, bean: ZiTiBean) {
        //未下载，需要下载
        //先弹出提示框，确认下载
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val window = hintDialog?.window
        window?.setContentView(R.layout.dialog_exit_hint)
        window?.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the dialog's window take focus and use the soft keyboard.
        // The same step appears in the other dialogs below.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val okView = window?.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val cancelView = window?.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val titleView = window?.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val textView = window?.findViewById<TextView>(R.id.dialog_exit_hint_text)
        titleView!!.text = "温馨提示"
        textView!!.text = "是否下载该字体？"
        okView!!.text = "下载"
        cancelView?.setOnClickListener { hintDialog?.dismiss() }
        // Starts the download dialog first, then closes this prompt.
        okView.setOnClickListener {
            showDownProgressbar(pos, bean)
            hintDialog?.dismiss()
        }
    }

    var downDialog: AlertDialog? = null
    /**
     * Reuses one dialog for every download. Its views are looked up again on each call, and the
     * listener below captures this call's pos and bean.
     */
    fun showDownProgressbar(pos: Int, bean: ZiTiBean) {
        if (downDialog == null) {
            downDialog = AlertDialog.Builder(this).create()
        }
        downDialog?.show()
        downDialog?.setCanceledOnTouchOutside(true)
        downDialog?.setCancelable(true)

        val window = downDialog?.window
        window?.setContentView(R.layout.dialog_up_file_progressbar)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val statusView = window?.findViewById<TextView>(R.id.dialog_up_file_progressbar_text)
        val jinduView = window?.findViewById<TextView>(R.id.dialog_up_file_jindu)
        val progressBar = window?.findViewById<ProgressBar>(R.id.dialog_up_file_progressbar_progressbar)
        val exitView = window?.findViewById<ImageView>(R.id.dialog_up_file_progressbar_exit)
        statusView!!.text = "字体下载中..."
        exitView!!.setOnClickListener {
            // The close icon asks for confirmation, passing this dialog so the confirmation can
            // close it as well.
            showCaoZuoHint(downDialog!!)
        }
        //构造任务
        val filepath = App.ZT_DOWN_PATH + bean.name + bean.endName
        // The font server's base is the setting "font.base.url", the written one when unset. The
        // name goes percent-encoded (UTF-8), as Android's HTTP stack would send it.
        FileDownloader.getImpl().create(System.getProperty("font.base.url", "https://fonts.example/soft/font/") + Uri.encode(bean.name) + bean.endName)
            .setPath(filepath).setForceReDownload(true)
            .setListener(object : FileDownloadListener() {
                // The progress bar's max is set in bytes, so progress() can pass soFarBytes
                // directly. A server may send no ETag, so etag may be null.
                override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {

                    progressBar!!.max = totalBytes
                }

                override fun warn(task: BaseDownloadTask) {
                }

                override fun retry(task: BaseDownloadTask, ex: Throwable, retryingTimes: Int, soFarBytes: Int) {
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {


                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    // The percentage label is updated together with the bar.
                    progressBar!!.progress = soFarBytes
                    upDataJinDu(jinduView!!, soFarBytes, totalBytes)
                }

                override fun blockComplete(task: BaseDownloadTask) {

                }

                override fun completed(task: BaseDownloadTask) {
                    // The bar is pinned to full. Only pos becomes selected and downloaded; the
                    // others are deselected and their isDown is left as it was. The stored path
                    // then lets later style changes reuse the new font.
                    progressBar!!.max = 100
                    progressBar.progress = 100
                    ztBeanList.forEachIndexed { index, ziTiBean ->
                        if (index == pos) {
                            ziTiBean.isSelect = true
                            ziTiBean.isDown = true
                        } else {
                            ziTiBean.isSelect = false
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()
                    selectZtFilePath = filepath
                    // Applies the font to the overlay at once, if there is one.
                    modifyZiTi(filepath)
                    statusView.text = "下载完成!"
                    downDialog?.dismiss()
                }

                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    // The bean flags stay unchanged, so this font still shows as not downloaded.
                    MyToastUtils.showToast("下载出错!")
                    MyLogUtils.d("下载字体错误", "" + e.toString())
                    downDialog?.dismiss()
                }
            }).start()
    }

    var caozuoDialog: AlertDialog? = null
    /**
     * Reused confirmation dialog. OK calls DownLoadManager.getInstance().clearDown() and then
     * closes both the download dialog and itself.
     */
    fun showCaoZuoHint(dlg: AlertDialog) {
        //取消下载，取消替换字体
        if (caozuoDialog == null) {
            caozuoDialog = AlertDialog.Builder(this).create()
        }
        caozuoDialog?.show()
        caozuoDialog?.setCanceledOnTouchOutside(true)
        caozuoDialog?.setCancelable(true)
        val window = caozuoDialog?.window
        window?.setContentView(R.layout.dialog_exit_hint)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val okView = window?.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val cancelView = window?.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val titleView = window?.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val textView = window?.findViewById<TextView>(R.id.dialog_exit_hint_text)
        titleView!!.text = "取消下载"
        textView!!.text = "确定取消下载该字体？"
        cancelView!!.setOnClickListener { caozuoDialog?.dismiss() }
        okView!!.setOnClickListener {
            DownLoadManager.getInstance().clearDown()
            dlg.dismiss()
            caozuoDialog?.dismiss()
        }
    }

    /**
     * An empty path is ignored. Otherwise the typeface is set without a style argument, replacing
     * any bold or italic set earlier until modifyTextType runs again.
     */
    fun modifyZiTi(filepath: String) {
        if (filepath.isEmpty())
            return
        val fromFile = Typeface.createFromFile(filepath)
        myTextTuoDongView?.textView?.typeface = fromFile
    }

    /**
     * Shows the truncated percentage of soFarBytes over totalBytes; for example, 512000 of 2048000
     * gives "25%". When both are zero, the label is left as it was.
     */
    private fun upDataJinDu(jinduText: TextView, soFarBytes: Int, totalBytes: Int) {
        if (soFarBytes == 0 && totalBytes == 0) {

        } else {
            val da = soFarBytes.toFloat() / totalBytes.toFloat()
            jinduText.text = "${(da * 100).toInt()}%"
        }
    }

    var colorDialog: AlertDialog? = null
    /**
     * 选择颜色
     */
    fun showColorDialog(view: View?) {
        if (colorDialog == null) {
            colorDialog = AlertDialog.Builder(this).create()
        }
        colorDialog?.show()
        colorDialog?.setCanceledOnTouchOutside(true)
        val window = colorDialog?.window
        window!!.setContentView(R.layout.dialog_zidingyi_color)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        lp.dimAmount = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val pickerView = window.findViewById<ColorPickerView>(R.id.dialog_zidingyi_color_picker_view)
        pickerView.setAlphaSliderVisible(true)
        pickerView.setOnColorChangedListener(ColorChangedListener(view))

    }
}
