/*
 * Robolectric tests for ImageSignActivity, which puts stickers, typed text and a watermark over
 * one picture and is opened with the tag sign or emoji. setUp points the API and font URLs at a
 * local BackendStub, resets the guest and membership counters and the token, empties the font
 * download and save directories, and writes a 500x500 blue PNG. Each test opens the activity on
 * that picture through open or typeText and works it only through clicks, touches and typed text.
 * A text box is read back as the last child of the canvas, and save asserts one output file, the
 * toast, the record and that the activity finished.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSignActivity;
import com.example.yinleme.zhuanzhuandashi.backend.BackendStub;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import static com.example.yinleme.zhuanzhuandashi.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The watermark / emoji editor, driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class ImageSignTest {
    /**
     * A font file on the test machine; tests copy it in as an already downloaded font and compare
     * downloaded sizes with it, so it must exist.
     */
    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    /**
     * The file name under which font list item 1 is stored once downloaded, as the copy, pick and
     * cancel tests rely on.
     */
    private static final String ALI = "阿里巴巴普惠体.ttf";
    /**
     * Differs from white and black, so watermark and text pixels can be told apart from the
     * picture.
     */
    private static final int BLUE = Color.rgb(30, 120, 200);
    private BackendStub stub;
    private File picture;
    private ImageSignActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        stub = new BackendStub().start();
        System.setProperty("api.base.url", stub.baseUrl());
        System.setProperty("font.base.url", stub.baseUrl() + "soft/font/");
        // Guest with no membership, no free uses and no token, so by default saving is refused;
        // tests raise these values as they need.
        App.isVip = "0";
        App.youkecishu = 0;
        App.vip_times = 0;
        App.getApp().setToken("");
        SPUtils.getInstance().put("youkecishu", 0);
        SPUtils.getInstance().put("saveFileList", "");
        // Either directory may not exist yet, so a null listing is skipped.
        for (String dir : new String[]{App.ZT_DOWN_PATH, MyUtils.getSaveImagePath()}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        stub.stop();
        System.clearProperty("font.base.url");
    }

    @Test
    public void opensEmojiMakerOnPickedPicture() {
        open("emoji");
        assertEquals("图片表情制作", text(null, activity_image_sign_title));
        Bitmap shown = ((BitmapDrawable) this.<ImageView>v(activity_image_sign_gif_image).getDrawable()).getBitmap();
        assertEquals(500, shown.getWidth());
        assertEquals(BLUE, shown.getPixel(250, 250));
        // The canvas is laid out 600 px wide while the shown bitmap stays at its own 500.
        assertEquals(600, v(activity_image_sign_gif_bg).getWidth());
    }

    @Test
    public void tallPictureIsFittedByItsHeight() throws Exception {
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400x2000 picture replaces the blue one, five times taller than wide.
            Bitmap.createBitmap(400, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open("sign");
        ViewGroup.LayoutParams canvas = v(activity_image_sign_gif_bg).getLayoutParams();
        // Being tall, the canvas is fitted to a height below its container's and a width one fifth
        // of that height, the picture's 400/2000 ratio, within 1 px.
        assertTrue(canvas.height < v(activity_image_sign_gif_bg_layout).getHeight());
        assertEquals(canvas.height / 5f, canvas.width, 1);
    }

    @Test
    public void tabsSwitchStickerAndTextPanels() {
        open("sign");
        ViewGroup tabs = v(activity_image_sign_tab_layout);
        View stickers = v(activity_image_sign_tiezhi_layout);
        View texts = v(activity_image_sign_wenzi_layout);
        // Tab 1 shows the text panel and hides the sticker panel, and tab 0 does the reverse.
        tabs.getChildAt(1).performClick();
        assertEquals(View.GONE, stickers.getVisibility());
        assertEquals(View.VISIBLE, texts.getVisibility());
        tabs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(View.GONE, texts.getVisibility());
        // Clicking the already shown tab 0 again hides its panel, so a tab toggles.
        tabs.getChildAt(0).performClick();
        assertEquals(View.GONE, stickers.getVisibility());
    }

    @Test
    public void stickersComeFromPickerAndTheTappedOneIsRemoved() {
        open("sign");
        View first = addSticker();
        View second = addSticker();
        ViewGroup canvas = v(activity_image_sign_gif_bg);
        // Each sticker is its own overlay; deleting one leaves the other on the canvas.
        deleteHandle(first).performClick();
        assertNull(first.getParent());
        assertSame(canvas, second.getParent());
        deleteHandle(second).performClick();
        assertNull(second.getParent());
    }

    @Test
    public void typedTextMakesTextBoxAndDeleteRemovesIt() {
        MyTuoDongView box = typeText("水印");
        assertEquals("水印", box.getTextView().getText().toString());
        // A new text box defaults to white.
        assertEquals(Color.WHITE, box.getTextColor());
        // Editing the field again updates the same box rather than making a new one.
        this.<EditText>v(activity_image_sign_wz_edit).setText("水印2");
        assertEquals("水印2", box.getTextView().getText().toString());
        deleteHandle(box).performClick();
        assertNull(box.getParent());
        // Deleting the box also clears the text field.
        assertEquals("", text(null, activity_image_sign_wz_edit));
    }

    @Test
    public void presetAndCustomColoursColourTheText() {
        MyTuoDongView box = typeText("abc");
        v(activity_image_sign_wz_ys).performClick();
        // After opening the wz_ys options, the wz_hong swatch sets the colour parsed from #FF6464.
        v(activity_image_sign_wz_hong).performClick();
        assertEquals(Color.parseColor("#FF6464"), box.getTextColor());
        v(activity_image_sign_wz_zidingyi).performClick();
        // Lets the colour dialog show before its picker view is looked up.
        Host.idle(100);
        View picker = ShadowDialog.getLatestDialog().findViewById(dialog_zidingyi_color_picker_view);
        // The bottom-left corner of the saturation/value square (above the alpha bar) is black.
        touch(picker, 0, picker.getHeight() - 34 * picker.getResources().getDisplayMetrics().density);
        assertEquals(Color.BLACK, box.getTextColor());
    }

    @Test
    public void opacityAndStyleBoxesApplyToText() {
        TextView text = typeText("abc").getTextView();
        v(activity_image_sign_wz_ys).performClick();
        Host.idle(100);
        SeekBar seekBar = v(activity_image_sign_wz_toumingdu);
        // A touch at 40% of the width moves the bar; the check allows 10 to 70 rather than exactly
        // 40, and alpha is progress/100, so progress 40 gives 0.40.
        touch(seekBar, seekBar.getWidth() * 0.4f, seekBar.getHeight() / 2f);
        assertTrue(seekBar.getProgress() > 10 && seekBar.getProgress() < 70);
        assertEquals(seekBar.getProgress() / 100f, text.getAlpha(), 0.001f);
        // Turning bold, italic, underline and strike-through all on gives BOLD_ITALIC and both
        // paint flags.
        for (int id : new int[]{activity_image_sign_wz_jiazu, activity_image_sign_wz_xieti,
                activity_image_sign_wz_xiahua, activity_image_sign_wz_shanchu}) {
            tap(v(id));
        }
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG, text.getPaintFlags());
        // Turning bold and underline off again leaves ITALIC and strike-through only.
        tap(v(activity_image_sign_wz_jiazu));
        tap(v(activity_image_sign_wz_xiahua));
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, text.getPaintFlags());
    }

    @Test
    public void pickingDownloadedFontAppliesIt() throws Exception {
        new File(App.ZT_DOWN_PATH).mkdirs();
        // A file already in the download directory under the list's name counts as downloaded, so
        // item 1 is applied without asking.
        Files.copy(Paths.get(FONT), Paths.get(App.ZT_DOWN_PATH + ALI));
        MyTuoDongView box = typeText("abc");
        fontItem(1).performClick();
        assertNotSame(Typeface.DEFAULT, box.getTextView().getTypeface());
        fontItem(0).performClick();
        // Item 0 goes back to Typeface.DEFAULT.
        assertSame(Typeface.DEFAULT, box.getTextView().getTypeface());
    }

    @Test
    public void downloadingOtfFontAppliesItAndKeepsItUnderStyles() throws Exception {
        MyTuoDongView box = typeText("abc");
        // Item 5 is not on disk, so tapping it asks first; its download is saved as an .otf file.
        fontItem(5).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否下载该字体？", text(ask, dialog_exit_hint_text));
        ask.findViewById(dialog_exit_hint_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closes when the download ends.
        waitFor(() -> !progress.isShowing());
        // The stub serves the bytes of FONT, so an equal length shows a complete download.
        assertEquals(new File(FONT).length(), new File(App.ZT_DOWN_PATH + "胡晓波男神体.otf").length());
        assertNotSame(Typeface.DEFAULT, box.getTextView().getTypeface());
        // The download icon on the item is hidden once the file is on disk.
        assertEquals(View.GONE, fontItem(5).findViewById(item_zt_list_down_image).getVisibility());
        v(activity_image_sign_wz_ys).performClick();
        tap(v(activity_image_sign_wz_jiazu));
        // Bold on a downloaded font must keep that font rather than switch to a bold sans-serif.
        assertNotSame(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD), box.getTextView().getTypeface());
    }

    @Test
    public void cancellingFontDownloadStopsIt() throws Exception {
        // A font server that sends half the file, the rest once released.
        CountDownLatch release = new CountDownLatch(1);
        byte[] bytes = Files.readAllBytes(Paths.get(FONT));
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // Content-Length announces the full size, so the client keeps waiting for the second
            // half.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes, 0, bytes.length / 2);
                out.flush();
                // Blocks for up to 10 s until the test releases it; errors from writing after the
                // client has gone are swallowed.
                release.await(10, TimeUnit.SECONDS);
                out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            } catch (Exception ignored) {
            }
        });
        // A cached pool, so the blocked handler does not hold up other requests.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        // Port 0 let the system choose a free port, read back here.
        System.setProperty("font.base.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        try {
            typeText("abc");
            fontItem(1).performClick();
            ShadowDialog.getLatestDialog().findViewById(dialog_exit_hint_ok).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress text leaves 0% once the first half arrives, so the cancel happens in
            // the middle of the download.
            waitFor(() -> !"0%".equals(text(progress, dialog_up_file_jindu)));
            progress.findViewById(dialog_up_file_progressbar_exit).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("确定取消下载该字体？", text(confirm, dialog_exit_hint_text));
            confirm.findViewById(dialog_exit_hint_ok).performClick();
            assertFalse(progress.isShowing() || confirm.isShowing());
            // After releasing the server the rest could arrive; one second of real time and looper
            // time passes before the file must still be missing and the download icon still shown.
            release.countDown();
            Thread.sleep(1000);
            Host.idle(1000);
            assertFalse(new File(App.ZT_DOWN_PATH + ALI).exists());
            assertEquals(View.VISIBLE, fontItem(1).findViewById(item_zt_list_down_image).getVisibility());
        } finally {
            // Stops the server even when an assertion fails.
            slow.stop(0);
        }
    }

    @Test
    public void closingTextPanelKeepsTextAndDropsEmptyBox() {
        MyTuoDongView box = typeText("abc");
        v(activity_image_sign_wz_ys).performClick();
        // wz_ok closes the text panel but keeps the typed text, the field and the box.
        v(activity_image_sign_wz_ok).performClick();
        assertEquals(View.GONE, v(activity_image_sign_wenzi_layout).getVisibility());
        assertEquals(View.VISIBLE, v(activity_image_sign_wz_edit).getVisibility());
        assertNotNull(box.getParent());
        ((ViewGroup) v(activity_image_sign_tab_layout)).getChildAt(1).performClick();
        this.<EditText>v(activity_image_sign_wz_edit).setText("");
        // Reopening the tab, clearing the field and cancelling removes the box, now empty.
        v(activity_image_sign_wz_cancel).performClick();
        assertNull(box.getParent());
    }

    @Test
    public void saveWithoutMembershipOrFreeUsesAsksForVip() {
        open("sign");
        // With the defaults from setUp, save shows the VIP dialog instead of writing a file, and
        // the activity stays open.
        v(activity_image_sign_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(dialog_vip_hint_open1));
        assertEquals(0, new File(MyUtils.getSaveImagePath()).list().length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guestSaveBurnsInWatermark() {
        // One free guest use lets the save go through.
        App.youkecishu = 1;
        typeText("abc");
        Bitmap saved = save();
        // The youkecishu preference reads 1 after the save.
        assertEquals(1, SPUtils.getInstance().getInt("youkecishu"));
        // The watermark place no longer shows the picture's blue, so a watermark was drawn in.
        assertNotEquals(BLUE, watermarkPixel(saved));
        int[] band = new int[600 * 100];
        // Rows 250 to 349 across 600 px of the saved image must hold over 20 pure white pixels
        // from the typed text.
        saved.getPixels(band, 0, 600, 0, 250, 600, 100);
        assertTrue("typed text in the picture", Arrays.stream(band).filter(c -> c == Color.WHITE).count() > 20);
        // A guest save sends no usage record to the stub.
        assertTrue(stub.records().isEmpty());
    }

    @Test
    public void memberSaveHasNoWatermarkAndIsRecorded() throws Exception {
        try (Scanner in = new Scanner(new URL(stub.baseUrl() + "user/third?code=sign").openStream(), "UTF-8")) {
            // The \A delimiter reads the whole response, and the regex keeps only the token
            // field's value.
            App.getApp().setToken(in.useDelimiter("\\A").next().replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
        }
        App.isVip = "1";
        App.vip_times = 1;
        open("emoji");
        // A member's save leaves the watermark place blue.
        assertEquals(BLUE, watermarkPixel(save()));
        // The usage record is sent asynchronously, with op_type equal to the title text.
        waitFor(() -> !stub.records().isEmpty());
        assertEquals("图片表情制作", stub.records().get(0).get("op_type"));
    }

    private void open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSignActivity.class)
                .putExtra("data", picture.getPath()).putExtra("tag", tag);
        // Also gives the window focus, as a shown window would get, before the looper runs.
        activity = Robolectric.buildActivity(ImageSignActivity.class, intent).setup().windowFocusChanged(true).get();
        Host.idle(100);
    }

    /** Opens the editor and its text tab and types; returns the text box on the canvas. */
    private MyTuoDongView typeText(String text) {
        open("sign");
        ((ViewGroup) v(activity_image_sign_tab_layout)).getChildAt(1).performClick();
        this.<EditText>v(activity_image_sign_wz_edit).setText(text);
        Host.idle(100);
        ViewGroup canvas = v(activity_image_sign_gif_bg);
        // The newest canvas child is the box the typing created.
        return (MyTuoDongView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private View addSticker() {
        v(activity_image_sign_tiezhi_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        // Adding a sticker asks ImageSelectActivity for a result with request code 10022 and
        // isBackData set; the test answers with the picture path as data.
        assertEquals(10022, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("isBackData", false));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture.getPath()));
        ViewGroup canvas = v(activity_image_sign_gif_bg);
        // The editor adds the new sticker as the last canvas child.
        return canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private View fontItem(int position) {
        v(activity_image_sign_wz_zt).performClick();
        // findViewHolderForAdapterPosition only finds laid-out rows, so the list is opened and the
        // looper run first.
        Host.idle(100);
        return this.<RecyclerView>v(activity_image_sign_wz_zt_rv).findViewHolderForAdapterPosition(position).itemView;
    }

    private Bitmap save() {
        v(activity_image_sign_save).performClick();
        String[] files = new File(MyUtils.getSaveImagePath()).list();
        // Exactly one file is expected, so any earlier output in the directory would fail this
        // check.
        assertEquals(1, files.length);
        assertEquals("保存成功!已保存至" + MyUtils.getSaveImagePath() + files[0], ShadowToast.getTextOfLatestToast());
        assertTrue(SPUtils.getInstance().getString("saveFileList").contains(files[0]));
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(MyUtils.getSaveImagePath() + files[0]);
    }

    /** The middle of the watermark's place, at the canvas' bottom-right corner. */
    private int watermarkPixel(Bitmap saved) {
        View mark = v(activity_image_sign_gif_shuiyin);
        // Uses the mark's bounds within its parent, so it assumes the saved image has the canvas's
        // pixel size.
        return saved.getPixel((mark.getLeft() + mark.getRight()) / 2, (mark.getTop() + mark.getBottom()) / 2);
    }

    /** The delete handle of a sticker or text box (the inner box's second child). */
    private static View deleteHandle(View overlay) {
        // Relies on the overlay's layout: child 0 is the inner box and its child 1 is the delete
        // handle.
        return ((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(1);
    }

    /** A user's tap on a check box: pressed while it toggles. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        // Pressed is cleared again so the next tap starts from the released state.
        view.setPressed(false);
    }

    private static void touch(View view, float x, float y) {
        // Down and up at the same point, 50 ms apart, dispatched straight to the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s, then checks the
        // condition once more so a timeout fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Host.idle(50);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V v(int id) {
        // Casts to whatever type the caller expects; a wrong type fails with ClassCastException at
        // the call site.
        return (V) activity.findViewById(id);
    }

    /** The text shown by a view of the dialog, or of the screen when dialog is null. */
    private String text(Dialog dialog, int id) {
        return ((TextView) (dialog == null ? activity.findViewById(id) : dialog.findViewById(id))).getText().toString();
    }
}
