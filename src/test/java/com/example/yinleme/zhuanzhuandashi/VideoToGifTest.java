/*
 * Exercises the video-to-GIF screen against media registered in Robolectric's shadows. video()
 * creates an empty cache file and registers its duration, frame rate, size and one solid frame
 * every half second, each coloured by its index so later checks can tell which frames were taken.
 * start() opens TestViewActivity with the picker's extras and then calls the surface callbacks by
 * hand, and waitFor alternates real sleeps with Host.idle until a condition holds. drag() turns a
 * fraction of the range bar into touch events. The tests check the chosen range, looped playback,
 * player release, the frames handed to the editor and the refusal of a too-short range.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.EditGifActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TestViewActivity;
import com.github.video.view.VideoRangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Video to GIF: picker (tag video) -> TestViewActivity (range, play) -> frames -> EditGifActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoToGifTest {
    /**
     * Half a second in microseconds, the spacing between registered frames.
     */
    private static final int STEP_US = 500_000;

    @Before
    public void setUp() {
        Host.prepare();
        // bitmapList is static on App, so frames left by one test would otherwise be counted by
        // the next.
        App.bitmapList.clear();
    }

    /**
     * Puts a video on the device: its length, frame rate and size, and a frame (colour = its index)
     * every half second, where the platform's decoder answers them.
     */
    private static String video(String name, int durationMs, int fps) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file only needs to exist; its content stays empty and every answer comes from the
        // registrations below.
        file.createNewFile();
        String path = file.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // Frames run from 0 up to the duration inclusive, and always at least to one second. For
        // example, 10_000 ms gives 21 frames at 0, 0.5 … 10 s, while 500 ms still gives three, at
        // 0, 0.5 and 1 s.
        for (long t = 0, i = 0; t <= Math.max(durationMs * 1000L, 1_000_000); t += STEP_US, i++) {
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // Frame i is red at i * 10, so frame 5 is rgb(50, 0, 0); the frames test reads the
            // index back from this colour.
            frame.eraseColor(Color.rgb((int) i * 10, 0, 0));
            ShadowMediaMetadataRetriever.addFrame(source, t, frame);
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 36);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // The track carries the frame rate; for the 2 fps clip the editor later receives 2 as its
        // sulu extra.
        ShadowMediaExtractor.addTrack(source, format, new byte[16]);
        // The player is given the same duration, in milliseconds, as the retriever's metadata.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    /** Opened as the picker opens it; the system then creates the surface. */
    private static ActivityController<TestViewActivity> start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("tag", "video");
        ActivityController<TestViewActivity> c = Robolectric.buildActivity(TestViewActivity.class, intent).setup();
        // The shadow holder does not call the activity's callbacks by itself, so the surface is
        // announced here after setup.
        createSurface(c.get());
        return c;
    }

    private static TestViewActivity open(String path) {
        return start(path).get();
    }

    private static void createSurface(TestViewActivity a) {
        SurfaceView surface = a.findViewById(R.id.surface);
        SurfaceHolder holder = surface.getHolder();
        // Each callback the activity registered receives surfaceCreated; calling this a second
        // time acts like the system making the surface again after a return from the background.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        boolean ok = false;
        // Runs at most 200 rounds of a 50 ms sleep and a 50 ms idle, about ten seconds of real
        // time. ok keeps the result of the last check, so the assertion does not evaluate the
        // condition again.
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            Host.idle(50);
        }
        assertTrue(ok);
    }

    /** Drags a handle of the range bar from where it is to the fraction to. */
    private static void drag(VideoRangeSeekBar bar, float fromX, float to) {
        // The handle is 12 dp wide, and the usable track is the bar width less one handle on each
        // side.
        float handle = 12 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * handle;
        long t = SystemClock.uptimeMillis();
        // For example, with density 1 and a 324 px bar, width is 300, so to = 0.25 gives x = 12 +
        // 75 = 87. The down event is at fromX, and the move and up events are at that target.
        float[] xs = {fromX, handle + to * width, handle + to * width};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events share one timestamp and sit on the bar's vertical centre.
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static VideoRangeSeekBar bar(TestViewActivity a) {
        // The range bar is expected as the first child of this layout.
        return (VideoRangeSeekBar) ((LinearLayout) a.findViewById(R.id.activity_test_view_layout)).getChildAt(0);
    }

    @Test
    public void picksARangeThatPlaysAndLoopsInsideIt() throws Exception {
        String path = video("clip.mp4", 10_000, 2);
        TestViewActivity a = open(path);
        // A back press while the video is still loading is ignored, leaving the activity open.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        Dialog loading = a.getDlg();
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
        // The full length is kept in microseconds: 10 s is 10_000_000.
        assertEquals(10_000_000L, a.getAllTime());

        VideoRangeSeekBar bar = bar(a);
        float handle = 12 * bar.getResources().getDisplayMetrics().density;
        // handle / 2 is the centre of the left handle and bar width minus handle / 2 that of the
        // right one, so each drag picks up one handle.
        drag(bar, handle / 2, 0.25f);
        drag(bar, bar.getWidth() - handle / 2, 0.5f);
        // A quarter and a half of 10 s give 2.5 s and 5 s.
        assertEquals(2_500_000L, a.getStartTime());
        assertEquals(5_000_000L, a.getEndTime());
        Host.idle(0);
        assertTrue(a.getPlayer().isPlaying());
        // The player counts in milliseconds, so a start of 2_500_000 µs becomes position 2500.
        assertEquals(2500, a.getPlayer().getCurrentPosition());

        // Past the right handle, playback goes back to the left one.
        int[] furthest = {0};
        waitFor(() -> {
            furthest[0] = Math.max(furthest[0], a.getPlayer().getCurrentPosition());
            return furthest[0] >= 5000 && a.getPlayer().getCurrentPosition() == 2500;
        });
        // The furthest position staying under the clip length shows playback wrapped at the right
        // handle instead of running on to the end.
        assertTrue(furthest[0] < 10_000);

        View play = a.findViewById(R.id.activity_test_view_play_btn);
        play.performClick();
        assertTrue(a.getPlayer().isPlaying());
        play.performClick();
        assertFalse(a.getPlayer().isPlaying());
    }

    @Test
    public void aPlayerIsReleasedWhenTheSurfaceIsMadeAgainAndWhenTheScreenCloses() throws Exception {
        ActivityController<TestViewActivity> c = start(video("clip3.mp4", 10_000, 2));
        TestViewActivity a = c.get();
        // The latest dialog closing marks the end of loading.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        MediaPlayer first = a.getPlayer();
        // Back from the background: the system makes the surface again.
        createSurface(a);
        // Making the surface again releases the earlier player, which reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = a.getPlayer();
        assertNotSame(first, second);
        // Closed while not playing.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void makesTheFramesOfTheRangeAndOpensTheEditor() throws Exception {
        String path = video("clip2.mp4", 10_000, 2);
        TestViewActivity a = open(path);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        VideoRangeSeekBar bar = bar(a);
        float handle = 12 * bar.getResources().getDisplayMetrics().density;
        drag(bar, handle / 2, 0.25f);
        drag(bar, bar.getWidth() - handle / 2, 0.5f);

        // Saving takes the frames of the chosen range, and the editor is started once they are
        // ready.
        a.findViewById(R.id.activity_test_view_save).performClick();
        Intent[] started = new Intent[1];
        // The intent is kept from inside the condition because Robolectric's
        // getNextStartedActivity removes it from the queue when read.
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Intent editor = started[0];
        assertEquals(EditGifActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("", editor.getStringExtra("data"));
        assertEquals("video", editor.getStringExtra("tag"));
        // sulu matches the clip's 2 fps frame rate.
        assertEquals(2, editor.getIntExtra("sulu", 0));
        // 2.5 s to 5 s at 2 frames a second: the registered frames 5 to 10.
        assertEquals(6, App.bitmapList.size());
        for (int i = 0; i < 6; i++) {
            // Result frame i should carry the colour of registered frame 5 + i; pixel (10, 10)
            // lies inside the 64 by 36 frame.
            assertEquals(Color.rgb((5 + i) * 10, 0, 0), App.bitmapList.get(i).getPixel(10, 10));
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRangeOfFewerThanTwoFramesStaysWithAHint() throws Exception {
        // At 500 ms and 1 fps, the whole clip is too short to give two frames.
        String path = video("short.mp4", 500, 1);
        TestViewActivity a = open(path);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.activity_test_view_save).performClick();
        waitFor(() -> "视频帧数小于2!".equals(ShadowToast.getTextOfLatestToast()));
        // No editor is started, so the hint is the only outcome of saving.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing is left behind for the next video's GIF.
        assertTrue(App.bitmapList.isEmpty());
    }
}
