/*
 * Previews a finished GIF at `path` and lets the user rename it, share it, or build frames from
 * `App.bitmapList2` into a GIF that is shrunk with gifsicle. Background work reports back through
 * `handler`. Messages 2 and 3 follow a GIF build, for saving or sharing. Message 4 follows each
 * scale pass, and passes repeat until the file fits `selectSize` or stops shrinking. The worker
 * thread writes `bili`, `newsaveName` and `isYaSuoSuccess`, and message 4 reads them, so each pass
 * finishes before its message is sent. The save button renames the file on disk and rewrites its
 * entry in the stored `saveFileList` JSON.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.bean.SaveFilesBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.lang.reflect.Type
import java.util.Locale

class SaveGifActivity : BaseActivity<BasePresent>() {
    var imageIndex = 0
    var isLoopExit: Boolean = false
    /**
     * Set by `saveGIF` from the result of `makeGif2`, and read by messages 2 and 3 to choose
     * between finishing and reporting failure.
     */
    var isHeChengSuccess: Boolean = false
    /**
     * Written by `yasuoGif` on the worker thread, or directly by `startYaSuo` when no scaling is
     * needed, and read by message 4.
     */
    var isYaSuoSuccess: Boolean = false
    /**
     * Loop count passed to `makeGif2`: the "wuxian" radio sets 0 and the "one" radio sets 1.
     */
    var num = 0
    /**
     * 1 sends a built GIF through `startYaSuo` compression, and 2 keeps it as built.
     */
    var type = 1
    var sudu = 2000
    var tag = ""
    var imageList: MutableList<Bitmap> = ArrayList()
    var nameNumber = 1
    var savePath = ""
    var saveName = ""
    var newsaveName = ""
    var imageList2: MutableList<ImageSelectBean> = ArrayList()
    /**
     * Target size in bytes, 10 * 1024 * 1024 = 10,485,760.
     */
    var selectSize = 10 * 1024 * 1024
    var colorNumer = 256
    var lossyNumber = 80
    var isfenxiang = false
    /**
     * Size of the previous scale pass, starting at 0, so the first comparison in message 4 is
     * against the whole file length.
     */
    var oldSize: Long = 0
    /**
     * Scale factor handed to gifsicle `--scale`, kept between 0.5 and 1 by `startYaSuo` and
     * message 4.
     */
    var bili = 0.8
    var mThread: Thread? = null
    var saveWidth = 0
    var saveHeight = 0
    var path = ""
    /**
     * The no-argument `Handler` binds to the looper of the thread that constructs the activity, so
     * `handleMessage` runs on the UI thread and may touch views.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // `onDestroy` sets this after recycling the bitmaps, so a frame message that
                    // arrives late is dropped instead of showing a recycled bitmap.
                    if (isLoopExit) {
                        return
                    }
                    // `arg1` is used as an index into `App.bitmapList2`, and an index outside the
                    // list throws.
                    val mBitmap: Bitmap = App.bitmapList2[msg.arg1]
                    findViewById<ImageView>(R.id.activity_save_git_image).setImageBitmap(mBitmap)
                }

                2 -> {
                    if (isHeChengSuccess) {
                        // High quality (type 2) records and returns the built file as is, while
                        // standard quality goes on to compression.
                        if (type == 2) {
                            val saveImagePath =
                                MyUtils.getSaveImagePath() + saveName
                            val file = File(saveImagePath)
                            val fileLength = FileUtils.getLength(file)
                            MyUtils.FormetFileSize(File(saveImagePath).length())
                            if (App.vip_times > 0) {
                                createRecord(saveName, fileLength.toInt())
                            }
                            MyUtils.saveData(
                                saveName, System.currentTimeMillis(), saveWidth.toString() + " x "
                                        + saveHeight + "px"
                            )
                            MyToastUtils.showToast(
                                "已保存至" + savePath + saveName
                            )
                            val intent = Intent()
                            setResult(RESULT_OK, intent)
                            finish()
                            dismissDialog()
                        } else {
                            startYaSuo()
                        }
                    } else {
                        dismissDialog()
                        MyToastUtils.showToast("保存失败!")
                    }
                }

                3 -> {
                    if (isHeChengSuccess) {
                        if (type == 2) {
                            // Shares the built file under `saveName` from the save directory
                            // without compressing it.
                            fenxiang(saveName)
                            dismissDialog()
                        } else {
                            startYaSuo()
                        }
                    } else {
                        dismissDialog()
                        MyToastUtils.showToast("保存失败!")
                    }
                }

                4 -> {
                    if (isYaSuoSuccess) {
                        val tempFile = File(savePath + newsaveName)
                        MyLogUtils.testLog("oldSize==" + oldSize)
                        // The pass repeats only while the file is above 10,485,760 bytes and
                        // changed by at least 200 bytes since the last pass, which stops the loop
                        // once gifsicle no longer shrinks it. For example, if the first pass
                        // leaves 14,000,000 bytes, the difference from 0 is 14,000,000 and it
                        // repeats.
                        if (tempFile.length() > selectSize && Math.abs(oldSize - tempFile.length()) >= 200) {
                            oldSize = tempFile.length()
                            bili = selectSize.toDouble() / oldSize

                            // Later passes use only two factors: 10,485,760 / 14,000,000 ≈ 0.75
                            // becomes 0.8, and 10,485,760 / 25,000,000 ≈ 0.42 becomes 0.5.
                            if (bili < 0.5) {
                                bili = 0.5
                            } else {
                                bili = 0.8
                            }
                            // Each pass reads the previous output and appends "_1", for example
                            // a.gif, then a_1.gif, then a_1_1.gif, and deletes its input when
                            // gifsicle succeeds.
                            Thread(Runnable {
                                yasuoGif(savePath, newsaveName)
                                val message = Message()
                                message.what = 4
                                sendMessage(message)
                            }).start()
                        } else {

                            //移动新文件，用原名称保存
                            if (newsaveName != saveName) {
                                val myFile = File(savePath + saveName)
                                // Deletes any file already holding the final name so the rename of
                                // the last pass output can take that name.
                                if (myFile.exists()) {
                                    myFile.delete()
                                }
                                FileUtils.rename(savePath + newsaveName, saveName)
                            }

                            // 保存至记录
                            if (isfenxiang) {
                                fenxiang(saveName)
                            } else {
                                val fileLength =
                                    FileUtils.getLength(File(savePath + saveName))
                                if (App.vip_times > 0) {
                                    createRecord(saveName, fileLength.toInt())
                                }
                                MyUtils.saveData(
                                    saveName,
                                    System.currentTimeMillis(),
                                    saveWidth.toString() + " x " + saveHeight.toString() + "px"
                                )
                                MyToastUtils.showToast(
                                    "已保存至" + savePath + saveName
                                )
                                val intent = Intent()
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                            dismissDialog()
                        }
                    } else {
                        // Reached when the last gifsicle run exited non-zero or threw.
                        MyToastUtils.showToast("处理失败!请更换画质")
                        dismissDialog()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_gif)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(this)
        // Both extras are required, and `!!` throws if either is missing.
        tag = intent.getStringExtra("tag")!!
        path = intent.getStringExtra("path")!!
        savePath = MyUtils.getSaveImagePath()

        val file = File(path)
        val fileLength = FileUtils.getLength(file)
        // The current file name is the default shown for editing and the reference the save button
        // compares against.
        saveName = file.name
        // A record of the opened file is uploaded when `vip_times` is positive.
        if (App.vip_times > 0) {
            createRecord(saveName, fileLength.toInt())
        }
        // 按钮监听
        findViewById<View>(R.id.activity_save_git_back).setOnClickListener { view: View? -> finish() }
        // Home returns RESULT_OK like save, but leaves the file name unchanged.
        findViewById<View>(R.id.activity_save_git_home).setOnClickListener { view: View? ->
            val intent = Intent()
            setResult(RESULT_OK, intent)
            finish()
        }
        findViewById<EditText>(R.id.activity_save_git_name).setText(saveName)
        startGifTime()

        // 次数选择
        findViewById<RadioGroup>(R.id.activity_save_git_cishu).setOnCheckedChangeListener { group, checkedId ->
            if ("video" == tag) {
                MobclickAgent.onEvent(this, "click_video_to_gif_cs")
            } else if ("gif" == tag) {
                MobclickAgent.onEvent(this, "click_edit_gif_cs")
            } else {
                MobclickAgent.onEvent(this, "click_image_to_gif_cs")
            }
            when (checkedId) {
                R.id.activity_save_git_wuxian -> {
                    num = 0
                    // Clears the custom loop-count box so the radio choice is the one in effect.
                    findViewById<EditText>(R.id.activity_save_git_cishu_edit).setText("")
                }

                R.id.activity_save_git_one -> {
                    num = 1
                    findViewById<EditText>(R.id.activity_save_git_cishu_edit).setText("")
                }
            }
        }
        // The two quality buttons uncheck each other by hand instead of relying on a shared group.
        findViewById<RadioButton>(R.id.activity_save_git_biaoqing).setOnClickListener { v ->
            findViewById<RadioButton>(R.id.activity_save_git_gaoqing).isChecked = false
            type = 1
        }
        findViewById<RadioButton>(R.id.activity_save_git_gaoqing).setOnClickListener { v ->
            findViewById<RadioButton>(R.id.activity_save_git_biaoqing).isChecked = false
            type = 2
        }

        // 分享
        findViewById<View>(R.id.activity_save_git_fenxiang).setOnClickListener { v ->
            if ("video" == tag) {
                MobclickAgent.onEvent(this, "click_video_to_gif_share")
            } else if ("gif" == tag) {
                MobclickAgent.onEvent(this, "click_edit_gif_share")
            } else {
                MobclickAgent.onEvent(this, "click_image_to_gif_share")
            }
            val file = File(path)
            // `fenxiang` looks the name up in the save directory, not in the directory of `path`.
            fenxiang(file.name)
        }
        findViewById<View>(R.id.activity_save_git_save).setOnClickListener { v ->
            if ("video" == tag) {
                MobclickAgent.onEvent(this, "click_video_to_gif_save")
            } else if ("gif" == tag) {
                MobclickAgent.onEvent(this, "click_edit_gif_save")
            } else {
                MobclickAgent.onEvent(this, "click_image_to_gif_save")
            }
            // An empty name only shows a toast.
            if (findViewById<EditText>(R.id.activity_save_git_name).text.length > 0) {
                saveName = findViewById<EditText>(R.id.activity_save_git_name).text.toString()
                // The check is case-sensitive, so "cat" becomes "cat.gif" and "cat.GIF" becomes
                // "cat.GIF.gif".
                if (!saveName.endsWith(".gif")) {
                    saveName = "$saveName.gif"
                }
                val file = File(path)
                // The existence check runs only for a changed name, so keeping the original name
                // does not collide with the file itself.
                if (saveName != file.name) {
                    val myFile = File(savePath + saveName)
                    if (myFile.exists()) {
                        MyToastUtils.showToast("文件名已经存在,请修改!")
                        return@setOnClickListener
                    }
                }
                modifyRecord()
                val intent = Intent()
                setResult(RESULT_OK, intent)
                finish()
            } else {
                MyToastUtils.showToast("请输入文件名")
            }
        }
    }

    /**
     * Renames the file at `path` to `saveName` and points matching entries of the stored save list
     * at the new name. It does nothing when the name is unchanged.
     */
    fun modifyRecord() {
        val file = File(path)
        val oldname = file.name
        if (saveName != file.name) {
            val saveFilesStr = spUtils!!.getString("saveFileList")
            //移动原来文件
            FileUtils.rename(path, saveName)

            //修改保存记录
            if (saveFilesStr.isNotEmpty()) {
                val saveFilesType: Type? = object : TypeToken<MutableList<SaveFilesBean?>?>() {}.type
                val mSaveFilesBeans: MutableList<SaveFilesBean> =
                    Gson().fromJson(saveFilesStr, saveFilesType)

                // Every entry whose name equals the old name is updated, so duplicate entries all
                // change. Their path is set to `savePath` plus the new name.
                for (bean in mSaveFilesBeans) {
                    if (oldname == bean?.name) {
                        bean?.name = saveName
                        bean?.path = savePath + saveName
                    }
                }

                val saveFilesResult = Gson().toJson(mSaveFilesBeans)
                spUtils!!.put("saveFileList", saveFilesResult)
            }
        }
    }

    /**
     * Writes `App.bitmapList2` with speed `sudu` and loop count `num` to `savePath` + `saveName`,
     * and blocks until `makeGif2` returns.
     */
    fun saveGIF() {
        isHeChengSuccess = MyUtils.makeGif2(this, App.bitmapList2, sudu, savePath, saveName, num)
    }


    /**
     * Returns `name` unchanged when it is free. Otherwise it drops the extension and retries with
     * `nameNumber` appended, for example "a.gif" becomes "a1.gif" when `nameNumber` is 1.
     */
    fun checkName(path: String, name: String): String {
        val isExit = File(path + name).exists()
        var newName = name
        if (isExit) {
            val i = name.lastIndexOf(".")
            newName = name.substring(0, i)
            return checkName(path, "$newName$nameNumber.gif")
        }
        return newName
    }

    /**
     * 分享
     *
     * @param filename
     */
    fun fenxiang(filename: String) {
        // Sends the save-directory file through a chooser, with its URI from
        // `MyUtils.getUriForFile` and its MIME type from `FilesImageManager` based on the name.
        val info = packageManager.getPackageInfo(packageName, 0)
        val packageName = info.packageName
        val share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, MyUtils.getUriForFile(this, File(MyUtils.getSaveImagePath() + filename)))
        share.type = FilesImageManager.getInstance()!!.getType(filename)
        startActivity(Intent.createChooser(share, "分享$filename" + "到"))
    }

    fun startGifTime() {
        // The preview shows the file at `path` as loaded by `ImageLoadUtils`, independent of the
        // bitmap list.
        ImageLoadUtils.loadImage2(path, findViewById(R.id.activity_save_git_image), this)
    }

    fun createRecord(fileName: String, fileSize: Int) {
        var generatedModel: String? = ""
        // Labels the record with the same three-way split on `tag` that the analytics events use.
        if ("video" == tag) {
            generatedModel = "视频转GIF"
        } else if ("gif" == tag) {
            generatedModel = "GIF编辑"
        } else {
            generatedModel = "图片转GIF"
        }
        val packageName = AppUtils.getAppPackageName()
        // Fire-and-forget upload of the record. A failed upload is turned into an empty result.
        // The file size is narrowed to Int.
        ApiManage.getApi().createFileRecord1(
            mApp!!.token,
            "2",
            "single",
            fileName,
            fileSize,
            generatedModel,
            packageName
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { bean ->
            }
            .doOnError { }
            .subscribe()
    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Bitmaps are recycled before the shared list is cleared, and `isLoopExit` then blocks
        // frame messages that arrive later.
        for (bitmap in App.bitmapList2) {
            bitmap.recycle()
        }
        isLoopExit = true
        App.bitmapList2.clear()
        System.gc()
    }

    fun startYaSuo() {
        // `saveName` must contain a dot, because a missing dot gives index -1 and `substring`
        // throws.
        val index = saveName.lastIndexOf(".")
        val newName = saveName.substring(0, index)
        colorNumer = 256
        lossyNumber = 80

        val ynewFile = File(savePath + saveName)

        // 目标大小与当前大小之比作为缩放比例，已满足则直接完成
        bili = selectSize.toDouble() / ynewFile.length()
        // For example, a 25,000,000-byte file gives 0.42, which is raised to 0.5, while a
        // 12,000,000-byte file keeps 0.87.
        if (bili < 0.5) {
            bili = 0.5
        } else if (bili >= 1) {
            // The file already fits, so message 4 is posted at once with `newsaveName` equal to
            // `saveName`, and the handler then skips both another pass and the rename.
            isYaSuoSuccess = true
            newsaveName = saveName
            val message = Message()
            message.what = 4
            handler.sendMessage(message)
            return
        }
        Thread(Runnable {
            // The first pass runs off the UI thread because `yasuoGif` waits for the external
            // process.
            yasuoGif(savePath, saveName)
            val message = Message()
            message.what = 4
            handler.sendMessage(message)
        }).start()
    }

    fun yasuoGif(oldPath: String, oldName: String) {
        // gifsicle is shipped as an executable named like a native library, so it lives in
        // `nativeLibraryDir`.
        val gifsicleFile =
            File(
                File(applicationInfo.nativeLibraryDir),
                "libgifsicle.so"
            )
        MyLogUtils.testLog(gifsicleFile.path)
        // A non-executable file is only logged, and the run is still attempted.
        if (!gifsicleFile.canExecute()) {
            MyLogUtils.testLog("el startCustomizeCompress: can't excute")
        }
        // Points the dynamic linker at the app's native library directory for the child process.
        val envp = arrayOf(
            "LD_LIBRARY_PATH=" + File(applicationInfo.nativeLibraryDir)
        )
        val oldfilePath = "${oldPath}${oldName}"
        val oldfile = File(oldfilePath)
        MyLogUtils.testLog("oldfilesize==" + oldfile.length())

        // `replace` removes every ".gif" in the name before "_1.gif" is appended, so "a.gif"
        // becomes "a_1.gif".
        newsaveName = oldName.replace(".gif", "") + "_1.gif"
        val newfile = File(savePath + newsaveName)

        // Two decimals with a point in every locale, for example 0.5 becomes "0.50".
        val scale = String.format(Locale.US, "%.2f", bili)
        // This string is built only for the log line below.
        val cmd = String.format(
            Locale.US, "%s %s --scale " + scale + " -o %s",
            gifsicleFile.path, oldfile.toString(), newfile.toString()
        )

        MyLogUtils.testLog(
            "el startCustomizeCompress: envp=" + envp[0] + "\\n"
                    + "cmd=" + cmd + "\""
        )
        try {
            // 以参数数组执行，文件名中的空格不会拆分参数
            val process =
                Runtime.getRuntime().exec(
                    arrayOf(gifsicleFile.path, oldfile.toString(), "--scale", scale, "-o", newfile.toString()),
                    envp
                )
            // `waitFor` blocks the worker thread until gifsicle exits, and any non-zero exit code
            // counts as failure.
            if (process.waitFor() != 0) {
                MyLogUtils.testLog("el startCustomizeCompress: running error process.waitFor() != 0")
                isYaSuoSuccess = false
            } else {
                MyLogUtils.testLog("el Success")
                isYaSuoSuccess = true
            }
            MyLogUtils.testLog("newFilesize==" + newfile.length() + "/selectSize" + selectSize)
            //压缩成功后删除原文件
            if (isYaSuoSuccess && oldfile.exists()) {
                oldfile.delete()
            }
        } catch (e: Exception) {
            // An exception counts as failure, and callers still post message 4, which then shows
            // the failure toast.
            isYaSuoSuccess = false
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Analytics session tracking is paired with `onPause`.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
