package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Click handler for one file row in the file picker. Single-file modes launch the screen for the
 * activity's current type. Merge or batch modes toggle the row's selection instead.
 */
class ConvertClickListener : View.OnClickListener{

    private var owner:ConvertOwner
    private var fileInfo:FileInForBean?=null
    /**
     * Held as Ref.ObjectRef so the listener reads whichever view the ref holds at click time, not
     * the one present when the listener was built.
     */
    private var textView:Ref.ObjectRef<TextView>
    private var checkBox:Ref.ObjectRef<CheckBox?>
    internal constructor( owner:ConvertOwner,fileInfo:FileInForBean?,textView: Ref.ObjectRef<TextView>,checkBox: Ref.ObjectRef<CheckBox?> ) {
        this.owner=owner
        this.fileInfo=fileInfo
        this.textView=textView
        this.checkBox=checkBox
    }

   override fun onClick(v: View?){

       if (!owner.handler.activity.isFileMerge&&!owner.handler.activity.isPiLiang){//如果不是文件合并
           if (owner.handler.activity.isMerge){
               // InsertImageDOM runs first in each PDF branch. An exception whose message contains
               // "password" turns into the password prompt, and no screen is launched. Any other
               // exception only closes the progress dialog.
               try {
                   owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)
                   // isFrish picks between two paths. When set, a new merge screen is opened.
                   // Otherwise the chosen path goes back to the caller through setResult. Either
                   // way this activity then finishes.
                   if (owner.handler.activity.isFrish){
                       var intent=  Intent(owner.handler.activity,PdfMergeActivity::class.java)
                       intent.putExtra("type",owner.handler.activity.type)
                       intent.putExtra("title",owner.handler.activity.title_2)
                       intent.putExtra("path",fileInfo?.path)
                       intent.putExtra("pwd","")
                       owner.handler.activity.startActivity(intent)
                   }else{
                       var  intent= Intent()
                       intent.putExtra("path",fileInfo?.path)
                       intent.putExtra("pwd","")
                       owner.handler.activity.setResult(RESULT_OK,intent)
                   }
                   owner.handler.activity.dismissDialog()
                   owner.handler.activity.finish()
               }catch (e:Exception){
                   owner.handler.activity.dismissDialog()
                   // Matching on the message text means only exceptions that mention "password"
                   // reach showPwdDialog. A null message becomes the string "null" here, which
                   // does not match.
                   if (e.message.toString().contains("password")){
                       owner.handler.activity.showPwdDialog(fileInfo)
                   }
               }

           }else{
               if (owner.handler.activity.type=="fileread"){//文件阅读

                   val type=MyUtils.getFileType(fileInfo?.path)
                   // The PDF check runs InsertImageDOM first so a locked file is caught before the
                   // reader opens. Other formats go straight to the reader.
                   if (type.uppercase(Locale.getDefault()).contains("PDF")){
                       try {
                           owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)

                           var intent= Intent(owner.handler.activity,TbsWebviewActivity::class.java)
                           intent.putExtra("path",fileInfo?.path)
                           intent.putExtra("password","")
                           intent.putExtra("title",owner.handler.activity.title_2)
                           owner.handler.activity.startActivity(intent)
                           owner.handler.activity.dismissDialog()
                           owner.handler.activity.finish()

                       }catch (e:Exception){
                           owner.handler.activity.dismissDialog()
                           if (e.message.toString().contains("password")){
                               owner.handler.activity.showPwdDialog(fileInfo)
                           }
                       }

                   }else{
                       var intent= Intent(owner.handler.activity,TbsWebviewActivity::class.java)
                       intent.putExtra("path",fileInfo?.path)
                       intent.putExtra("password","")
                       intent.putExtra("title",owner.handler.activity.title_2)
                       owner.handler.activity.startActivity(intent)
                       owner.handler.activity.dismissDialog()

                       owner.handler.activity.finish()

                   }


               }else if (owner.handler.activity.type=="pdftoimage"||owner.handler.activity.type=="pdfgetimage"||owner.handler.activity.type=="pdfrotate"){
                   try {
                       owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)




                       var intent= Intent(owner.handler.activity,PdfToImageActivity::class.java)

                       intent.putExtra("data",Gson().toJson(fileInfo))
                       intent.putExtra("password","")
                       intent.putExtra("title",owner.handler.activity.title_2)
                       intent.putExtra("type",owner.handler.activity.type)

                       owner.handler.activity.startActivity(intent)
                       owner.handler.activity.dismissDialog()

                       owner.handler.activity.finish()

                   }catch (e:Exception){
                       owner.handler.activity.dismissDialog()
                       if (e.message.toString().contains("password")){
                           owner.handler.activity.showPwdDialog(fileInfo)
                       }
                   }

               }else if (owner.handler.activity.type=="wordtoimage"||owner.handler.activity.type=="ppttoimage"||owner.handler.activity.type=="exceltoimage"){

                   var intent= Intent(owner.handler.activity,PdfToImageActivity::class.java)

                   intent.putExtra("data",Gson().toJson(fileInfo))
                   intent.putExtra("password","")
                   intent.putExtra("type",owner.handler.activity.type)
                   intent.putExtra("title",owner.handler.activity.title_2)
                   owner.handler.activity.startActivity(intent)
                   owner.handler.activity.dismissDialog()

                   owner.handler.activity.finish()

               }else if (owner.handler.activity.type=="pdfsign"){
                   try {
                       owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)



                       val intent= Intent(owner.handler.activity,PdfSignActivity::class.java)
                       intent.putExtra("data",Gson().toJson(fileInfo))
                       intent.putExtra("password","")
                       intent.putExtra("title",owner.handler.activity.title_2)
                       intent.putExtra("type",owner.handler.activity.type)
                       owner.handler.activity.startActivity(intent)

                       owner.handler.activity.dismissDialog()
                       owner.handler.activity.finish()

                   }catch (e:Exception){
                       owner.handler.activity.dismissDialog()
                       if (e.message.toString().contains("password")){
                           owner.handler.activity.showPwdDialog(fileInfo)
                       }
                   }


               }else if (owner.handler.activity.type=="pdfcompress"){
                   try {
                       owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)




                       val intent= Intent(owner.handler.activity,PdfCompressActivity::class.java)
                       intent.putExtra("data",Gson().toJson(fileInfo))
                       intent.putExtra("password","")
                       intent.putExtra("title",owner.handler.activity.title_2)
                       intent.putExtra("type",owner.handler.activity.type)

                       owner.handler.activity.startActivity(intent)
                       owner.handler.activity.dismissDialog()

                       owner.handler.activity.finish()

                   }catch (e:Exception){
                       owner.handler.activity.dismissDialog()
                       if (e.message.toString().contains("password")){
                           owner.handler.activity.showPwdDialog(fileInfo)
                       }
                   }


               }else if (owner.handler.activity.type=="videocompress"||owner.handler.activity.type=="wordcompress"||owner.handler.activity.type=="pptcompress"){

                   var intent= Intent(owner.handler.activity,PdfCompressActivity::class.java)

                   intent.putExtra("data",Gson().toJson(fileInfo))
                   intent.putExtra("password","")
                   intent.putExtra("type",owner.handler.activity.type)
                   intent.putExtra("title",owner.handler.activity.title_2)
                   owner.handler.activity.startActivity(intent)
                   owner.handler.activity.dismissDialog()
                   owner.handler.activity.finish()

               }else if (owner.handler.activity.type=="pdfsplit"){
                   try {
                       // number in the range 0..1 means fewer than 2 pages, so splitting is
                       // refused. A negative number is let through, likely meaning the page count
                       // is not known yet. The same check runs again below because InsertImageDOM
                       // may fill in number.
                       if (fileInfo!!.number<2&&fileInfo!!.number>-1){
                           MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                           return
                       }
                       owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)


                       if (fileInfo!!.number<2&&fileInfo!!.number>-1){
                           MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                           return
                       }

                       val intent= Intent(owner.handler.activity,PdfSplitActivity::class.java)
                       intent.putExtra("data",Gson().toJson(fileInfo))
                       intent.putExtra("password","")
                       intent.putExtra("title",owner.handler.activity.title_2)
                       intent.putExtra("type",owner.handler.activity.type)
                       owner.handler.activity.startActivity(intent)
                       owner.handler.activity.dismissDialog()

                       owner.handler.activity.finish()
                   }catch (e:Exception){
                       owner.handler.activity.dismissDialog()
                       if (e.message.toString().contains("password")){
                           owner.handler.activity.showPwdDialog(fileInfo)
                       }
                   }


               }else if (owner.handler.activity.type=="pdfdecode"){
                   try {
                       owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)


                       // Decode does not open another screen. The activity stays open and shows a
                       // hint dialog instead.
                       owner.handler.activity.dismissDialog()

                       owner.handler.activity.showHintDialog()



                   }catch (e:Exception){
                       owner.handler.activity.dismissDialog()
                       if (e.message.toString().contains("password")){
                           owner.handler.activity.showPwdDialog(fileInfo)
                       }
                   }



               }else if (owner.handler.activity.type=="cadtoimage"||owner.handler.activity.type=="cadversion"){
                   val intent= Intent(owner.handler.activity,CadToImageActivity::class.java)
                   intent.putExtra("data",Gson().toJson(fileInfo))
                   intent.putExtra("password","")
                   intent.putExtra("title",owner.handler.activity.title_2)
                   intent.putExtra("type",owner.handler.activity.type)
                   owner.handler.activity.startActivity(intent)
                   owner.handler.activity.dismissDialog()

                   owner.handler.activity.finish()

               }else{
                   val type=MyUtils.getFileType(fileInfo?.path)

                   if (type.uppercase(Locale.getDefault()).contains("PDF")){//如果是PDF
                       try {
                           owner.handler.activity.InsertImageDOM(fileInfo?.path,"",fileInfo)


                           val intent= Intent(owner.handler.activity,PdfToWordActivity::class.java)
                           intent.putExtra("data",Gson().toJson(fileInfo))
                           intent.putExtra("password","")
                           intent.putExtra("title",owner.handler.activity.title_2)
                           intent.putExtra("type",owner.handler.activity.type)
                           owner.handler.activity.startActivity(intent)
                           owner.handler.activity.dismissDialog()

                           owner.handler.activity.finish()
                       }catch (e:Exception){
                           owner.handler.activity.dismissDialog()
                           if (e.message.toString().contains("password")){
                               owner.handler.activity.showPwdDialog(fileInfo)
                           }
                       }

                   }else{

                       // For the unzip title, formats that FilesImageManager marks as not
                       // unzippable are rejected before any screen opens.
                       if (owner.handler.activity.title_2=="解压文件"){
                           if (FilesImageManager.getInstance().isNoUnZip(MyUtils.getFileType(fileInfo?.path))){
                               MyToastUtils.showToast("该文件不支持解压!")
                               return
                           }
                       }
                       val intent= Intent(owner.handler.activity,PdfToWordActivity::class.java)
                       intent.putExtra("data",Gson().toJson(fileInfo))
                       intent.putExtra("password","")
                       intent.putExtra("title",owner.handler.activity.title_2)
                       intent.putExtra("type",owner.handler.activity.type)
                       owner.handler.activity.startActivity(intent)
                       owner.handler.activity.dismissDialog()

                       // The unzip flow keeps this activity open, so the user can come back and
                       // pick another archive. Every other flow finishes it.
                       if (owner.handler.activity.title_2!="解压文件"){
                           owner.handler.activity.finish()

                       }
                   }


               }
           }




       }



       else{//如果是文件合并或批量处理

           // fileInfo?.isCheck!! throws when fileInfo or isCheck is null. Nothing catches it in
           // the batch branch.
           if (fileInfo?.isCheck!! ==false){
               if (owner.handler.activity.dataNumber>0
               ) {//如果点击数量大于0条
                   // A non-VIP user cannot add a second file. The dialog is given the last checked
                   // bean in the list, and the click stops without toggling this row.
                   if (App.VipPiLiang==0){//不是VIP
                       val file= Ref.ObjectRef<FileInForBean>()
                       // Starts as an empty bean, so the dialog still gets an object when no row
                       // is checked.
                       file.element= FileInForBean()
                       for (bean in owner.list.element as MutableList<FileInForBean?>){

                           // Uses === on a Boolean, so this compares references and relies on
                           // boxed true values being the shared instance.
                           if (bean!!.isCheck===true){
                               file.element=bean
                           }
                       }
                       val listener= PiLiangConvertListener(this,file)

                       owner.handler.activity.showPiLiangHintDialog2("批量转换", listener);



                       return
                   }
                   // dataNumber counts rows already selected, so a 6th selection is refused once 5
                   // are chosen. Example: dataNumber 5 means the toast is shown.
                   if(owner.handler.activity.dataNumber>=5) {
                       MyToastUtils.showToast("最多可以选择5份文件!")
                       return
                   }
               }

               // Marks the row's text as selected and sets isgundong only when the row becomes
               // checked. Unchecking leaves both values as they were.
               textView.element.isSelected = true
               fileInfo?.isgundong=true

           }


           // The toggle runs after the limit checks. Any early return above leaves isCheck and the
           // checkbox unchanged.
           fileInfo?.isCheck = !fileInfo?.isCheck!!

           // The checkbox ref must hold a view in batch mode, or this line throws.
           checkBox.element!!.isChecked = fileInfo?.isCheck!!

           // Passes dataNumber as it is right now. Whether it has already been updated for this
           // toggle depends on the activity.
           owner.handler.activity.modifyNumberText(owner.handler.activity.dataNumber)


       }

    }
}
