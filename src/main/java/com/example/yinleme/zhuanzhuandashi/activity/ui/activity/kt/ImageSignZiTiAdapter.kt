/*
 * Binds each font entry to a list row, showing its preview image, its name, a selected or plain
 * background and a download marker. Every bind attaches a new click listener that holds the row's
 * item and view holder. That listener then either prompts for a download or selects the font.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean

class ImageSignZiTiAdapter(var activity: ImageSignActivity,
                           layoutResId: Int, data: MutableList<ZiTiBean>?) :
        BaseQuickAdapter<ZiTiBean, BaseViewHolder>(layoutResId, data){
    override fun convert(helper: BaseViewHolder?, item: ZiTiBean?) {
        val imageBgLayout: RelativeLayout? = helper?.getView(R.id.item_zt_list_image_bg)
        val imageLocation: ImageView? = helper?.getView(R.id.item_zt_list_down_image)
        val image: ImageView? = helper?.getView(R.id.item_zt_list_image)
        val tvZt: TextView? = helper?.getView(R.id.item_zt_list_text)
        image!!.setImageDrawable(ActivityCompat.getDrawable(activity, item!!.imageId))
        tvZt!!.text = item.name
        if (item.isSelect){
            imageBgLayout!!.background = ActivityCompat.getDrawable(
                    activity, R.drawable.btn_ff305c_bk_5)
        } else {
            imageBgLayout!!.background = ActivityCompat.getDrawable(
                    activity, R.drawable.btn_f5f5f5_bg_5)
        }
        // Row 0 never shows the download marker, and neither does an item already marked as
        // downloaded.
        if (helper?.layoutPosition == 0 || item.isDown){
            imageLocation!!.visibility = View.GONE
        } else {
            imageLocation!!.visibility = View.VISIBLE
        }
        // A new listener on each bind keeps the item and holder current when rows are recycled.
        helper?.itemView?.setOnClickListener(ImageSignZiTiClickListener(this, item, helper))
    }
}
