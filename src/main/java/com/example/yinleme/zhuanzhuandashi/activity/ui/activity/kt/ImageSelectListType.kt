/*
 * Carries the generic type List<ImageSelectBean> so Gson can deserialize lists of it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.google.gson.reflect.TypeToken

class ImageSelectListType : TypeToken<List<ImageSelectBean>>() {
}
