/*
 * Shows the user's exported files as a searchable list, kept in shared preferences under
 * "saveFileList" as a JSON array of SaveFilesBean. getList rebuilds the screen each time: it
 * parses that array, keeps names matching keyWord, sorts newest first through dataSort and hands
 * the result to one adapter whose rows open a preview, share the file or delete its record.
 * Pull-to-refresh, load-more, onResume, onHiddenChanged, the search dialog and FilesEvent all end
 * by calling getList, usually after resetting page, isLoadMore or keyWord. Past search words are
 * stored beside it under "tagList", loaded by init and extended by addTag.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.GifYuLanActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.SaveFilesBean
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_files.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * 文件库
 */
class FilesFragment : BaseFragment() {
    /**
     * Set in onViewCreated by casting the host activity with as, so this fragment has to sit
     * inside MainActivity or that cast throws.
     */
    var mainActivity: MainActivity? = null

    //搜索标签的adapter
    var tagAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    //文件数据集合
    var fileList = mutableListOf<SaveFilesBean>()

    var shareDialog: AlertDialog? = null

    //seek dialog
    var seekDialog: AlertDialog? = null

    //图片放大的dialog
    var imageDialog: AlertDialog? = null

    //分类的popupwindow
    internal var leixingPop: MyPopupWindow? = null

    //排序的popupwindow
    internal var paixugPop: MyPopupWindow? = null

    //删除单个文件的diaog
    var delDialog: AlertDialog? = null

    //是否查询后的加载
    var isSeek = false

    var moshi = 1

    var reNameDialog: AlertDialog? = null

    var dlg: AlertDialog? = null

    var startTime1: Long = 0

    /**
     * Built on the first getList call that finds stored files; later getList calls only pass new
     * data to it, so the row bindings in convert are defined once.
     */
    var mAdapter: BaseQuickAdapter<SaveFilesBean, BaseViewHolder>? = null

    /**
     * itemDecoration1 is a 1 dp divider in the theme background color, the one added to the list
     * in onViewCreated; itemDecoration2 is a 7 dp grid spacing built alongside it.
     */
    var itemDecoration1: RecyclerView.ItemDecoration? = null
    var itemDecoration2: RecyclerView.ItemDecoration? = null

    /**
     * Down and up arrow drawables, both loaded in onViewCreated.
     */
    var drawableRightSelectdown: Drawable? = null
    var drawableRightSelectup: Drawable? = null

    var isSelectEye = false

    var bitmapDrawable: BitmapDrawable? = null
    var bitmap: Bitmap? = null

    var mHasShowDownloadActive = false

    /**
     * When true, the next onResume resets paging, reloads with the current keyWord and clears the
     * flag, so one request gives exactly one reload.
     */
    var isShuaxin = false

    //搜索的关键字
    var keyWord = ""

    //分页的参数
    var page = 1
    /**
     * size is the page size; page is reset to 1 by refresh and most reloads and raised by
     * load-more, with isLoadMore telling which of the two started a load.
     */
    var size = 10
    var isLoadMore = false
    var isAdShow = false

    /**
     * Ordering and type values; onHiddenChanged sets orderby and orderway back to empty strings
     * whenever the fragment is shown again.
     */
    var orderby = ""
    var orderway = ""
    var file_type = ""

