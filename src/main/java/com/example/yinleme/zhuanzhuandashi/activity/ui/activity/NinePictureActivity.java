/*
 * Lets the user crop a chosen picture with UCrop to the slicer's aspect ratio, cut it into tiles,
 * preview them in up to nine image views and save them as JPEG files. Control runs initData, then
 * getPicture, which launches the crop into the shared tempFile. onActivityResult then decodes
 * tempFile and starts slicing, bitmapSliceListener shows the tiles and keeps them in
 * lastDesBitmaps, and save writes them out and hands their paths to SaveInAlbumActivity.
 * lastDesBitmaps is the only link between slicing and saving, so save does nothing but warn until
 * a slice has succeeded. Saving is gated by VIP status or a guest counter in spUtils, and output
 * for users without VIP or a token is watermarked.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.NinePictureBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.BitmapWatermark;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.example.yinleme.zhuanzhuandashi.utils.ninepicture.BitmapSlicer;
import com.example.yinleme.zhuanzhuandashi.utils.ninepicture.NinePicBitmapSlicer;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NinePictureActivity extends BaseActivity{

    private static final int REQUEST_CODE_PICK = 0;
    private static final int MENU_2_PIC = 0;
    private static final int MENU_3_PIC = 1;
    private static final int MENU_4_PIC = 2;
    private static final int MENU_6_PIC = 3;
    private static final int MENU_9_PIC = 4;

    private static final int REQUEST_PERMISSION = 2;


    private static final String baseDir = MyUtils.getSaveImagePath();
    /**
     * Single crop output file shared by getPicture, which clears it before cropping, and
     * onActivityResult, which reads and deletes it after cropping.
     */
    private static final File tempFile = new File(baseDir, "crop_temp");

    /**
     * Tiles currently on screen. They are recycled when a newer slice replaces them, and save
     * reads them.
     */
    private List<Bitmap> lastDesBitmaps;
    String firstName = "";

    private BitmapSlicer.BitmapSliceListener bitmapSliceListener = new BitmapSlicer.BitmapSliceListener() {
        @Override
        public void onSliceSuccess(Bitmap srcBitmap, List<Bitmap> destBitmaps) {
            srcBitmap.recycle();
            // Drops the slicer's reference to the bitmap recycled just above.
            bitmapSlicer.setSrcBitmap(null);

            // Hides all nine views first, so a view left without a tile stays hidden.
            for(ImageView imageView : ninePicImageViews){
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
            }

            if(lastDesBitmaps != null) {
                for (Bitmap bitmap : lastDesBitmaps) {
                    bitmap.recycle();
                }
            }
            lastDesBitmaps = null;
            for(int i = 0; i < currentImageViewList.size(); i++){
                currentImageViewList.get(i).setImageBitmap(destBitmaps.get(i));
                currentImageViewList.get(i).setVisibility(View.VISIBLE);
            }
            lastDesBitmaps = destBitmaps;
        }

        @Override
        public void onSliceFailed() {
            Toast.makeText(NinePictureActivity.this, "切片失败", Toast.LENGTH_SHORT).show();
        }
    };

    //bitmap slicer
    private BitmapSlicer ninePicBitmapSlicer = new NinePicBitmapSlicer();
    /**
     * All aspect-ratio, output-size and slicing calls go through this reference, which points at
     * the nine-picture slicer.
     */
    private BitmapSlicer bitmapSlicer = ninePicBitmapSlicer;

    int saveNum = 0;

    //imageviews
    private List<ImageView> ninePicImageViews;
    private List<ImageView> currentImageViewList;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nine_picture);
        ninePicImageViews = new ArrayList<>();
        // Same list object as ninePicImageViews, so filling that list in initImageViews fills this
        // one too.
        currentImageViewList = ninePicImageViews;
        View linearLayout = findViewById(R.id.layout_status_height_nine_pic);
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
        // Sizes the spacer view to the status bar height so the content starts below it.
        lp.height = MyUtils.getStatusBarHeight(NinePictureActivity.this);
        // getPicture inside initData only launches the crop screen; the result arrives in
        // onActivityResult after initImageViews has filled the view lists.
        initData();
    }

    private void initData(){
        MobclickAgent.onEvent(NinePictureActivity.this, "get_into_picture_nine");

        // Requires the "selectPic" extra, a file path; if it is missing, toString throws.
        String selectPic = getIntent().getStringExtra("selectPic").toString();

        Log.e("selectPic", selectPic);

        getPicture(MyUtils.getMediaUriFromPath(this, selectPic));
        TextView change_pic = findViewById(R.id.tv_nine_change_pic);
        TextView tv_nine_save = findViewById(R.id.tv_nine_save);
        ImageView back = findViewById(R.id.activity_picture_nine_back);
        change_pic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MobclickAgent.onEvent(NinePictureActivity.this, "click_into_picture_nine_change");
                Intent intent = new Intent(NinePictureActivity.this, ImageSelectActivity.class);
                intent.putExtra("tag", "NinePicture");
                startActivity(intent);
                // Closes this screen so the picker, opened with tag "NinePicture", takes its
                // place.
                finish();
            }
        });
        tv_nine_save.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Allowed when the user is VIP or the stored "youkecishu" count is still below
                // App.youkecishu. The count is raised before saving, even for VIP users and even
                // if the save then fails.
                if (App.isVip.equals("1") || spUtils.getInt("youkecishu", 0) < App.youkecishu) {

                    spUtils.put("youkecishu", spUtils.getInt("youkecishu", 0) + 1);

                    MobclickAgent.onEvent(NinePictureActivity.this, "click_into_picture_nine_save");
                    try {
                        save();
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyToastUtils.showToast("保存失败!");
                    }
                } else {
                    showVipHintDialog1();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initImageViews();

        // Makes sure the output directory exists before any crop or save writes into it.
        File temp = new File(baseDir);
        if(!temp.exists()){
            temp.mkdirs();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initImageViews() {
        ninePicImageViews.add(findViewById(R.id.iv_image1));
        ninePicImageViews.add(findViewById(R.id.iv_image2));
        ninePicImageViews.add(findViewById(R.id.iv_image3));
        ninePicImageViews.add(findViewById(R.id.iv_image4));
        ninePicImageViews.add(findViewById(R.id.iv_image5));
        ninePicImageViews.add(findViewById(R.id.iv_image6));
        ninePicImageViews.add(findViewById(R.id.iv_image7));
        ninePicImageViews.add(findViewById(R.id.iv_image8));
        ninePicImageViews.add(findViewById(R.id.iv_image9));
    }


    /**
     * Writes each tile in lastDesBitmaps as a JPEG at quality 100, broadcasts a media scan for
     * each, opens the result screen, then reports the first file to the server if App.vip_times is
     * positive.
     */
    public void save() throws IOException {
        if(lastDesBitmaps == null){
            MyToastUtils.showToast("请先选择图片");
            return;
        }
        List<NinePictureBean> images = new ArrayList<>();
        File baseFloder = new File(baseDir);
        String fileName = System.currentTimeMillis()+"";
        ArrayList<Uri> Uris = new ArrayList();

        if ( ! baseFloder.exists() ){
            baseFloder.mkdirs();
        }


        // Non-VIP users (or users without a token) get a watermark on each slice
        List<Bitmap> tempBs = new ArrayList<>();
        for (int i=0;i<lastDesBitmaps.size();i++){
            Bitmap bitmap;
            // The watermark applies when there is no token or App.isVip is "0". The icon is scaled
            // to 75 by 25 and passed with 5 and 5 to createWaterMaskRightBottom.
            if (TextUtils.isEmpty(App.getApp().getToken()) || "0".equals(App.isVip)) {
                Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin_icon);
                bitmap = BitmapWatermark.createWaterMaskRightBottom(this, lastDesBitmaps.get(i), BitmapWatermark.zoomBitmap(temp, 75, 25), 5, 5);
            } else {
                bitmap = lastDesBitmaps.get(i);
            }
            tempBs.add(bitmap);
        }

        for (int i=0; i<tempBs.size(); i++) {

            // One timestamp is shared by the whole batch. If currentTimeMillis returns T, nine
            // tiles are saved as T_1.jpg through T_9.jpg in baseDir.
            String temp_savem_name=fileName+"_"+(i+1)+".jpg";

            if (i==0){

                // The first tile's bare file name, not its full path, is what createRecord sends
                // to the server.
                firstName = fileName+"_"+(i+1)+".jpg";

            }

            File outputFile = new File(baseFloder , temp_savem_name);
            OutputStream outPutStream = new FileOutputStream(outputFile);
            // 使用压缩函数，压缩Bitmap流并关闭
            Bitmap saveBitmap = tempBs.get(i);
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream);
            outPutStream.close();

            Uri uriForFile = Uri.fromFile(outputFile);
            Log.d("xsm-save-files", uriForFile.toString());
            Uris.add(uriForFile);

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriForFile));

            saveBitmap.getWidth();
            saveBitmap.getHeight();
            NinePictureBean imageItem = new NinePictureBean();
            // The bean holds the path resolved from the file Uri; these paths are what the next
            // screen receives.
            imageItem.setPath(MyUtils.getRealPathFromURI(this, uriForFile));

            images.add(imageItem);
        }

        // intent() opens the result screen with the tiles and finishes the activity; the lines
        // after it still run in this call.
        intent(images);

        // Measures the first saved file. Its size, cast to int, is the length sent in the record.
        long length = FileUtils.getFileLength(images.get(0).getPath());
        String result = MyUtils.FormetFileSize(length);
        MyLogUtils.d("ppp",length);
        MyLogUtils.d("ppp",result);

        if(App.vip_times > 0){
            createRecord(firstName, (int) length);
        }
    }

    /**
     * Fire-and-forget upload record tagged "九宫格切图" with the app's package name. onErrorReturn
     * turns a failed request into an empty BaseSocketBean, so the bare subscribe() gets a value
     * instead of an error.
     */
    private void createRecord(String path, int length){
        String package_name = AppUtils.getAppPackageName();
        ApiManage.getApi().createFileRecord1(mApp.getToken(), "2", "single", path, length, "九宫格切图", package_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> new BaseSocketBean())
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
                }).subscribe();
    }

    /**
     * The bean list is passed as a Serializable extra under "savePath", with tag "NinePicture" for
     * SaveInAlbumActivity.
     */
    private void intent(List<NinePictureBean> images){

        MyToastUtils.showToast("保存成功");
        startActivity(new Intent(this, SaveInAlbumActivity.class).putExtra("tag", "NinePicture").putExtra("savePath", (Serializable) images));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK closes the screen, so backing out of the crop screen
        // also leaves this activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK) {
                // A picked image goes straight back through getPicture, which starts a new crop.
                getPicture(data.getData());
            } else if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(tempFile);
                    Bitmap result = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                    tempFile.delete();
                    // setSrcBitmap returns the slicer, so the listener is registered before slice
                    // runs; success or failure is reported through bitmapSliceListener.
                    bitmapSlicer.setSrcBitmap(result).registerListener(bitmapSliceListener).slice();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            finish();
        }
    }

    /**
     * Decodes the image only to learn its width and height, then recycles it. Those sizes let the
     * slicer compute UCrop's maximum output size, while its aspect values fix the crop ratio. If
     * the image cannot be read, a toast is shown and no crop starts.
     */
    private void getPicture(Uri uri) {
        int srcHeight;
        int srcWidth;
        try {
            InputStream inputStream;
            inputStream = this.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            srcHeight = bitmap.getHeight();
            srcWidth = bitmap.getWidth();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes any earlier crop output so onActivityResult cannot read a stale file.
        tempFile.delete();

        UCrop.Options options = new UCrop.Options();
        // Rotation and the bottom controls are turned off, leaving only the fixed-ratio crop
        // frame.
        options.setRotateEnabled(false);
        options.setHideBottomControls(true);

        UCrop.of(uri, Uri.fromFile(tempFile))
            .withAspectRatio(bitmapSlicer.getAspectX(), bitmapSlicer.getAspectY())
            .withMaxResultSize(
                bitmapSlicer.calculateOutputX(srcWidth, srcHeight),
                bitmapSlicer.calculateOutputY(srcWidth, srcHeight))
            .withOptions(options)
            .start(this);
    }

    @Override protected BasePresent createPresenter() {
        return new BasePresent();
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
