/*
 * Covers the local picker opened from home tiles, turning images into a GIF, and the files tab
 * built from the "saveFileList" and "tagList" preferences. setUp empties all of shared storage and
 * blanks both keys before each test. Storage permission is not granted there, so each test grants
 * it itself, and one test goes through the request path. Pictures get chosen last-modified ages so
 * that the newest-first order is known in advance. Views inside list rows are reached through
 * their ViewHolders, and asynchronous results are awaited with waitUntil.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.EditGifActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.GifYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TestViewActivity;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.bean.SaveFilesBean;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local picker, images to GIF, saved-file records and the files tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PickerFilesTest {
    /**
     * Used both to grant permissions and as the array passed back to the permission callback.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private File sd;

    @Before
    public void setUp() {
        app = Host.prepare();
        sd = Environment.getExternalStorageDirectory();
        // Wipes every file left by earlier tests, including saved GIFs, since the storage folder
        // lasts for the whole run.
        FileUtils.deleteAllInDir(sd);
        // Both keys are set to "" rather than removed, which is the value the tests later compare
        // against after clearing.
        SPUtils.getInstance().put("saveFileList", "");
        SPUtils.getInstance().put("tagList", "");
    }

    @Test
    public void picksImagesNewestFirstWithCategoriesPreviewAndStrip() throws Exception {
        // The ages are 1000, 3000 and 2000 seconds, so newest first is camera, other, shot; the
        // GIF saved in the app's folder is not listed by this picker, which leaves three cells.
        File camera = write("DCIM/Camera/a.jpg", 1000, photo());
        File shot = write("Pictures/Screenshots/b.jpg", 3000, photo());
        File other = write("Download/c.jpg", 2000, photo());
        makeGif("d.gif");

        ImageSelectActivity picker = startFromHomeTile(R.id.fragment_home_imagetogif);
        // Without the permission the picker asks for it with App.MY_PERMISSION_REQUEST_CODE. The
        // test grants it and then calls the callback by hand, since Robolectric does not answer
        // the request.
        assertEquals(App.MY_PERMISSION_REQUEST_CODE, shadowOf(picker).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        picker.onRequestPermissionsResult(App.MY_PERMISSION_REQUEST_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = picker.findViewById(R.id.activity_image_select_rv);
        // Waits for the adapter as well, because the cells appear only after loading that starts
        // in the permission callback.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals(Arrays.asList(camera.getPath(), other.getPath(), shot.getPath()), paths(picker.getAllList()));

        // The preview button of a cell opens the large-image dialog, which is dismissed so later
        // dialogs are the latest.
        cell(grid, 0, R.id.item_image_select_list_yulan).performClick();
        Host.idle(100);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_big_image_image));
        ShadowDialog.getLatestDialog().dismiss();

        // Two taps select two pictures, which show in the strip; deleting from the strip removes
        // one of them.
        cell(grid, 0, R.id.item_image_select_list_image).performClick();
        cell(grid, 1, R.id.item_image_select_list_image).performClick();
        Host.idle(100);
        RecyclerView strip = picker.findViewById(R.id.activity_image_select_small_image_rv);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.activity_image_select_small_image_layout).getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        cell(strip, 0, R.id.item_image_select_list2_del).performClick();
        Host.idle(100);
        assertEquals(1, strip.getAdapter().getItemCount());

        picker.findViewById(R.id.activity_image_select_title).performClick();
        // The category popup is a private field, not part of the activity's view tree, so
        // reflection is used to reach its list.
        Field pop = ImageSelectActivity.class.getDeclaredField("typePop");
        pop.setAccessible(true);
        Host.idle(100);
        RecyclerView types = ((PopupWindow) pop.get(picker)).getContentView().findViewById(R.id.view_paixu_rv);
        // Position 1 switches the category; the title changes and only one of the three pictures
        // remains.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle(100);
        assertEquals("相册", text(picker, R.id.activity_image_select_title));
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void imagesToGifNeedsTwoThenCompressesIntoCacheAndOpensEditor() throws Exception {
        File a = write("DCIM/Camera/a.jpg", 1000, photo());
        write("DCIM/Camera/b.jpg", 2000, photo());
        // Granting before start lets the picker load straight away without a request.
        shadowOf(app).grantPermissions(STORAGE);
        ImageSelectActivity picker = startFromHomeTile(R.id.fragment_home_imagetogif);
        RecyclerView grid = picker.findViewById(R.id.activity_image_select_rv);
        waitUntil(() -> grid.getChildCount() == 2);
        View ok = picker.findViewById(R.id.activity_image_select_small_image_ok);
        // With nothing selected, and then with only one picture, the OK button toasts and the
        // picker stays open.
        ok.performClick();
        assertEquals("请先选择图片!", ShadowToast.getTextOfLatestToast());
        cell(grid, 0, R.id.item_image_select_list_image).performClick();
        ok.performClick();
        assertEquals("图片不能少于两张!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        cell(grid, 1, R.id.item_image_select_list_image).performClick();
        ok.performClick();
        // The picker finishes only after the pictures have been compressed, so the test waits for
        // that before reading the started Intent.
        waitUntil(picker::isFinishing);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditGifActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("tag"));
        // "data" is a JSON list of ImageSelectBean; the anonymous TypeToken keeps the generic type
        // for Gson.
        List<ImageSelectBean> list = new Gson().fromJson(next.getStringExtra("data"),
                new TypeToken<List<ImageSelectBean>>() {
                }.getType());
        assertEquals(2, list.size());
        for (ImageSelectBean bean : list) {
            File out = new File(bean.getPath());
            // Canonical paths are compared so that temp-folder links or relative parts do not
            // cause a false mismatch.
            assertEquals(new File(App.APP_Image_CaChe).getCanonicalPath(), out.getParentFile().getCanonicalPath());
            // A copy smaller than the source shows that the copies were recompressed, not just
            // copied.
            assertTrue(out.length() < a.length());
            assertNotNull(BitmapFactory.decodeFile(out.getPath()));
        }
    }

    @Test
    public void aPictureThatFailsToCompressEndsTheWait() throws Exception {
        write("DCIM/Camera/a.jpg", 1000, photo());
        // 200 KB of zeros has the size of a picture but cannot be decoded.
        write("DCIM/Camera/b.jpg", 2000, new byte[200 * 1024]); // damaged: no picture in it
        shadowOf(app).grantPermissions(STORAGE);
        ImageSelectActivity picker = startFromHomeTile(R.id.fragment_home_imagetogif);
        RecyclerView grid = picker.findViewById(R.id.activity_image_select_rv);
        waitUntil(() -> grid.getChildCount() == 2);
        cell(grid, 0, R.id.item_image_select_list_image).performClick();
        cell(grid, 1, R.id.item_image_select_list_image).performClick();
        picker.findViewById(R.id.activity_image_select_small_image_ok).performClick();
        waitUntil(() -> "处理失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the progress dialog is gone, and the picker stays open for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertFalse(picker.isFinishing());
    }

    @Test
    public void videoAndGifTilesListTheirMedia() throws Exception {
        write("DCIM/Camera/a.jpg", 1000, photo());
        // The clip is 2048 zero bytes, so its duration comes only from the metadata registered
        // below under its absolute path.
        File clip = write("DCIM/Camera/clip.mp4", 1000, new byte[2048]);
        File gif = makeGif("d.gif");
        // the host's media decoder: what a device would read from the clip
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        shadowOf(app).grantPermissions(STORAGE);

        ImageSelectActivity picker = startFromHomeTile(R.id.fragment_home_videotogif);
        RecyclerView grid = picker.findViewById(R.id.activity_image_select_rv);
        // The video tile lists only the clip; the JPEG and the GIF are left out.
        waitUntil(() -> grid.getChildCount() == 1);
        // 65000 ms is 65 s, shown as "01:05"; 2048 bytes are shown as "2.00KB".
        assertEquals("01:05", cellText(grid, 0, R.id.item_find_video_list_time));
        assertEquals("2.00KB", cellText(grid, 0, R.id.item_find_video_list_size));
        cell(grid, 0, R.id.item_image_select_list_image).performClick();
        // Tapping a video starts TestViewActivity with the clip's absolute path in "path".
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(TestViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("path"));

        ImageSelectActivity gifPicker = startFromHomeTile(R.id.fragment_home_gifedit);
        RecyclerView gifGrid = gifPicker.findViewById(R.id.activity_image_select_rv);
        waitUntil(() -> gifGrid.getChildCount() == 1);
        // The GIF tile lists only the GIF saved in the app's folder.
        assertEquals(Arrays.asList(gif.getPath()), paths(gifPicker.getAllList()));
    }

    @Test
    public void savesAreListedNewestFirstOpenedSharedAndCleared() throws Exception {
        MainActivity main = openFilesTab();
        assertEquals("（共0条记录）", text(main, R.id.fragment_files_list_size));
        makeGif("old.gif");
        makeGif("new.gif");
        // "gone.jpg" gets a record but no file. The records are saved with 1000, 2000 and 3000 and
        // listed in descending order of that value.
        MyUtils.saveData("old.gif", 1000L, "200 x 150px");
        MyUtils.saveData("gone.jpg", 2000L, "2 x 2px");
        MyUtils.saveData("new.gif", 3000L, "200 x 150px");
        // The tab is already open when the records are saved, so this wait lets it show them.
        Host.idle(600);
        RecyclerView rows = main.findViewById(R.id.fragment_files_rv1);
        assertEquals("（共3条记录）", text(main, R.id.fragment_files_list_size));
        assertEquals(Arrays.asList("new.gif", "gone.jpg", "old.gif"), rowNames(rows));
        assertEquals("200 x 150px", cellText(rows, 0, R.id.item_filse_list4_size));

        // Tapping a row opens the preview screen for that record; Glide loads the GIF
        // asynchronously, hence the wait for a GifDrawable.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        GifYuLanActivity preview = Robolectric.buildActivity(GifYuLanActivity.class, open).setup().get();
        assertEquals("new.gif", text(preview, R.id.activity_gif_yu_lan_name));
        ImageView shown = preview.findViewById(R.id.activity_gif_yu_lan_image);
        waitUntil(() -> shown.getDrawable() instanceof GifDrawable);

        cell(rows, 0, R.id.item_filse_list4_fenxiang).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The FileProvider Uri shows that saved files live under DCIM/zhuanzhuandashi in shared
        // storage.
        assertEquals("content://com.example.yinleme.gifzh.fileprovider/external/DCIM/zhuanzhuandashi/new.gif", uri.toString());
        cell(rows, 1, R.id.item_filse_list4_fenxiang).performClick();
        // Sharing a record whose file is missing only toasts, and no Intent is queued.
        assertEquals("本地文件不存在!", ShadowToast.getTextOfLatestToast());

        // Clearing all records resets the count label and blanks "saveFileList".
        main.findViewById(R.id.fragment_files_list_del_all).performClick();
        assertEquals("（共0条记录）", text(main, R.id.fragment_files_list_size));
        assertEquals("", SPUtils.getInstance().getString("saveFileList"));
    }

    @Test
    public void searchKeepsHistoryTagsAndAnEmptySearchShowsAll() throws Exception {
        MyUtils.saveData("cat.gif", 1000L, "1 x 1px");
        MyUtils.saveData("dog.gif", 2000L, "1 x 1px");
        MainActivity main = openFilesTab();
        RecyclerView rows = main.findViewById(R.id.fragment_files_rv1);
        // "CAT" finds "cat.gif", so matching ignores case, while the tag is stored as typed in a
        // JSON array.
        search(main, "CAT");
        assertEquals(Arrays.asList("cat.gif"), rowNames(rows));
        assertEquals("[\"CAT\"]", SPUtils.getInstance().getString("tagList"));

        // An empty search shows every record again and adds no tag.
        search(main, "");
        assertEquals(Arrays.asList("dog.gif", "cat.gif"), rowNames(rows));
        assertEquals("[\"CAT\"]", SPUtils.getInstance().getString("tagList"));

        main.findViewById(R.id.fragment_files_seek_layout).performClick();
        Host.idle(100);
        RecyclerView tags = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seek_rv);
        assertEquals("CAT", cellText(tags, 0, R.id.item_seek_tag_text));
        // Tapping a history tag runs that search again.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("cat.gif"), rowNames(rows));

        main.findViewById(R.id.fragment_files_seek_layout).performClick();
        // Deleting all tags empties the list and sets "tagList" back to "".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seek_del_all).performClick();
        Host.idle(100);
        assertEquals(0, tags.getAdapter().getItemCount());
        assertEquals("", SPUtils.getInstance().getString("tagList"));
    }

    @Test
    public void removingARecordUnderASearchKeepsTheOthers() throws Exception {
        MyUtils.saveData("cat1.gif", 1000L, "1 x 1px");
        MyUtils.saveData("dog.gif", 2000L, "1 x 1px");
        MyUtils.saveData("cat2.gif", 3000L, "1 x 1px");
        MainActivity main = openFilesTab();
        RecyclerView rows = main.findViewById(R.id.fragment_files_rv1);
        search(main, "cat");
        assertEquals(Arrays.asList("cat2.gif", "cat1.gif"), rowNames(rows));
        // Deletes the first filtered row, "cat2.gif", while the search is active.
        cell(rows, 0, R.id.item_filse_list4_del).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("cat1.gif"), rowNames(rows));
        assertEquals("（共1条记录）", text(main, R.id.fragment_files_list_size));
        List<SaveFilesBean> left = new Gson().fromJson(SPUtils.getInstance().getString("saveFileList"),
                new TypeToken<List<SaveFilesBean>>() {
                }.getType());
        // The stored list keeps the remaining records in the order they were saved, oldest first,
        // while the tab shows them newest first.
        assertEquals("cat1.gif dog.gif", left.get(0).getName() + " " + left.get(1).getName());
    }

    // ---------------------------------------------------------------- helpers

    /** The home screen, as the launcher starts it. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed wait, unlike NineGridCompressionTest, which waits for the start-up config.
        Host.idle(500);
        return main;
    }

    private static MainActivity openFilesTab() {
        MainActivity main = home();
        main.findViewById(R.id.main_files).performClick();
        // main_files switches to the files tab, and the wait lets its list load.
        Host.idle(500);
        return main;
    }

    /**
     * Opens the search dialog, types the word and runs it; the waits let the dialog appear and the
     * list refresh.
     */
    private static void search(MainActivity main, String word) {
        main.findViewById(R.id.fragment_files_seek_layout).performClick();
        Host.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_seek_edit)).setText(word);
        dialog.findViewById(R.id.dialog_seek_seek).performClick();
        Host.idle(200);
    }

    private static List<String> rowNames(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns only rows that are laid out, so this needs
            // every row on screen, which the few rows used here are at 720dp.
            names.add(cellText(rows, i, R.id.item_filse_list4_name));
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ImageSelectActivity startFromHomeTile(int tileId) {
        MainActivity main = home();
        main.findViewById(tileId).performClick();
        // The tile's Intent decides which media the picker lists.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        Host.idle(100);
        return picker;
    }

    private static View cell(RecyclerView rv, int position, int id) {
        // The row must be laid out; otherwise the holder is null and this throws.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String cellText(RecyclerView rv, int position, int id) {
        return ((TextView) cell(rv, position, id)).getText().toString();
    }

    private static List<String> paths(List<ImageSelectBean> beans) {
        List<String> out = new ArrayList<>();
        for (ImageSelectBean b : beans) {
            out.add(b.getPath());
        }
        return out;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of Host.idle(50) plus a 50 ms sleep, then a final assert, so a timeout
        // fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Host.idle(50);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A noisy 1000x800 JPEG, a few hundred KB like a photo. */
    private static byte[] photo() {
        // The Random is not seeded, so the bytes and size differ between runs; the tests only
        // compare sizes within one run.
        Random random = new Random();
        int[] pixels = new int[1000 * 800];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Random pixels at quality 95 compress poorly, which gives a photo-sized file that the GIF
        // step can shrink.
        Bitmap.createBitmap(pixels, 1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A file in shared storage, modified age seconds ago. */
    private File write(String name, long age, byte[] bytes) {
        File file = new File(sd, name);
        assertTrue(FileIOUtils.writeFileFromBytesByStream(file, bytes));
        // The timestamp is set back by age seconds, which sets the picker's newest-first order.
        file.setLastModified(System.currentTimeMillis() - age * 1000);
        return file;
    }

    /** A two-frame 200x150 GIF saved by the program's encoder where the tools save. */
    private File makeGif(String name) {
        Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFE04040);
        Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF4040E0);
        // The asserted true return value means the encoder wrote the file into the same folder the
        // tools save to and the files tab reads.
        assertTrue(MyUtils.makeGif2(app, Arrays.asList(red, blue), 200, MyUtils.getSaveImagePath(), name, 0));
        return new File(MyUtils.getSaveImagePath(), name);
    }
}
