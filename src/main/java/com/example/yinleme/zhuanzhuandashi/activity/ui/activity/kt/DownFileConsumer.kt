package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 回调类，用于下载接口返回数据
 * */
class DownFileConsumer<T> : Consumer<DownFileInForBean> {
    lateinit var activity: PiLiangActivity
    var fileInForBean: FileInForBean
    private var layout: View

    constructor(
        piLiangActivity: PiLiangActivity,
        item: FileInForBean,
        layoutView1: View
    ) {
        this.activity = piLiangActivity
        this.fileInForBean = item
        this.layout = layoutView1
    }

    /**
     * Runs once per download-address response. A null response, a code other than 1 or null data
     * all end the same way: log, cancel the download disposable, show the failure hint on this
     * row.
     */
    override fun accept(downFileInForBean: DownFileInForBean?) {
        if (downFileInForBean != null) {
            if (downFileInForBean!!.code == 1 && downFileInForBean!!.getData() != null) {
                // A non-empty fileurl is downloaded under its own name. Otherwise the downloadurl
                // is saved as a .zip named after the row's original file.
                if (downFileInForBean!!.getData().getFileurl().length > 0) {
                    val names = MyUtils.getUrlFileName(downFileInForBean!!.getData().getFileurl())
                    // Assumes the url file name contains a dot. With none, lastIndexOf gives -1
                    // and substring throws.
                    val mapIndex = names.lastIndexOf(".")
                    val names1 = names.substring(0, mapIndex)
                    val type = MyUtils.getFileType(names)
                    var mPath1 = App.APP_DOWN_PATH + names //可变路径
                    // An existing file is never overwritten. The id and createtime from the
                    // response are appended instead, e.g. "a.pdf" becomes "a_12_1700.pdf".
                    if (File(mPath1).exists()) {//文件已存在
                        var newFileName = names1 + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean!!.getData().getCreatetime() +
                                "." + type
                        mPath1 = App.APP_DOWN_PATH + newFileName /*  文件重名时改名 */
                    }
                    // The listener is set after startDown on the shared manager instance. A later
                    // consumer replaces it, so only the most recently registered row receives
                    // callbacks.
                    DownLoadManager.getInstance()
                        .startDown(mPath1, downFileInForBean.getData().getFileurl())
                    //下载状态监听
                    DownLoadManager.getInstance()
                        .setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                            override fun onSuccess(path: String) {
                                activity.cancelDisposable(activity.getDownDisposable())
                                // 360 is written as the progress value that marks this row
                                // finished, together with status 2.
                                activity.progressNumber = 360
                                fileInForBean.progress = (activity.progressNumber)
                                fileInForBean.status = (2)
                                fileInForBean.setNewFilePath(path)
                                fileInForBean.setFilekey(downFileInForBean!!.getData().getFile_key())
                                fileInForBean.setDownUrl(downFileInForBean!!.getData().getDownloadurl())
                                if (activity.mAdapter != null) {
                                    // Only this row's mindex is refreshed, so mindex must match
                                    // its adapter position.
                                    activity.mAdapter!!.notifyItemChanged(fileInForBean.mindex)
                                }
                                // Clearing the running flag before getGoToFile lets the next
                                // queued file start.
                                activity.setStart(false)
                                activity.getGoToFile()
                            }
                            override fun onError(e: Throwable) {
                                activity.upLog(
                                    Gson().toJson(downFileInForBean),
                                    "下载文件错误==" + e.toString()
                                )
                                activity.cancelDisposable(activity.getDownDisposable())
                                activity.failHint(layout, fileInForBean)
                            }
                        })
                } else {
                    val names = fileInForBean.name
                    // Uses the row's own name, which must contain a dot for the same substring
                    // reason.
                    val mapIndex = names.lastIndexOf(".")
                    val names1 = names.substring(0, mapIndex)
                    var fileName = names1 + ".zip"//文件名
                    var mPath1 = App.APP_DOWN_PATH + fileName //可变路径
                    // Same rename rule as above, keeping the .zip extension.
                    if (File(mPath1).exists()) {//文件已存在
                        fileName = names1 + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean!!.getData().getCreatetime() + ".zip"
                        mPath1 = App.APP_DOWN_PATH + fileName /*  文件重名时改名 */
                    }
                    DownLoadManager.getInstance()
                        .startDown(mPath1, downFileInForBean.getData().getDownloadurl())
                    //下载状态监听
                    DownLoadManager.getInstance()
                        .setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                            override fun onSuccess(path: String) {
                                activity.cancelDisposable(activity.getDownDisposable())
                                activity.progressNumber = 360
                                fileInForBean.progress = (activity.progressNumber)
                                fileInForBean.status = (2)
                                fileInForBean.setNewFilePath(path)
                                fileInForBean.setFilekey(downFileInForBean!!.getData().getFile_key())
                                fileInForBean.setDownUrl(downFileInForBean!!.getData().getDownloadurl())
                                if (activity.mAdapter != null) {
                                    activity.mAdapter!!.notifyItemChanged(fileInForBean.mindex)
                                }
                                activity.setStart(false)
                                activity.getGoToFile()
                            }
                            override fun onError(e: Throwable) {
                                activity.upLog(
                                    Gson().toJson(downFileInForBean),
                                    "下载文件错误==" + e.toString()
                                )
                                activity.cancelDisposable(activity.getDownDisposable())
                                activity.failHint(layout, fileInForBean)
                            }
                        })
                }
            } else {
                activity.upLog(
                    Gson().toJson(downFileInForBean),
                    "获取下载地址错误==" + "数据为空"
                )
                activity.cancelDisposable(activity.getDownDisposable())
                activity.failHint(layout, fileInForBean)
            }
        } else {
            activity.upLog(
                Gson().toJson(downFileInForBean),
                "获取下载地址错误==" + "数据为空"
            )
            activity.cancelDisposable(activity.getDownDisposable())
            activity.failHint(layout, fileInForBean)
        }
    }
}
