/*
 * Robolectric tests that drive the GIF editor through its own views and then check the GIF file it
 * writes. Each test builds its input: PNG files passed as JSON, a GIF made with MyUtils.makeGif2,
 * or bitmaps placed in App.bitmapList. It opens EditGifActivity with the data, tag and optional
 * sulu extras, clicks through settings, and calls save, which waits for the hand-over to
 * SaveGifActivity. The saved file is read back with MyUtils.getGifBitmapList so frame count,
 * delay, colours and aspect can be compared with the input. setUp empties the save directory, the
 * saveFileList preference and App.bitmapList so each test sees only its own output.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.EditGifActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.SaveGifActivity;
import com.example.yinleme.zhuanzhuandashi.backend.BackendStub;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The GIF editor (images, a GIF or video frames -> EditGifActivity) and its save screen SaveGifActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class GifEditorTest {
    /**
     * Directory the editor writes into; save asserts the output lands here and one test counts its
     * files, so setUp empties it first.
     */
    private File saveDir;
    /**
     * Set only by the font-download test, hence the null check in tearDown.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        // Must run before any activity is built, since the editor relies on native libraries,
        // FileDownloader and utilcode being ready.
        Host.prepare();
        saveDir = new File(MyUtils.getSaveImagePath());
        // listFiles is used without a null check, so the save directory must already exist when
        // setUp runs.
        for (File f : saveDir.listFiles()) f.delete();
        // The saved-file records are one JSON string; clearing it lets the contains checks in save
        // see only this test's file.
        SPUtils.getInstance().remove("saveFileList");
        // App.bitmapList carries video frames into the editor, so frames left over would be taken
        // over by the next video-tag open.
        App.bitmapList.clear();
    }

    @After
    public void tearDown() {
        if (stub != null) stub.stop();
        System.clearProperty("font.base.url");
    }

    private static Bitmap solid(int w, int h, int color) {
        // ARGB_8888 filled with one colour gives frames whose every pixel is known, so any pixel
        // can be compared after a round trip.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * The sulu extra is put only when positive, so passing 0 opens the editor with the extra
     * absent.
     */
    private static EditGifActivity open(String data, String tag, int sulu) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditGifActivity.class);
        it.putExtra("data", data);
        it.putExtra("tag", tag);
        if (sulu > 0) it.putExtra("sulu", sulu);
        // setup() takes the activity through create, start, resume and visible, as a launch on a
        // device would.
        EditGifActivity a = Robolectric.buildActivity(EditGifActivity.class, it).setup().get();
        // Runs 100 ms of main-looper work so posted loading and layout steps happen before the
        // test reads views.
        Host.idle(100);
        return a;
    }

    /**
     * Polls up to seconds*20 times with a 25 ms real sleep and 25 ms of looper time between polls,
     * so both background threads and posted main-thread work move on; 60 seconds gives 1200 polls.
     * ok keeps the last result, so the final assert fails on timeout.
     */
    private static void waitFor(BooleanSupplier done, int seconds) throws Exception {
        boolean ok = false;
        for (int i = 0; i < seconds * 20 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(25);
            Host.idle(25);
        }
        assertTrue(ok);
    }

    /** Taps save and returns the save screen's intent, checking the extras and the record. */
    private File save(EditGifActivity a, String tag) throws Exception {
        // Saving encodes off the main thread, so the started activity only shows up after some
        // polls; the one-element array lets the lambda store it.
        a.findViewById(R.id.activity_edit_gif_save).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 60);
        assertEquals(SaveGifActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(tag, next[0].getStringExtra("tag"));
        File gif = new File(next[0].getStringExtra("path"));
        assertEquals(saveDir, gif.getParentFile());
        // The record list is JSON text, so the file name in quotes appearing in it shows the save
        // was recorded.
        assertTrue(SPUtils.getInstance().getString("saveFileList").contains("\"" + gif.getName() + "\""));
        // The editor is expected to close itself once it hands over to the save screen.
        assertTrue(a.isFinishing());
        return gif;
    }

    /** Frames of a GIF file as the editor decodes them; delay[0] gets the frame delay. */
    private static List<Bitmap> decode(File gif, int[] delay) {
        // Only the delay from the callback is kept, through the one-element array; the second
        // callback value is ignored.
        List<Bitmap> frames = MyUtils.getGifBitmapList(RuntimeEnvironment.getApplication(), gif.getPath(), (t, n) -> delay[0] = t);
        // Idles so any main-thread work the decoder posted runs before the frames are used.
        Host.idle(10);
        return frames;
    }

    @Test
    public void imagesBecomeALoopingGifAtTheChosenSpeedAndLoopCount() throws Exception {
        // Three 400x300 PNGs in red, green and blue go into the cache directory; the editor reads
        // their paths from ImageSelectBean JSON in the data extra.
        List<ImageSelectBean> beans = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                solid(400, 300, colors[i]).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            ImageSelectBean b = new ImageSelectBean();
            b.setPath(f.getPath());
            beans.add(b);
        }
        // An empty tag opens the editor on the image list.
        EditGifActivity a = open(new Gson().toJson(beans), "", 0);
        ((SeekBar) a.findViewById(R.id.activity_pdf_compress_seekbar)).setProgress(200);
        assertEquals("每帧时长 0.20S", ((TextView) a.findViewById(R.id.activity_edit_gif_sudu_text)).getText().toString());
        // The preview cycles through the frames.
        ImageView image = a.findViewById(R.id.activity_edit_gif_gif_image);
        // Records the colour at pixel (5,5) each time it changes, until five changes are seen;
        // with three frames that spans more than one full cycle.
        List<Integer> seen = new ArrayList<>();
        waitFor(() -> {
            if (image.getDrawable() == null) return false;
            int c = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
            if (seen.isEmpty() || seen.get(seen.size() - 1) != c) seen.add(c);
            return seen.size() >= 5;
        }, 10);
        List<Integer> order = java.util.Arrays.asList(Color.RED, Color.GREEN, Color.BLUE);
        // Each colour must follow the one before it in red, green, blue order, wrapping after
        // blue; BLUE then RED passes since (2+1)%3 = 0 points at RED.
        for (int i = 1; i < 5; i++) {
            assertEquals(order.get((order.indexOf(seen.get(i - 1)) + 1) % 3), seen.get(i));
        }
        // Typing 2 in the cishu tab's box sets how many times the GIF plays.
        a.findViewById(R.id.activity_edit_gif_tab_cishu).performClick();
        ((EditText) a.findViewById(R.id.activity_edit_gif_cishu_edit)).setText("2");

        File gif = save(a, "");
        int[] delay = new int[1];
        List<Bitmap> frames = decode(gif, delay);
        assertEquals(3, frames.size());
        // The delay read back matches the 200 set on the seek bar.
        assertEquals(200, delay[0]);
        for (int i = 0; i < 3; i++) {
            // The centre pixel shows each frame keeps its own colour and its place in the order.
            assertEquals(colors[i], frames.get(i).getPixel(frames.get(i).getWidth() / 2, frames.get(i).getHeight() / 2));
            // Scaled at its own aspect, the picture fills the canvas to its top edge.
            assertEquals(colors[i], frames.get(i).getPixel(frames.get(i).getWidth() / 2, 1));
        }
        // NETSCAPE2.0 block: plays twice, i.e. repeats once.
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // ISO-8859-1 maps each byte to one char, so the string index is the byte offset. In the
        // NETSCAPE2.0 block the 11 identifier bytes are followed by a sub-block size byte and an
        // id byte, then the 16-bit little-endian loop count at offsets 13 and 14.
        int n = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("NETSCAPE2.0");
        assertEquals(1, (bytes[n + 13] & 0xFF) | (bytes[n + 14] & 0xFF) << 8);
    }

    private static String hint(EditGifActivity a) {
        // Expects the editor to have created its hint dialog already.
        return ((TextView) a.getHintDialog().findViewById(R.id.dialog_exit_hint_text)).getText().toString();
    }

    /** Same colour up to the encoder's quantisation. */
    private static boolean near(int a, int b) {
        // Sums the absolute red, green and blue differences, ignoring alpha, and accepts under 24;
        // (0,80,200) against (4,76,205) differs by 13 and matches.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    @Test
    public void aGifIsDecodedAndSavedCroppedToACircleWithTextInADownloadedFont() throws Exception {
        List<Bitmap> src = new ArrayList<>();
        // Five 200x160 frames whose green rises by 40 each (0, 40, 80, 120, 160), encoded at 300
        // ms per frame.
        for (int i = 0; i < 5; i++) src.add(solid(200, 160, Color.rgb(0, 40 * i, 200)));
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.gif");
        assertTrue(MyUtils.makeGif2(RuntimeEnvironment.getApplication(), src, 300, in.getParent() + "/", in.getName(), 0));
        // With the gif tag the editor decodes the file named in data itself.
        EditGifActivity a = open(in.getPath(), "gif", 0);
        // Decoding is asynchronous, so the test waits for the image list to fill.
        waitFor(() -> a.getImageList().size() > 0, 20);
        assertEquals(5, a.getImageList().size());
        // The delay read from the GIF becomes both the editor's sudu and the seek bar position.
        assertEquals(300, a.getSudu());
        assertEquals(300, ((SeekBar) a.findViewById(R.id.activity_pdf_compress_seekbar)).getProgress());

        // The caijian tab's yuan option is the circle crop named in the test; it is checked below
        // as a square frame with white corners.
        a.findViewById(R.id.activity_edit_gif_tab_caijian).performClick();
        a.findViewById(R.id.activity_edit_gif_caijian_yuan).performClick();
        a.findViewById(R.id.activity_edit_gif_tab_wenzi).performClick();
        ((EditText) a.findViewById(R.id.activity_edit_gif_wz_edit)).setText("WWWW");
        // A font not on the phone yet: asked, downloaded, then used.
        stub = new BackendStub().start();
        // Points font downloads at the stub's soft/font/ path.
        System.setProperty("font.base.url", stub.baseUrl() + "soft/font/");
        Host.idle(100);
        RecyclerView fonts = a.findViewById(R.id.activity_edit_gif_wz_zt_rv);
        // Item 1 is a font not yet in the download directory, so tapping it asks before
        // downloading.
        fonts.getChildAt(1).performClick();
        assertEquals("是否下载该字体？", hint(a));
        a.getHintDialog().findViewById(R.id.dialog_exit_hint_ok).performClick();
        // The selected font path stays empty until the download finishes.
        waitFor(() -> a.getSelectZtFilePath().length() > 0, 20);
        assertTrue(new File(a.getSelectZtFilePath()).length() > 0);
        Typeface face = a.getMyTextTuoDongView().getTextView().getTypeface();
        // A non-default typeface on the text box shows the downloaded file was applied.
        assertTrue(face != null && face != Typeface.DEFAULT);

        File gif = save(a, "gif");
        int[] delay = new int[1];
        List<Bitmap> frames = decode(gif, delay);
        assertEquals(5, frames.size());
        assertEquals(300, delay[0]);
        // Frame 2 has green 40*2 = 80. Corner (1,1) lies outside the circle and must be white; a
        // point a fifth of the way down the centre column is inside the circle, above the text,
        // and keeps the source colour.
        Bitmap f = frames.get(2);
        assertEquals(f.getWidth(), f.getHeight());
        assertTrue(near(Color.WHITE, f.getPixel(1, 1)));
        assertTrue(near(Color.rgb(0, 80, 200), f.getPixel(f.getWidth() / 2, f.getHeight() / 5)));
        // Counts near-white pixels across the middle half of the centre row, where the text box
        // sits; any at all means the text was drawn.
        int white = 0;
        for (int x = f.getWidth() / 4; x < f.getWidth() * 3 / 4; x++) {
            if (near(Color.WHITE, f.getPixel(x, f.getHeight() / 2))) white++;
        }
        assertTrue("text drawn", white > 0);
    }

    @Test
    public void aGifOver960IsSavedAtItsOwnAspect() throws Exception {
        // 1000x400 is wider than 960 and 1200x1000 has both sides over 960; each must keep its own
        // aspect after the editor scales it.
        for (int[] size : new int[][]{{1000, 400}, {1200, 1000}}) {
            File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.gif");
            MyUtils.makeGif2(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(solid(size[0], size[1], Color.BLUE), solid(size[0], size[1], Color.RED)), 100, in.getParent() + "/", in.getName(), 0);
            EditGifActivity a = open(in.getPath(), "gif", 0);
            waitFor(() -> a.getImageList().size() > 0, 20);
            Bitmap f = decode(save(a, "gif"), new int[1]).get(0);
            // Allows 0.05 of slack, so for 1000x400 the decoded width/height ratio must fall
            // between 2.45 and 2.55.
            assertEquals((double) size[0] / size[1], (double) f.getWidth() / f.getHeight(), 0.05);
        }
    }

    @Test
    public void videoFramesAreTakenOverAndSavedAtTheirRate() throws Exception {
        // Four 320x180 frames whose red rises by 60 each are handed over through App.bitmapList,
        // the way the video path supplies frames.
        for (int i = 0; i < 4; i++) App.bitmapList.add(solid(320, 180, Color.rgb(60 * i, 0, 0)));
        // Video tag with empty data and sulu 10; the saved GIF is expected below to have a 100 ms
        // delay.
        EditGifActivity a = open("", "video", 10);
        assertEquals(4, a.getImageList().size());
        // The editor takes the frames over and leaves the shared list empty.
        assertTrue(App.bitmapList.isEmpty());
        File gif = save(a, "video");
        int[] delay = new int[1];
        List<Bitmap> frames = decode(gif, delay);
        assertEquals(4, frames.size());
        assertEquals(100, delay[0]);
    }

    @Test
    public void aSizeTargetCompressesTheSavedGifUnderIt() throws Exception {
        // The fixed seed makes the noise, and so the uncompressed file size, the same on every
        // run.
        Random random = new Random(3);
        List<Bitmap> src = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Bitmap b = solid(480, 360, 0);
            // An opaque random colour per pixel gives frames that compress poorly, so the size
            // target has real work to do.
            for (int y = 0; y < 360; y++) for (int x = 0; x < 480; x++) b.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            src.add(b);
        }
        App.bitmapList.addAll(src);
        EditGifActivity a = open("", "video", 5);
        a.findViewById(R.id.activity_edit_gif_tab_size).performClick();
        // The 500k option is checked against 500*1024 = 512000 bytes.
        a.findViewById(R.id.activity_edit_gif_size_500k).performClick();
        File gif = save(a, "video");
        assertTrue(gif.length() > 0 && gif.length() <= 500 * 1024);
        // A single file in the save directory means no intermediate attempts are left behind.
        assertEquals(1, saveDir.listFiles().length);
        // Compression must keep all four frames.
        assertEquals(4, decode(gif, new int[1]).size());
    }

    @Test
    public void anUnreadableGifEndsInTheHint() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.gif");
        // Plain text under a .gif name cannot be decoded.
        Files.write(f.toPath(), "not a gif".getBytes());
        EditGifActivity a = open(f.getPath(), "gif", 0);
        // The failure is reported asynchronously by showing the hint dialog.
        waitFor(() -> a.getHintDialog() != null && a.getHintDialog().isShowing(), 10);
        assertEquals("GIF读取失败,请重新选择!", hint(a));
        a.getHintDialog().findViewById(R.id.dialog_exit_hint_ok).performClick();
        // Confirming the hint closes the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveScreenRenamesSharesAndGoesHome() throws Exception {
        List<Bitmap> src = java.util.Arrays.asList(solid(100, 80, Color.BLACK), solid(100, 80, Color.BLUE));
        String dir = saveDir.getPath() + "/";
        // 1.gif is the file under save and gets a record through saveData; taken.gif exists only
        // so that a rename collides with it.
        MyUtils.makeGif2(RuntimeEnvironment.getApplication(), src, 100, dir, "1.gif", 0);
        MyUtils.makeGif2(RuntimeEnvironment.getApplication(), src, 100, dir, "taken.gif", 0);
        MyUtils.saveData("1.gif", System.currentTimeMillis(), "100 x 80px");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SaveGifActivity.class);
        it.putExtra("tag", "gif");
        it.putExtra("path", dir + "1.gif");

        SaveGifActivity a = Robolectric.buildActivity(SaveGifActivity.class, it).setup().get();
        EditText name = a.findViewById(R.id.activity_save_git_name);
        // The name box starts with the current file name, extension included.
        assertEquals("1.gif", name.getText().toString());
        a.findViewById(R.id.activity_save_git_fenxiang).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, so the send intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is offered through a FileProvider content URI, not a file path.
        assertEquals("content://com.example.yinleme.gifzh.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        try (java.io.InputStream s = a.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver returns the whole file, byte count equal to the
            // file on disk.
            assertEquals(new File(dir + "1.gif").length(), s.readAllBytes().length);
        }

        name.setText("");
        a.findViewById(R.id.activity_save_git_save).performClick();
        // An empty name is refused with a toast and nothing is renamed.
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        // The name is typed without an extension and still collides with taken.gif, so .gif is
        // added before the existence check; the screen stays open.
        name.setText("taken");
        a.findViewById(R.id.activity_save_git_save).performClick();
        assertEquals("文件名已经存在,请修改!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A free name renames the file on disk and rewrites the record: new name and path present,
        // the old name gone.
        name.setText("cat");
        a.findViewById(R.id.activity_save_git_save).performClick();
        assertTrue(a.isFinishing());
        assertTrue(new File(dir + "cat.gif").exists());
        assertFalse(new File(dir + "1.gif").exists());
        String records = SPUtils.getInstance().getString("saveFileList");
        assertTrue(records.contains("\"name\":\"cat.gif\"") && records.contains(dir + "cat.gif") && !records.contains("\"1.gif\""));

        // Reuses the same intent with only the path replaced, to open a second save screen on the
        // renamed file.
        it.putExtra("path", dir + "cat.gif");
        SaveGifActivity b = Robolectric.buildActivity(SaveGifActivity.class, it).setup().get();
        b.findViewById(R.id.activity_save_git_home).performClick();
        assertTrue(b.isFinishing());
        // The home button finishes the screen with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(b).getResultCode());
    }
}
