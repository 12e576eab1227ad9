/*
 * Keeps two threads in step with the UI. A background loop posts a message per frame to the
 * handler, and two volatile fields end that loop: threadTag, which each new loop replaces, and
 * isLoopExit. Saving depends on call order: startSave starts a fast loop while captures collect in
 * bitmapList, modifyImageBg fills circle captures into App.bitmapList2, saveGIF encodes them, and
 * startYaSuo with yasuoGif may shrink the file. Numbered messages mark the hand-offs between
 * steps. Fonts come from three parallel lists; a missing font is downloaded with FileDownloader
 * and then applied to the draggable text box.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File
import java.util.Locale

/**
 * The GIF editor. Its frames come from picked images ("data" is a JSON list of ImageSelectBean),
 * from a GIF file (tag "gif", "data" is its path) or from a video (empty "data", frames in
 * App.bitmapList). They play in a loop through EditGifActivityHandler; saving replays them once
 * more, capturing the composed canvas of each frame, and encodes the captures into a GIF.
 */
class EditGifActivity : BaseActivity<BasePresent>() {
    /**
     * Background threads in this class report through this handler instead of touching views
     * directly.
     */
    val handler = EditGifActivityHandler(this)
    /**
     * Read by the playback thread on each pass. onDestroy sets it to true so that thread ends.
     */
    @Volatile
    var isLoopExit = false
    /**
     * Tag of the current playback loop. A loop thread keeps running only while this still equals
     * the time it was started with.
     */
    @Volatile
    var threadTag: Long = 0
    var tag = ""
    var path = ""
    /**
     * Frames per second passed for video frames. A value of 0 or a missing extra leaves the delay
     * at 1000 ms.
     */
    var sulu = 0
    var imageList: MutableList<ImageSelectBean> = ArrayList()
    /**
     * Filled in the video branch with a copy of App.bitmapList, so clearing the shared list does
     * not empty it.
     */
    var gifList: List<Bitmap> = ArrayList()
    /**
     * Frame size used by fitCanvas. While it is 0, or -1 after a failed decode, the canvas is left
     * unsized.
     */
    var oldImageWidht = 0
    var oldImageHeight = 0

    /** Frame delay in ms; sudu2 keeps the delay the GIF was read with. */
    var sudu = 1000
    var sudu2 = 1000
    var num = 0
    /**
     * True while the circle crop is chosen. It also drives clipToOutline on the preview.
     */
    var selectYuan = false

    /** Captures of the canvas while saving, keyed by frame index. */
    @Volatile
    var isSave = false
    var bitmapList: MutableMap<Int, Bitmap> = HashMap()
    var saveWidth = 0
    var saveHeight = 0
    /**
     * Output paths are built by plain concatenation with the file name, so this folder path has to
     * end with a separator.
     */
    var savePath = ""
    /**
     * Current time in ms plus ".gif", made fresh for every save.
     */
    var saveName = ""
    var isHeChengSuccess = false

    /** 2 keeps the GIF as encoded; 1 compresses it with gifsicle until it is under selectSize. */
    var type = 2
    /**
     * Target size in bytes: 10 MB, that is 10485760, until a size button is chosen.
     */
    var selectSize = 10 * 1024 * 1024
    /**
     * Name of the latest output. It equals saveName when no compression was needed, and gets "_1"
     * appended per gifsicle pass.
     */
    var newsaveName = ""
    var isYaSuoSuccess = false
    var oldSize: Long = 0
    /**
     * The scale passed to gifsicle: selectSize / oldSize, raised to at least 0.5.
     */
    var sizebili = 0.8

    /**
     * Null until text is first typed, and null again after its delete handle is used.
     */
    var myTextTuoDongView: MyTuoDongView? = null
    /**
     * Path of the chosen downloaded font. Empty means the default typeface.
     */
    var selectZtFilePath = ""
    var ztBeanList: MutableList<ZiTiBean> = mutableListOf()
    var mAdapter: ZiTiAdapter? = null
    /**
     * The panel on screen, hidden when another tab is chosen.
     */
    var oldPanel: View? = null

