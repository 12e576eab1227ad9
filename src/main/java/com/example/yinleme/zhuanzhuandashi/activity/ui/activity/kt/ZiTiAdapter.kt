/*
 * Binds each font entry to a list row, showing its preview image and name, a highlighted
 * background when selected, and a download icon for entries not yet downloaded. Tapping a row that
 * is not downloaded hands the row off to the owning EditGifActivity's hint dialog. Tapping a
 * downloaded row marks only that row selected in the activity's ztBeanList, applies its font file
 * or the default typeface, and refreshes the list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Typeface
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean

class ZiTiAdapter(val activity: EditGifActivity, i: Int, list: MutableList<ZiTiBean>?)
    : BaseQuickAdapter<ZiTiBean, BaseViewHolder>(i, list) {

    override fun convert(helper: BaseViewHolder?, item: ZiTiBean?) {
        val bg = helper?.getView<RelativeLayout>(R.id.item_zt_list_image_bg)
        val downImage = helper?.getView<ImageView>(R.id.item_zt_list_down_image)
        val image = helper?.getView<ImageView>(R.id.item_zt_list_image)
        val text = helper?.getView<TextView>(R.id.item_zt_list_text)

        image!!.setImageDrawable(ActivityCompat.getDrawable(activity, item!!.imageId))
        text!!.text = item.name

        if (item.isSelect) {
            bg!!.background = ActivityCompat.getDrawable(activity, R.drawable.btn_ff305c_bk_5)
        } else {
            bg!!.background = ActivityCompat.getDrawable(activity, R.drawable.btn_f5f5f5_bg_5)
        }

        // Row 0 never shows the download icon whatever its isDown flag, since tapping it falls
        // back to the default typeface.
        if (helper?.layoutPosition == 0 || item.isDown) {
            downImage!!.visibility = View.GONE
        } else {
            downImage!!.visibility = View.VISIBLE
        }

        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!item.isDown) {
                    // Fonts that are not downloaded are not applied here; the position and bean go
                    // to the activity's dialog.
                    activity.showhintDialog(helper?.layoutPosition, item)
                } else {
                    // Selection is exclusive: tapping position 2 sets isSelect true for index 2
                    // and false for every other entry.
                    activity.ztBeanList.forEachIndexed { index, ziTiBean ->
                        ziTiBean.isSelect = index == helper?.layoutPosition
                    }

                    if (helper?.layoutPosition!! != 0) {
                        // The font file is found under App.ZT_DOWN_PATH as name plus endName, so
                        // name "A" with endName ".ttf" gives the path ZT_DOWN_PATH + "A.ttf".
                        activity.selectZtFilePath = App.ZT_DOWN_PATH + item.name + item.endName
                        activity.modifyZiTi(activity.selectZtFilePath)
                    } else {
                        // An empty path records that no downloaded font is chosen, and the text
                        // goes back to Typeface.DEFAULT.
                        activity.selectZtFilePath = ""
                        activity.myTextTuoDongView?.textView?.typeface = Typeface.DEFAULT
                    }
                    // Defer the refresh while the RecyclerView is still laying out
                    if (activity.findViewById<RecyclerView>(R.id.activity_edit_gif_wz_zt_rv)!!.isComputingLayout) {
                        activity.findViewById<RecyclerView>(R.id.activity_edit_gif_wz_zt_rv)?.post{notifyDataSetChanged()}
                    } else{
                        notifyDataSetChanged()
                    }
                }
            }
        })

    }
}
