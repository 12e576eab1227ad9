/*
 * Runs the GIF compression screen under Robolectric on GIFs the test writes itself: noise GIFs
 * that compress badly, a tiny one already under the target, and a file that is not a GIF at all.
 * open starts the screen with the extras the picker supplies. Tests pick a size preset, press the
 * confirm button and poll until a new activity or a toast appears. setUp empties the save folder
 * and sets the free-use limit and the stored count, which the gate test then uses up to reach the
 * VIP dialog.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CompressSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.GifCompressionActivity;
import com.example.yinleme.zhuanzhuandashi.utils.GifEncoder;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GIF compression: home tile "GIF压缩" -> picker (tag gif_compress) -> GifCompressionActivity. */
@RunWith(RobolectricTestRunner.class)
public class GifCompressionTest {
    private File saveDir;

    @Before
    public void setUp() {
        Host.prepare();
        // The save folder is emptied so the main test can require the output to be its only file.
        saveDir = new File(MyUtils.getSaveImagePath());
        File[] old = saveDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        App.isVip = "0";
        // A free-use limit of 3 with a stored count of 0 leaves uses to spare. The gate test
        // stores 3 to use them up.
        App.youkecishu = 3;
        SPUtils.getInstance().put("youkecishu", 0);
    }

    /** Noise frames, 256 colours each, so the file is about one byte per pixel per frame. */
    private static File writeGif(String name, int size, int frames) throws Exception {
        // The GIF is written next to the save folder, not in it, so inputs never appear in
        // saveDir.list().
        File gif = new File(new File(MyUtils.getSaveImagePath()).getParentFile(), name);
        // The fixed seed 7 makes every run write the same bytes.
        Random random = new Random(7);
        try (OutputStream out = new FileOutputStream(gif)) {
            GifEncoder encoder = new GifEncoder(out, size, size, 0);
            int[] argb = new int[size * size];
            for (int f = 0; f < frames; f++) {
                for (int i = 0; i < argb.length; i++) {
                    int v = random.nextInt(256);
                    // Red is v itself and green and blue are v * 7 and v * 13 modulo 256, so the
                    // 256 values of v give 256 distinct colours. For example, v = 100 gives (100,
                    // 188, 20).
                    argb[i] = 0xFF000000 | (v << 16) | ((v * 7 & 0xFF) << 8) | (v * 13 & 0xFF);
                }
                encoder.addFrame(argb, 100);
            }
            encoder.finish();
        }
        return gif;
    }

    /** Started with the extras the picker puts. */
    private static GifCompressionActivity open(File gif) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifCompressionActivity.class);
        intent.putExtra("data", gif.getAbsolutePath());
        intent.putExtra("tag", "gif_compress");
        GifCompressionActivity activity = Robolectric.buildActivity(GifCompressionActivity.class, intent).setup().get();
        Host.idle(100);
        return activity;
    }

    @Test
    public void compressesPassAfterPassUnderThePresetAndOpensTheSuccessScreen() throws Exception {
        File gif = writeGif("noise.gif", 400, 6);
        long original = gif.length();
        GifCompressionActivity activity = open(gif);
        activity.findViewById(R.id.activity_gif_compression_200k).performClick();
        activity.findViewById(R.id.activity_gif_compression_ok).performClick();

        Intent started = null;
        // Polls at most 400 rounds, sleeping 25 ms each, until a started activity appears. A null
        // after that fails the assert below.
        for (int i = 0; i < 400 && started == null; i++) {
            Host.idle(50);
            Thread.sleep(25);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("success screen opened", started);
        assertEquals(CompressSuccessActivity.class.getName(), started.getComponent().getClassName());
        File out = new File(started.getStringExtra("path"));
        // 1.3 MB: a pass at scale 0.5 leaves about 240 KB, so a second pass runs; its input is gone.
        assertTrue(out.getName().matches("\\d+\\.gif"));
        assertArrayEquals(new String[]{out.getName()}, saveDir.list());
        // The output must be non-empty and under the 200 KB preset, which is 200 x 1024 = 204800
        // bytes.
        assertTrue(out.length() > 0 && out.length() < 200 * 1024);
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(out)) {
            in.read(head);
        }
        // A GIF89a file starts with these six ASCII bytes.
        assertEquals("GIF89a", new String(head, "US-ASCII"));
        // The input keeps its original length, so the result is a new file and the source is left
        // alone.
        assertEquals(original, gif.length());
        String records = SPUtils.getInstance().getString("saveFileList");
        // The saved-file record must hold the output name and its 400 x 400 pixel size.
        assertTrue(records.contains(out.getName()) && records.contains("400 x 400px"));

        CompressSuccessActivity success = Robolectric.buildActivity(CompressSuccessActivity.class, started).setup().get();
        // The success screen's confirm button must return RESULT_OK.
        success.findViewById(R.id.activity_compress_success_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
    }

    @Test
    public void aDecimalCommaLocaleCompressesAsWell() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the whole flow is rerun to catch any
        // number formatted with the default locale. The finally block restores the locale for
        // later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            compressesPassAfterPassUnderThePresetAndOpensTheSuccessScreen();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aToolThatCannotRunEndsInTheFailureHint() throws Exception {
        // Pointing nativeLibraryDir at the emptied save folder leaves no native library where the
        // screen looks for one.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = saveDir.getPath();
        File gif = writeGif("nolib.gif", 100, 30);
        GifCompressionActivity activity = open(gif);
        activity.findViewById(R.id.activity_gif_compression_200k).performClick();
        activity.findViewById(R.id.activity_gif_compression_ok).performClick();
        // Waits for the first toast, at most 100 rounds.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.idle(50);
            Thread.sleep(25);
        }
        assertEquals("处理失败,请重试!", ShadowToast.getTextOfLatestToast());
        // A failed run must keep the input file.
        assertTrue(gif.exists());
    }

    @Test
    public void anUnreadableGifOpensWithoutACrash() throws Exception {
        File gif = new File(saveDir.getParentFile(), "bad.gif");
        java.nio.file.Files.write(gif.toPath(), "not a gif".getBytes());
        GifCompressionActivity activity = open(gif);
        // The sleep and idle give any work started on open time to run and fail before the check.
        Thread.sleep(500);
        Host.idle(100);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGifAlreadyUnderTheTargetIsNotCompressed() throws Exception {
        File gif = writeGif("small.gif", 40, 2);
        GifCompressionActivity activity = open(gif);
        // No preset is chosen here, so the screen's current target applies, and a 40 x 40
        // two-frame GIF is already below it.
        activity.findViewById(R.id.activity_gif_compression_ok).performClick();
        Host.idle(1500);
        assertEquals("文件已经小于需要压缩的大小!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void spentFreeUsesShowTheVipDialog() throws Exception {
        // A stored count of 3 equals the App.youkecishu limit from setUp, so the confirm press
        // must show the dialog checked below.
        SPUtils.getInstance().put("youkecishu", 3);
        File gif = writeGif("gate.gif", 40, 2);
        GifCompressionActivity activity = open(gif);
        activity.findViewById(R.id.activity_gif_compression_ok).performClick();
        Host.idle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_vip_hint_open1));
    }
}
