/*
 * Drives the GIF editor's load, preview, save and compress flow by message code, on the Looper of
 * the thread that builds it. LoadGifRunnable posts 2 once frames are decoded; this wraps them in
 * imageList, picks a display size and starts playback. Each playback tick arrives as 1: it shows
 * one frame and, while saving, also stores the composed view in bitmapList. When every frame is
 * stored, it copies them into App.bitmapList2 and starts SaveGifRunnable. Both save runnables post
 * 4, which either finishes or starts compression. CompressGifRunnable posts 5, which repeats
 * compression until the size target is met or further passes barely change the size. All state
 * lives in fields on the activity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean
import com.example.yinleme.zhuanzhuandashi.utils.BitMapUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import java.io.File

import kotlin.math.abs

/**
 * Every branch reads and writes fields on this activity, which is the state shared with the worker
 * runnables that post back here.
 */
class EditGifActivityHandler     //构造函数
(val activity: EditGifActivity) : Handler() {
    //利用handleMessage()来获得消息
    override fun handleMessage(msg: Message) { //msg：当前的信息
        super.handleMessage(msg)
        if (msg.what == 1) {
            // msg.obj carries the tag of the playback loop that sent the tick. Ticks from an older
            // loop, or any tick after isLoopExit is set, are dropped.
            if (activity.isLoopExit || msg.obj.toString().toLong() != activity.threadTag) {
                return
            }
            var bitmap: Bitmap
            try {
                // Gif and video frames are already bitmaps in memory, while other sources are
                // decoded from their stored path. Any failure, such as arg1 being out of range,
                // skips this tick.
                if (activity.tag == "gif" || activity.tag == "video") {
                    bitmap = activity.imageList[msg.arg1].bitmap
                } else {
                    bitmap = BitmapFactory.decodeFile(activity.imageList[msg.arg1].path)
                }
            } catch (e: Exception) {
                return
            }

            // Only frames up to 700 px on both sides are scaled up, to 960 wide at their own
            // aspect. For a 500x400 image, 960 scaling gives 960 x 768.
            if (bitmap.width <= 700 && bitmap.height <= 700) {
                // Gif and video frames take the display size worked out in the what 2 branch
                // rather than the 960-wide rule.
                if (activity.tag == "gif" || activity.tag == "video") {
                    bitmap =
                        BitMapUtils.imageScale(bitmap, activity.oldImageWidht, activity.oldImageHeight)
                } else {
                    val height = bitmap.height
                    val width = bitmap.width
                    // Integer division truncates, for example 333x500 gives 500*960/333 = 1441
                    // high.
                    val zhuanmiangao = height * 960 / width
                    bitmap = BitMapUtils.imageScale(bitmap, 960, zhuanmiangao)
                }
            }
            val imageView = activity.findViewById<ImageView>(R.id.activity_edit_gif_gif_image)
            imageView.setImageBitmap(bitmap)
            // While saving, each tick both displays a frame and captures the composed view, and
            // progress is captured frames over total frames.
            if (activity.isSave) {
                val progress =
                    MyUtils.getDataJinDu(activity.bitmapList.size, activity.imageList.size)
                activity.setDialogProgressBar(progress)
                // The count is checked before this tick's capture, so completion runs on a later
                // tick. bitmapList is keyed by arg1, so a repeated index overwrites and does not
                // count twice.
                if (activity.bitmapList.size == activity.imageList.size) {
                    if (activity.isLoopExit) {
                        return
                    }
                    // The flag is set before further work, so later ticks return early and the
                    // completion path runs once.
                    activity.isLoopExit = true
                    // In circle mode the captured frames go to modifyImageBg instead of being
                    // saved here.
                    if (activity.selectYuan) {
                        activity.modifyImageBg()
                        return
                    }
                    // Copies keys 0 to size-1 in order into App.bitmapList2, and is skipped when
                    // nothing was captured.
                    val length = activity.bitmapList.size - 1
                    if (length >= 0) {
                        var i = 0
                        while (true) {
                            App.bitmapList2.add(activity.bitmapList[i])
                            if (i == length) {
                                break
                            }
                            i++
                        }
                    }
                    activity.bitmapList.clear()
                    val editText = activity.findViewById<EditText>(R.id.activity_edit_gif_cishu_edit)
                    // An empty field leaves num at its previous value.
                    if (editText.text.length > 0) {
                        activity.num = activity.findViewById<EditText>(R.id.activity_edit_gif_cishu_edit)
                            .text.toString().toInt()
                    }
                    // The first frame's size is kept for the "W x Hpx" label written in the what 4
                    // and what 5 branches.
                    activity.saveWidth = App.bitmapList2[0].width
                    activity.saveHeight = App.bitmapList2[0].height
                    Thread(SaveGifRunnable(this)).start()
                } else {
                    // Circle mode crops the composed view to a circle before storing it under this
                    // frame's index.
                    if (activity.selectYuan) {
                        val gifBg = activity.findViewById<RelativeLayout>(R.id.activity_edit_gif_gif_bg)
                        activity.bitmapList.put(msg.arg1, MyUtils.createCircleImage(activity.getViewToBitmap(gifBg)))
                        return
                    }
                    val gifBg = activity.findViewById<RelativeLayout>(R.id.activity_edit_gif_gif_bg)
                    activity.bitmapList.put(msg.arg1, activity.getViewToBitmap(gifBg))
                }
            }
        } else if (msg.what == 2) { // 读取图片数据完成
            // Each decoded frame is wrapped in an ImageSelectBean so that playback ticks can index
            // it by arg1.
            for (frame in activity.gifList) {
                activity.imageList.add(ImageSelectBean().also { it.bitmap = frame })
            }
            activity.dismissDialog()
            // With no frames, only the hint dialog is shown and playback never starts.
            if (activity.imageList.size <= 0) {
                activity.showhintDialog(-1, ZiTiBean())
                return
            } else {
                val bitmapHeight = activity.imageList[0].bitmap.height
                val bitmapWidth = activity.imageList[0].bitmap.width
                // The display size is capped at 960 at the frame's aspect. For example, 1200x1000
                // becomes 960x800, 1000x1200 becomes 800x960 and 1000x400 becomes 960x384.
                if (bitmapWidth <= 960 && bitmapHeight <= 960) {
                    activity.oldImageHeight = bitmapHeight
                    activity.oldImageWidht = bitmapWidth
                } else if (bitmapWidth > 960 && bitmapHeight > 960) {
                    if (bitmapWidth > bitmapHeight) {
                        activity.oldImageHeight = bitmapHeight * 960 / bitmapWidth
                        activity.oldImageWidht = 960
                    } else if (bitmapWidth < bitmapHeight) {
                        activity.oldImageHeight = 960
                        activity.oldImageWidht = bitmapWidth * 960 / bitmapHeight
                    } else {
                        activity.oldImageHeight = 960
                        activity.oldImageWidht = 960
                    }
                } else if (bitmapWidth > 960) {
                    activity.oldImageWidht = 960
                    activity.oldImageHeight = bitmapHeight * 960 / bitmapWidth
                } else if (bitmapHeight > 960) {
                    activity.oldImageHeight = 960
                    activity.oldImageWidht = bitmapWidth * 960 / bitmapHeight
                }
                // Playback starts only after oldImageWidht and oldImageHeight are set, since the
                // what 1 branch scales gif and video frames to them.
                activity.startGifTime(System.currentTimeMillis())
            }
        } else if (msg.what == 3) {
            // Same loop-count and size steps as the completion path of what 1, but for frames
            // already in App.bitmapList2, whose index 0 must exist. Saving goes through
            // SaveGifAfterCountRunnable.
            val editText = activity.findViewById<EditText>(R.id.activity_edit_gif_cishu_edit)
            if (editText.text.length > 0) {
                activity.num = activity.findViewById<EditText>(R.id.activity_edit_gif_cishu_edit)
                    .text.toString().toInt()
            }
            activity.saveWidth = App.bitmapList2[0].width
            activity.saveHeight = App.bitmapList2[0].height
            Thread(SaveGifAfterCountRunnable(this)).start()
        } else if (msg.what == 4) { //保存成功（未处理）
            // Type 2 finishes right after saving. Any other type moves on to compression through
            // startYaSuo.
            if (activity.isHeChengSuccess) {
                if (activity.type == 2) {
                    MyUtils.saveData(
                        activity.saveName,
                        System.currentTimeMillis(),
                        activity.saveWidth.toString() + " x " + activity.saveHeight + "px"
                    )
                    MyToastUtils.showToast("已保存至" + activity.savePath + activity.saveName)
                    val intent = Intent(activity, SaveGifActivity::class.java)
                    intent.putExtra("tag", activity.tag)
                    intent.putExtra("path", activity.savePath + activity.saveName)
                    // Hands the source tag and full output path to SaveGifActivity, then closes
                    // this screen.
                    activity.startActivityForResult(intent, 10023)
                    activity.finish()
                    activity.dismissDialog()
                } else {
                    activity.startYaSuo()
                }
            } else {
                activity.dismissDialog()
                MyToastUtils.showToast("保存失败!")
            }
        } else if (msg.what == 5) {
            if (activity.isYaSuoSuccess) {
                val file = File(activity.savePath + activity.newsaveName)
                MyLogUtils.testLog("oldSize==" + activity.oldSize)
                // Another pass runs only while the file exceeds selectSize and changed by at least
                // 200 bytes since the last pass, which stops the loop once passes barely shrink
                // it. The ratio becomes 0.5 or 0.8. For example, a target of 1,000,000 with a
                // 3,000,000 file gives 0.33, which becomes 0.5, and a 1,100,000 file gives 0.91,
                // which becomes 0.8.
                if (file.length() > activity.selectSize && abs(activity.oldSize - file.length()) >= 200) {
                    activity.oldSize = file.length()
                    activity.sizebili = activity.selectSize.toDouble() / activity.oldSize
                    if (activity.sizebili < 0.5) {
                        activity.sizebili = 0.5
                    } else {
                        activity.sizebili = 0.8
                    }
                    Thread(CompressGifRunnable(this)).start()
                    return
                }
                MyLogUtils.testLog("newsaveName=" + activity.newsaveName + "/saveName=" + activity.saveName)
                // The compressed output replaces any file already at saveName, so the final path
                // is always savePath plus saveName.
                if (activity.newsaveName != activity.saveName) {
                    val file1 = File(activity.savePath + activity.saveName)
                    if (file1.exists()) {
                        file1.delete()
                    }
                    FileUtils.rename(activity.savePath + activity.newsaveName, activity.saveName)
                }
                MyLogUtils.testLog("newsaveName=" + activity.newsaveName + "/saveName=" + activity.saveName)
                MyUtils.saveData(
                    activity.saveName,
                    System.currentTimeMillis(),
                    activity.saveWidth.toString() + " x " + activity.saveHeight + "px"
                )
                MyToastUtils.showToast("已保存至" + activity.savePath + activity.saveName)
                val intent = Intent(activity, SaveGifActivity::class.java)
                intent.putExtra("tag", activity.tag)
                intent.putExtra("path", activity.savePath + activity.saveName)
                activity.startActivityForResult(intent, 10023)
                activity.finish()
                activity.dismissDialog()
            } else {
                // On failure the user stays on this screen with a hint to pick another quality.
                MyToastUtils.showToast("处理失败!请更换画质")
                activity.dismissDialog()
            }
        }
    }
}
