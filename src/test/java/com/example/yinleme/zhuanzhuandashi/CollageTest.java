/*
 * Drives the picture collage screen under Robolectric with test pictures whose four quadrants have
 * known colours, so a drawn pixel tells which picture and which corner of it lands where. open
 * builds the pick list as JSON, starts the screen and polls until every picked colour is drawn;
 * the tests then click, touch and drag views and read pixels back through draw. setUp clears the
 * save folder and resets the membership fields before each test. save checks the written PNG, the
 * toast, the stored record list and the use counter together.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.PictureSplicingActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage screen as the picker opens it ("data": JSON of the picked images). Each picture the
 * test writes has its own colour top left, then white top right, black bottom left, magenta
 * bottom right; four pictures open in a 2 x 2 grid (cells 540 x 650 of the 1080 x 1300 view).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CollageTest {
    /**
     * Colour of picture i's top-left quadrant. None equals white, black or magenta, so a sampled
     * pixel that matches one names exactly one picture. Index 4 is kept for the replacement
     * picture.
     */
    private static final int[] OWN = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    private File pictures;
    /**
     * Both are set by open, so each test calls it before any helper that reads them.
     */
    private PictureSplicingActivity activity;
    private View puzzle;

    @Before
    public void setUp() {
        Host.prepare();
        // Pictures go to the camera folder on external storage. picture reuses the name p<i>.png,
        // so a later call with the same i overwrites the earlier file.
        pictures = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        pictures.mkdirs();
        // Emptying the save folder lets save require exactly one file after a single save.
        for (File f : new File(MyUtils.getSaveImagePath()).listFiles()) {
            f.delete();
        }
        // Guest state: not a member and no VIP uses. Tests that need a member set isVip
        // themselves.
        App.isVip = "0";
        App.vip_times = 0;
    }

    private String picture(int i) throws Exception {
        // A 400 x 400 image in four 200 x 200 quadrants. Magenta is the erase colour and is left
        // only in the bottom right.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(OWN[i]);
        c.drawRect(0, 0, 200, 200, p);
        p.setColor(Color.WHITE);
        c.drawRect(200, 0, 400, 200, p);
        p.setColor(Color.BLACK);
        c.drawRect(0, 200, 200, 400, p);
        File f = new File(pictures, "p" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Opens the screen with n pictures and waits until all of them are shown. */
    private void open(int n) throws Exception {
        List<ImageSelectBean> picked = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ImageSelectBean bean = new ImageSelectBean();
            bean.setPath(picture(i));
            picked.add(bean);
        }
        activity = Robolectric.buildActivity(PictureSplicingActivity.class,
                new Intent().putExtra("data", new Gson().toJson(picked))).setup().get();
        puzzle = activity.findViewById(R.id.puzzle_view);
        Set<Integer> all = new HashSet<>();
        for (int i = 0; i < n; i++) {
            all.add(OWN[i]);
        }
        await(() -> shown().equals(all));
    }

    private void await(BooleanSupplier done) throws Exception {
        // Polls at most 200 times, sleeping 20 ms each round. The final assert makes a timeout
        // fail the test instead of letting it go on.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Bitmap draw() {
        // Renders the puzzle view at its laid-out size, so every coordinate below is a view pixel;
        // 360dp at xxhdpi gives the 1080 px width.
        Bitmap b = Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888);
        puzzle.draw(new Canvas(b));
        return b;
    }

    /** The pictures' own colours the collage shows. */
    private Set<Integer> shown() {
        Bitmap b = draw();
        Set<Integer> seen = new HashSet<>();
        // Samples one pixel in every 10 x 10 block and counts only exact colour matches, so
        // blended edges never add a colour.
        for (int y = 0; y < b.getHeight(); y += 10) {
            for (int x = 0; x < b.getWidth(); x += 10) {
                for (int own : OWN) {
                    if (b.getPixel(x, y) == own) {
                        seen.add(own);
                    }
                }
            }
        }
        return seen;
    }

    private int pixel(int x, int y) {
        return draw().getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle(50);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void selectFirstPiece() {
        // (135, 162) is a quarter of the way into the 540 x 650 top-left cell on both axes, which
        // is the middle of picture 0's own-colour quadrant.
        touch(puzzle, MotionEvent.ACTION_DOWN, 135, 162);
        touch(puzzle, MotionEvent.ACTION_UP, 135, 162);
        Host.idle(50);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void opensWithThePickedPicturesAndChangesTemplate() throws Exception {
        open(4);
        assertEquals(1300, puzzle.getHeight());
        assertEquals(OWN[0], pixel(135, 162));
        // (675, 812) is (540 + 135, 650 + 162), the same spot in the bottom-right cell.
        assertEquals(OWN[3], pixel(675, 812));
        RecyclerView grid = activity.findViewById(R.id.rv_puzzle_template);
        assertTrue(grid.getAdapter().getItemCount() > 1);
        grid.getChildAt(2).performClick(); // four rows, one above the other
        Host.idle(50);
        // In the row template each row is 1080 x 325, so a point 100 px below a row's top at x 270
        // hits that picture's own-colour quadrant. Rows start at 0, 325 and 975 for pictures 0, 1
        // and 3.
        assertEquals(OWN[0], pixel(270, 100));
        assertEquals(OWN[1], pixel(270, 425));
        assertEquals(OWN[3], pixel(270, 1075));
    }

    @Test
    public void setsBackgroundFromPresetsAndPicker() throws Exception {
        open(2);
        click(R.id.rb_plicing_beijing);
        assertEquals(View.VISIBLE, visibility(R.id.lly_plicing_bj));
        click(R.id.activity_plicing_bj_hong);
        assertEquals(Color.parseColor("#FF6464"), ((ColorDrawable) puzzle.getBackground()).getColor());
        click(R.id.activity_plicing_bj_zidingyi);
        View picker = activity.findViewById(R.id.color_picker_view1);
        assertEquals(View.VISIBLE, picker.getVisibility());
        touch(picker, MotionEvent.ACTION_DOWN, 20, 20); // near white, the square's top left
        touch(picker, MotionEvent.ACTION_UP, 20, 20);
        int custom = ((ColorDrawable) puzzle.getBackground()).getColor();
        assertNotEquals(Color.parseColor("#FF6464"), custom);
        assertTrue(Color.red(custom) > 230 && Color.blue(custom) > 200);
    }

    @Test
    public void setsGapAndCornerRadius() throws Exception {
        open(4);
        // With gap 20, x = 540 falls on the line between the top two cells and draws white.
        click(R.id.rb_plicing_biankuang);
        ((SeekBar) activity.findViewById(R.id.activity_plicing_mb_cx_seekbar)).setProgress(20);
        assertEquals(Color.WHITE, pixel(540, 487)); // between the first two cells
        // (23, 23) stays picture 0 under the gap alone and turns white only once the radius is set
        // below.
        assertEquals(OWN[0], pixel(23, 23));
        ((SeekBar) activity.findViewById(R.id.activity_plicing_mb_yj_seekbar)).setProgress(40);
        assertEquals(Color.WHITE, pixel(23, 23)); // the rounded-off corner
    }

    @Test
    public void tapOnPieceShowsItsToolbarAndCancelLeavesIt() throws Exception {
        open(4);
        selectFirstPiece();
        // The piece toolbar replaces the bottom bar while a piece is selected, and the
        // previous-step button restores both.
        assertEquals(View.VISIBLE, visibility(R.id.lly_click_pic));
        assertEquals(View.GONE, visibility(R.id.lly_bottim_view));
        click(R.id.img_plicing_previous_step);
        assertEquals(View.GONE, visibility(R.id.lly_click_pic));
        assertEquals(View.VISIBLE, visibility(R.id.lly_bottim_view));
    }

    @Test
    public void replacesPieceWithPictureFromPicker() throws Exception {
        open(4);
        selectFirstPiece();
        click(R.id.pcling_change_pic);
        // The change button must start the picker for a result with tag "SplicingChange" and
        // request code 1002. The result is then delivered by hand, with the new path under
        // "selectPic".
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("SplicingChange", request.intent.getStringExtra("tag"));
        assertEquals(1002, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectPic", picture(4)));
        // Waits for the new picture to be drawn. The neighbour at (675, 162) must still show
        // picture 1.
        await(() -> pixel(135, 162) == OWN[4]);
        assertEquals(OWN[1], pixel(675, 162));
        // Confirming ends editing. Switching to the row template then checks that the replacement
        // was stored and not only drawn.
        click(R.id.img_plicing_confirm);
        ((RecyclerView) activity.findViewById(R.id.rv_puzzle_template)).getChildAt(2).performClick();
        Host.idle(50);
        assertEquals(OWN[4], pixel(270, 100)); // kept in another template
    }

    @Test
    public void rotatesBy90AndWithTheDial() throws Exception {
        open(4);
        selectFirstPiece();
        click(R.id.plicing_rotate);
        // A 90-degree clockwise turn moves the own-colour quadrant from the cell's top left to its
        // top right, three quarters across: 540 x 0.75 = 405.
        assertEquals(OWN[0], pixel(405, 162)); // top left turned to top right
        turnDial(90);
        assertEquals(OWN[0], pixel(405, 487)); // 180 degrees: now bottom right
        assertEquals(OWN[1], pixel(675, 162));
        // Only a down event is sent, which moves the selection to piece 1. The next dial turn
        // takes it from 0 to 90 degrees and puts its own colour at 540 + 405 = 945.
        touch(puzzle, MotionEvent.ACTION_DOWN, 675, 162); // the next piece, still at 0 degrees
        turnDial(90);
        assertEquals(OWN[1], pixel(945, 162));
    }

    private void turnDial(int degrees) {
        View dial = activity.findViewById(R.id.degree_seek_bar);
        // The dial moves 3 dp per degree. At xxhdpi the density is 3, so 90 degrees is 810 px and
        // the drag goes from x 900 to x 90.
        float dx = degrees * 3 * activity.getResources().getDisplayMetrics().density;
        touch(dial, MotionEvent.ACTION_DOWN, 900, 20);
        touch(dial, MotionEvent.ACTION_MOVE, 900 - dx, 20); // to the left turns clockwise
        touch(dial, MotionEvent.ACTION_UP, 900 - dx, 20);
    }

    @Test
    public void flipsEachWayItsButtonSays() throws Exception {
        open(4);
        selectFirstPiece();
        TextView vertical = activity.findViewById(R.id.plicing_flip_vertically);
        assertEquals("上下翻转", vertical.getText().toString());
        // A vertical flip swaps the top and bottom halves. Black from the bottom left moves to the
        // top left, and the own colour moves down to (135, 487).
        vertical.performClick();
        assertEquals(Color.BLACK, pixel(135, 162));
        assertEquals(OWN[0], pixel(135, 487));
        TextView horizontal = activity.findViewById(R.id.plicing_flip_horizontally);
        assertEquals("左右翻转", horizontal.getText().toString());
        // The horizontal flip then brings the current top right to the top left. After the first
        // flip that quadrant is magenta.
        horizontal.performClick();
        assertEquals(Color.MAGENTA, pixel(135, 162));
    }

    @Test
    public void deletesSelectedPieceButKeepsTwo() throws Exception {
        open(3);
        // Only a down event is sent at the centre (540, 650). The asserts below require that it
        // selects picture 1 in the three-picture layout.
        touch(puzzle, MotionEvent.ACTION_DOWN, 540, 650);
        click(R.id.plicing_delete);
        await(() -> shown().size() == 2);
        assertFalse(shown().contains(OWN[1]));
        assertEquals(View.VISIBLE, visibility(R.id.lly_bottim_view));
        // With two pictures left, delete is refused with a toast. After 500 more idle, both
        // pictures are still drawn.
        touch(puzzle, MotionEvent.ACTION_DOWN, 100, 650);
        click(R.id.plicing_delete);
        assertEquals("图片拼接不能少于两张图片", ShadowToast.getTextOfLatestToast());
        Host.idle(500);
        assertEquals(2, shown().size());
    }

    @Test
    public void failedWriteShowsNoSuccessAndStays() throws Exception {
        open(2);
        String records = SPUtils.getInstance().getString("saveFileList");
        File folder = new File(MyUtils.getSaveImagePath());
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the folder was: no writing there
        click(R.id.lly_plicing_save);
        // Deleting the plain file before the asserts means it is gone even when one of them fails.
        assertTrue(folder.delete()); // the folder comes back for the other tests
        assertEquals("保存失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A failed write must leave the stored record list untouched.
        assertEquals(records, SPUtils.getInstance().getString("saveFileList"));
    }

    private Bitmap save() throws Exception {
        // The "youkecishu" count is read first, so the save can be checked to raise it by exactly
        // one.
        int uses = SPUtils.getInstance().getInt("youkecishu", 0);
        click(R.id.lly_plicing_save);
        File[] saved = new File(MyUtils.getSaveImagePath()).listFiles();
        // Exactly one file is expected, because setUp emptied the folder and each test saves at
        // most once.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals("已保存至" + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(SPUtils.getInstance().getString("saveFileList").contains(saved[0].getName()));
        assertEquals(uses + 1, SPUtils.getInstance().getInt("youkecishu", 0));
        assertTrue(activity.isFinishing());
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG must match the view's 1080 x 1300 size, so view coordinates work on it too.
        assertEquals(1080, png.getWidth());
        assertEquals(1300, png.getHeight());
        return png;
    }

    private static int notMagentaBottomRight(Bitmap png) {
        int count = 0;
        // Scans the bottom-right 260 x 300 block, x 820 to 1079 and y 1000 to 1299. That block
        // lies inside picture 3's magenta quadrant (x from 810, y from 975), so every non-magenta
        // pixel there was drawn over the pictures.
        for (int y = png.getHeight() - 300; y < png.getHeight(); y++) {
            for (int x = png.getWidth() - 260; x < png.getWidth(); x++) {
                count += png.getPixel(x, y) == Color.MAGENTA ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    public void guestSaveIsWatermarked() throws Exception {
        open(4);
        // An empty token plus the guest isVip from setUp is the guest case. More than 1000
        // non-magenta pixels in the corner counts as a watermark.
        App.getApp().setToken("");
        Bitmap png = save();
        assertEquals(OWN[0], png.getPixel(135, 162));
        assertTrue(notMagentaBottomRight(png) > 1000);
    }

    @Test
    public void memberSaveHasNoWatermark() throws Exception {
        open(4);
        // A token with isVip "1" is the member case, and the corner must stay pure magenta.
        App.getApp().setToken("member-token");
        App.isVip = "1";
        Bitmap png = save();
        assertEquals(OWN[0], png.getPixel(135, 162));
        assertEquals(0, notMagentaBottomRight(png));
    }
}
