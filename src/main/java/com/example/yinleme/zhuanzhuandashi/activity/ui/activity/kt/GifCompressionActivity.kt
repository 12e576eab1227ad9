/*
 * Compresses a GIF chosen elsewhere by running a bundled gifsicle executable on worker threads
 * until the output fits a byte target chosen with a seek bar or radio buttons. onCreate reads the
 * source path, starts decoding the first frame and wires the controls. The OK button runs
 * startYaSuo, which starts a fake progress timer and the first gifsicle pass. Each pass posts
 * message 4 to the main-thread handler, which either saves the result or computes a new scale and
 * runs another pass on that output. Fields such as bili, oldSize, newsaveName and isYaSuoSuccess
 * carry state between the worker passes and the handler.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_gif_compression.*

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

class GifCompressionActivity : BaseActivity<BasePresent>() {

    /**
     * When true, passes reduce colors and apply lossy compression; when false they scale the
     * frames by bili.
     */
    var isOpenSize = false
    var savePath = ""
    var newsaveName = ""
    /**
     * Target output size in bytes; a result smaller than this ends the retry loop.
     */
    var selectSize = 3 * 1024 * 1024   //目标图片压缩大小
    var colorNumer = 256   //颜色数量
    var lossyNumber = 100   //有损数量
    var mDisposable: Disposable? = null

    override fun createPresenter(): BasePresent {

        return BasePresent()

    }

    var sizeList = arrayListOf("＜1M", "＜2M", "＜3M", "＜5M")

    var isfenxiang = false

    /**
     * Remembers which size radio button was checked last.
     */
    var oldSelectBtn: RadioButton? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gif_compression)

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)

        tag = intent.getStringExtra("tag")

        // Full path of the source GIF; oldName and oldPath below split it into file name and
        // directory.
        path = intent.getStringExtra("data")


        oldName = MyUtils.getUrlFileName(path)

        // Leaves the directory part, so yasuoGif can rebuild the source path as oldPath + oldName.
        oldPath = path.replace(oldName, "")

        savePath = MyUtils.getSaveImagePath()  //保存路径

        // A millisecond timestamp names the final file, e.g. "1700000000000.gif", so each run
        // saves under its own name.
        saveName = System.currentTimeMillis().toString() + ".gif"    //保存名字

        val srcFile = File(path)

        val saveFile = File(savePath)

        if (!saveFile.exists()) {

            saveFile.mkdirs()

        }

        ImageLoadUtils.loadImage2(path, activity_gif_compression_image,this)

        // The first frame is decoded off the main thread; message 2 then copies its size into
        // saveWidth and saveHeight on the main thread.
        Thread(Runnable {

            this@GifCompressionActivity.firshBitmap = MyUtils.getGifBitmap(this, path)

            val message = Message()

            message.what = 2

            handler.sendMessage(message)

        }).start()

                activity_gif_compression_ok.setOnClickListener {

                    // Non-VIP users whose stored "youkecishu" count has reached App.youkecishu get
                    // the VIP dialog instead of a compression.
                    if ("1" != App.isVip && spUtils.getInt("youkecishu", 0) >= App.youkecishu) {

                        showVipHintDialog1()

                    } else if (srcFile.length() <= selectSize) {

                        MyToastUtils.showToast("文件已经小于需要压缩的大小!")

                    } else {

                        // Ratio of target to source size, clamped: 8 MiB toward 3 MiB gives 0.375,
                        // raised to 0.5; 4 MiB gives 0.75, raised to 0.8; 3.5 MiB gives about
                        // 0.857 and stays.
                        bili = selectSize.toDouble() / srcFile.length()   //压缩比

                        if (bili <= 0.5) {

                            bili = 0.5

                        } else if (bili in 0.5..0.8) {

                            bili = 0.8

                        }

                        showDialog()

                        startYaSuo()

                    }

                }

                // Toggles between scale mode and lossy mode; yasuoGif reads isOpenSize on each
                // pass to build its arguments.
                activity_gif_compression_opensize.setOnClickListener {

                    if (isOpenSize) {    //关闭

                        isOpenSize = false

                        activity_gif_compression_hintsize.visibility = View.INVISIBLE

                        activity_gif_compression_opensize.setImageDrawable(ActivityCompat.getDrawable(this@GifCompressionActivity, R.drawable.switch_off))

                    } else {  //打开

                        isOpenSize = true

                        activity_gif_compression_hintsize.visibility = View.VISIBLE

                        activity_gif_compression_opensize.setImageDrawable(ActivityCompat.getDrawable(this@GifCompressionActivity, R.drawable.switch_on))

                    }

                }

        activity_gif_compression_back.setOnClickListener { finish() }

        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

                // clearCheck makes the radio group report id -1, which matches no branch below, so
                // the size set here stands.
                activity_gif_compression_radiogroup.clearCheck()

                val progress = seekBar!!.progress

                // Snaps the thumb to the nearest of 100, 200, 300 or 400 and sets 1, 2, 3 or 5
                // MiB; for example 260 snaps to 300 and 3 MiB.
                if (progress < 150) {

                    seek_bar.setProgress(100)
                    selectSize = 1 * 1024 * 1024

                } else if (progress in 150..249) {


                    seek_bar.setProgress(200)
                    selectSize = 2 * 1024 * 1024

                } else if (progress in 250..349) {

                    seek_bar.setProgress(300)
                    selectSize = 3 * 1024 * 1024

                } else if (progress >= 350) {

                    seek_bar.setProgress(400)
                    selectSize = 5 * 1024 * 1024

                }

            }

        })

        // A checked button overrides any size from the seek bar, with choices from 200 KiB up to
        // 20 MiB.
        activity_gif_compression_radiogroup.setOnCheckedChangeListener { group, checkedId ->

                when (checkedId) {

                    R.id.activity_gif_compression_10m -> {

                        oldSelectBtn = activity_gif_compression_10m

                        selectSize = 10 * 1024 * 1024

                    }

                    R.id.activity_gif_compression_20m -> {

                        oldSelectBtn = activity_gif_compression_20m

                        selectSize = 20 * 1024 * 1024

                    }

                    R.id.activity_gif_compression_500k -> {

                        oldSelectBtn = activity_gif_compression_500k

                        selectSize = 500 * 1024

                    }

                    R.id.activity_gif_compression_200k -> {

                        oldSelectBtn = activity_gif_compression_200k

                        selectSize = 200 * 1024

                    }

                }

            }

            seek_bar.setRulerCount(3)

            seek_bar.setRulerColor(Color.YELLOW)

            seek_bar.setRulerWidth(5)

            seek_bar.setShowTopOfThumb(false)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // 10011 is the request code used when the success screen is opened after saving.
        if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {

            finish()

        }

    }

    var saveWidth = 0   //输出图片的宽

    var saveHeight = 0  //输出图片的高

    /**
     * Size of the previous pass's output; reset to 0 per run, so the first pass is never stopped
     * by the 200-byte check.
     */
    var oldSize = 0L  //上次压缩结果的大小

    var isYaSuoSuccess = false

    var oldPath = ""

    var oldName = ""

    var saveName = ""    //保存名字

    var firshBitmap: Bitmap? = null

    /**
     * Scale factor for --scale, kept in 0.5 or above and recomputed after each pass that misses
     * the target.
     */
    var bili = 0.8

    var tag = ""

    var path = ""

    /**
     * Resets colors, lossy level and oldSize so every tap of OK starts a fresh loop, then runs the
     * first pass from the untouched source.
     */
    fun startYaSuo() {

        modifyJinDu()

        saveName.substring(0, saveName.lastIndexOf("."))

        colorNumer = 256

        lossyNumber = 100

        oldSize = 0

        Thread(Runnable {

            yasuoGif(oldPath, oldName, true)

            val message = Message()

            message.what = 4

            handler.sendMessage(message)

        }).start()

    }

    /**
     * Runs one gifsicle pass from moldPath + moldName into savePath + newsaveName and sets
     * isYaSuoSuccess from the exit code; it blocks, so it is only called on worker threads.
     */
    fun yasuoGif(moldPath: String, moldName: String, firsh: Boolean) {

        val libDir = applicationInfo.nativeLibraryDir

        // The executable is read from the app's native library directory under a .so name.
        val gifsicleFile = File(File(libDir), "libgifsicle.so")

        MyLogUtils.testLog(gifsicleFile.path)

        // Only logs; the command is still attempted and a failure to run lands in the catch below.
        if (!gifsicleFile.canExecute()) {

            MyLogUtils.testLog("el " + "startCustomizeCompress: can't excute")

        }

        // Points the child process's LD_LIBRARY_PATH at the same directory so it can load shared
        // libraries from there.
        val envp = arrayOf("LD_LIBRARY_PATH=" + File(applicationInfo.nativeLibraryDir))

        val oldfile = File(moldPath + moldName)

        MyLogUtils.testLog("oldfilesize==" + oldfile.length())

        // Appends "_1" to the input name, so passes go "cat.gif", "cat_1.gif", "cat_1_1.gif" and
        // so on.
        newsaveName = moldName.replace(".gif", "") + "_1.gif"

        val newfile = File(savePath + newsaveName)

        val cmd: String

        // 参数逐个传入，路径中的空格不会被拆成多个参数
        val cmdArgs: Array<String>

        if (isOpenSize) {

            // cmd is only for the log; cmdArgs below is what actually runs.
            cmd = String.format(Locale.US, "%s %s -O3 --colors $colorNumer --lossy=$lossyNumber -o %s", gifsicleFile.path, oldfile.toString(), newfile.toString())

            cmdArgs = arrayOf(gifsicleFile.path, oldfile.toString(), "-O3", "--colors", colorNumer.toString(), "--lossy=$lossyNumber", "-o", newfile.toString())

        } else {

            // Two decimals with a point in every locale; the log line shows what the tool gets.
            val scale = String.format(Locale.US, "%.2f", bili)

            cmd = String.format(Locale.US, "%s %s --scale " + scale + " -o %s", gifsicleFile.path, oldfile.toString(), newfile.toString())

            cmdArgs = arrayOf(gifsicleFile.path, oldfile.toString(), "--scale", scale, "-o", newfile.toString())

        }

        MyLogUtils.testLog("el " + "startCustomizeCompress: envp=" + envp[0] + "\\ncmd=" + cmd + "\"")

        try {

            val proc = Runtime.getRuntime().exec(cmdArgs, envp)

            // waitFor blocks until gifsicle exits; any non-zero exit counts as a failed pass.
            if (proc.waitFor() != 0) {

                MyLogUtils.testLog("el " + "startCustomizeCompress: running error process.waitFor() != 0")

                isYaSuoSuccess = false

            } else {

                MyLogUtils.testLog("el Success")

                isYaSuoSuccess = true

            }

            // The process has exited; this closes its input, output and error streams.
            proc.destroy()

            MyLogUtils.testLog("newFilesize==" + newfile.length() + "/selectSize" + selectSize)

            // The first pass keeps the user's source; later passes delete the intermediate they
            // just read.
            if (oldfile.exists() && !firsh) {

                oldfile.delete()

            }

        } catch (e: Exception) {

            isYaSuoSuccess = false

            e.printStackTrace()

        }

    }

    /**
     * Created with the activity on the main thread, so messages posted by worker threads are
     * handled there and may touch views.
     */
    val handler = object : Handler() {

        override fun handleMessage(msg: Message?) {

            super.handleMessage(msg)

            when (msg?.what) {

                // firshBitmap is decoded on a background thread. A GIF that cannot be read gives
                // none, and the sizes stay 0.
                2 -> {   //记录首帧图片的宽高

                    saveWidth = firshBitmap?.width ?: 0

                    saveHeight = firshBitmap?.height ?: 0

                }

                4 -> {    //压缩完成

                    if (isYaSuoSuccess) {

                        val file = File(savePath + newsaveName)

                        // Stops when the output is under target, or when it differs from the
                        // previous pass by under 200 bytes and further passes gain little.
                        if (file.length() < selectSize || Math.abs(oldSize - file.length()) < 200) {

                            setDialogProgressBar("100%")

                            if (mDisposable != null && !mDisposable?.isDisposed!!) {

                                mDisposable?.dispose()

                            }

                            // Any file already at the final name is removed so the rename can take
                            // it.
                            val saveFile = File(savePath + saveName)

                            if (saveFile.exists()) {

                                saveFile.delete()

                            }

                            FileUtils.rename(savePath + newsaveName, saveName)

                            val intent = Intent(this@GifCompressionActivity, CompressSuccessActivity::class.java)

                            intent.putExtra("path", savePath + saveName)

                            startActivityForResult(intent, 10011)

                            // Records the saved file with the source's first-frame width and
                            // height, e.g. "480 x 320px".
                            MyUtils.saveData(saveName, System.currentTimeMillis(), saveWidth.toString() + " x " + saveHeight + "px")

                            MyToastUtils.showToast("已保存至" + savePath + saveName)

                            finish()

                            dismissDialog()

                        } else {

                            // Missed the target: the next ratio is measured from this output, e.g.
                            // 5 MiB toward 3 MiB gives 0.6, raised to 0.8.
                            oldSize = file.length()

                            bili = selectSize.toDouble() / oldSize   //压缩比

                            if (bili <= 0.5) {

                                bili = 0.5

                            } else if (bili in 0.5..0.8) {

                                bili = 0.8

                            }

                            if (isOpenSize) {

                                // In lossy mode each retry multiplies the lossy level by ten: 100,
                                // 1000, 10000.
                                lossyNumber *= 10

                            }

                            Thread(Runnable {

                                // The next pass reads the output just made, so each pass
                                // compresses the previous result further.
                                yasuoGif(savePath, newsaveName, false)

                                val message = Message()

                                message.what = 4

                                sendMessage(message)

                            }).start()

                        }

                    } else {

                        MyToastUtils.showToast("处理失败,请重试!")

                        mDisposable?.dispose()

                        dismissDialog()

                    }

                }

            }

        }

    }

    /**
     * The dialog's progress follows a timer, not gifsicle: it ticks once a second for 60 steps,
     * and MyUtils.getDataJinDu turns each step into the text shown.
     */
    fun modifyJinDu() {

        // Progress ticks once a second over 60 steps. After 60 the timer disposes itself; a
        // result, success or failure, disposes it as well.
        Observable.interval(1, TimeUnit.SECONDS)

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : Observer<Long> {

                    override fun onSubscribe(disposable: Disposable) {

                        mDisposable = disposable

                    }

                    override fun onNext(number: Long) {

                        if (number <= 60) {

                            val progress = MyUtils.getDataJinDu(number.toInt(), 60)

                            setDialogProgressBar(progress)

                        } else {

                            // After step 60 the timer disposes itself; a finished or failed pass
                            // also disposes it through mDisposable.
                            if (mDisposable != null && !mDisposable?.isDisposed!!) {

                                mDisposable?.dispose()

                            }

                        }

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                })

    }

    override fun onDestroy() {

        super.onDestroy()

        // Stops the timer so its ticks no longer reach the dialog of a destroyed activity.
        if (mDisposable != null && !mDisposable?.isDisposed!!) {

            mDisposable?.dispose()

        }

    }

    /**
     * The back key is ignored, leaving activity_gif_compression_back as the way out.
     */
    override fun onBackPressed() {

    }

}
