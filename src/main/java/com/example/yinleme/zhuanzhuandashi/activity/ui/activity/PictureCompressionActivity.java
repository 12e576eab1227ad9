/*
 * Lets the user pick a target size as a percentage of an image file's size, then re-encodes the
 * shown bitmap as JPEG at falling quality until it fits and writes it to the app's save-image
 * folder. initData loads the picture, picks saveName and wires the seek bar, which sets progress,
 * and the compress button. For PNG input the button first asks via showExitHint; either way the
 * bitmap gets a watermark when there is no token or App.isVip is "0", and startCompress then runs.
 * startCompress calls compressImage on a new thread and hands the outcome to mHandler on the main
 * thread. path, imageFile, saveName, progress and originalBitmap are shared across these steps.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.BitmapWatermark;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片压缩
 */
public class PictureCompressionActivity extends BaseActivity<BasePresent> {
    /**
     * Screen for compressing one picture, whose path arrives in the "selectPic" extra. PNG input
     * is re-encoded as JPEG only after the user confirms in a dialog. The encoding runs on a
     * worker thread, and once the result is saved the result screen opens and this one finishes.
     */
    ImageView img_original_pic;
    TextView tv_original_size;
    Bitmap originalBitmap;
    String path;
    File imageFile;
    String saveName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_compression);
        initData();
    }

    private void initData() {
        findViewById(R.id.layout_status_height_pic_com).getLayoutParams().height = MyUtils.getStatusBarHeight(PictureCompressionActivity.this);
        MobclickAgent.onEvent(this, "get_into_picture_compress");
        ImageView activity_picture_compression_back = findViewById(R.id.activity_picture_compression_back);
        img_original_pic = findViewById(R.id.img_original_pic);
        tv_original_size = findViewById(R.id.tv_original_size);
        SeekBar seekBar = findViewById(R.id.seekBar_compress);
        TextView tv_seekBar_num = findViewById(R.id.tv_seekBar_num);
        TextView tv_compress = findViewById(R.id.tv_compress);
        Intent intent = getIntent();
        // The "selectPic" extra is required: if it is missing, getStringExtra returns null and
        // toString throws here.
        path = intent.getStringExtra("selectPic").toString();

        imageFile = new File(path);
        originalBitmap = MyUtils.loadBitmap(imageFile.getPath(), true);
        img_original_pic.setImageBitmap(originalBitmap);
        tv_original_size.setText("原图大小：" + MyUtils.FormetFileSize(MyUtils.getFileSize(imageFile)));
        // Only a lowercase ".jpeg" path keeps that extension; every other path, such as "a.png",
        // "a.JPG" or "a.webp", gets "<millis>.jpg". The output is always JPEG data, whatever the
        // extension.
        if (path.endsWith(".png")) {
            saveName = System.currentTimeMillis() + ".jpg";
        } else if (path.endsWith(".PNG")) {
            saveName = System.currentTimeMillis() + ".jpg";
        } else if (path.endsWith(".jpeg")) {
            saveName = System.currentTimeMillis() + ".jpeg";
        } else if (path.endsWith(".jpg")) {
            saveName = System.currentTimeMillis() + ".jpg";
        } else {
            saveName = System.currentTimeMillis() + ".jpg";
        }

        activity_picture_compression_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // progress is read only when the compress button is tapped, where 0.01 * progress
                // becomes the size ratio. For example, 30 gives 0.3.
                tv_seekBar_num.setText(i + "%");
                progress = i;
                MobclickAgent.onEvent(PictureCompressionActivity.this, "click_into_picture_compres_yscd");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tv_compress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts every tap of the compress button in spUtils under "youkecishu", whether
                // or not the save later succeeds.
                int times = spUtils.getInt("youkecishu", 0);
                times++;
                spUtils.put("youkecishu", times);
                MobclickAgent.onEvent(PictureCompressionActivity.this, "click_into_picture_compres_ljys");
                // The PNG test is case-sensitive with just two spellings, so "a.Png" skips the
                // confirmation dialog and goes straight to compression.
                if (path.endsWith(".png") || path.endsWith(".PNG")) {
                    showExitHint(originalBitmap, (float) (0.01 * progress));
                } else {
                    showDialog();
                    Bitmap bitmap;
                    // A watermark is added in the bottom-right corner for anyone without a token
                    // or with App.isVip equal to "0". Otherwise the loaded bitmap is compressed as
                    // it is.
                    if (TextUtils.isEmpty(App.getApp().getToken()) || "0".equals(App.isVip)) {
                        Bitmap watermark = BitmapFactory.decodeResource(PictureCompressionActivity.this.getResources(), R.drawable.shuiyin_icon);
                        bitmap = BitmapWatermark.createWaterMaskRightBottom(PictureCompressionActivity.this, originalBitmap, watermark, 15, 15);
                    } else {
                        bitmap = originalBitmap;
                    }
                    startCompress(bitmap, (float) (0.01 * progress));
                }
            }
        });
        // This handler runs on the main thread. startCompress sends message 1 once compressImage
        // has saved the result, so the result screen opens and this screen closes; after a failed
        // write it sends 2, and the screen stays.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    dismissDialog();
                    // This path must equal the one compressImage writes to, getSaveImagePath() +
                    // saveName, or the result screen would load a missing file.
                    startActivity(new Intent(PictureCompressionActivity.this, SaveInAlbumActivity.class).putExtra("tag", "CompressionPicture").putExtra("savePath", MyUtils.getSaveImagePath() + saveName));
                    finish();
                } else if (msg.what == 2) {
                    dismissDialog();
                }
            }
        };
    }

    public Handler mHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any queued 1 or 2 message so that a worker thread which finishes after this
        // screen is destroyed does not open the result screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs the file at path through Luban and skips empty and ".gif" paths. On success it points
     * imageFile at Luban's output and shows that file's image and size. onError leaves the screen
     * as it was.
     */
    private void compressWithLuban(String path, int progress) {
        Luban.with(this)
                .load(path)
                .ignoreBy(progress)
                .setTargetDir(null)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Replacing imageFile changes the base that compressImage multiplies by
                        // the ratio, so a later compression aims at a share of this output's size,
                        // not of the picked file's size.
                        imageFile = file;
                        MyUtils.getSaveImagePath();
                        img_original_pic.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                        tv_original_size.setText("压缩后大小：" + MyUtils.FormetFileSize(MyUtils.getFileSize(imageFile)));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }

    //图片压缩方法 传入图片和目标大小占原文件大小的比例；写入失败时返回false
    private boolean compressImage(Bitmap original, float ratio) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    //创建字节数组输出流（它实际上是一个容量自增长的字节数组缓冲区）
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;  //声明图片保存格式为JPEG
        // For PNG input, transparent pixels are passed through replaceBitmapColor2 toward white
        // before encoding, since JPEG stores no alpha channel.
        Bitmap decodeBitmap = original;
        if (path.endsWith(".png") || path.endsWith(".PNG")) {
            decodeBitmap = MyUtils.replaceBitmapColor2(decodeBitmap, Color.TRANSPARENT, Color.WHITE);
        }
        decodeBitmap.compress(format, 100, baos);                  //100表示原质量
        // The target uses the file's byte size on disk, not the size of the quality-100 encoding
        // above. For example, a 2,000,000-byte file at ratio 0.5 gives maxsize 1,000,000. Ratio 0
        // gives 0, which no encoding can meet.
        long maxsize = (long) (MyUtils.getFileSize(imageFile) * ratio);  //目标大小
        int quality = 90;                                            //压缩质量的百分值
        MyLogUtils.testLog("baos.length===" + baos.toByteArray().length + "/maxsize==" + maxsize);
        // Traced: the encodings are at 90, 85, …, 5 and then 0, after which quality < 5 breaks the
        // loop. The loop also stops as soon as an encoding is at most maxsize. If even quality 0
        // is too large, that quality-0 result is saved anyway. If the quality-100 encoding already
        // fits, the loop never runs and that encoding is written.
        while (baos.toByteArray().length > maxsize) {                   //循环判断是否达到设定大小
            baos.reset();                                               //重置baos 即清空baos
            decodeBitmap.compress(format, quality, baos);                  //原图按指定质量压缩
            if (quality < 5) {
                break;
            }
            /* 每次减5 */
            quality -= 5;
        }
        MyLogUtils.testLog("baos.length===" + baos.toByteArray().length);
        String appDirPath = MyUtils.getSaveImagePath();
        String appPath = appDirPath + saveName;
        File file1 = new File(appPath);
        try (FileOutputStream fos = new FileOutputStream(file1)) {      //创建文件输出流对象，写入失败时也会关闭
            fos.write(baos.toByteArray());                                  //将当前baos内容写入到fos流中
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file, so it shows up in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(appPath))));
        } catch (Exception e) {                                         //捕获异常打印异常栈
            e.printStackTrace();
            MyToastUtils.showToast("保存失败!");
            // A false result makes startCompress send message 2: the progress dialog closes, the
            // screen stays, and no database entry or server record is made.
            return false;
        }
        /* 存入数据库 */
        int imgWidth = original.getWidth();
        int imgHeight = original.getHeight();
        String wchg = imgWidth + " x " + imgHeight + "px";
        MyUtils.saveData(saveName, System.currentTimeMillis(), wchg);
        long filelength = FileUtils.getFileLength(appPath);
        String fileSzieName = MyUtils.FormetFileSize(filelength);
        MyLogUtils.d("ppp", filelength);
        MyLogUtils.d("ppp", fileSzieName);
        // A server record is created only when App.vip_times is positive. The byte length is
        // narrowed to int for the request.
        if (App.vip_times > 0) {
            createRecord(saveName, (int) filelength);
        }
        MyToastUtils.showToast("保存成功!已保存至" + MyUtils.getSaveImagePath() + saveName);
        return true;
    }

    /**
     * Sends the file name, its byte length and this package's name to createFileRecord1 on an IO
     * thread. A failed request is turned into an empty BaseSocketBean, and the response is not
     * used.
     */
    private void createRecord(String saveName, int length) {
        String packageName = AppUtils.getAppPackageName();
        ApiManage.getApi().createFileRecord1(mApp.getToken(), "2", "single", saveName, length, "图片压缩", packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    return new BaseSocketBean();
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    //回收Bitmap资源
    public static void recycle(Bitmap bitmap) {
        // Recycles only a non-null bitmap that is not yet recycled, so repeat calls are harmless.
        // A GC request follows in every case.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    AlertDialog hintDialog;

    /**
     * 提示
     */
    private void showExitHint(Bitmap original, float ratio) {
        // A single dialog is built once and reused. Its content and listeners are set again on
        // each call, so the OK handler always uses the latest ratio.
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(PictureCompressionActivity.this).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window = hintDialog.getWindow();
        // The custom layout is installed after show(), because AlertDialog sets its own content
        // when it is first shown and would otherwise replace this layout.
        window.setContentView(R.layout.dialog_exit_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_exit_hint_title = window.findViewById(R.id.dialog_exit_hint_title);
        TextView dialog_exit_hint_text = window.findViewById(R.id.dialog_exit_hint_text);
        TextView dialog_exit_hint_ok = window.findViewById(R.id.dialog_exit_hint_ok);
        TextView dialog_exit_hint_cancel = window.findViewById(R.id.dialog_exit_hint_cancel);
        dialog_exit_hint_title.setText("温馨提示");
        dialog_exit_hint_text.setText("png压缩后将会变成jpg格式，是否需要压缩？");
        dialog_exit_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
            }
        });
        dialog_exit_hint_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same watermark rule and compression path as the compress button's non-PNG
                // branch. The dialog is dismissed after the worker thread has started.
                showDialog();
                Bitmap bitmap;
                if (TextUtils.isEmpty(App.getApp().getToken()) || "0".equals(App.isVip)) {
                    Bitmap watermark = BitmapFactory.decodeResource(PictureCompressionActivity.this.getResources(), R.drawable.shuiyin_icon);
                    bitmap = BitmapWatermark.createWaterMaskRightBottom(PictureCompressionActivity.this, originalBitmap, watermark, 15, 15);
                } else {
                    bitmap = originalBitmap;
                }
                startCompress(bitmap, ratio);
                hintDialog.dismiss();
            }
        });
    }

    /**
     * Default percentage, giving ratio 0.5, until the seek bar reports a change.
     */
    int progress = 50;

    /**
     * 压缩图片
     */
    private void startCompress(Bitmap original, float ratio) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // compressImage runs off the main thread, but its toasts and broadcast are called
                // from this worker thread.
                boolean saved = compressImage(original, ratio);
                Message message = new Message();
                message.what = saved ? 1 : 2;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
