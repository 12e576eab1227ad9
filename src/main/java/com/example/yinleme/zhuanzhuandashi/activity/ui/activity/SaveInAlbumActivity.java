/*
 * Shows a saved result in one of two modes, chosen by the "tag" extra. "NinePicture" shows the
 * files of a serialized NinePictureBean list in a grid of nine image views. "CompressionPicture"
 * shows one compressed file and its size, and offers sharing or starting another compression. Any
 * other tag leaves every view as the layout defines it, and savePath stays null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.NinePictureBean;
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片保存
 */
public class SaveInAlbumActivity extends BaseActivity {
    ImageView activity_picture_save_back;
    ImageView img_picture_save_share;
    /**
     * The nine grid views, in layout order. initImageViews fills them so that list entry i shows
     * in view i.
     */
    private List<ImageView> ninePicImageViews = new ArrayList<>();
    List<NinePictureBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_album);
        initData();
    }

    /**
     * Set only in "CompressionPicture" mode. The share button reads it, so sharing needs that
     * mode.
     */
    String savePath;

    private void initData() {
        activity_picture_save_back = findViewById(R.id.activity_picture_save_back);
        img_picture_save_share = findViewById(R.id.img_picture_save_share);
        ImageView img_com_pic = findViewById(R.id.img_com_pic);
        RelativeLayout rely_com_pic = findViewById(R.id.rely_com_pic);
        TextView tv_after_size = findViewById(R.id.tv_after_size);
        RelativeLayout nine_images = findViewById(R.id.nine_images);
        findViewById(R.id.layout_status_height_pic_save).getLayoutParams().height = MyUtils.getStatusBarHeight(SaveInAlbumActivity.this);
        LinearLayout lly_save_compress = findViewById(R.id.lly_save_compress);

        Intent intent = getIntent();
        // The "tag" extra is required: if it is missing, toString throws.
        String tag = intent.getStringExtra("tag").toString();
        if (tag.equals("NinePicture")) {
            rely_com_pic.setVisibility(View.GONE);
            img_com_pic.setVisibility(View.GONE);
            nine_images.setVisibility(View.VISIBLE);
            lly_save_compress.setVisibility(View.GONE);
            // In this mode the "savePath" key holds a serialized list of NinePictureBean rather
            // than a path string. The cast is unchecked.
            list = (List<NinePictureBean>) intent.getSerializableExtra("savePath");
            initImageViews(list);
        } else if (tag.equals("CompressionPicture")) {
            rely_com_pic.setVisibility(View.VISIBLE);
            img_com_pic.setVisibility(View.VISIBLE);
            nine_images.setVisibility(View.GONE);
            lly_save_compress.setVisibility(View.VISIBLE);
            savePath = intent.getStringExtra("savePath");
            File file1 = new File(savePath);
            // decodeFile returns null for a file it cannot decode, in which case the view shows no
            // image, while the size text is still set.
            Bitmap bitmap = BitmapFactory.decodeFile(savePath);
            img_com_pic.setImageBitmap(bitmap);
            tv_after_size.setText("压缩后大小：" + MyUtils.FormetFileSize(MyUtils.getFileSize(file1)));
        }

        activity_picture_save_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The share icon on this screen only closes it, like the back button. Sharing goes through
        // tv_save_compress_pic_share.
        img_picture_save_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_save_compress_pic_share = findViewById(R.id.tv_save_compress_pic_share);
        TextView tv_save_compress_pic_jixu = findViewById(R.id.tv_save_compress_pic_jixu);
        tv_save_compress_pic_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageInfo info = null;
                try {
                    // The app's own package info is read only to build the FileProvider authority,
                    // packageName + ".fileprovider", which must match a declared provider.
                    info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String packageName;
                    packageName = info.packageName;
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    final Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(SaveInAlbumActivity.this, packageName + ".fileprovider", new File(savePath));
                    } else {
                        uri = Uri.fromFile(new File(savePath));
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    //根据文件类型找到相应的APP显示
                    shareIntent.setType(FilesImageManager.getInstance().getType(savePath));
                    startActivity(Intent.createChooser(shareIntent, "分享" + new File(savePath).getName() + "到"));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        tv_save_compress_pic_jixu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Continue" opens image selection in compression mode and closes this screen, so
                // the user goes back to picking rather than returning here.
                Intent intent2 = new Intent(SaveInAlbumActivity.this, ImageSelectActivity.class);
                intent2.putExtra("tag", "CompressionPicture");
                startActivity(intent2);
                finish();
            }
        });
    }

    private void initImageViews(List<NinePictureBean> images) {
        ninePicImageViews.add(findViewById(R.id.save_iv_image1));
        ninePicImageViews.add(findViewById(R.id.save_iv_image2));
        ninePicImageViews.add(findViewById(R.id.save_iv_image3));
        ninePicImageViews.add(findViewById(R.id.save_iv_image4));
        ninePicImageViews.add(findViewById(R.id.save_iv_image5));
        ninePicImageViews.add(findViewById(R.id.save_iv_image6));
        ninePicImageViews.add(findViewById(R.id.save_iv_image7));
        ninePicImageViews.add(findViewById(R.id.save_iv_image8));
        ninePicImageViews.add(findViewById(R.id.save_iv_image9));
        // The list may hold at most nine entries, one per grid view. A tenth entry would index
        // past ninePicImageViews. Views with no entry keep their layout image.
        for (int i = 0; i < images.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(images.get(i).getPath()).getAbsolutePath());
            ninePicImageViews.get(i).setImageBitmap(bitmap);
        }
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }
}