    /** Font names, preview drawables and file endings, read together by index. */
    var ztList: MutableList<String> = mutableListOf(
        "默认", "阿里巴巴普惠体", "庞门正道标题体", "站酷高端黑", "站酷文艺体", "胡晓波男神体", "锐字真言体",
        "沐瑶软笔手写体", "WD-XL滑油字", "仓耳周珍正大榜书", "站酷快乐体", "汉仪新蒂黑板报体底字", "站酷小薇LOGO体",
        "站酷庆科黄油体", "千图小兔体", "千图笔锋手写体", "千图厚黑体", "千图纤墨体", "千图马克手写体", "创客贴金刚体",
        "小可奶酪体", "阿朱泡泡体", "演示夏行楷", "素材集市酷方体", "字体传奇特战体", "刘欢卡通手书", "包图小白体",
        "斗鱼追光体"
    )
    /**
     * Must have the same length and order as ztList; entry 0 is the default font.
     */
    var ztImageList: MutableList<Int> = mutableListOf(
        R.drawable.zt_moren, R.drawable.zt_alibaba, R.drawable.zt_biaotiti, R.drawable.zt_gaoduanhei,
        R.drawable.zt_wenyiti, R.drawable.zt_nanshen, R.drawable.zt_ruizizhenyan, R.drawable.zt_muyaoshouxie,
        R.drawable.zt_runhua, R.drawable.zt_zhengdabang, R.drawable.zt_kuaileti, R.drawable.zt_heibanbao,
        R.drawable.zt_xiaoweiti, R.drawable.zt_huangyouti, R.drawable.zt_qiantuxiaotu, R.drawable.zt_qiantushouxie,
        R.drawable.zt_qiantuhouhei, R.drawable.zt_qiantuqianmo, R.drawable.zt_qiantumake, R.drawable.zt_jingangti,
        R.drawable.zt_nailaoti, R.drawable.zt_paopaoti, R.drawable.zt_xiahangkai, R.drawable.zt_kufangti,
        R.drawable.zt_tezhanti, R.drawable.zt_katongshoushu, R.drawable.zt_xiaobaiti, R.drawable.zt_zuiguangti
    )
    /**
     * Entry 0 is a placeholder, because the default font's file check is overridden in onCreate.
     */
    var ztEnd: MutableList<String> = mutableListOf(
        "默认", ".ttf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf", ".otf",
        ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".otf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf", ".ttf",
        ".ttf", ".otf"
    )

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Reads tag, data and sulu, wires every panel and builds the font list. It then loads frames
     * by one of three branches. showSudu runs last so the label reflects a delay set by the video
     * branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_gif)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        tag = intent.getStringExtra("tag") ?: ""
        val data = intent.getStringExtra("data") ?: ""
        sulu = intent.getIntExtra("sulu", 0)
        // The folder for the saved GIF is fixed at start.
        savePath = MyUtils.getSaveImagePath()

        findViewById<View>(R.id.activity_edit_gif_back).setOnClickListener { finish() }
        findViewById<View>(R.id.activity_edit_gif_save).setOnClickListener { startSave() }
        findViewById<ImageView>(R.id.activity_edit_gif_gif_image).setOnClickListener {
            MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_edit_gif_wz_edit))
        }
        // The panels and the tab bar take their own taps, so none reaches the canvas below.
        findViewById<View>(R.id.activity_edit_gif_sudu_layout).setOnClickListener(SpeedPanelClickConsumer)
        findViewById<View>(R.id.activity_edit_gif_cishu_layout).setOnClickListener(LoopCountPanelClickConsumer)
        findViewById<View>(R.id.activity_edit_gif_caijian_layout).setOnClickListener(CropPanelClickConsumer)
        findViewById<View>(R.id.activity_edit_gif_wenzi_layout).setOnClickListener(TextPanelClickConsumer)
        findViewById<View>(R.id.activity_edit_gif_size_layout).setOnClickListener(SizePanelClickConsumer)
        findViewById<View>(R.id.activity_edit_gif_tab).setOnClickListener(TabBarClickConsumer)

        // Tabs: each shows its own panel in place of the one before.
        oldPanel = findViewById(R.id.activity_edit_gif_sudu_layout)
        findViewById<RadioGroup>(R.id.activity_edit_gif_tab).setOnCheckedChangeListener { _, checkedId ->
            val panel = when (checkedId) {
                R.id.activity_edit_gif_tab_cishu -> findViewById<View>(R.id.activity_edit_gif_cishu_layout)
                R.id.activity_edit_gif_tab_caijian -> findViewById<View>(R.id.activity_edit_gif_caijian_layout)
                R.id.activity_edit_gif_tab_wenzi -> findViewById<View>(R.id.activity_edit_gif_wenzi_layout)
                R.id.activity_edit_gif_tab_size -> findViewById<View>(R.id.activity_edit_gif_size_layout)
                else -> findViewById<View>(R.id.activity_edit_gif_sudu_layout)
            }
            // The previous panel is hidden before the new one is shown. oldPanel is updated so the
            // next switch hides this one.
            oldPanel?.visibility = View.GONE
            panel.visibility = View.VISIBLE
            oldPanel = panel
            // Leaving the text tab hides the text field's keyboard.
            if (checkedId != R.id.activity_edit_gif_tab_wenzi) {
                MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_edit_gif_wz_edit))
            }
        }

        // Speed: the seek bar gives the frame delay in ms, at least 50.
        findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // For example, progress 30 gives 50 ms and progress 400 gives 400 ms. A new value
                // takes effect at the loop's next wait.
                sudu = if (progress < 50) 50 else progress
                showSudu()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The listener is attached first, so moving the bar here also updates sudu and the label.
        findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).progress = sudu

        // Circle crop: on Android 5.0+ the preview is clipped to the centred circle the save crops to.
        val gifBg = findViewById<RelativeLayout>(R.id.activity_edit_gif_gif_bg)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gifBg.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Example: a 400×300 view gives d = 300, left = 50, top = 0, and the oval (50,
                    // 0, 350, 300).
                    val d = Math.min(view.width, view.height)
                    val left = (view.width - d) / 2
                    val top = (view.height - d) / 2
                    outline.setOval(left, top, left + d, top + d)
                }
            }
        }
        // Picking the circle option sets selectYuan and turns clipping on. Any other option turns
        // it off.
        findViewById<RadioGroup>(R.id.activity_edit_gif_caijian_layout).setOnCheckedChangeListener { _, checkedId ->
            selectYuan = checkedId == R.id.activity_edit_gif_caijian_yuan
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gifBg.clipToOutline = selectYuan
                // invalidateOutline makes the view ask the provider for its outline again.
                gifBg.invalidateOutline()
            }
        }

        // Size target
        findViewById<RadioGroup>(R.id.activity_edit_gif_size_layout).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Original size: type 2 skips compression, and selectSize keeps its last value.
                R.id.activity_edit_gif_size_yuan -> type = 2
                R.id.activity_edit_gif_size_5m -> {
                    type = 1
                    // 5 MB is 5242880 bytes. The 500 KB option below is 512000 bytes.
                    selectSize = 5 * 1024 * 1024
                }
                R.id.activity_edit_gif_size_2m -> {
                    type = 1
                    selectSize = 2 * 1024 * 1024
                }
                R.id.activity_edit_gif_size_1m -> {
                    type = 1
                    selectSize = 1024 * 1024
                }
                R.id.activity_edit_gif_size_500k -> {
                    type = 1
                    selectSize = 500 * 1024
                }
            }
        }

        // Text: the first non-empty text creates the draggable text box over the canvas.
        findViewById<EditText>(R.id.activity_edit_gif_wz_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Later edits only change the box's text. Clearing the field keeps the box but
                // empties it.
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

        // Fonts
        for ((i, item) in ztList.withIndex()) {
            val ziTiBean = ZiTiBean()
            ziTiBean.name = item
            ziTiBean.imageId = ztImageList[i]
            ziTiBean.endName = ztEnd[i]
            // A font counts as downloaded when a file named after it plus its ending is already in
            // the font folder.
            ziTiBean.isDown = checkZiTi(item + ztEnd[i])
            // The default font needs no file, so it starts out downloaded and selected.
            if (i == 0) {
                ziTiBean.isSelect = true
                ziTiBean.isDown = true
            }
            ztBeanList.add(ziTiBean)
        }
        val ztRv = findViewById<RecyclerView>(R.id.activity_edit_gif_wz_zt_rv)
        // The fonts are shown as a grid with three columns.
        ztRv.layoutManager = GridLayoutManager(this, 3)
        mAdapter = ZiTiAdapter(this, R.layout.item_zi_list, ztBeanList)
        ztRv.adapter = mAdapter

        // The canvas follows the size of its area once that is known.
        findViewById<View>(R.id.activity_edit_gif_gif_bg_layout).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                v.post { fitCanvas() }
            }
        }

        if (tag == "gif") {
            path = data
            showDialog()
            // LoadGifRunnable reads the file on its own thread while the progress dialog shows.
            Thread(LoadGifRunnable(this)).start()
        } else if (data.isEmpty()) {
            // Frames from a video: they are taken over from App.bitmapList, which is then cleared.
            if (sulu > 0) {
                // Examples: sulu 2 gives 500 ms, and sulu 30 gives 33, which is raised to 50. A
                // sulu of 0 skips this block.
                sudu = 1000 / sulu
                if (sudu < 50) sudu = 50
                if (sudu > 4000) sudu = 4000
                sudu2 = sudu
            }
            findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).progress = sudu
            // The frames are copied first, and then the shared list is cleared.
            gifList = ArrayList(App.bitmapList)
            App.bitmapList.clear()
            val message = Message()
            // Message 2 tells the handler the video frames are ready in gifList.
            message.what = 2
            handler.sendMessage(message)
        } else {
            // ImageSelectListType supplies the generic type, so Gson builds a list of
            // ImageSelectBean.
            val list: List<ImageSelectBean> = Gson().fromJson(data, ImageSelectListType().type)
            imageList.addAll(list)
            if (imageList.size > 0) {
                val options = BitmapFactory.Options()
                // Only the bounds are read, so no pixels are loaded. If the file cannot be
                // decoded, outWidth and outHeight come back as -1.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imageList[0].path, options)
                oldImageWidht = options.outWidth
                oldImageHeight = options.outHeight
                // Playback starts only when at least one image was given.
                startGifTime(System.currentTimeMillis())
            }
        }
        showSudu()
    }

    fun showSudu() {
        // Example: sudu 1000 shows 1.00 and sudu 50 shows 0.05. Locale.US keeps a dot as the
        // decimal mark.
        findViewById<TextView>(R.id.activity_edit_gif_sudu_text).text =
            "每帧时长 " + String.format(Locale.US, "%.2f", sudu / 1000f) + "S"
    }

    /**
     * Starts a playback loop tagged with time: frame messages go out every sudu ms (quickly while
     * saving) until the loop exits or a newer loop takes over.
     */
    fun startGifTime(time: Long) {
        // Setting the new tag first makes any older loop stop at its next check, so only one loop
        // keeps sending frames.
        threadTag = time
        isLoopExit = false
        fitCanvas()
        // The frame count is read once, so images added later are not played by this loop.
        val count = imageList.size
        Thread(Runnable {
            var index = 0
            while (!isLoopExit && threadTag == time) {
                val message = Message()
                message.what = 1
                message.arg1 = index
                // The loop's tag travels with each message, so frames from a replaced loop can be
                // told apart.
                message.obj = time
                handler.sendMessage(message)
                // The index wraps: with 3 images it runs 0, 1, 2, 0, and so on.
                index = (index + 1) % count
                try {
                    // While saving, frames are 20 ms apart so captures are collected quickly.
                    // Otherwise the wait is sudu, read fresh on every pass.
                    Thread.sleep(if (isSave) 20L else sudu.toLong())
                } catch (e: InterruptedException) {
                    // An interrupt ends the loop thread.
                    return@Runnable
                }
            }
        }).start()
    }

    /**
     * Fits activity_edit_gif_gif_bg to the frames' aspect inside its area.
     */
    fun fitCanvas() {
        val layout = findViewById<View>(R.id.activity_edit_gif_gif_bg_layout)
        // Returns early before the area is laid out or while the frame size is unknown or invalid.
        // The next layout change or playback start tries again.
        if (layout.width == 0 || layout.height == 0 || oldImageWidht <= 0 || oldImageHeight <= 0) {
            return
        }
        // Example: an area of 1080×900 and frames of 500×400 give min(2.16, 2.25) = 2.16, so the
        // canvas becomes 1080×864.
        val scale = Math.min(layout.width.toFloat() / oldImageWidht, layout.height.toFloat() / oldImageHeight)
        val gifBg = findViewById<RelativeLayout>(R.id.activity_edit_gif_gif_bg)
        val layoutParams = gifBg.layoutParams
        layoutParams.width = (oldImageWidht * scale).toInt()
        layoutParams.height = (oldImageHeight * scale).toInt()
        gifBg.layoutParams = layoutParams
    }

    /**
     * Saving replays the frames: old captures are cleared, a new file name is chosen, isSave is
     * set, and a fresh loop replaces the one that is playing.
     */
    fun startSave() {
        if (imageList.size == 0 || isSave) {
            return
        }
        MyUtils.hideKeyboard(findViewById<EditText>(R.id.activity_edit_gif_wz_edit))
        myTextTuoDongView?.cancelbg()
        showDialog()
        val saveFile = File(savePath)
        // mkdirs also creates any missing parent folders.
        if (!saveFile.exists()) {
            saveFile.mkdirs()
        }
        saveName = System.currentTimeMillis().toString() + ".gif"
        bitmapList.clear()
        App.bitmapList2.clear()
        isSave = true
        startGifTime(System.currentTimeMillis())
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. The view must be laid out,
     * because a zero width or height makes createBitmap throw.
     */
    fun getViewToBitmap(view: View): Bitmap {
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        view.draw(canvas)
        return b
    }

    /**
     * Circle mode: puts each cropped capture on a white ground (a GIF pixel is either opaque or
     * fully clear), in frame order, into App.bitmapList2, then hands over to message 3.
     */
    fun modifyImageBg() {
        // Runs off the main thread because it allocates and draws one full bitmap per frame.
        Thread(Runnable {
            // Keys 0 until size are walked in order, so the output follows frame order. An absent
            // key is skipped.
            for (i in 0 until bitmapList.size) {
                val bitmap = bitmapList[i] ?: continue
                val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(result)
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                App.bitmapList2.add(result)
            }
            // The captures are dropped once copied, so App.bitmapList2 alone holds the frames to
            // encode.
            bitmapList.clear()
            val message = Message()
            message.what = 3
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Encodes App.bitmapList2 with delay sudu, passing savePath, saveName and num. The Boolean
     * that MyUtils.makeGif2 returns is stored in isHeChengSuccess.
     */
    fun saveGIF() {
        isHeChengSuccess = MyUtils.makeGif2(this, App.bitmapList2, sudu, savePath, saveName, num)
    }

    /**
     * First compression step: a file already under selectSize is kept as it is; otherwise
     * gifsicle scales it, and message 5 repeats that until it is small enough.
     */
    fun startYaSuo() {
        val file = File(savePath + saveName)
        oldSize = file.length()
        newsaveName = saveName
        // Examples: a 5 MB target and an 8 MB file give 0.625, while a 2 MB target and a 20 MB
        // file give 0.1, which is raised to 0.5. If the file is missing, oldSize is 0, the
        // quotient is Infinity, and the file is treated as small enough.
        sizebili = selectSize.toDouble() / oldSize
        if (sizebili >= 1) {
            isYaSuoSuccess = true
            val message = Message()
            message.what = 5
            handler.sendMessage(message)
            return
        }
        if (sizebili < 0.5) {
            sizebili = 0.5
        }
        // gifsicle runs on its own thread, and CompressGifRunnable gets the handler to report
        // back.
        Thread(CompressGifRunnable(handler)).start()
    }

    /**
     * Runs gifsicle on oldPath + oldName with --scale sizebili, writing "<name>_1.gif" into
     * newsaveName. The input is deleted once the output is written.
     */
    fun yasuoGif(oldPath: String, oldName: String) {
        val oldfile = File(oldPath + oldName)
        // Example: "123.gif" becomes "123_1.gif", and a second pass on that gives "123_1_1.gif".
        newsaveName = oldName.replace(".gif", "") + "_1.gif"
        val newfile = File(savePath + newsaveName)
        try {
            // gifsicle is started as a program from the app's native library folder.
            // LD_LIBRARY_PATH points there so it can load its libraries.
            val gifsicleFile = File(File(applicationInfo.nativeLibraryDir), "libgifsicle.so")
            val envp = arrayOf("LD_LIBRARY_PATH=" + applicationInfo.nativeLibraryDir)
            // Example: 0.625 is written as "0.63", with a dot in any locale.
            val scale = String.format(Locale.US, "%.2f", sizebili)
            MyLogUtils.testLog("gifsicle " + oldfile + " --scale " + scale + " -o " + newfile)
            val process = Runtime.getRuntime().exec(
                arrayOf(gifsicleFile.path, oldfile.toString(), "--scale", scale, "-o", newfile.toString()),
                envp
            )
            // waitFor blocks this thread until gifsicle exits. Exit code 0 counts as success, and
            // only then is the input file deleted.
            isYaSuoSuccess = process.waitFor() == 0
            if (isYaSuoSuccess && oldfile.exists()) {
                oldfile.delete()
            }
        } catch (e: Exception) {
            // Any exception, such as a failed exec, counts as a failed pass and leaves the input
            // in place.
            isYaSuoSuccess = false
            e.printStackTrace()
        }
    }

    /**
     * Adds the box over the whole canvas with white text. If a font was picked before the box
     * existed, it is applied here.
     */
    fun createTuoDongTextView(s: String) {
        val gifBg = findViewById<RelativeLayout>(R.id.activity_edit_gif_gif_bg)
        myTextTuoDongView = MyTuoDongView(this)
        gifBg.addView(
            myTextTuoDongView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The delete handle removes the text box and clears the text; typing again makes a new one.
        myTextTuoDongView?.show(s, Color.parseColor("#FFFFFF"), SubtitlesTextView.OnContentClickListener { _, _ ->
            gifBg.removeView(myTextTuoDongView)
            // Setting the field to empty runs afterTextChanged, which finds no box and does
            // nothing. A later non-empty text then creates a new box.
            myTextTuoDongView = null
            findViewById<EditText>(R.id.activity_edit_gif_wz_edit).setText("")
        }, SubtitlesTextView.OnContentClickListener { _, _ -> }, gifBg)
        if (selectZtFilePath.isNotEmpty()) {
            modifyZiTi(selectZtFilePath)
        }
    }

    /**
     * Has an effect only while a text box exists. A later box gets the font through
     * selectZtFilePath.
     */
    fun modifyZiTi(filepath: String) {
        if (filepath.isEmpty())
            return
        val fromFile = Typeface.createFromFile(filepath)
        myTextTuoDongView?.textView?.typeface = fromFile
    }

    fun checkZiTi(filename: String): Boolean {
        // A null listing means the folder is missing or cannot be read, and counts as not
        // downloaded. Names are compared without regard to case.
        val listFiles = File(App.ZT_DOWN_PATH).listFiles() ?: return false
        for (ztFile in listFiles) {
            if (ztFile.name.toLowerCase(Locale.ROOT) == filename.toLowerCase(Locale.ROOT))
                return true
        }
        return false
    }

    var hintDialog: AlertDialog? = null

    /**
     * pos -1: the GIF could not be read, and the editor closes. Otherwise the font at pos is not
     * downloaded yet: asks, then downloads it.
     */
    fun showhintDialog(pos: Int?, bean: ZiTiBean) {
        // One dialog is reused, and its text and listeners are set again on every call.
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        val window = hintDialog?.window
        // The layout is set after show(), so it replaces the content AlertDialog builds when first
        // shown.
        window?.setContentView(R.layout.dialog_exit_hint)
        window?.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the window take focus and the soft keyboard.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val okView = window?.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val cancelView = window?.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val titleView = window?.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val textView = window?.findViewById<TextView>(R.id.dialog_exit_hint_text)
        titleView!!.text = "温馨提示"
        if (pos == null || pos == -1) {
            // In failure mode neither back nor an outside tap dismisses the dialog, and both
            // buttons close the editor.
            hintDialog?.setCanceledOnTouchOutside(false)
            hintDialog?.setCancelable(false)
            textView!!.text = "GIF读取失败,请重新选择!"
            okView!!.text = "确定"
            okView.setOnClickListener {
                hintDialog?.dismiss()
                finish()
            }
            cancelView?.setOnClickListener {
                hintDialog?.dismiss()
                finish()
            }
            return
        }
        // Cancellation is turned back on, because the same dialog may last have been shown in
        // failure mode.
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        textView!!.text = "是否下载该字体？"
        okView!!.text = "下载"
        cancelView?.setOnClickListener { hintDialog?.dismiss() }
        okView.setOnClickListener {
            showDownProgressbar(pos, bean)
            hintDialog?.dismiss()
        }
    }

    var downDialog: AlertDialog? = null

    /**
     * Downloads the font into App.ZT_DOWN_PATH with progress; when done it becomes the selected
     * font. The close button stops the download.
     */
    fun showDownProgressbar(pos: Int, bean: ZiTiBean) {
        // The progress dialog is reused as well, and it cannot be dismissed by back or an outside
        // tap.
        if (downDialog == null) {
            downDialog = AlertDialog.Builder(this).create()
        }
        downDialog?.show()
        downDialog?.setCanceledOnTouchOutside(false)
        downDialog?.setCancelable(false)
        val window = downDialog?.window
        window?.setContentView(R.layout.dialog_up_file_progressbar)
        window?.setBackgroundDrawableResource(R.color.transparency)
        val titleView = window?.findViewById<TextView>(R.id.dialog_up_file_progressbar_text)
        val jinduView = window?.findViewById<TextView>(R.id.dialog_up_file_jindu)
        val progressBar = window?.findViewById<ProgressBar>(R.id.dialog_up_file_progressbar_progressbar)
        val exitView = window?.findViewById<View>(R.id.dialog_up_file_progressbar_exit)
        titleView!!.text = "字体下载中..."
        jinduView!!.text = "0%"
        progressBar!!.progress = 0
        // The local name is the font name plus its ending, the same form checkZiTi looks for, so
        // the font counts as downloaded next time.
        val filepath = App.ZT_DOWN_PATH + bean.name + bean.endName
        val listener = object : FileDownloadListener() {
            override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                // The bar's maximum is the total byte count, so the progress is set in bytes as
                // well.
                progressBar.max = totalBytes
            }

            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                progressBar.progress = soFarBytes
                if (totalBytes > 0) {
                    jinduView.text = MyUtils.getDataJinDu(soFarBytes, totalBytes)
                }
            }

            override fun completed(task: BaseDownloadTask) {
                // Only the downloaded font becomes selected and marked downloaded. The other fonts
                // keep their download state.
                ztBeanList.forEachIndexed { index, ziTiBean ->
                    if (index == pos) {
                        ziTiBean.isSelect = true
                        ziTiBean.isDown = true
                    } else {
                        ziTiBean.isSelect = false
                    }
                }
                mAdapter!!.notifyDataSetChanged()
                // Kept so a text box created later also gets this font.
                selectZtFilePath = filepath
                modifyZiTi(filepath)
                downDialog?.dismiss()
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun error(task: BaseDownloadTask, e: Throwable) {
                // On error the selection and the current font stay as they were.
                MyToastUtils.showToast("下载出错!")
                downDialog?.dismiss()
            }

            override fun warn(task: BaseDownloadTask) {
            }
        }
        exitView!!.setOnClickListener {
            // pause(listener) stops the downloads bound to this listener. The dialog closes
            // without selecting anything.
            FileDownloader.getImpl().pause(listener)
            downDialog?.dismiss()
        }
        // The font server's base is the setting "font.base.url", as in the watermark editor; the
        // name goes percent-encoded (UTF-8), as Android's HTTP stack would send it.
        FileDownloader.getImpl().create(System.getProperty("font.base.url", "https://fonts.example/soft/font/") + Uri.encode(bean.name) + bean.endName)
            .setPath(filepath).setForceReDownload(true)
            .setListener(listener).start()
    }

    /**
     * The playback thread exits at its next check, which may come only after its current sleep.
     */
    override fun onDestroy() {
        isLoopExit = true
        super.onDestroy()
    }
}
