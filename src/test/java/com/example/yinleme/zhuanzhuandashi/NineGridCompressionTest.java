/*
 * Drives the nine-grid cutter and the picture compression screen end to end under Robolectric.
 * Each test writes synthetic pictures under DCIM/Camera in shared storage. It then builds
 * activities one after another, passing each started Intent to the next buildActivity. Afterwards
 * it checks the files in MyUtils.getSaveImagePath(), SPUtils keys, toasts and dialogs. setUp must
 * run first: it grants storage permissions, starts BackendStub and sets api.base.url, clears DCIM
 * and SPUtils, and makes the user a non-VIP; tearDown stops the stub. Results that arrive after a
 * click returns are awaited with waitFor, which polls through Host.idle.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.NinePictureActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.PictureCompressionActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.SaveInAlbumActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.backend.BackendStub;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NineGridCompressionTest {
    /**
     * Index i is the colour of grid cell i in row order, and the saved tile whose name ends in "_"
     * + (i + 1).
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.BLACK, Color.WHITE, Color.GRAY};
    BackendStub stub;
    /**
     * Read once per test instance. Its DCIM folder is emptied in setUp, so file counts in the save
     * folder start at zero.
     */
    File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        // Host.prepare() returns the Application, so permissions are granted app-wide before any
        // screen starts; the screens therefore do not stop at a permission request.
        shadowOf(Host.prepare()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stub = new BackendStub().start();
        System.setProperty("api.base.url", stub.baseUrl());
        FileUtils.delete(new File(storage, "DCIM"));
        // Clearing the preferences resets "youkecishu" and "saveFileList". With isVip at "0", the
        // free-use limit and the watermark checked below apply.
        SPUtils.getInstance().clear();
        App.isVip = "0";
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Home screen of a guest, once the start-up config (3 free uses for guests) has arrived. */
    MainActivity home() throws Exception {
        // Reset to 0 so that the wait below passes only once the stub's start-up config has set it
        // to 3 again.
        App.youkecishu = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> App.youkecishu == 3);
        return main;
    }

    /** A 900x600 picture whose centred 600x600 square holds a 3x3 grid of colours in row order. */
    File grid(String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        for (int i = 0; i < 9; i++) {
            paint.setColor(COLORS[i]);
            // Cell i sits in column i % 3 and row i / 3, each 200px square, offset by 150px
            // horizontally. For example, i = 4 gives (350,200)-(550,400), and the grid spans x
            // 150..750, leaving a dark grey band of 150px on each side.
            canvas.drawRect(150 + i % 3 * 200, i / 3 * 200, 350 + i % 3 * 200, 200 + i / 3 * 200, paint);
        }
        // JPEG at quality 100 keeps the colours close enough for assertClose.
        return write(bmp, name, Bitmap.CompressFormat.JPEG);
    }

    /** A 400x300 photo-like (noisy) picture; its top-left 20x20 corner is transparent. */
    File noise(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the noise, and so the source file size, the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // The transparent corner only survives in the PNG variant, where the test checks
                // that it comes out white.
                bmp.setPixel(x, y, x < 20 && y < 20 ? Color.TRANSPARENT : 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        return write(bmp, name, format);
    }

    File write(Bitmap bmp, String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(storage, "DCIM/Camera/" + name);
        // Needed because setUp deletes DCIM, so the first write of each test must recreate
        // DCIM/Camera.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(format, 100, out);
        }
        return file;
    }

    /** Taps the home tile, then the camera or album button of the sheet it opens. */
    void tile(MainActivity main, int tile, int button) {
        main.findViewById(tile).performClick();
        // The latest dialog is the sheet the tile just opened; button is its camera or album view.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The picker started by the album button, with the first picture tapped; returns what it starts. */
    Intent pickFirst(Intent pickerIntent) throws Exception {
        // pickerIntent is the Intent that MainActivity started, so the picker opens in the mode of
        // the tapped tile.
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, pickerIntent).setup().get();
        RecyclerView list = picker.findViewById(R.id.activity_image_select_rv);
        // The picker fills its grid after setup returns, so the test waits for a first cell before
        // tapping.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.item_image_select_list_image).performClick();
        // getNextStartedActivity removes the Intent from the queue, so each started activity is
        // read once.
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void nineGridCropsCutsAndSavesNineTiles() throws Exception {
        grid("grid.jpg");
        MainActivity main = home();
        tile(main, R.id.fragment_home_jiugongge, R.id.dialog_image_select_xiangce);
        NinePictureActivity npa = Robolectric.buildActivity(NinePictureActivity.class,
                pickFirst(shadowOf(main).getNextStartedActivity())).setup().get();
        // Setting up the nine-grid screen with a picked picture starts the crop screen for a
        // result at once.
        ShadowActivity.IntentForResult crop = shadowOf(npa).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The crop activity is built from the very Intent that was started, so it gets the source
        // and output URIs the screen chose.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm control is found by its shown text; get(0) takes the first match in the
        // decor view.
        cropper.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        // Robolectric does not return a result between separately built activities, so the
        // cropper's result code and Intent are handed back by hand.
        shadowOf(npa).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, npa.findViewById(R.id.iv_image9).getVisibility());

        npa.findViewById(R.id.tv_nine_save).performClick();
        File[] saved = new File(MyUtils.getSaveImagePath()).listFiles();
        // Names share the digit prefix and end in _1 to _9, so name order is tile order; for
        // example "123_2.jpg" sorts before "123_9.jpg".
        Arrays.sort(saved);
        assertEquals(9, saved.length);
        for (int i = 0; i < 9; i++) {
            assertTrue(saved[i].getName().matches("\\d+_" + (i + 1) + "\\.jpg"));
            Bitmap tile = BitmapFactory.decodeFile(saved[i].getPath());
            // A centred square crop of the 900x600 source is exactly the 600x600 grid, and cutting
            // it into thirds gives 200px tiles; pixel (50,50) lies inside the tile's colour
            // square.
            assertEquals(200, tile.getWidth());
            assertClose(COLORS[i], tile.getPixel(50, 50));
            assertClose(0xFFFF305C, tile.getPixel(180, 185)); // the guest's watermark
        }
        // Saving starts the album screen and finishes the nine-grid screen; the started Intent is
        // reused to build that screen.
        Intent result = shadowOf(npa).getNextStartedActivity();
        assertTrue(npa.isFinishing());
        SaveInAlbumActivity album = Robolectric.buildActivity(SaveInAlbumActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, album.findViewById(R.id.nine_images).getVisibility());
        assertNotNull(((ImageView) album.findViewById(R.id.save_iv_image9)).getDrawable());
    }

    @Test
    public void guestOutOfFreeUsesGetsTheVipSheetAndNoTiles() throws Exception {
        File photo = grid("grid.jpg");
        home();
        // After home() has set App.youkecishu to 3, a stored count of 3 means the free uses are
        // spent.
        SPUtils.getInstance().put("youkecishu", 3);
        NinePictureActivity npa = Robolectric.buildActivity(NinePictureActivity.class,
                new Intent().putExtra("selectPic", photo.getPath())).setup().get();
        npa.findViewById(R.id.tv_nine_save).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_open1));
        // The count stays at 3 and the save folder stays empty, so a refused save neither uses up
        // a try nor writes tiles.
        assertEquals(3, SPUtils.getInstance().getInt("youkecishu"));
        assertEquals(0, new File(MyUtils.getSaveImagePath()).list().length);
        npa.findViewById(R.id.tv_nine_change_pic).performClick();
        assertEquals("NinePicture", shadowOf(npa).getNextStartedActivity().getStringExtra("tag"));
        assertTrue(npa.isFinishing());
    }

    @Test
    public void compressionShrinksToTheRatioAndOpensTheResult() throws Exception {
        File photo = noise("noise.jpg", Bitmap.CompressFormat.JPEG);
        MainActivity main = home();
        tile(main, R.id.fragment_home_yasuo, R.id.dialog_image_select_xiangce);
        PictureCompressionActivity pca = Robolectric.buildActivity(PictureCompressionActivity.class,
                pickFirst(shadowOf(main).getNextStartedActivity())).setup().get();
        // The label uses the same formatter as the check, so the test does not depend on its unit
        // rules.
        assertEquals("原图大小：" + MyUtils.FormetFileSize(photo.length()), text(pca, R.id.tv_original_size));
        ((SeekBar) pca.findViewById(R.id.seekBar_compress)).setProgress(30);
        pca.findViewById(R.id.tv_compress).performClick();

        SaveInAlbumActivity album = Robolectric.buildActivity(SaveInAlbumActivity.class, result(pca)).setup().get();
        File out = new File(album.getIntent().getStringExtra("savePath"));
        assertTrue(out.length() > 0 && out.length() <= photo.length() * 0.3);
        assertEquals("压缩后大小：" + MyUtils.FormetFileSize(out.length()), text(album, R.id.tv_after_size));
        // The result is recorded by file name in the "saveFileList" preference that the files tab
        // reads.
        assertTrue(SPUtils.getInstance().getString("saveFileList").contains(out.getName()));
    }

    @Test
    public void pngAsksFirstAndComesOutAsJpegOnWhite() throws Exception {
        File photo = noise("noise.png", Bitmap.CompressFormat.PNG);
        PictureCompressionActivity pca = Robolectric.buildActivity(PictureCompressionActivity.class,
                new Intent().putExtra("selectPic", photo.getPath())).setup().get();
        pca.findViewById(R.id.tv_compress).performClick();
        // For a PNG, the first tap asks before compressing; cancelling closes the question and
        // writes nothing.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("png压缩后将会变成jpg格式，是否需要压缩？", ((TextView) ask.findViewById(R.id.dialog_exit_hint_text)).getText().toString());
        ask.findViewById(R.id.dialog_exit_hint_cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(0, new File(MyUtils.getSaveImagePath()).list().length);

        pca.findViewById(R.id.tv_compress).performClick();
        // The second tap asks again, and confirming runs the compression.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_hint_ok).performClick();
        File out = new File(result(pca).getStringExtra("savePath"));
        assertTrue(out.getName().endsWith(".jpg"));
        BitmapFactory.Options decoded = new BitmapFactory.Options();
        // Pixel (5,5) lies in the 20x20 transparent corner, which comes out white in the JPEG;
        // decoding with Options also fills outMimeType.
        assertClose(Color.WHITE, BitmapFactory.decodeFile(out.getPath(), decoded).getPixel(5, 5));
        assertEquals("image/jpeg", decoded.outMimeType);
    }

    @Test
    public void failedWriteShowsNoSuccessAndStays() throws Exception {
        File photo = noise("noise.jpg", Bitmap.CompressFormat.JPEG);
        PictureCompressionActivity pca = Robolectric.buildActivity(PictureCompressionActivity.class,
                new Intent().putExtra("selectPic", photo.getPath())).setup().get();
        File folder = new File(MyUtils.getSaveImagePath());
        // Replacing the save folder with a plain file makes any write into it fail.
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the folder was: no writing there
        pca.findViewById(R.id.tv_compress).performClick();
        waitFor(() -> "保存失败!".equals(ShadowToast.getTextOfLatestToast()));
        // The extra idle lets the failure handling finish after the toast before the dialog and
        // activity are checked.
        Host.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertFalse(pca.isFinishing());
        // An empty string shows that no record was added for the failed save, since setUp cleared
        // the preferences.
        assertEquals("", SPUtils.getInstance().getString("saveFileList"));
    }

    @Test
    public void resultScreenSharesAndCompressesAnother() throws Exception {
        File saved = noise("saved.jpg", Bitmap.CompressFormat.JPEG);
        // Built directly with the tag and path that the compression screen passes, so no
        // compression runs.
        SaveInAlbumActivity album = Robolectric.buildActivity(SaveInAlbumActivity.class, new Intent()
                .putExtra("tag", "CompressionPicture").putExtra("savePath", saved.getPath())).setup().get();
        assertNotNull(((ImageView) album.findViewById(R.id.img_com_pic)).getDrawable());
        album.findViewById(R.id.tv_save_compress_pic_share).performClick();
        // The started Intent carries the send Intent in EXTRA_INTENT, as a chooser Intent does.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the shared Uri through the ContentResolver checks that it resolves to a
        // decodable picture.
        try (InputStream in = album.getContentResolver().openInputStream(stream)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        album.findViewById(R.id.tv_save_compress_pic_jixu).performClick();
        assertEquals("CompressionPicture", shadowOf(album).getNextStartedActivity().getStringExtra("tag"));
        assertTrue(album.isFinishing());
    }

    @Test
    public void cameraShotOpensTheToolOfTheTile() throws Exception {
        MainActivity main = home();
        int[] tiles = {R.id.fragment_home_jiugongge, R.id.fragment_home_yasuo};
        Class<?>[] screens = {NinePictureActivity.class, PictureCompressionActivity.class};
        for (int i = 0; i < 2; i++) {
            // The camera button starts an ACTION_IMAGE_CAPTURE Intent whose EXTRA_OUTPUT is the
            // Uri the picture must go to.
            tile(main, tiles[i], R.id.dialog_image_select_paizhao);
            Intent camera = shadowOf(main).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The test plays the camera's part by writing a 300x300 JPEG into the Uri the app
            // chose.
            try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result is RESULT_OK with null data, since the picture is already at
            // EXTRA_OUTPUT.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
            Intent tool = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), tool.getComponent().getClassName());
            File photo = new File(tool.getStringExtra("selectPic"));
            // A width of 300 shows that "selectPic" points at the shot just written, not at
            // another file.
            assertEquals(300, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        }
    }

    /** The result screen the compression screen opens once its worker is done. */
    static Intent result(Activity pca) throws Exception {
        // Peeking first means the Intent is taken off the queue only once the worker has started
        // the result screen.
        waitFor(() -> shadowOf(pca).peekNextStartedActivity() != null);
        Intent result = shadowOf(pca).getNextStartedActivity();
        assertEquals(SaveInAlbumActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("CompressionPicture", result.getStringExtra("tag"));
        assertTrue(pca.isFinishing());
        return result;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Shifts of 0, 8, 16 and 24 pick the blue, green, red and alpha bytes, and each must differ by
     * less than 24 so that JPEG drift passes. For example, 0xFFFF305C against 0xFFF03A50 differs
     * by 15, 10 and 12. The message shows the actual colour in hex.
     */
    static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 24);
        }
    }

    /**
     * Polls up to 200 times, each round running Host.idle(50) and sleeping 20 ms, then asserts
     * once more, so a condition that never holds fails the test rather than hanging.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

}
