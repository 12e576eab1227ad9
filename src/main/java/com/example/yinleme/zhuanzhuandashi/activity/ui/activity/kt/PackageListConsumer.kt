/*
 * Takes a package-list response for the VIP purchase screen and, on success, fills the activity's
 * packList and packList2 and preselects the recommended entry. It copies that entry's price, id
 * and name into App's static purchase fields and installs a BaseQuickAdapter on the
 * activity_open_vip_rv list. Binding a row also writes App's week-related fields and HintViplimit.
 * Each row's click handler reselects that row, rewrites the same App fields, the price and expiry
 * views, and redraws the list. Everything runs against the activity's mutable fields, so their
 * contents before the call affect the result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.math.BigDecimal

internal class PackageListConsumer(private val activity: OpenVipActivity) : Consumer<PackageListBean> {
    @Throws(Exception::class)
    override fun accept(bean: PackageListBean?) {
        // The dialog is dismissed before any check, so it closes on the null, error-code and
        // empty-data paths alike.
        activity.dismissDialog()
        if (bean == null) {
            MyToastUtils.showToast("服务异常!")
            return
        }
        // Only code 1 counts as success; any other code shows the response's msg as a toast.
        if (bean!!.code == 1) {
            if (bean!!.data != null && bean!!.data.size > 0) {

                //天会员不显示
                if (AdUtils.isPDFMaJia(activity) && activity.mApp.getToken().length > 0 && App.buySingPack != "0") {
                    var i = 0
                    for (datum in bean!!.data) {
                        if (!datum.name.contains("天会员")) {
                            activity.packList.add(datum)
                        }
                        i++
                    }

                } else {
                    activity.packList = bean!!.data
                }

                // Every entry is also appended to packList2. Each entry with recommend "1" is
                // marked checked; if several are, all stay checked but the last one's values end
                // up in the views and App fields.
                var i = 0
                for (datum in activity.packList) {
                    activity.packList2.add(datum)
                    if (datum.recommend == "1") {
                        datum.isIscheck = true
                        //价格更新
                        activity.packId = datum.id
                        val allMoney = activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney)
                        allMoney.text = datum.money
                        // BigDecimal(String) throws NumberFormatException if money is not a plain
                        // decimal string.
                        App.payMoney = BigDecimal(datum.money)
                        // Only id "13" sets isSuperPack here and nothing resets it to false on
                        // this path, whereas the click handler assigns it either way.
                        if (datum.id == "13") {
                            App.isSuperPack = true
                        }
                        App.goodsId = datum.id
                        App.goodsName = datum.name
                        App.goodsNumber = 1

                        //更新购买到期时间
                        val tv = activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime)
                        tv.text = Html.fromHtml("购买至<font color=\"#FA991B\">" + datum.expdate + "</font>")
                    }
                    i++
                }
                // The adapter is built over packList itself, so isIscheck changes made on those
                // objects show after notifyDataSetChanged.
                activity.mAdapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_buy_pack_list, activity.packList) {
                    override fun convert(helper: BaseViewHolder?, item: PackageListBean.Data?) {
                        helper?.setText(R.id.item_buy_pack_list_title, item?.name)
                        val tv2 = helper?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)
                        // Binding has global side effects: week or month rows set WeekPrice,
                        // WeekNumber ("无限制" for a limit of "0", otherwise e.g. "5份/日" for "5") and
                        // WeekSize. All other rows set HintViplimit, so it holds the value of the
                        // last such row bound, and Integer.valueOf throws on a non-integer
                        // file_maxsize.
                        if (item?.name == "周会员" || item?.name == "月度会员") {
                            App.WeekPrice = item?.money
                            if (item?.file_limit_num == "0") {
                                App.WeekNumber = "无限制"
                            } else {
                                App.WeekNumber = item?.file_limit_num + "份/日"
                            }
                            App.WeekSize = item?.file_maxsize
                        } else {
                            App.HintViplimit = Integer.valueOf(item?.file_maxsize)
                        }

                        helper?.setText(R.id.item_buy_pack_list_time, "元/" + item?.exptime_text)
                        helper?.setText(R.id.item_buy_pack_list_youhui, item?.money)
                        tv2?.setText(item?.market_price + "元")
                        // setFlags replaces the paint's whole flag set with just the
                        // strike-through flag.
                        tv2?.getPaint()?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                        val jiaobiao = helper?.getView<TextView>(R.id.item_buy_pack_list_jiaobiao)
                        val layout = helper?.getView<LinearLayout>(R.id.item_buy_pack_list_layout)
                        if (item?.recommend == "1") {
                            jiaobiao?.setVisibility(View.VISIBLE)
                        } else {
                            jiaobiao?.setVisibility(View.GONE)
                        }
                        // Only the checked row updates the shared gift text. It shows the
                        // cross-platform message when the item has include entries and the channel
                        // lacks "other". Otherwise it hides the second gift view and shows either
                        // the day-membership limits or "无".
                        if (item!!.isIscheck) {
                            layout?.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_fa991b_bk_5))
                            //额外赠送  推荐列表下选中会员价格时刷新赠送内容
                            if (item.include != null && item.include.size > 0 && !activity.mApp.getAppChannel().contains("other")) {
                                val giftItem = activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)//赠送Item
                                giftItem.text = "购买后，会员在小程序、电脑网页端、电脑客户端同时生效~"
                            } else {
                                val giftItem2 = activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2)//赠送Item2
                                giftItem2.visibility = View.GONE
                                if (item.name.contains("天会员")) {
                                    val giftItem = activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)//赠送Item
                                    giftItem.text = "每日仅可转换5份文件，文件大小≤15M。"
                                } else {
                                    val giftItem = activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)//赠送Item
                                    giftItem.text = "无"
                                }
                            }
                        } else {
                            layout?.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_eee_bk_5))
                        }
                        helper?.itemView?.setOnClickListener { v ->
                            if (item?.name!!.contains("月度")) {
                                MobclickAgent.onEvent(activity, "click_member_month_year")
                            } else if (item?.name!!.contains("年度")) {
                                MobclickAgent.onEvent(activity, "click_member_year")
                            } else {
                                MobclickAgent.onEvent(activity, "click_member_two_year")
                            }

                            // 切换推荐列表后，点击条目刷新价格及价格说明
                            activity.packId = (item?.id)!!
                            val allMoney = activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney)
                            allMoney.text = item?.money
                            activity.modifiy(item?.name!!)

                            App.payMoney = BigDecimal(item?.money)
                            App.isSuperPack = item?.id == "13"
                            App.goodsId = item?.id
                            App.goodsName = item?.name
                            App.goodsNumber = 1

                            //更新购买到期时间
                            val tv = activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime)
                            tv.text = Html.fromHtml("购买至<font color=\"#FA991B\">" + item?.expdate + "</font>")

                            // Only the row at the holder's current layout position is checked and
                            // every other is cleared, making the choice single-select. This relies
                            // on layout position matching the index in packList. Inside run, this
                            // is the anonymous adapter.
                            run {
                                var i = 0
                                for (datum in activity.packList) {
                                    datum.isIscheck = if (i == helper!!.getLayoutPosition()) true else false
                                    i++
                                }
                                val adapter = this
                                val rv = activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)
                                // If the RecyclerView is computing layout, the refresh is posted
                                // for later, because RecyclerView throws IllegalStateException
                                // when notified mid-layout.
                                if (rv?.isComputingLayout()!!) {
                                    rv?.post { adapter.notifyDataSetChanged() }
                                } else {
                                    adapter!!.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
                // The adapter is attached only after packList is filled and the recommended entry
                // checked, so the first bind already shows the preselected row.
                val rv = activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)
                rv.adapter = activity.mAdapter
            } else {
                // This toast covers a success code that arrives with null or empty data.
                MyToastUtils.showToast("没有获取到套餐信息!")
            }
        } else {
            MyToastUtils.showToast(bean!!.msg)
        }
    }
}
