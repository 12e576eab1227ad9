/*
 * Applies each colour a ColorPickerView reports as the text colour of the held MyTuoDongView.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView

class ColorChangedListener(
        var view: View?
        ) : ColorPickerView.OnColorChangedListener {
    override fun onColorChanged(color: Int) {
        // A null view ignores the colour; a view of another type fails the cast.
        if(view != null){
            (view as MyTuoDongView).textColor = color
        }
    }

}
