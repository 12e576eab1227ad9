package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import java.io.File
import java.io.FileOutputStream

/**
 * Import a file (home banner "2"): the user picks an image or GIF with the system picker, it is
 * copied into the save folder, recorded like the tools' results, and the files tab opens.
 */
class InToFileActivity : BaseActivity<BasePresent>() {
    val REQUEST_SELECT = 10031

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_to_file)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.activity_in_to_file_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_in_to_file_select).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_SELECT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT && resultCode == Activity.RESULT_OK && data?.data != null) {
            importFile(data.data!!)
        }
    }

    fun importFile(uri: Uri) {
        val savePath = MyUtils.getSaveImagePath()
        File(savePath).mkdirs()
        var name = getName(uri)
        // A file of the same name already in the folder is kept; the import gets a new name.
        if (File(savePath + name).exists()) {
            name = System.currentTimeMillis().toString() + "_" + name
        }
        val file = File(savePath + name)
        try {
            contentResolver.openInputStream(uri)!!.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            file.delete()
            MyToastUtils.showToast("导入失败!")
            return
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        MyUtils.saveData(name, System.currentTimeMillis(), options.outWidth.toString() + " x " + options.outHeight + "px")
        MyToastUtils.showToast("已导入至" + savePath + name)
        // Back to the main screen on its files tab (MainActivity.onNewIntent reads "isFlies").
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("isFlies", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /** The picked file's display name, or the last part of its address. */
    fun getName(uri: Uri): String {
        var name: String? = null
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                name = cursor.getString(0)
            }
        }
        if (name.isNullOrEmpty()) {
            name = uri.lastPathSegment ?: (System.currentTimeMillis().toString() + ".jpg")
        }
        return File(name!!).name
    }
}
