/*
 * Lets the user pick local images, GIFs or videos from a grid and hands the chosen path or paths
 * to another screen or back to the caller, depending on the "tag", "isBackData" and
 * "isMultiSelect" extras. onCreate reads those extras and wires up the toolbar, grid and selection
 * strip, then either requests storage permission or starts the scan; onRequestPermissionsResult
 * starts the scan once read access is granted. startCheck fills allList, xiangceList and jietuList
 * through ThreadManager and posts message 1 to handler, which builds the grid adapter. The title
 * popup built by initLeiXingPop swaps the grid between those three lists through modifyData, while
 * modifySelectList keeps selectList and its horizontal strip in step. The confirm button then
 * passes selectList on as Gson JSON or, when tag is empty, runs yasuo first.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.NinePictureActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.PictureCompressionActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.PictureSplicingActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ImageSelectActivity : BaseActivity<BasePresent>() {
    /**
     * Arrow icons for the title: the up arrow is set while the type popup is open and the down
     * arrow is restored by the popup's dismiss listener.
     */
    var drawableRightSelectdown: Drawable? = null
    var drawableRightSelectup: Drawable? = null
    /**
     * When true, a single tap or the confirm button returns the path through setResult under the
     * "data" extra instead of starting another screen; it also relabels the confirm button in
     * onCreate.
     */
    var isBackData = false
    /**
     * When true, tapping a grid cell adds it to selectList instead of acting on it and finishing.
     */
    var isMultiSelect = false
    /**
     * Created on the first preview and reused for every later one.
     */
    var imageDialog: AlertDialog? = null

    /**
     * Built only in handler once the scan has finished, so it stays null until then and modifyData
     * does nothing before that point.
     */
    var mAdapter: BaseQuickAdapter<ImageSelectBean, BaseViewHolder>? = null
    /**
     * Adapter for the selection strip; created on the first add in modifySelectList and backed by
     * selectList itself.
     */
    var mAdapter2: BaseQuickAdapter<ImageSelectBean, BaseViewHolder>? = null
    /**
     * Every scanned item; xiangceList and jietuList hold the same bean objects picked out by path
     * substring, so an item in neither folder appears only here.
     */
    var allList: MutableList<ImageSelectBean> =
        ArrayList()
    var xiangceList: MutableList<ImageSelectBean> =
        ArrayList()
    var jietuList: MutableList<ImageSelectBean> =
        ArrayList()
    var selectList: MutableList<ImageSelectBean> =
        ArrayList()
    /**
     * Labels shown in the type popup; modifyData matches these exact strings, so a label changed
     * here must be changed in its when branches too.
     */
    var typeList =
        mutableListOf<String>("全部", "相册", "截图")
    /**
     * Mode chosen by the caller; it selects the scan filter in startCheck, the cell style in the
     * grid and the destination after a pick.
     */
    var tag = ""

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 1) {
                // The adapter wraps allList directly, the same list the scan appended to.
                mAdapter = object : BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(
                    R.layout.item_image_selet_list,
                    allList
                ) {
                    override fun convert(holder: BaseViewHolder?, item: ImageSelectBean?) {
                        val image = holder?.getView<ImageView>(R.id.item_image_select_list_image)
                        val yulanImage =
                            holder?.getView<ImageView>(R.id.item_image_select_list_yulan)
                        val bottomLayout =
                            holder?.getView<LinearLayout>(R.id.item_image_select_list_bottom_layout)
                        val duration = holder?.getView<TextView>(R.id.item_find_video_list_time)
                        val size = holder?.getView<TextView>(R.id.item_find_video_list_size)
                        // Three cell styles: "video" shows duration and size over a video frame,
                        // "gif_compress" shows the file size, and every other tag shows the
                        // preview button instead of the bottom bar.
                        if (tag == "video") {
                            yulanImage!!.visibility = View.GONE
                            bottomLayout!!.visibility = View.VISIBLE
                            // Duration and size are forced non-null, and startCheck only sets them
                            // in its video branch, which is also the only branch that runs for
                            // this tag.
                            duration!!.text = MyUtils.stringForTime(item?.getDuration()!!)
                            size!!.text = MyUtils.FormetFileSize(item?.getSize()!!)
                            // Glide's frame option takes microseconds, so 1000 picks the frame one
                            // millisecond into the video as the thumbnail.
                            var requestOptions = RequestOptions()
                                .frame(1000)
                                .centerCrop()
                                .placeholder(R.drawable.image_default)
                                .error(R.drawable.image_default);
                            Glide.with(this@ImageSelectActivity)
                                .load(item?.getPath())
                                .apply(requestOptions)
                                .into(image!!);
                        } else if (tag == "gif_compress") {
                            yulanImage!!.visibility = View.GONE
                            bottomLayout!!.visibility = View.VISIBLE
                            // The size is read from the file on disk at bind time because the GIF
                            // scan does not store a size on the bean.
                            val file = File(item?.getPath())
                            size!!.text = MyUtils.FormetFileSize(file.length())
                            ImageLoadUtils.loadImage(
                                item?.getPath(),
                                image,
                                R.drawable.image_default
                            )
                        } else {
                            yulanImage!!.visibility = View.VISIBLE
                            bottomLayout!!.visibility = View.GONE
                            ImageLoadUtils.loadImage(
                                item?.getPath(),
                                image,
                                R.drawable.image_default
                            )
                        }
                        // The preview listener is attached in every style, but the button is only
                        // visible in the default style.
                        yulanImage.setOnClickListener({
                            showImageDialog(item?.getPath())
                        })
                        image!!.setOnClickListener({
                            if (isMultiSelect) {
                                modifySelectList("add", item)
                            } else {
                                val fileUrl = item?.getPath()
                                // In single-select mode isBackData is checked before any tag, so a
                                // caller asking for a result always gets one, whatever the tag.
                                if (isBackData) {
                                    val it = Intent()
                                    it.putExtra("data", fileUrl)
                                    setResult(Activity.RESULT_OK, it)
                                } else if (tag == "NinePicture") {
                                    val it = Intent(
                                        this@ImageSelectActivity,
                                        NinePictureActivity::class.java
                                    )
                                    it.putExtra("selectPic", fileUrl)
                                    startActivity(it)
                                } else if (tag == "CompressionPicture") {
                                    val it = Intent(
                                        this@ImageSelectActivity,
                                        PictureCompressionActivity::class.java
                                    )
                                    it.putExtra("selectPic", fileUrl)
                                    startActivity(it)
                                } else if (tag == "video") {
                                    val it = Intent(
                                        this@ImageSelectActivity,
                                        TestViewActivity::class.java
                                    )
                                    it.putExtra("path", fileUrl)
                                    it.putExtra("tag", tag)
                                    startActivity(it)
                                } else if (tag == "sign" || tag == "emoji") {
                                    val it = Intent(
                                        this@ImageSelectActivity,
                                        ImageSignActivity::class.java
                                    )
                                    it.putExtra("data", fileUrl)
                                    it.putExtra("tag", tag)
                                    startActivity(it)
                                } else if (tag == "SplicingChange") {
                                    val it = Intent(
                                        this@ImageSelectActivity,
                                        PictureCompressionActivity::class.java
                                    )
                                    it.putExtra("selectPic", fileUrl)
                                    setResult(Activity.RESULT_OK, it)
                                } else if (tag == "gif_compress") {
                                    val it = Intent(this@ImageSelectActivity, GifCompressionActivity::class.java)
                                    it.putExtra("data", fileUrl)
                                    it.putExtra("tag", tag)
                                    startActivity(it)
                                } else {
                                    val it = Intent(this@ImageSelectActivity, EditGifActivity::class.java)
                                    it.putExtra("data", fileUrl)
                                    it.putExtra("tag", tag)
                                    startActivity(it)
                                }
                                // Runs after every single-select branch, so the picker closes
                                // whether it set a result or started a screen.
                                finish()
                            }
                        })
                    }
                }
                val recyclerView =
                    this@ImageSelectActivity.findViewById<RecyclerView>(R.id.activity_image_select_rv)
                // The layout manager and divider for this view were set in onCreate, so only the
                // adapter is attached here.
                recyclerView.adapter = mAdapter
                // Closes the progress dialog shown before startCheck was called.
                dismissDialog()
            }
        }
    }
    /**
     * Requested together when read access is missing at start.
     */
    var permissions: Array<String>? =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_select)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(this)
        isBackData = getIntent().getBooleanExtra("isBackData", false)
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false)
        drawableRightSelectdown =
            ContextCompat.getDrawable(this, R.drawable.arrows_down_hei)
        drawableRightSelectup =
            ContextCompat.getDrawable(this, R.drawable.arrows_up_hei)
        // Read before the listeners below, which compare against it.
        tag = intent.getStringExtra("tag")
        // Splicing mode relabels the hint above the selection strip.
        if (tag == "Splicing") {
            val text =
                this@ImageSelectActivity.findViewById<TextView>(R.id.activity_image_select_small_text)
            text.text = "请选择1张以上图片"
        }
        this@ImageSelectActivity.findViewById<ImageView>(R.id.activity_image_select_back)
            .setOnClickListener {
                finish()
            }
        if (isBackData) {
            val text =
                this@ImageSelectActivity.findViewById<TextView>(R.id.activity_image_select_small_image_ok)
            text.text = "完成"
        }
        // Confirm needs at least two picks: none shows one toast and one shows another. For
        // example, three picks with tag "" go through yasuo, and three picks with tag "Splicing"
        // open PictureSplicingActivity with the original paths.
        this@ImageSelectActivity.findViewById<TextView>(R.id.activity_image_select_small_image_ok)
            .setOnClickListener {
                if (selectList.size > 0) {
                    if (selectList.size > 1) {
                        // With an empty tag the files are compressed first; yasuo sends the result
                        // and finishes from its own callback, so this branch does not call finish.
                        if (tag == "") {
                            yasuo()
                        } else {
                            // The whole ImageSelectBean list is serialised to one JSON string,
                            // which the receiving screen or the caller must parse back.
                            val fileUrl = Gson().toJson(selectList)
                            if (isBackData) {
                                val it = Intent()
                                it.putExtra("data", fileUrl)
                                setResult(Activity.RESULT_OK, it)
                            } else if (tag == "Splicing") {
                                val it = Intent(
                                    this@ImageSelectActivity,
                                    PictureSplicingActivity::class.java
                                )
                                it.putExtra("data", fileUrl)
                                startActivity(it)
                            } else {
                                val it = Intent(this@ImageSelectActivity, EditGifActivity::class.java)
                                it.putExtra("data", fileUrl)
                                it.putExtra("tag", tag)
                                startActivity(it)
                            }
                            finish()
                        }
                    }else{
                        MyToastUtils.showToast("图片不能少于两张!")
                    }
                } else {
                    MyToastUtils.showToast("请先选择图片!")
                }
            }

        // The grid has three columns with a 3dp gap between cells.
        val gridLayoutManager = GridLayoutManager(this@ImageSelectActivity, 3)
        val recyclerView =
            this@ImageSelectActivity.findViewById<RecyclerView>(R.id.activity_image_select_rv)
        recyclerView.layoutManager = gridLayoutManager
        this@ImageSelectActivity.findViewById<RecyclerView>(R.id.activity_image_select_rv)
            .addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(3f))) // 3dp

        // The selection strip scrolls horizontally with white 5dp dividers between thumbnails.
        val linearLayoutManager = LinearLayoutManager(this@ImageSelectActivity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val recyclerView2 =
            this@ImageSelectActivity.findViewById<RecyclerView>(R.id.activity_image_select_small_image_rv)
        recyclerView2.layoutManager = linearLayoutManager
        this@ImageSelectActivity.findViewById<RecyclerView>(R.id.activity_image_select_small_image_rv)
            .addItemDecoration(
                MyRecyclerViewDivider(
                    this@ImageSelectActivity,
                    1,
                    ConvertUtils.dp2px(5f),
                    ContextCompat.getColor(this@ImageSelectActivity, R.color.white)
                )
            )
        this@ImageSelectActivity.findViewById<TextView>(R.id.activity_image_select_title)
            .setOnClickListener({
                // typePop is built by initLeiXingPop further down in onCreate, so this check only
                // matters for a tap before that runs; the popup drops 1dp below the title layout.
                if (typePop != null) {
                    typePop!!.showAsDropDown(
                        findViewById(R.id.activity_image_select_title_layout),
                        0,
                        ConvertUtils.dp2px(1f)
                    )
                }
                MyUtils.modifyViewDrawable(
                    this@ImageSelectActivity.findViewById<TextView>(R.id.activity_image_select_title),
                    drawableRightSelectup,
                    App.DrawableRight
                )
            })
        // The popup is built before the scan starts, but until the scan finishes its choices do
        // nothing because mAdapter is still null.
        initLeiXingPop()
        // When read access is missing, the scan is deferred to onRequestPermissionsResult; the
        // request is only made on Android 6.0 and later.
        if (ContextCompat.checkSelfPermission(
                this@ImageSelectActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MyUtils.requestPermissions(
                    this@ImageSelectActivity,
                    permissions
                )
            }
        } else {
            // showDialog must come before startCheck because the handler calls dismissDialog once
            // the scan is done.
            showDialog()
            startCheck()
        }
    }

    /**
     * 扫描本地图片/视频
     */
    fun startCheck() {
        // Chooses the source by tag: "gif" and "gif_compress" use getImageFile2 with GIF suffixes,
        // "video" uses getVideoFile, and every other tag uses getImageFile with the five suffixes
        // below. Each call appends to the three lists without clearing them first.
        val runnable: Runnable = object : Runnable {
            override fun run() {
                if (tag != "gif" && tag != "gif_compress") {
                    if (tag == "video") {
                        val videoList = MyUtils.getVideoFile()
                        videoList.forEach { bean ->
                            var imageBean = ImageSelectBean()
                            imageBean.setPath(bean.getPath())
                            imageBean.setSelect(false)
                            imageBean.setDuration(bean.getDuration())
                            imageBean.setSize(bean.getSize())
                            allList.add(imageBean);
                            // The "Camera" check comes first, so a path containing both substrings
                            // goes only to xiangceList; both matches are case-sensitive.
                            if (bean.getPath().contains("Camera")) {
                                xiangceList.add(imageBean)
                            } else if (bean.getPath().contains("Screenshots")) {
                                jietuList.add(imageBean)
                            }
                        }
                    } else {
                        // How these suffixes filter the results is decided inside getImageFile.
                        val suffix = arrayOf(".gif", ".GIF", ".webp", ".apng", ".svg")
                        val file = MyUtils.getImageFile(this@ImageSelectActivity, suffix)
                        file.forEach { path ->
                            var imageBean = ImageSelectBean()
                            imageBean.setPath(path)
                            imageBean.setSelect(false)
                            allList.add(imageBean);
                            if (path.contains("Camera")) {
                                xiangceList.add(imageBean)
                            } else if (path.contains("Screenshots")) {
                                jietuList.add(imageBean)
                            }
                        }
                    }
                } else {
                    val suffix = arrayOf(".gif", ".GIF")
                    val file2 = MyUtils.getImageFile2(this@ImageSelectActivity, suffix)
                    file2.forEach { path ->
                        var imageBean = ImageSelectBean()
                        imageBean.setPath(path)
                        imageBean.setSelect(false)
                        allList.add(imageBean);
                        if (path.contains("Camera")) {
                            xiangceList.add(imageBean)
                        } else if (path.contains("Screenshots")) {
                            jietuList.add(imageBean)
                        }
                    }
                }
                // The message is sent only after all appends are done, so the handler sees the
                // complete lists when it builds the adapter.
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }
        // Runs the scan through ThreadManager; the handler message brings the result back to the
        // main thread.
        ThreadManager.getInstance().run(runnable)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this app's request code is handled, and read access is re-checked through
        // packageManager rather than from grantResults; if it was denied, no scan starts and no
        // dialog is shown.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            val perm = packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName)
            if (perm == PackageManager.PERMISSION_GRANTED) {
                showDialog()
                startCheck()
            }
        }
    }

    /**
     * 压缩图片
     */
    fun yasuo() {
        // The dialog stays up until every file succeeds or one fails.
        showDialog()
        // Collects compressed outputs in the order their callbacks arrive, which need not match
        // the order of selectList.
        val newList = ArrayList<ImageSelectBean>()
        // The cache directory is created up front because each Luban job writes its output there.
        val cacheFile = File(App.APP_Image_CaChe)
        if (!cacheFile.exists()) {
            cacheFile.mkdirs()
        }
        // Each selected file gets its own Luban job; ignoreBy(100) leaves files of 100 KB or less
        // uncompressed.
        selectList.forEach { bean ->
            Luban.with(this@ImageSelectActivity)
                .load(File(bean.getPath()))
                .ignoreBy(100)
                .setTargetDir(App.APP_Image_CaChe)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        MyLogUtils.testLog("压缩onStart")
                    }

                    override fun onSuccess(file: File?) {
                        // The new bean carries only the output path and its byte size, not the
                        // duration or selection flag of the source.
                        val imageBean = ImageSelectBean()
                        imageBean.setPath(file?.absolutePath)
                        imageBean.setSize(file!!.length())
                        newList.add(imageBean)
                        MyLogUtils.testLog("压缩成功" + file.absolutePath)
                        // Completion is counted, not tracked per file: with three picks, the third
                        // success sends newList, so the receiver gets the compressed paths rather
                        // than the originals.
                        if (newList.size == selectList.size) {
                            val fileUrl = Gson().toJson(newList)
                            if (isBackData) {
                                val it = Intent()
                                it.putExtra("data", fileUrl)
                                setResult(Activity.RESULT_OK, it)
                            } else if (tag == "Splicing") {
                                val it1 = Intent(
                                    this@ImageSelectActivity,
                                    PictureSplicingActivity::class.java
                                )
                                it1.putExtra("data", fileUrl)
                                startActivity(it1)
                            } else {
                                val it = Intent(this@ImageSelectActivity, EditGifActivity::class.java)
                                it.putExtra("data", fileUrl)
                                it.putExtra("tag", tag)
                                startActivity(it)
                            }
                            // The progress dialog from yasuo is dismissed here, or in onError.
                            dismissDialog()
                            finish()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        MyLogUtils.testLog("压缩onError")
                        // The successes can no longer reach the selection's size, so the wait
                        // ends here and the picker stays for another try.
                        dismissDialog()
                        MyToastUtils.showToast("处理失败,请重试!")
                    }
                }).launch()
        }
    }

    /**
     * The screen uses a plain BasePresent with no added behaviour.
     */
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending scan message, so a scan that ends after the screen is gone does not
        // build the grid adapter.
        handler.removeCallbacksAndMessages(null)
    }


    fun showImageDialog(path: String?) {
        // The dialog is built once; show() runs before the window is used, and setContentView
        // replaces the dialog's content with the big-image layout on every call.
        if (null == imageDialog) {
            imageDialog = AlertDialog.Builder(this@ImageSelectActivity).create()
        }
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        val window = imageDialog?.window
        window!!.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        ImageLoadUtils.loadImage(
            path,
            window.findViewById<ImageView>(R.id.dialog_big_image_image),
            R.drawable.image_default
        )

    }

    /**
     * Set once by initLeiXingPop and null before it runs, hence the repeated null checks.
     */
    internal var typePop: MyPopupWindow? = null
    //分类弹框
    private fun initLeiXingPop() {
        // Inflated without a parent because the view becomes the popup's content, not part of the
        // activity layout.
        val popContentView =
            LayoutInflater.from(this@ImageSelectActivity)
                .inflate(R.layout.view_paixu_pop, null)
        val paixu_linearLayoutManager =
            LinearLayoutManager(this@ImageSelectActivity)
        val recyclerView =
            popContentView.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val popMaskLayout =
            popContentView.findViewById<LinearLayout>(R.id.view_paixu_layout)
        recyclerView.layoutManager = paixu_linearLayoutManager
        recyclerView.addItemDecoration(
            MyRecyclerViewDivider(
                this@ImageSelectActivity,
                0,
                ConvertUtils.dp2px(1f),
                ContextCompat.getColor(this@ImageSelectActivity, R.color.theme_bg)
            )
        )
        // Each label's row dismisses the popup, shows the label as the title and switches the grid
        // through modifyData.
        recyclerView.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_files_type_list,
            typeList
        ) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.item_files_type_list_text, item)
                helper?.itemView?.setOnClickListener(View.OnClickListener {
                    if (typePop != null) {
                        typePop!!.dismiss()
                    }
                    findViewById<TextView>(R.id.activity_image_select_title)
                        .setText(item)
                    modifyData(item!!)

                })
            }
        }
        // Full width and wrapped height, anchored under the title when shown.
        typePop = MyPopupWindow(
            popContentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (typePop != null) {
            // A background is set because outside-touch dismissal of a PopupWindow relies on one
            // on older platform versions.
            typePop!!.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.btn_transparency_bg)
            )
        }
        if (typePop != null) {
            typePop!!.setFocusable(true)
        }
        if (typePop != null) {
            typePop!!.setOutsideTouchable(true)
        }
        if (typePop != null) {
            // Restoring the down arrow here covers every way the popup closes: a row tap, the
            // mask, an outside touch or back.
            typePop!!.setOnDismissListener(PopupWindow.OnDismissListener {
                MyUtils.modifyViewDrawable(
                    findViewById<TextView>(R.id.activity_image_select_title),
                    drawableRightSelectdown,
                    App.DrawableRight
                )
            })
        }
        // The mask area inside the popup's layout closes it when tapped.
        popMaskLayout.setOnClickListener(View.OnClickListener {
            if (typePop != null) {
                typePop!!.dismiss()
            }
        })
    }

    /**
     * Points the grid at one of the three scanned lists by label; an unknown label matches no
     * branch and leaves the grid as it is, and before the scan finishes mAdapter is null so
     * nothing changes.
     */
    internal fun modifyData(type: String) {
        when (type) {
            "全部" -> {
                if (null != mAdapter) {
                    mAdapter!!.setNewData(allList)
                }
                if (mAdapter != null) {
                    mAdapter!!.notifyLoadMoreToLoading()
                }
            }
            "相册" -> {
                if (null != mAdapter) {
                    mAdapter!!.setNewData(xiangceList)
                }
                if (mAdapter != null) {
                    mAdapter!!.notifyLoadMoreToLoading()
                }
            }
            "截图" -> {
                if (null != mAdapter) {
                    mAdapter!!.setNewData(jietuList)
                }
                if (mAdapter != null) {
                    mAdapter!!.notifyLoadMoreToLoading()
                }
            }
        }

    }

    /**
     * "add" appends the bean and any other value clears the whole selection. The bean is appended
     * without checking whether selectList already holds it, so tapping the same cell twice lists
     * it twice.
     */
    internal fun modifySelectList(type: String, bean: ImageSelectBean?) {
        if (type == "add") {
            selectList.add(bean!!)
            // The strip and its separator are shown on the first add and hidden again when the
            // list empties.
            if (this@ImageSelectActivity.findViewById<LinearLayout>(R.id.activity_image_select_small_image_layout).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.activity_image_select_small_image_layout).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.activity_image_select_jiange).visibility =
                    View.VISIBLE
            }
            if(null==mAdapter2) {
                // The adapter shares selectList itself, so changes made elsewhere show up after a
                // notify.
                mAdapter2 = object : BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(
                    R.layout.item_image_selet_list2,
                    selectList
                ) {
                    override fun convert(holder: BaseViewHolder?, item: ImageSelectBean?) {
                        val image = holder?.getView<ImageView>(R.id.item_image_select_list2_image)
                        val del = holder?.getView<ImageView>(R.id.item_image_select_list2_del)
                        ImageLoadUtils.loadRoundedCornersImage(item?.getPath(),image,R.drawable.image_default,5)
                        del!!.setOnClickListener {
                            // Removes by the holder's current layout position in the shared
                            // selectList, then hides the strip when nothing is left before
                            // refreshing.
                            selectList.removeAt(holder!!.layoutPosition)
                            if (selectList.size == 0) {
                                this@ImageSelectActivity.findViewById<LinearLayout>(R.id.activity_image_select_small_image_layout).visibility =
                                    View.GONE
                                this@ImageSelectActivity.findViewById<View>(R.id.activity_image_select_jiange).visibility =
                                    View.GONE
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
                val recyclerView =
                    this@ImageSelectActivity.findViewById<RecyclerView>(R.id.activity_image_select_small_image_rv)
                recyclerView.adapter = mAdapter2
            }else{
                // Later adds pass the same selectList again to refresh the strip.
                mAdapter2!!.setNewData(selectList)
                if (mAdapter2 != null) {
                    mAdapter2!!.notifyLoadMoreToLoading()
                }
            }
        } else {
            // Clearing the shared list also empties the strip, since mAdapter2 is backed by it.
            selectList.clear()
            if (mAdapter2 != null) {
                mAdapter2!!.setNewData(selectList)
            }
            if (mAdapter2 != null) {
                mAdapter2!!.notifyLoadMoreToLoading()
            }
            if (this@ImageSelectActivity.findViewById<LinearLayout>(R.id.activity_image_select_small_image_layout).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.activity_image_select_small_image_layout).visibility =
                    View.GONE
                findViewById<View>(R.id.activity_image_select_jiange).visibility =
                    View.GONE
            }
        }
    }
}