    /**
     * Only inflates the layout; all wiring waits for onViewCreated, when the synthetic view
     * references can be resolved.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    /**
     * Wires the screen in order: registers for FilesEvent (undone in onDestroyView), sizes the
     * status-bar spacer, sets up a linear list with the 1 dp divider, configures the refresh
     * layout, loads files with getList and then lets init read the saved search tags.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        EventBus.getDefault().register(this)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(activity)
        val mHashMap = HashMap<String, String>()
        mHashMap["page"] = "文件库"
        MobclickAgent.onEvent(activity, "page_files", mHashMap)
        MobclickAgent.onEvent(activity, "get_into_file_library")

        drawableRightSelectdown = ContextCompat.getDrawable(activity!!, R.drawable.arrows_down_hei)
        drawableRightSelectup = ContextCompat.getDrawable(activity!!, R.drawable.arrows_up_hei)

        val layoutManager1 = GridLayoutManager(activity, 3)
        val layoutManager2 = LinearLayoutManager(activity)

        fragment_files_rv1.layoutManager = layoutManager2
        var divideSize = ConvertUtils.dp2px(1f)
        var divideColor = ContextCompat.getColor(activity!!.applicationContext, R.color.theme_bg)
        itemDecoration1 = MyRecyclerViewDivider(activity, LinearLayoutManager.HORIZONTAL, divideSize, divideColor)

        divideSize = ConvertUtils.dp2px(7f)
        itemDecoration2 = RecycleGridDivider(divideSize)

        fragment_files_rv1?.addItemDecoration(itemDecoration1)
        // The header follows the finger at 0.6 of its distance, auto load-more at the bottom is
        // off, and the list ignores touches while a refresh or load is running.
        fragment_files_refreshLayout.setDragRate(0.6f)
        fragment_files_refreshLayout.setEnableAutoLoadMore(false)//是否启用列表惯性滑动到底部时自动加载更多
        fragment_files_refreshLayout.setRefreshHeader(ClassicsHeader(activity))
        fragment_files_refreshLayout.setRefreshFooter(ClassicsFooter(activity))
        fragment_files_refreshLayout.setEnableRefresh(true)
        fragment_files_refreshLayout.setEnableLoadMore(true)
        fragment_files_refreshLayout.setDisableContentWhenRefresh(true)
        fragment_files_refreshLayout.setDisableContentWhenLoading(true)

        // Refresh restarts at page 1 with the current keyWord; getList reads preferences
        // synchronously, so finishRefresh can be called right after it.
        fragment_files_refreshLayout.setOnRefreshListener {
            page = 1
            isLoadMore = false
            getList(keyWord)
            fragment_files_refreshLayout.finishRefresh()
        }

        // Load-more raises page and sets isLoadMore before the same synchronous reload, then
        // closes the footer.
        fragment_files_refreshLayout.setOnLoadMoreListener {
            page++
            isLoadMore = true
            getList(keyWord)
            fragment_files_refreshLayout.finishLoadMore()
        }

        fragment_files_hint_text.text = "暂无文件"

        getList(keyWord)
        init()

        fragment_files_seek_layout.setOnClickListener {
            showseekDialog()
        }

        // Acts only when rows are shown: it empties the adapter and writes an empty string to
        // "saveFileList", which getList treats as having no files. Files on disk are left in
        // place.
        fragment_files_list_del_all.setOnClickListener {
            MobclickAgent.onEvent(activity, "click_file_library_delete_list")
            if (fileList.size > 0) {
                fileList.clear()
                mAdapter?.setNewData(ArrayList())
                mAdapter?.notifyDataSetChanged()
                fragment_files_nofile_layout.visibility = View.VISIBLE
                fragment_files_list_size.text = "（共0条记录）"
                spUtils.put("saveFileList", "")
            }
        }
    }

    /**
     * Reloads only when isShuaxin was set, keeping the current search keyword; the flag is cleared
     * first so a later resume does not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (isShuaxin) {
            isShuaxin = false
            page = 1
            isLoadMore = false
            getList(keyWord)
        }
    }

    /**
     * 获取本地导出文件的文件列表
     */
    @SuppressLint("CheckResult")
    fun getList(key: String) {
        // fileList is emptied first and then rebuilt from the JSON array stored under
        // "saveFileList"; an empty string there takes the else branch and shows the no-file view.
        fileList.clear()
        val saveFileList = spUtils.getString("saveFileList")
        if (saveFileList.isNotEmpty()) {
            fragment_files_nofile_layout.visibility = View.GONE

            val listType = object : TypeToken<List<SaveFilesBean>>() {}.type
            val list = Gson().fromJson<List<SaveFilesBean>>(saveFileList, listType) as MutableList<SaveFilesBean>
            // Matching ignores case and looks anywhere in the name: key "PDF" keeps "Report.pdf"
            // and drops "photo.jpg". An empty key keeps the whole parsed list.
            if (key.isNotEmpty()) {
                for (item in list) {
                    if (item.name.toLowerCase().contains(key.toLowerCase())) {
                        fileList.add(item)
                    }
                }
            } else {
                fileList = list
            }

            // dataSort with type 0 returns a new list ordered by time, newest first, so fileList
            // ends as a sorted copy rather than the parsed list itself.
            fileList = dataSort(fileList, 0)

            fragment_files_nofile_layout.visibility = View.GONE
            fragment_files_list_size.text = "（共" + fileList.size + "条记录）"
            // The adapter is created once, bound to this sorted list; on later calls the else
            // branch passes the new fileList through setNewData.
            if (mAdapter == null) {
                mAdapter = object : BaseQuickAdapter<SaveFilesBean, BaseViewHolder>(R.layout.item_files_list4, fileList) {
                    override fun convert(helper: BaseViewHolder?, item: SaveFilesBean?) {
                        val fenxiang = helper?.getView<ImageView>(R.id.item_filse_list4_fenxiang)
                        val del = helper?.getView<ImageView>(R.id.item_filse_list4_del)
                        val image = helper?.getView<ImageView>(R.id.item_filse_list4_image)
                        val nameView = helper?.getView<TextView>(R.id.item_filse_list4_name)
                        val timeView = helper?.getView<TextView>(R.id.item_filse_list4_time)
                        val sizeView = helper?.getView<TextView>(R.id.item_filse_list4_size)
                        // Each row shows a thumbnail loaded from the record's path, then its name,
                        // its data field in the time view and its size text.
                        ImageLoadUtils.loadImage2(item?.path, image, activity)
                        nameView!!.text = item?.name
                        timeView!!.text = item?.data
                        sizeView!!.text = item?.size

                        // Deleting a row removes only its record and leaves the file on disk. The
                        // row's layoutPosition indexes fileList, and the stored copy is matched on
                        // both path and time, so two records of one path saved at different times
                        // are told apart.
                        del!!.setOnClickListener {
                            MobclickAgent.onEvent(activity, "click_file_library_single_delete")
                            val removed = fileList.removeAt(helper?.layoutPosition!!)

                            // Under a search fileList holds only the matches, so the record is
                            // taken out of the whole stored list and the others stay; an empty
                            // list is saved as an empty string, which getList treats as no files.
                            val listType = object : TypeToken<List<SaveFilesBean>>() {}.type
                            val all = Gson().fromJson<List<SaveFilesBean>>(spUtils.getString("saveFileList"), listType) as MutableList<SaveFilesBean>
                            all.removeAt(all.indexOfFirst { it.path == removed.path && it.time == removed.time })
                            if (fileList.size > 0) {
                                fragment_files_list_size.text = "（共" + fileList.size + "条记录）"
                            } else {
                                fragment_files_nofile_layout.visibility = View.VISIBLE
                                fragment_files_list_size.text = "（共0条记录）"
                            }
                            spUtils.put("saveFileList", if (all.size > 0) Gson().toJson(all) else "")
                            notifyDataSetChanged()
                        }

                        // Tapping a row opens GifYuLanActivity with the whole record serialized as
                        // JSON in the "data" extra.
                        helper?.itemView!!.setOnClickListener {
                            MobclickAgent.onEvent(activity, "click_file_library_xiangqing")
                            var intent = Intent(activity, GifYuLanActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item))
                            startActivity(intent)
                        }

                        // Sharing first checks that a file still exists at the stored path; a
                        // missing file only shows a toast and no chooser opens.
                        fenxiang!!.setOnClickListener {
                            MobclickAgent.onEvent(activity, "click_file_library_list_share")
                            val path =item?.path
                            if (File(path).exists()) {
                                val shareIntent = Intent()
                                shareIntent.action = Intent.ACTION_SEND

                                //获取应用包名
                                val packageName = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).packageName

                                //获取outputFileUri
                                var uri: Uri
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
                                    uri = FileProvider.getUriForFile(activity!!, "$packageName.fileprovider", File(path))
                                } else {//7.0以下
                                    uri = Uri.fromFile(File(path))
                                }

                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

                                // The MIME type given to the chooser comes from FilesImageManager,
                                // looked up by the record's file name.
                                val type = FilesImageManager.getInstance().getType(item?.name)

                                shareIntent.type = type
                                startActivity(Intent.createChooser(shareIntent, "分享" + item?.name + "到"))
                            } else {
                                MyToastUtils.showToast("本地文件不存在!")
                            }
                        }
                    }
                }

