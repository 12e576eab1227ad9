/*
 * Lets the user pick a time range of a local video, preview it, and turn the frames in that range
 * into a list of bitmaps for a GIF editor. Playback uses a MediaPlayer drawing on a SurfaceView,
 * and the range comes from a VideoRangeSeekBar whose fractions are turned into microsecond times.
 * A one-second RxJava poll pauses the preview once it passes the range end. Saving hands the range
 * to MyUtils.createBitmaps on a worker thread, and frames come back through the VideoImageCallBack
 * methods into the shared App.bitmapList.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.inface.VideoImageCallBack
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.github.video.view.VideoRangeSeekBar
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class TestViewActivity : BaseActivity<BasePresent>(), VideoImageCallBack {
    /**
     * Created once by initVideoView; the null check there keeps a second bar from being added.
     */
    private var videoRangeSeekBar: VideoRangeSeekBar? = null

    var player: MediaPlayer? = null
    var surfaceHolder: SurfaceHolder? = null
    /**
     * Seek bar fractions of the clip, stored by the drag callbacks and turned into times only when
     * a drag stops.
     */
    var startJinDu = 0f
    var endjinDu = 1.0f
    /**
     * All three are in microseconds: allTime is the metadata duration in milliseconds times 1000,
     * and player positions are compared against these divided by 1000.
     */
    var startTime = 0L
    var endTime = 0L
    var allTime = 0L
    /**
     * Taken from the intent and passed on unchanged to EditGifActivity.
     */
    var tag=""
    var path = ""
    var allList: MutableList<ImageSelectBean> = mutableListOf()
    /**
     * Frame rate handed to createBitmaps and EditGifActivity; 24 is replaced by
     * MyUtils.getSuLu(path) on each save.
     */
    var sulu = 24
    /**
     * Set in startCheck's onSubscribe and cleared by modifyPalyJinDu, so non-null means a
     * range-end poll is running.
     */
    var checkDisposable: Disposable? = null
    /**
     * Bounds of the surface container, overwritten by onWindowFocusChanged.
     */
    var maxHeight = 1280
    var maxWidth = 1280

    /**
     * handleMessage only reads msg.what and acts on no message.
     */
    @SuppressLint("HandlerLeak")
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.what
        }
    }


    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_view)
        var view = findViewById<View>(R.id.layout_status_height)
        view.layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_test_view_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // path must be set before modifyViewSize and initVideoView, which both read it.
        path = intent.getStringExtra("path")
        tag = intent.getStringExtra("tag")

        // Runs before playback can start, so endTime already equals the full length when the first
        // surface appears.
        modifyViewSize()
        surfaceHolder = findViewById<SurfaceView>(R.id.surface).holder
        if (surfaceHolder != null) {
            surfaceHolder!!.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder?) {
                    startPaly()
                }

                override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

                }

                override fun surfaceDestroyed(holder: SurfaceHolder?) {

                }
            })
        }
        initVideoView(path)

        // Save stops the preview at the range start, then extracts frames off the main thread;
        // results arrive through onBitMap and onFinish while the dialog is shown.
        findViewById<TextView>(R.id.activity_test_view_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialog()
                modifyPalyJinDu()
                sulu = MyUtils.getSuLu(path)
                Thread(Runnable {
                    MyUtils.createBitmaps(path, this@TestViewActivity, startTime, endTime, sulu)
                }).start()
            }
        })
        findViewById<ImageView>(R.id.activity_test_view_play_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Requires a player, which exists only after surfaceCreated; a null player throws
                // here.
                if (player?.isPlaying!!) {
                    if (player != null) {
                        player!!.pause()
                    }
                    modifyBtn(1)
                } else {
                    if (player != null) {
                        player!!.start()
                    }
                    modifyBtn(0)
                    // Resuming starts a poll only if none is running, so at most one interval
                    // timer is active at a time.
                    if(checkDisposable==null){
                        startCheck()
                    }
                }
            }
        })
    }

    /**
     * Called from surfaceCreated. prepare() is synchronous, so the player is ready to seek right
     * after it. On an exception the trace is printed and the player is kept, unprepared.
     */
    fun startPaly() {
        // A surface made again (back from the background) gets a new player; the old one goes.
        player?.release()
        player = MediaPlayer()
        if (player != null)
            player!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        if (player != null)
            player!!.setDisplay(surfaceHolder)
        try {
            player!!.reset()
            player!!.setDataSource(path)

            player!!.isLooping = false
            player!!.prepare()
            modifyPalyJinDu()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (player != null)
            player!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    // At the end of the clip the button goes back to the play icon and the player
                    // back to the left handle.
                    modifyBtn(1)
                    modifyPalyJinDu()
                }
            })
        if (player != null)
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            player!!.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    return true
                }
            })

    }

    //设置绿色进度的位置
    fun modifyPalyJinDu() {
        // Cancels the range-end poll first, so one that fires later cannot seek again.
        if (checkDisposable != null) {
            if (!checkDisposable!!.isDisposed) {
                checkDisposable?.dispose()
                checkDisposable = null
            }
        }
        // Pauses and shows the play icon; this needs a non-null player.
        if (player?.isPlaying!!) {
            modifyBtn(1)

            player?.pause()
        }
        // Times are converted from microseconds to milliseconds, e.g. startTime 2,500,000 seeks to
        // 2500 ms; API 26+ uses SEEK_CLOSEST for the exact frame, older levels use the int
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyLogUtils.testLog("modifyPalyJinDu>26==" + startTime)
            MyLogUtils.testLog("currentPosition==" + player!!.currentPosition)
            player!!.seekTo(startTime/1000,MediaPlayer.SEEK_CLOSEST)
        } else {
            MyLogUtils.testLog("modifyPalyJinDu<26==" + startTime)
            player!!.seekTo((startTime/1000).toInt())
        }
    }

    /**
     * Shrinks the surface to fit its container while keeping the aspect ratio. Only one side is
     * checked: width first, otherwise height.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        maxHeight = findViewById<LinearLayout>(R.id.surface_layout).height
        maxWidth = findViewById<LinearLayout>(R.id.surface_layout).width
        var width = findViewById<SurfaceView>(R.id.surface).width
        var height = findViewById<SurfaceView>(R.id.surface).height
        var params = findViewById<SurfaceView>(R.id.surface).layoutParams as LinearLayout.LayoutParams
        if (width > maxWidth) {
            params.width = maxWidth
            // Example: surface 1280x720 in a 1080-wide container gives ratio 0.84375, so the
            // height becomes 607.
            var modifyHeight: Float = maxWidth.toFloat() / width.toFloat()
            var tempheight = (height.toFloat() * modifyHeight).toInt()
            params.height = tempheight
        } else if (height > maxHeight) {
            var modifyWidth: Float = maxHeight.toFloat() / height.toFloat()
            var tempWidth = (width.toFloat() * modifyWidth).toInt()
            params.width = tempWidth
            params.height = maxHeight
        }
        findViewById<SurfaceView>(R.id.surface).layoutParams = params
    }

    /**
     * Sizes the surface from a frame 1,000,000 µs (one second) in and reads the clip length; it
     * runs on the main thread and releases the retriever before layout.
     */
    fun modifyViewSize() {
        var retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        var bitmap = retriever.getFrameAtTime(1000000)
        var vWidth = bitmap.width
        var vHeight = bitmap.height
        // METADATA_KEY_DURATION is milliseconds, so a 10,000 ms clip gives allTime 10,000,000.
        allTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong() * 1000
        retriever.release()
        endTime = allTime
        MyLogUtils.testLog("modifyViewSize width==" + vWidth + "/height==" + vHeight + "/allTime==" + allTime)
        // Wide videos are forced to 1280x720 whatever their real ratio; onWindowFocusChanged later
        // fits this into the container.
        if (vWidth > 1280) {
            vWidth = 1280
            vHeight = 720
        }
        val params = findViewById<SurfaceView>(R.id.surface).layoutParams as LinearLayout.LayoutParams
        params.width = vWidth
        params.height = vHeight
        findViewById<SurfaceView>(R.id.surface).layoutParams = params

    }

    /**
     * An empty path leaves no seek bar, so no range can be chosen.
     */
    private fun initVideoView(videoPath: String) {
        if (TextUtils.isEmpty(videoPath)) {
            return
        }
        if (videoRangeSeekBar != null) return
        videoRangeSeekBar = VideoRangeSeekBar(this)
        videoRangeSeekBar?.setOnVideoRangeSeekBarListener(object : VideoRangeSeekBar.VideoRangeSeekBarListener {
            override fun onPlayProgressChanged(progress: Float) {
            }

            override fun onLeftProgressChanged(leftProgress: Float) {
                startJinDu = leftProgress
                MobclickAgent.onEvent(this@TestViewActivity, "click_video_to_gif_jq")
            }

            override fun onRightProgressChanged(rightProgress: Float) {
                endjinDu = rightProgress
                MobclickAgent.onEvent(this@TestViewActivity, "click_video_to_gif_jq")
            }

            override fun didStartDragging() {
            }

            override fun didStopDragging() {
                // Example: allTime 10,000,000 with fractions 0.25 and 0.75 gives startTime
                // 2,500,000 and endTime 7,500,000.
                startTime = (allTime * startJinDu).toLong()
                endTime = (allTime * endjinDu).toLong()

                // The order matters: seek to the new start and stop the old poll, then play and
                // start a fresh poll for the new end.
                modifyPalyJinDu()
                player!!.start()
                modifyBtn(0)
                startCheck()
            }
        })
        // The bar is 64 dp high, and the dialog stays up while it loads frames for the path.
        findViewById<LinearLayout>(R.id.activity_test_view_layout).addView(videoRangeSeekBar, LinearLayout.LayoutParams.MATCH_PARENT, dpTopx(64))
        showDialog()
        videoRangeSeekBar?.setVideoPath(videoPath, dlg)

    }

    /**
     * 1 shows the play icon for a paused player; any other value shows the pause icon.
     */
    fun modifyBtn(type: Int) {
        if (type == 1) {
            findViewById<ImageView>(R.id.activity_test_view_play_btn).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.play_icon2))
        } else {
            findViewById<ImageView>(R.id.activity_test_view_play_btn).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.pause_icon))
        }
    }

    /**
     * Ticks every second on the main thread, so playback may run up to about a second past endTime
     * before it is sent back to the start.
     */
    fun startCheck() {
        Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                checkDisposable = d
            }

            override fun onNext(t: Long) {
                if (player?.isPlaying!!) {
                    if (player?.currentPosition!! >= endTime / 1000) {
                        modifyPalyJinDu()
                    }
                }

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * The poll is disposed before the player is released so that a late tick cannot touch a
     * released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        // stop the position check before the player is cleared
        checkDisposable?.dispose()
        checkDisposable = null
        if (player != null) {
            if (player!!.isPlaying) {
                player!!.stop()
            }
            player!!.release()

            player = null
        }
        allList.clear()
    }

    /**
     * Empty, so the system back key does nothing; only the back image closes the screen.
     */
    override fun onBackPressed() {

    }

    /**
     * Null frames are skipped but still move the progress bar, which MyUtils.getDataJinDu derives
     * from nowNumber and allNumber.
     */
    override fun onBitMap(bitmap: Bitmap?, nowNumber: Int, allNumber: Int) {
        if (bitmap != null) {
            App.bitmapList.add(bitmap)
        }

        setDialogProgressBar(MyUtils.getDataJinDu(nowNumber, allNumber))
    }

    /**
     * At least two frames are needed for a GIF. With two or more, the bitmaps are left in
     * App.bitmapList when EditGifActivity opens and this screen closes. With fewer, a toast is
     * shown and the dialog is dismissed in every case.
     */
    override fun onFinish() {
        if (App.bitmapList.size > 0) {
            if (App.bitmapList.size > 1) {
                var intent = Intent(this, EditGifActivity::class.java)
                intent.putExtra("data", "")
                intent.putExtra("tag", tag)
                intent.putExtra("sulu", sulu)
                startActivity(intent)
                finish()
            } else {
                // the lone frame must not end up in the next video's GIF
                App.bitmapList.clear()
                MyToastUtils.showToast("视频帧数小于2!")
            }
        } else {
            MyToastUtils.showToast("视频帧数小于2!")
        }
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
