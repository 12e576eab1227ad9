/*
 * Loads the help categories once when the screen opens, then loads the questions of whichever
 * category is selected. selectTag is the single entry point for a choice: it records the id,
 * redraws the tabs and fetches the list. Both requests run on an io thread and deliver on the main
 * thread under a progress dialog. questionList is the adapter's backing list, so it is cleared and
 * refilled in place. openIds decides on every bind which answers are open.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Customer service / help: the help categories (MyApi.getTagTitle) as tabs, and the questions of
 * the chosen category (MyApi.getTagList) as a list whose answers open on tap.
 */
class CustomerServiceActivity : BaseActivity<BasePresent>() {
    /**
     * Replaced as a whole by the categories reply.
     */
    var tagList: MutableList<TagTitleBean.Data> = ArrayList()
    /**
     * This is the same list object the adapter was built with. Reassigning it would leave the
     * adapter showing the old list, so it is only changed in place.
     */
    var questionList: MutableList<TagTitleBean.Data> = ArrayList()
    /**
     * Id of the category on screen. It is set before that category's request goes out, and
     * getTagList relies on this to drop stale replies.
     */
    var selectId = ""
    // Ids of the questions whose answer is open, kept apart from the recycled row views.
    var openIds: MutableSet<String> = HashSet()
    var mAdapter: BaseQuickAdapter<TagTitleBean.Data, BaseViewHolder>? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_customer_service_back).setOnClickListener {
            finish()
        }
        mAdapter = object : BaseQuickAdapter<TagTitleBean.Data, BaseViewHolder>(R.layout.item_customer_service, questionList) {
            override fun convert(helper: BaseViewHolder?, item: TagTitleBean.Data?) {
                helper?.setText(R.id.item_customer_service_title, item?.title)
                helper?.setText(R.id.item_customer_service_content, item?.content)
                val content = helper?.getView<TextView>(R.id.item_customer_service_content)
                // Visibility is set on every bind because a recycled row may still carry another
                // question's open state.
                content?.visibility = if (openIds.contains(item?.id)) View.VISIBLE else View.GONE
                helper?.itemView?.setOnClickListener {
                    val id = item?.id ?: ""
                    // Tapping toggles the row: remove returns false when the id was not open, and
                    // then the id is added.
                    if (!openIds.remove(id)) {
                        openIds.add(id)
                    }
                    // notifyDataSetChanged rebinds all rows, so the tapped row redraws with its
                    // new visibility.
                    notifyDataSetChanged()
                }
            }
        }
        val rv = findViewById<RecyclerView>(R.id.activity_customer_service_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        getTagTitle()
    }

    /**
     * The reply has three outcomes. Code 1 with categories builds the tabs and opens the first
     * one. Code 1 with no categories shows the empty text. Any other code toasts the server
     * message. A network error only toasts.
     */
    fun getTagTitle() {
        showDialog()
        ApiManage.getApi().getTagTitle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { bean ->
                dismissDialog()
                if (bean.code == 1 && bean.data != null && bean.data.size > 0) {
                    tagList = bean.data
                    showTags()
                    selectTag(tagList[0].id)
                } else if (bean.code == 1) {
                    findViewById<TextView>(R.id.activity_customer_service_empty).visibility = View.VISIBLE
                } else {
                    MyToastUtils.showToast(bean.msg)
                }
            }, Consumer {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }

    /** One tab per category; the chosen one is drawn in the accent colour. */
    fun showTags() {
        // All tabs are rebuilt on each call, so the accent colour always follows the current
        // selectId.
        val tags = findViewById<LinearLayout>(R.id.activity_customer_service_tags)
        tags.removeAllViews()
        for (tag in tagList) {
            val tv = TextView(this)
            tv.text = tag.name
            tv.textSize = 15f
            tv.gravity = Gravity.CENTER
            tv.setPadding(dpTopx(16), 0, dpTopx(16), 0)
            tv.setTextColor(if (tag.id == selectId) Color.parseColor("#FA991B") else Color.parseColor("#333333"))
            tv.setOnClickListener {
                selectTag(tag.id)
            }
            tags.addView(tv, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * selectId must be set before getTagList runs, because the reply check compares against it.
     */
    fun selectTag(id: String) {
        selectId = id
        showTags()
        getTagList(id)
    }

    /**
     * Example: tapping A and then B quickly sends two requests. A's reply arrives with cid A while
     * selectId is already B, so it is ignored and B's reply fills the list.
     */
    fun getTagList(cid: String) {
        showDialog()
        ApiManage.getApi().getTagList(cid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { bean ->
                dismissDialog()
                // A reply for a category the user has already left is dropped.
                if (cid != selectId) {
                    return@Consumer
                }
                if (bean.code == 1) {
                    // Code 1 with null data leaves the list empty, so the empty text is shown.
                    questionList.clear()
                    if (bean.data != null) {
                        questionList.addAll(bean.data)
                    }
                    mAdapter?.notifyDataSetChanged()
                    findViewById<TextView>(R.id.activity_customer_service_empty).visibility =
                        if (questionList.size > 0) View.GONE else View.VISIBLE
                } else {
                    MyToastUtils.showToast(bean.msg)
                }
            }, Consumer {
                // On a network error the dialog closes and the current list stays as it was.
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
    }
}