                fragment_files_rv1.adapter = mAdapter
            } else {
                mAdapter?.setNewData(fileList)
                mAdapter?.notifyDataSetChanged()
            }
        } else {
            // With nothing stored, the no-file view shows, the adapter (if already built) is
            // emptied and the count reads zero.
            fragment_files_nofile_layout.visibility = View.VISIBLE
            mAdapter?.setNewData(ArrayList())
            mAdapter?.notifyDataSetChanged()
            fragment_files_list_size.text = "（共0条记录）"
        }
    }

    /**
     * Asks the server to delete the record with this id. On code 1 it also deletes the local copy
     * at App.APP_DOWN_PATH plus filename when del is true, then reloads from page 1. dismissDialog
     * runs and a toast shows for every result.
     */
    @SuppressLint("CheckResult")
    /**
     * 删除文件
     */
    fun delFile(id: String?, pos: Int, del: Boolean, filename: String) {
        ApiManage.getApi().delFile(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // Network errors become a result with code 0, so nothing is deleted and the
                    // message "服务异常" is shown.
                    return@onErrorReturn BaseSocketBean(0, "服务异常", null)
                }
                .doOnNext { data ->
                    dismissDialog()
                    if (data != null) {
                        // Only code 1 counts as success; any other code, including the 0 produced
                        // for network errors, leaves files and list as they are and only shows
                        // data.msg.
                        if (data.code == 1) {
                            var file = File(App.APP_DOWN_PATH + filename)
                            if (del) {//删除本地文件
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                            isLoadMore = false
                            page = 1
                            getList(keyWord)
                        }
                        MyToastUtils.showToast(data.msg)
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }

    /**
     * Each time the fragment is shown again, the search text, keyword and ordering are reset and
     * the full stored list is reloaded, so a search does not survive switching away; the login
     * view is hidden and the page visit is reported again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            fragment_files_login.visibility = View.GONE
            page = 1
            fragment_files_seek_layout_text.text = ""
            keyWord = ""
            orderby = ""
            orderway = ""
            isLoadMore = false
            getList(keyWord)
            val mHashMap = HashMap<String, String>()
            mHashMap["page"] = "文件库"
            MobclickAgent.onEvent(activity, "page_files", mHashMap)
        }
    }

    /**
     * Runs on the main thread for each FilesEvent posted while this fragment is registered, from
     * onViewCreated to onDestroyView. VIP users (App.isVip equal to "1") also get the ad container
     * emptied and hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FilesEvent) {
        fragment_files_login.visibility = View.GONE
        page = 1
        // The reload is delayed 500 ms, which gives the sender of the event time to write the new
        // entry to preferences before getList reads it; a view destroyed meanwhile has nothing
        // to reload.
        Handler().postDelayed({
            if (view != null) {
                getList(keyWord)
            }
        }, 500)

        if (App.isVip == "1") {
            fragment_files_ad.removeAllViews()
            fragment_files_ad.visibility = View.GONE
        }
    }

    /**
     * Unregistering here pairs with the register in onViewCreated, so a recreated view can
     * register again without EventBus rejecting a second registration.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 大图显示
     */
    fun showImageDialog(path: String?) {
        // One dialog is created and reused. show() runs before setContentView so the window exists
        // and the big-image layout replaces the default content; the cleared flags let the window
        // take input focus. image_default is passed to the loader along with the path.
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(activity).create()
        }
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        var window = imageDialog!!.window!!
        window.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        ImageLoadUtils.loadImage(path, window.findViewById<ImageView>(R.id.dialog_big_image_image), R.drawable.image_default)
    }

    /**
     * 删除单个文件的dialog
     */
    fun showDelDialog(id: String?, pos: Int, filename: String) {
        // One confirmation dialog is reused; the HTML text splits the question over two lines with
        // <br />. OK passes the checkbox state to delFile as del, so ticking it also deletes the
        // local file once the server confirms.
        if (delDialog == null) {
            delDialog = AlertDialog.Builder(activity).create()
        }
        delDialog?.show()
        delDialog?.setCanceledOnTouchOutside(true)
        delDialog?.setCancelable(true)
        var window = delDialog!!.window!!
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val cancel = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)
        val ok = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)
        val check = window.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)
        val content = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)

        content.text = Html.fromHtml("确认删除该文件？<br />文件删除后不可恢复")

        cancel.setOnClickListener {
            delDialog?.dismiss()
        }

        ok.setOnClickListener {
            delDialog?.dismiss()
            delFile(id, pos, check.isChecked, filename)
        }

    }

    /**
     * 查询的dailog
     */
    fun showseekDialog() {
        // Opens a full-screen search dialog over a transparent background, with the keyboard
        // forced visible and content laid out under a light status bar; a spacer sized to the
        // status-bar height keeps the search row below it. The dialog is reused, but the tag
        // adapter is rebuilt on every opening over the current tagList.
        if (seekDialog == null) {
            seekDialog = AlertDialog.Builder(activity).create()
        }
        seekDialog?.show()
        seekDialog?.setCanceledOnTouchOutside(true)
        seekDialog?.setCancelable(true)

        var window = seekDialog?.window
        window?.setContentView(R.layout.dialog_seek_layout)
        val decorView = window?.decorView
        decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        lp?.horizontalMargin = 0f // 设置间距
        window?.attributes = lp

        window?.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the EditText in the dialog take focus and bring up the soft
        // keyboard.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        window?.decorView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val dialog_seek_rv = window?.findViewById<RecyclerView>(R.id.dialog_seek_rv)
        val cancel = window?.findViewById<TextView>(R.id.dialog_seek_cancel)
        val seekEdit = window?.findViewById<EditText>(R.id.dialog_seek_edit)
        val layout_status_height = window?.findViewById<View>(R.id.dialog_seek_layout_status_height)
        val seek = window?.findViewById<ImageView>(R.id.dialog_seek_seek)
        val del_all = window?.findViewById<TextView>(R.id.dialog_seek_del_all)

        layout_status_height!!.layoutParams.height = MyUtils.getStatusBarHeight(activity)

        //搜索标签列表
        var manager = FlexboxLayoutManager(activity)
        manager.flexDirection = FlexDirection.ROW//设置主轴方向
        manager.justifyContent = JustifyContent.FLEX_START //设置主轴排列方式
        dialog_seek_rv!!.layoutManager = manager
        // Tapping a saved tag searches for it at once and does not add it to the history again.
        tagAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_seek_tag, tagList) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                val tagView = helper?.getView<TextView>(R.id.item_seek_tag_text)
                tagView?.text = item
                helper?.itemView?.setOnClickListener {
                    keyWord = item!!
                    seekDialog?.dismiss()
                    MyUtils.hideKeyboard(seekEdit)

                    getList(keyWord)
                }
            }
        }
        dialog_seek_rv.adapter = tagAdapter

        // The keyboard search action and the search icon do the same: read the text, add it to
        // history, close the dialog and reload. Empty text is not saved but still reloads with an
        // empty key, which shows every file. Returning false lets the default action handling run
        // as well.
        seekEdit?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        keyWord = seekEdit.text.toString()
                        addTag(keyWord)
                        seekDialog?.dismiss()
                        MyUtils.hideKeyboard(seekEdit)

                        getList(keyWord)
                    }
                }
                return false
            }
        })

        seek?.setOnClickListener {
            keyWord = seekEdit!!.text.toString()
            addTag(keyWord)
            seekDialog?.dismiss()
            MyUtils.hideKeyboard(seekEdit)

            getList(keyWord)
        }

        cancel!!.setOnClickListener {
            MyUtils.hideKeyboard(seekEdit)
            seekDialog?.dismiss()
        }

        // Clearing history empties tagList in place, refreshes the adapter with it and stores an
        // empty string, which init reads as no tags.
        del_all!!.setOnClickListener({
            tagList.clear()
            tagAdapter?.setNewData(tagList)
            tagAdapter?.notifyDataSetChanged()
            spUtils.put("tagList", "")
        })

    }

    /**
     * Search history in order of entry; init replaces it with the list parsed from "tagList" when
     * that value is not empty.
     */
    var tagList = mutableListOf<String>()
    /**
     * Called from onViewCreated after the first getList, so any search dialog opened later builds
     * its tag adapter from the saved history.
     */
    fun init() {
        val saveFileList = spUtils.getString("tagList")
        if (saveFileList.isNotEmpty()) {
            val listType = object : TypeToken<List<String>>() {}.type
            tagList = Gson().fromJson<List<String>>(saveFileList, listType) as MutableList<String>
        }
    }

    /**
     * Empty tags are ignored; a repeated tag is appended again, and the whole list is saved as
     * JSON on every call, so history grows by one entry per non-empty search.
     */
    fun addTag(tag: String) {
        if (tag.isNotEmpty()) {
            tagList.add(tag)

            val json = Gson().toJson(tagList)
            spUtils.put("tagList", json)

            tagAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 更新分享次数
     */
    @SuppressLint("CheckResult")
    fun upTackPart(filename: String) {
        // Reports the share click for every user, then returns early unless App.isVip is "1". VIP
        // users trigger tackPart with "7" and "app" and see the server message; a network error
        // becomes a result with code 1 and message "服务异常", shown the same way.
        MobclickAgent.onEvent(activity, "files_click_share")
        if (App.isVip != "1") {//普通用户
            return
        }
        ApiManage.getApi().tackPart("7", "app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean(1, "服务异常")
                }
                .doOnNext { data ->
                    if (data != null) {
                        MyToastUtils.showToast(data.msg)
                    }
                }
                .doOnError {
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }

    /**
     * Copies tList into a new list so the input keeps its order, then sorts by time: type 0 puts
     * the largest time first, any other type the smallest. Times 5, 9, 7 give 9, 7, 5 for type 0
     * and 5, 7, 9 otherwise. The sort is stable, so records with equal times keep their stored
     * order.
     */
    fun dataSort(tList: List<SaveFilesBean>, type: Int): MutableList<SaveFilesBean> {
        val finalList = mutableListOf<SaveFilesBean>()
        for (i in tList.indices) {
            finalList.add(tList[i])
        }

        if (type == 0) {
            finalList.sortWith(Comparator<SaveFilesBean> { o1, o2 ->
                when {
                    o2.time < o1.time -> -1
                    o2.time == o1.time -> 0
                    else -> 1
                }
            })
        } else {
            finalList.sortWith(Comparator<SaveFilesBean> { o1, o2 ->
                when {
                    o2.time < o1.time -> 1
                    o2.time == o1.time -> 0
                    else -> -1
                }
            })
        }
        return finalList
    }
}
