/*
 * Pulls still frames from a video between a start and end time on a background thread and shows
 * them in a three-column grid. Each frame is wrapped in an ImageSelectBean, appended to allList
 * and shown through mAdapter, either from the frame callbacks or from the handler's message 1.
 * Tapping a frame appends it to selectList, which backs a horizontal strip of picked frames. The
 * confirm button copies the picked bitmaps into App.bitmapList and opens EditGifActivity. The
 * loading dialog shown before the thread starts stays up until onFrameFinish, onFinish or message
 * 1 closes it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.example.yinleme.zhuanzhuandashi.inface.VideoImageCallBack
import com.example.yinleme.zhuanzhuandashi.manager.MediaCodeFrameCallBack
import com.example.yinleme.zhuanzhuandashi.manager.MediaCodeFrameUtil
import com.example.yinleme.zhuanzhuandashi.manager.VideoFrameDecoder
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider

class VideoImageListActivity : BaseActivity<BasePresent>(), MediaCodeFrameCallBack,VideoImageCallBack {

    private var mediaCodeFrameUtil: MediaCodeFrameUtil? = null
    private var videoFrameDecoder: VideoFrameDecoder? = null

    /**
     * Holds every frame received, in arrival order, and is the list the grid adapter is built on;
     * nothing here clears it, so frames only accumulate.
     */
    var allList: MutableList<ImageSelectBean> = ArrayList()
    /**
     * Frames the user picked, in tap order; adding never checks for duplicates, so tapping one
     * frame twice puts the same bean in twice.
     */
    var selectList: MutableList<ImageSelectBean> = ArrayList()

    var mAdapter: BaseQuickAdapter<ImageSelectBean, BaseViewHolder>? = null
    var mAdapter2: BaseQuickAdapter<ImageSelectBean, BaseViewHolder>? = null

    /**
     * Both come from intent extras: "tag" is passed on unchanged to EditGifActivity, and "data" is
     * the video path given to MyUtils.createBitmaps.
     */
    var tag :String = ""
    var path :String = ""
    /**
     * Read from extras with a default of 0 when absent and passed straight to
     * MyUtils.createBitmaps.
     */
    var startTime = 0L
    var endTime = 0L

    override fun createPresenter(): BasePresent {
       return BasePresent()
    }

    //用于线程handler传递消息
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            // Only what == 1 is handled; it turns every bitmap in bitmapList into a new bean,
            // appends it to allList, refreshes the grid and closes the loading dialog.
            when (msg?.what) {

                1 -> {
                    for (value in bitmapList) {
                        val imageSelectBean = ImageSelectBean()
                        imageSelectBean.bitmap = value
                        allList.add(imageSelectBean)
                    }
                    mAdapter!!.setNewData(allList)
                    mAdapter!!.notifyDataSetChanged()

                    dismissDialog()
                }
            }

        }
    }

    //视频的帧，多个
    var bitmapList: MutableList<Bitmap> = ArrayList()

    /**
     * Each delivered frame becomes one bean appended to allList, then the whole grid is refreshed;
     * a null bitmap still adds a cell, which shows no image.
     */
    override fun onFrameBitmap(bitmap: Bitmap?) {
        val imageSelectBean = ImageSelectBean()
        imageSelectBean.bitmap = bitmap
        allList.add(imageSelectBean)
        mAdapter!!.setNewData(allList)
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onFrameFinish() {
       dismissDialog()
    }

    /**
     * Progress counts are not shown anywhere.
     */
    override fun onProgress(totalCount: Int, currentCount: Int) {

    }

    /**
     * Same append-and-refresh as onFrameBitmap; nowNumber and allNumber are ignored.
     */
    override fun onBitMap(bitmap: Bitmap?, nowNumber: Int, allNumber: Int) {
        val imageSelectBean = ImageSelectBean()
        imageSelectBean.bitmap = bitmap
        allList.add(imageSelectBean)
        mAdapter!!.setNewData(allList)
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onFinish() {
       dismissDialog()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_image_list)
        val layoutParams = findViewById<View>(R.id.layout_status_height).layoutParams
        // Sizes the spacer view to the status bar height so the content starts below the bar.
        layoutParams.height = MyUtils.getStatusBarHeight(this)

       tag = intent.getStringExtra("tag")
       path = intent.getStringExtra("data")
        startTime = intent.getLongExtra("startTime",0)
        endTime = intent.getLongExtra("endTime",0)

       findViewById<ImageView>(R.id.activity_video_image_list_back).setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View?) {
               finish()
           }
       })

        // Three-column grid of all frames with 3dp gaps between cells.
        findViewById<RecyclerView>(R.id.activity_video_image_list_rv).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_video_image_list_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(3f)))


        // Horizontal strip of picked frames, separated by 5dp white dividers.
        findViewById<RecyclerView>(R.id.activity_video_image_list_small_image_rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.activity_video_image_list_small_image_rv).addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.VERTICAL,ConvertUtils.dp2px(5f), ContextCompat.getColor(this, R.color.white)))


        mAdapter = object  :BaseQuickAdapter<ImageSelectBean,BaseViewHolder>(R.layout.item_image_selet_list,allList){
            override fun convert(helper: BaseViewHolder?, item: ImageSelectBean?) {
                val imageView = helper?.getView<ImageView>(R.id.item_image_select_list_image)
                val preview = helper?.getView<ImageView>(R.id.item_image_select_list_yulan)

                imageView!!.setImageBitmap(item?.bitmap)

                // The preview icon opens the frame enlarged, while a tap on the image itself
                // selects it.
                preview!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        showImageDialog(item?.bitmap)
                    }
                })

                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                      // Every tap appends, so the strip can show the same frame more than once.
                      modifySelectList("add",item)
                    }

                })

            }
        }
        findViewById<RecyclerView>(R.id.activity_video_image_list_rv).adapter = mAdapter

        findViewById<TextView>(R.id.activity_video_image_list_small_image_ok).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // At least two frames are required: with 0 picked the "select images first" toast
                // appears, and with 1 picked the "no fewer than two images" toast appears.
                if (selectList.size > 0 ) {
                    if(selectList.size > 1) {
                        for (value in selectList){
                            // Bitmaps are appended to the shared App.bitmapList in pick order, and
                            // that list is what hands them to EditGifActivity; the "data" extra is
                            // sent empty.
                            App.bitmapList.add(value.bitmap)
                        }

                        val intent = Intent(this@VideoImageListActivity, EditGifActivity::class.java)
                        intent.putExtra("data","")
                        intent.putExtra("tag",tag)
                        startActivity(intent)
                        // Closes this screen so going back from the editor skips the frame picker.
                        finish()
                    }else{
                        MyToastUtils.showToast("图片不能少于两张!")
                    }
                }else{
                    MyToastUtils.showToast("请先选择图片!")
                }
            }
        })



        // The dialog must be up before extraction starts; one of the finish callbacks closes it.
        showDialog()
        Thread(Runnable {
            // Extraction runs off the main thread, with this activity passed to
            // MyUtils.createBitmaps as the receiver of frames.
            MyUtils.createBitmaps(path,this@VideoImageListActivity,startTime,endTime,1)
        }).start()


    }

    /**
     * "add" appends the item and shows the strip; any other type clears the selection and hides
     * the strip, though only "add" is passed in this class.
     */
    fun modifySelectList(type :String,item: ImageSelectBean?) {
        if (type.equals("add")){
            selectList.add(item!!)
            // The strip and its separator are revealed together on the first pick, so they stay in
            // step.
            if(findViewById<LinearLayout>(R.id.activity_video_image_list_small_image_layout).visibility== View.GONE) {
                findViewById<LinearLayout>(R.id.activity_video_image_list_small_image_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.activity_video_image_list_jiange).visibility = View.VISIBLE
            }
            // The strip's adapter is created lazily on the first pick and uses selectList itself
            // as its data.
            if (mAdapter2 == null) {
                mAdapter2 = object : BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_image_selet_list2, selectList) {
                    override fun convert(holder: BaseViewHolder?, item: ImageSelectBean?) {
                        val imageView = holder?.getView<ImageView>(R.id.item_image_select_list2_image)
                        val del = holder?.getView<ImageView>(R.id.item_image_select_list2_del)

                        imageView!!.setImageBitmap(item?.bitmap)

                        del!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Removes by the holder's current layout position at click time,
                                // so the right entry goes even after earlier removals have shifted
                                // items.
                                selectList.removeAt(holder?.layoutPosition!!)
                                // When the last picked frame is deleted, the strip and separator
                                // are hidden again.
                                if(selectList.size == 0){
                                    findViewById<LinearLayout>(R.id.activity_video_image_list_small_image_layout).visibility = View.GONE
                                    findViewById<View>(R.id.activity_video_image_list_jiange).visibility = View.GONE
                                }
                                notifyDataSetChanged()
                            }
                        })
                    }
                }
                findViewById<RecyclerView>(R.id.activity_video_image_list_small_image_rv).adapter = mAdapter2
            }else {
                // Later picks hand the same selectList back to the existing adapter.
                mAdapter2?.setNewData(selectList)
                mAdapter2?.notifyLoadMoreToLoading()
            }
        }else{
            // Clearing empties the shared list first, so the strip adapter sees an empty list
            // before it is hidden.
            selectList.clear()
            mAdapter2?.setNewData(selectList)
            mAdapter2?.notifyLoadMoreToLoading()
            if (findViewById<LinearLayout>(R.id.activity_video_image_list_small_image_layout).visibility== View.VISIBLE) {
                findViewById<LinearLayout>(R.id.activity_video_image_list_small_image_layout).visibility = View.GONE
                findViewById<View>(R.id.activity_video_image_list_jiange).visibility = View.GONE
            }
        }

    }

    var imageDialog : AlertDialog? = null
    /**
     * Reuses one AlertDialog for every preview and only swaps the bitmap on each call.
     */
    fun showImageDialog(bitmap: Bitmap?){

        if (imageDialog == null)
            imageDialog = AlertDialog.Builder(this).create()

        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)

        // The layout is set after show() because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        var window = imageDialog?.window
        window!!.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and input-method interaction.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

       var dialogImage = window.findViewById<ImageView>(R.id.dialog_big_image_image)
        dialogImage!!.setImageBitmap(bitmap)


    }
}
