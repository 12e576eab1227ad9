/*
 * Builds a collage editor from a JSON list of chosen images in the launching intent. Each image is
 * decoded at half screen size on a background thread and handed to a PuzzleView laid out by a
 * PuzzleUtils template. The bottom bar switches between the template grid, background colour and
 * border panels; tapping a piece swaps it for a per-piece toolbar to replace, rotate, flip or
 * delete. The lists bitmaps and degrees run parallel to the pieces by index, and degreeIndex names
 * the selected piece, with -1 meaning none. Saving draws the container to a bitmap, crops it to
 * the puzzle view, may watermark it, writes a PNG and closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.adapter.PuzzleAdapter;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.BitmapWatermark;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.example.yinleme.zhuanzhuandashi.utils.colors.ColorPickerView;
import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.DegreeSeekBar;
import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.GlideEngine;
import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.PuzzleLayout;
import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.PuzzlePiece;
import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.PuzzleUtils;
import com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils.PuzzleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureSplicingActivity extends BaseActivity {
    private LinearLayout lly_PuzzleView_bg;//用于保存切换的背景
    PuzzleView puzzleView;//切图控制器
    ArrayList<String> photos = null;
    /**
     * Filled in imageList order with what the background threads decode, on the main thread, and
     * passed whole to addPieces, so its order decides which image lands in which slot.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private PuzzleAdapter puzzleAdapter;//切图样式选择适配器
    /**
     * Parsed from the "data" extra; the delete action removes entries from it and rebuilds the
     * pieces from what remains.
     */
    private List<ImageSelectBean> imageList;
    private int deviceWidth = 0, deviceHeight = 0;//设备宽高
    private LinearLayout lly_bottim_view, lly_click_pic;//默认布局,操作布局,
    /**
     * Capped at 9, when first set and after a deletion. It picks the layout templates, and
     * deletion is refused once it is 2 or less.
     */
    private int fileCount = 0;//选择的文件个数
    /**
     * Index of the selected piece as reported by onPieceSelected, or -1. Rotation and replacement
     * use it directly as an index into degrees.
     */
    private int degreeIndex = -1;
    private int controlFlag;//图片是否选中标志
    /**
     * Angle already applied to each piece. puzzleView.rotate is always called here with a
     * difference against the stored value, so each entry must match what has been applied.
     */
    private ArrayList<Integer> degrees = new ArrayList<>();
    private RecyclerView rvPuzzleTemplet;//选择样式的recyclerview
    int oldWidht = 0;
    int oldHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_plicing);
        initData();

    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    private void initData() {
        // The spacer is sized to the status bar height so the header sits below it.
        View layout_status_height_splicing_com = findViewById(R.id.layout_status_height_splicing_com);
        ViewGroup.LayoutParams linearParams = layout_status_height_splicing_com.getLayoutParams();
        linearParams.height = MyUtils.getStatusBarHeight(this);
        MobclickAgent.onEvent(this, "get_into_picture_mosaic");//拼图
        // Every later step reads imageList, so it must be parsed before initPzzual and the
        // analytics call at the end of this method.
        imageList = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<List<ImageSelectBean>>() {
        }.getType());
        puzzleView = findViewById(R.id.puzzle_view);
        ImageView puzzle_back = findViewById(R.id.activity_picture_splicing_back);
        puzzle_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //默认布局,操作布局
        lly_bottim_view = findViewById(R.id.lly_bottim_view);
        lly_click_pic = findViewById(R.id.lly_click_pic);
        //拼图展示区域
        lly_PuzzleView_bg = findViewById(R.id.lly_PuzzleView_bg);
        // The display area gets a fixed height of 1300 px, changing the existing params object in
        // place.
        ViewGroup.LayoutParams layoutParams = lly_PuzzleView_bg.getLayoutParams();
        layoutParams.height = 1300;

        //选择布局的类型
        RadioGroup radioGroup = findViewById(R.id.plicing_radiogroup);
        LinearLayout lly_plicing_xz = findViewById(R.id.lly_plicing_xz);//宽高比
        LinearLayout lly_plicing_bj = findViewById(R.id.lly_plicing_bj);//背景色
        LinearLayout lly_plicing_bk = findViewById(R.id.lly_plicing_bk);//边框

        rvPuzzleTemplet = findViewById(R.id.rv_puzzle_template);

        // Each tab shows one of the three panels or the template grid. The template tab reattaches
        // the adapter so the grid is bound again when shown.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_plicing_muban:
                        MobclickAgent.onEvent(PictureSplicingActivity.this, "click_picture_mosaic_mb");//拼图模版
                        lly_plicing_xz.setVisibility(View.GONE);
                        lly_plicing_bj.setVisibility(View.GONE);
                        lly_plicing_bk.setVisibility(View.GONE);
                        rvPuzzleTemplet.setVisibility(View.VISIBLE);
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                    case R.id.rb_plicing_beijing:
                        MobclickAgent.onEvent(PictureSplicingActivity.this, "click_picture_mosaic_bj");//拼图背景色
                        lly_plicing_xz.setVisibility(View.GONE);
                        lly_plicing_bj.setVisibility(View.VISIBLE);
                        lly_plicing_bk.setVisibility(View.GONE);
                        rvPuzzleTemplet.setVisibility(View.GONE);
                        break;
                    case R.id.rb_plicing_biankuang:
                        MobclickAgent.onEvent(PictureSplicingActivity.this, "click_picture_mosaic_bk");//边框
                        lly_plicing_xz.setVisibility(View.GONE);
                        lly_plicing_bj.setVisibility(View.GONE);
                        lly_plicing_bk.setVisibility(View.VISIBLE);
                        rvPuzzleTemplet.setVisibility(View.GONE);
                        break;

                }
            }
        });
        LinearLayout lly_plicing_save = findViewById(R.id.lly_plicing_save);
        lly_plicing_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts save clicks in preferences under "youkecishu", reading 0 when the key is
                // absent.
                spUtils.put("youkecishu", spUtils.getInt("youkecishu", 0) + 1);
                MobclickAgent.onEvent(PictureSplicingActivity.this, "click_picture_mosaic_save");//保存点击次数
                // Handling is cleared and the view redrawn before capture, so the frame drawn into
                // the saved bitmap comes from this refreshed state.
                puzzleView.clearHandling();
                puzzleView.invalidate();
                // The container is drawn, and the puzzle view gives the crop bounds. Its own size
                // is passed as the expected output size.
                save(lly_PuzzleView_bg, puzzleView, puzzleView.getWidth(), puzzleView.getHeight());//保存图片
            }
        });
        // initPzzual sets fileCount at once, before initPuzzleView and initRecyclerView read it;
        // the bitmaps themselves arrive later from its thread.
        initPzzual(imageList);
        //初始化拼图布局
        initPuzzleView();
        //初始化recylerview
        initRecyclerView();
        //初始化边框
        initBianKuang();
        //初始化点击图片
        initClickPicture();
        //初始化背景
        initBg();
        // The event name carries the image count as a suffix, e.g. "click_picture_mosaic_c4" for
        // four images.
        MobclickAgent.onEvent(this, "click_picture_mosaic_c" + imageList.size());//几个拼图次数
    }


    /**
     * 初始化边框
     */
    private void initBianKuang() {
        SeekBar pl_seekBar = findViewById(R.id.activity_plicing_mb_cx_seekbar);
        SeekBar bj_seekBar = findViewById(R.id.activity_plicing_mb_yj_seekbar);
        pl_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress is passed unchanged as the gap between pieces.
                puzzleView.setPiecePadding(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bj_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Negative progress is clamped to 0 before it becomes the corner rounding.
                if (progress < 0) {
                    progress = 0;
                }
                puzzleView.setPieceRadian(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 初始化背景
     */
    private void initBg() {
        RadioGroup bg_radioGroup = findViewById(R.id.activity_plicing_bj_radiogroup);
        ColorPickerView color_picker_view = findViewById(R.id.color_picker_view1);
        bg_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every preset hides the custom picker. "#00000000" has zero alpha, so the view
                // behind shows through.
                switch (checkedId) {
                    case R.id.activity_plicing_bj_hong:
                        color_picker_view.setVisibility(View.GONE);
                        puzzleView.setBackgroundColor(Color.parseColor("#FF6464"));
                        break;
                    case R.id.activity_plicing_bj_hei:
                        color_picker_view.setVisibility(View.GONE);
                        puzzleView.setBackgroundColor(Color.parseColor("#000000"));
                        break;
                    case R.id.activity_plicing_bj_bai:
                        color_picker_view.setVisibility(View.GONE);
                        puzzleView.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    case R.id.activity_plicing_bj_cheng:
                        color_picker_view.setVisibility(View.GONE);
                        puzzleView.setBackgroundColor(Color.parseColor("#FF8A4C"));
                        break;
                    case R.id.activity_plicing_bj_touming:
                        color_picker_view.setVisibility(View.GONE);
                        puzzleView.setBackgroundColor(Color.parseColor("#00000000"));
                        break;
                    case R.id.activity_plicing_bj_zidingyi:
                        // Shows the picker with an alpha slider and applies each colour live. A
                        // fresh listener is set each time this option is checked.
                        color_picker_view.setVisibility(View.VISIBLE);
                        color_picker_view.setAlphaSliderVisible(true);
                        color_picker_view.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int newColor) {
                                puzzleView.setBackgroundColor(newColor);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 初始化宽高比
     */
    private void initXZ() {
        RadioGroup group = findViewById(R.id.activity_plicing_xz_radiogroup);
        LinearLayout lly_touming_bg = findViewById(R.id.lly_touming_bg);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The display container and lly_touming_bg always get the same size so they stay
                // aligned. Sizes are fixed pixels, e.g. 16:9 is 960 x 539 and 1:2 is 480 x 960.
                ViewGroup.LayoutParams layoutParams = lly_PuzzleView_bg.getLayoutParams();
                ViewGroup.LayoutParams touming_bg_LayoutParams = lly_touming_bg.getLayoutParams();
                switch (checkedId) {
                    case R.id.activity_plicing_xz_mr:
                        // The default choice restores the stored oldWidht and oldHeight.
                        layoutParams.height = oldHeight;
                        layoutParams.width = oldWidht;
                        touming_bg_LayoutParams.height = oldHeight;
                        touming_bg_LayoutParams.width = oldWidht;
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                    case R.id.activity_plicing_xz_1bi1:
                        layoutParams.height = 960;
                        layoutParams.width = 960;
                        touming_bg_LayoutParams.height = 960;
                        touming_bg_LayoutParams.width = 960;
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                    case R.id.activity_plicing_xz_16bi9:
                        layoutParams.width = 960;
                        layoutParams.height = 539;
                        touming_bg_LayoutParams.width = 960;
                        touming_bg_LayoutParams.height = 539;
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                    case R.id.activity_plicing_xz_9bi16:
                        layoutParams.width = 539;
                        layoutParams.height = 960;
                        touming_bg_LayoutParams.width = 539;
                        touming_bg_LayoutParams.height = 960;
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                    case R.id.activity_plicing_xz_1bi2:
                        layoutParams.width = 480;
                        layoutParams.height = 960;
                        touming_bg_LayoutParams.width = 480;
                        touming_bg_LayoutParams.height = 960;
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                    case R.id.activity_plicing_xz_2bi1:
                        layoutParams.width = 960;
                        layoutParams.height = 480;
                        touming_bg_LayoutParams.width = 960;
                        touming_bg_LayoutParams.height = 480;
                        rvPuzzleTemplet.setAdapter(puzzleAdapter);
                        break;
                }
            }
        });
    }

    /**
     * 初始化点击图片
     */
    ImageView img_plicing_previous_step;//上一步
    ImageView img_plicing_confirm;//确定
    private TextView pcling_change_pic;//切换图片
    private TextView plicing_rotate;//旋转图片
    private TextView plicing_flip_vertically;//垂直翻转
    private TextView plicing_flip_horizontally;//水平翻转
    private TextView plicing_delete;//删除图片
    private DegreeSeekBar degree_seek_bar;

    private void initClickPicture() {
        img_plicing_previous_step = findViewById(R.id.img_plicing_previous_step);
        img_plicing_confirm = findViewById(R.id.img_plicing_confirm);
        pcling_change_pic = findViewById(R.id.pcling_change_pic);
        plicing_rotate = findViewById(R.id.plicing_rotate);
        degree_seek_bar = findViewById(R.id.degree_seek_bar);
        plicing_flip_vertically = findViewById(R.id.plicing_flip_vertically);
        plicing_flip_horizontally = findViewById(R.id.plicing_flip_horizontally);
        plicing_delete = findViewById(R.id.plicing_delete);

        img_plicing_previous_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the piece toolbar: shows the default bar again, drops the selection
                // index and clears the view's handling.
                lly_click_pic.setVisibility(View.GONE);
                lly_bottim_view.setVisibility(View.VISIBLE);
                degreeIndex = -1;
                controlFlag = -1;
                puzzleView.clearHandling();
                puzzleView.invalidate();
            }
        });
        img_plicing_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the bars back; degreeIndex keeps its value, so the last selection is
                // still used by later actions.
                lly_click_pic.setVisibility(View.GONE);
                lly_bottim_view.setVisibility(View.VISIBLE);
            }
        });
        pcling_change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the single-image picker with request code 1002; onActivityResult then puts
                // the chosen image into the selected piece.
                Intent intent = new Intent(PictureSplicingActivity.this, ImageSelectActivity.class);
                intent.putExtra("isMultiSelect", false);
                intent.putExtra("isBackData", false);
                intent.putExtra("tag", "SplicingChange");
                startActivityForResult(intent, 1002);
            }
        });

        plicing_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a selected piece, since degreeIndex indexes degrees directly. An angle off
                // the 90-degree grid, left by the dial, is first undone: a stored 30 gives
                // rotate(-30) and a stored 0.
                int i = degrees.get(degreeIndex) % 90;
                if (i != 0) {
                    puzzleView.rotate(-degrees.get(degreeIndex));
                    degrees.remove(degreeIndex);
                    degrees.add(degreeIndex, 0);
                    degree_seek_bar.setCurrentDegrees(0);
                } else {
                    int currentDegressFlag = 0;
                    // On the grid, each tap adds 90. A stored 270 becomes 360 and wraps to 0; a
                    // stored -270 becomes -180.
                    puzzleView.rotate(90);
                    currentDegressFlag = degrees.get(degreeIndex) + 90;
                    if (currentDegressFlag == 360 || currentDegressFlag == -360) {
                        currentDegressFlag = 0;
                    }
                    degrees.remove(degreeIndex);
                    degrees.add(degreeIndex, currentDegressFlag);
                    degree_seek_bar.setCurrentDegrees(degrees.get(degreeIndex));
                    // The dial covers -360 to 360, the range the stored angles stay in.
                    degree_seek_bar.setDegreeRange(-360, 360);
                    degree_seek_bar.setCurrentDegrees(degrees.get(degreeIndex));
                }
            }
        });
        degree_seek_bar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScroll(int currentDegrees) {
                // Turns the piece only by the change since the last stored angle. A stored 20 and
                // a dial value of 35 give rotate(15), and 35 is stored.
                puzzleView.rotate(currentDegrees - degrees.get(degreeIndex));
                degrees.remove(degreeIndex);
                degrees.add(degreeIndex, currentDegrees);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        plicing_flip_vertically.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlFlag = -1;
                puzzleView.flipVertically();
            }
        });
        plicing_flip_horizontally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlFlag = -1;
                puzzleView.flipHorizontally();
            }
        });
        plicing_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs a selected piece.
                if (degreeIndex == -1) {
                    MyToastUtils.showToast("请选择要删除的图片");
                    return;
                }
                // More than two images are needed, so at least two remain after the removal.
                if (fileCount > 2) {
                    // The selected entry leaves imageList and degrees at the same index. The
                    // bitmaps are cleared and the view reset, then every remaining image is
                    // decoded again off the main thread.
                    imageList.remove(degreeIndex);
                    fileCount = imageList.size() <= 9 ? imageList.size() : 9;
                    degrees.remove(degreeIndex);
                    bitmaps.clear();
                    puzzleView.reset();
                    lly_click_pic.setVisibility(View.GONE);
                    lly_bottim_view.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread decodes into its own list; bitmaps and degrees change
                            // only on the main thread (degrees already has one entry per image).
                            ArrayList<Bitmap> decoded = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                Uri uri = MyUtils.getMediaUriFromPath(PictureSplicingActivity.this, imageList.get(i).getPath());
                                Bitmap scaleBitmap = getScaleBitmap(imageList.get(i).getPath(), uri);
                                decoded.add(scaleBitmap);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posting to puzzleView runs the layout change from the view's
                                    // message queue on the main thread, after the decode loop has
                                    // finished.
                                    puzzleView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bitmaps.addAll(decoded);
                                            // Layout type 1 is used only for more than three
                                            // images, e.g. four give getPuzzleLayout(1, 4, 0),
                                            // while two or three give type 0.
                                            boolean straight = fileCount > 3;
                                            if (fileCount == 2 || fileCount == 3) {
                                                straight = false;
                                            }
                                            int theme = 0;
                                            puzzleView.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(straight ? PuzzleLayout.TYPE_STRAIGHT : PuzzleLayout.TYPE_SLANT, fileCount, theme));
                                            //拼图加载图片
                                            loadPhoto();
                                            //数据重置
                                            resetDegress();
                                        }
                                    });
                                }
                            });
                        }
                    }).start();
                    // Runs at once on the main thread, so the template grid shows layouts for the
                    // new count while decoding is still in progress.
                    puzzleAdapter.refreshData(PuzzleUtils.getPuzzleLayouts(fileCount));// 切换布局样式
                } else {
                    MyToastUtils.showToast("图片拼接不能少于两张图片");
                }
            }
        });

    }

    /**
     * 初始化拼图布局
     */
    private void initPzzual(List<ImageSelectBean> imageList) {
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        // Caps the count used for layouts at 9, so 12 chosen images give fileCount 9.
        fileCount = imageList.size() <= 9 ? imageList.size() : 9;
        //写入耗时操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread decodes into its own list; bitmaps and degrees change only on the
                // main thread, so no piece shows before all are decoded.
                ArrayList<Bitmap> decoded = new ArrayList<>();
                for (int i = 0; i < imageList.size(); i++) {
                    Uri uri = MyUtils.getMediaUriFromPath(PictureSplicingActivity.this, imageList.get(i).getPath());
                    Bitmap scaleBitmap = getScaleBitmap(imageList.get(i).getPath(), uri);
                    decoded.add(scaleBitmap);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        puzzleView.post(new Runnable() {
                            @Override
                            public void run() {
                                bitmaps.addAll(decoded);
                                // One zero angle per decoded image keeps degrees parallel to bitmaps.
                                degrees.addAll(Collections.nCopies(decoded.size(), 0));
                                //拼图加载图片
                                loadPhoto();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private Bitmap getScaleBitmap(String filePath, Uri uri) {
        Bitmap bitmap = null;
        try {
            // The target is half the screen in each dimension, e.g. a 1080 x 2340 screen gives 540
            // x 1170.
            int width = deviceWidth / 2;
            int height = deviceHeight / 2;
            bitmap = GlideEngine.getInstance().getCacheBitmap(this, uri, width, height);
        } catch (Exception e) {
            // If the Glide cache lookup throws, the file is decoded directly and stretched to
            // exactly half the screen size, without keeping its aspect ratio.
            Bitmap bitmap1 = BitmapFactory.decodeFile(filePath);
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, deviceWidth / 2, deviceHeight / 2, true);
            return bitmap1;
        }
        // A null from the cache takes the same direct-decode path as an exception.
        if (bitmap == null) {
            Bitmap bitmap1 = BitmapFactory.decodeFile(filePath);
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, deviceWidth / 2, deviceHeight / 2, true);
            return bitmap1;
        }
        return bitmap;
    }

    /**
     * 创建recyclerview
     */
    private void initRecyclerView() {
        puzzleAdapter = new PuzzleAdapter();
        // A template tap builds the layout for the current fileCount, refills it with all bitmaps
        // and zeroes every angle, since new pieces start unrotated.
        puzzleAdapter.setOnItemClickListener(new PuzzleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int type, int theme) {
                puzzleView.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(type, fileCount, theme));
                //拼图加载图片
                loadPhoto();
                //数据重置
                resetDegress();
            }
        });
        // Templates are shown in a five-column grid and filled with the layouts for the current
        // image count.
        rvPuzzleTemplet.setLayoutManager(new GridLayoutManager(this, 5));
        rvPuzzleTemplet.setAdapter(puzzleAdapter);
        puzzleAdapter.refreshData(PuzzleUtils.getPuzzleLayouts(fileCount));// 切换布局样式
    }

    /**
     * Clears the selection and sets every stored angle to 0 in place, keeping the list size;
     * remove(i) followed by add(i, 0) replaces element i.
     */
    private void resetDegress() {
        degreeIndex = -1;
        int size = degrees.size();
        for (int i = 0; i < size; i++) {
            degrees.remove(i);
            degrees.add(i, 0);
        }
    }

    /**
     * 拼图初始化样式
     */
    private void initPuzzleView() {
        // The starting layout uses theme 0, with type 1 only for more than three images.
        boolean straight = fileCount > 3;
        //拼图样式
        int theme = 0;
        puzzleView.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(straight ? PuzzleLayout.TYPE_STRAIGHT : PuzzleLayout.TYPE_SLANT, fileCount, theme));
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece puzzlePiece, int index) {
                // A null piece means the tap selected nothing, so the default bar comes back and
                // the selection index is cleared.
                if (puzzlePiece == null) {
                    degreeIndex = -1;
                    controlFlag = -1;
                    lly_click_pic.setVisibility(View.GONE);
                    lly_bottim_view.setVisibility(View.VISIBLE);
                    return;
                }
                // A different index from the previous selection resets controlFlag before
                // degreeIndex is updated.
                if (degreeIndex != index) {
                    controlFlag = -1;
                }
                lly_bottim_view.setVisibility(View.GONE);
                lly_click_pic.setVisibility(View.VISIBLE);
                degreeIndex = index;
                degree_seek_bar.setCurrentDegrees(degrees.get(index));
            }
        });
    }


    /**
     * Hands over the whole bitmap list, so it must run only after the decode loop has filled it.
     */
    private void loadPhoto() {
        puzzleView.addPieces(bitmaps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the puzzle unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002://此图替换至拼图页面
                    final String selectPic = data.getStringExtra("selectPic");
                    // The replacement image starts unrotated, so the selected piece's stored angle
                    // goes back to 0, and it takes the old image's place in imageList and bitmaps.
                    // With no selection the lists are left as they are.
                    final int index = degreeIndex;
                    if (degreeIndex != -1) {
                        degrees.remove(degreeIndex);
                        degrees.add(degreeIndex, 0);
                        degree_seek_bar.setCurrentDegrees(0);
                        imageList.get(degreeIndex).setPath(selectPic);
                    }
                    Uri uri = MyUtils.getMediaUriFromPath(this, selectPic);
                    // Decoding runs off the main thread, and the replace call is passed back to
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap scaleBitmap = getScaleBitmap(selectPic, uri);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    puzzleView.replace(scaleBitmap);
                                    if (index != -1) {
                                        bitmaps.set(index, scaleBitmap);
                                    }
                                }
                            });
                        }
                    }).start();
                    break;
            }
        }
    }

    /**
     * 功能：保存至SD卡
     *
     * @param layout
     * @param view
     * @param expectW
     * @param expectH
     */
    public void save(final ViewGroup layout, View view, int expectW, int expectH) {
        // The whole container is drawn into an ARGB_8888 bitmap so the background colour and
        // padding are captured with the pieces.
        Bitmap output = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        layout.draw(canvas);
        // The crop starts at the view's left edge and at y 0, with the view's width and height, so
        // it matches the view only when the view sits at the top of the container.
        Bitmap saveBitmap = Bitmap.createBitmap(output, view.getLeft(), 0, view.getWidth(), view.getHeight());
        // The full-frame bitmap is no longer needed once cropped and is recycled at once to free
        // its pixels.
        recycle(output);
        // The image is scaled down only if the view is larger than the expected size in either
        // dimension.
        if (view.getWidth() > expectW || view.getHeight() > expectH) {
            Bitmap tmp = Bitmap.createScaledBitmap(saveBitmap, expectW, expectH, true);
            recycle(saveBitmap);
            saveBitmap = tmp;
        }

        // With no login token, or when isVip is "0", the image is watermarked at the bottom-right
        // with 15 and 15 as offsets.
        if (TextUtils.isEmpty(App.getApp().getToken()) || ("0").equals(App.isVip)) {
            Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin_icon);
            saveBitmap = BitmapWatermark.createWaterMaskRightBottom(PictureSplicingActivity.this, saveBitmap, watermarkBitmap, 15, 15);
        }
        // The file name is the current time in milliseconds plus ".png".
        String mSaveName = System.currentTimeMillis() + ".png";
        String path = MyUtils.getSaveImagePath() + mSaveName;
        // A failed write is told as such, and the screen stays for another try.
        if (!ImageUtils.save(saveBitmap, path, Bitmap.CompressFormat.PNG, true)) {
            MyToastUtils.showToast("保存失败!");
            return;
        }
        File file = new File(path);
        // The media scanner broadcast lets the gallery pick up the new file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        int width = saveBitmap.getWidth();
        int height = saveBitmap.getHeight();
        // Stores the name, time and a size label such as "1080 x 1300px".
        MyUtils.saveData(mSaveName, System.currentTimeMillis(), width + " x " + height + "px");
        MyToastUtils.showToast("已保存至" + MyUtils.getSaveImagePath() + mSaveName);

        long fileLength = FileUtils.getLength(file);

        String fileLengthString = MyUtils.FormetFileSize(fileLength);

        MyLogUtils.d("ppp", fileLength);
        MyLogUtils.d("ppp", fileLengthString);
        // A server record is made only while vip_times is above zero, with the file length cast to
        // int.
        if (App.vip_times > 0) {
            createRecord(mSaveName, (int) fileLength);
        }
        // The screen closes right after one save.
        finish();
    }

    /**
     * 次数统计
     */
    private void createRecord(String mSaveName, int fileLength) {
        String appPackageName = AppUtils.getAppPackageName();

        // Sends the token, the fixed values "2", "single" and "图片拼接", the file name, length and
        // package name. The call runs on the IO scheduler and its result is observed on the main
        // thread.
        ApiManage.getApi().createFileRecord1(mApp.getToken(), "2", "single", mSaveName, fileLength, "图片拼接", appPackageName)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {

                        // The response body is never read; a failed upload becomes an empty result.
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the base dialog is dismissed and a service-error toast is
                        // shown.
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }


    private static WeakReference<Class<? extends Activity>> toClass;

    /**
     * Skips null or already recycled bitmaps, then requests a garbage collection either way.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
    }

    //按指定宽高缩放位图
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {       // 获得图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();     // 计算缩放比例
        // Scale factors are target over source per axis, so 400 x 200 to 200 x 200 gives 0.5 and
        // 1.0, which distorts unless the ratios match.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;     // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);     // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }


    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics session for this screen; onPause closes it.
        MobclickAgent.onResume(this);//友盟统计
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//保持在profile方法的最后一行
    }
}
