/*
 * Handles a tap on a font row. An item that is not yet downloaded goes to the activity's hint
 * dialog along with its position. A downloaded item becomes the selected entry, the activity's
 * font path and preview text are updated, and then the list is redrawn.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.ZiTiBean
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView

class ImageSignZiTiClickListener(
        var adapter: ImageSignZiTiAdapter,
        var bean: ZiTiBean?,
        var holder: BaseViewHolder?) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!(bean?.isDown!!)){
            adapter.activity.showhintDialog(holder!!.layoutPosition, bean!!)

        } else {
            // The counter walks the activity's list in step with positions, so only the entry
            // whose index equals the tapped position stays flagged; for example, tapping position
            // 2 leaves only item 2 selected.
            var index = 0
            for(item in adapter.activity.ztBeanList){
                item.isSelect = index++ == holder?.layoutPosition
            }

            if (holder?.layoutPosition!! != 0) {
                // The font file path is built from the download folder plus the item's name and
                // ending, then handed to modifyZiTi.
                adapter.activity.selectZtFilePath = App.ZT_DOWN_PATH + bean!!.name + bean!!.endName
                adapter.activity.modifyZiTi(adapter.activity.selectZtFilePath)
            } else {
                // Position 0 clears the path and resets the preview text to the default typeface.
                adapter.activity.selectZtFilePath = ""
                if (adapter.activity.myTextTuoDongView != null
                        && adapter.activity.myTextTuoDongView?.getTextView() != null){
                    adapter.activity.myTextTuoDongView?.getTextView()!!.typeface = Typeface.DEFAULT
                }
            }

            // Refresh later if the list is still laying out
            // Calling notifyDataSetChanged while the list computes layout throws, so the refresh
            // is posted instead.
            if (adapter.activity.findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv)?.isComputingLayout!!){
                adapter.activity.findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv)
                        ?.post(ImageSignZiTiRefreshRunnable(adapter))
            } else {
                adapter.notifyDataSetChanged()
            }
        }

    }
}
