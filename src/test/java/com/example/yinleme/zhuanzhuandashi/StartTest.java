/*
 * Drives MainActivity under Robolectric from a fresh start. It covers the home tiles and banner,
 * switching between the home, files and my tabs, the double back press that exits, the album sheet
 * opened from a home tile, and the loading and login dialogs the activity offers. Each test starts
 * the activity through start(), which keeps the controller so tearDown can run it down to destroy.
 * setUp clears SPUtils before every test, so preferences such as the read badge flag never carry
 * over from one test to the next.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainActivity with its three tabs, the back key, the album sheet and the base dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.prepare();
        // Cleared before start() so each test begins from empty preferences; the badge test relies
        // on setting its flag after this and before the activity reads it.
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Null only when a test failed before start() assigned it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Gives the activity time for queued work after setup; the later checks on fragments and
        // views come after this wait.
        Host.idle(500);
    }

    /**
     * Returns false both for an id missing from the current layout and for a view that is present
     * but hidden, itself or through an ancestor.
     */
    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void startShowsHomeTilesBannerAndSizedStatusBarSpacer() {
        start();
        int[] tiles = {R.id.fragment_home_imagetogif, R.id.fragment_home_videotogif, R.id.fragment_home_gifedit,
                R.id.fragment_home_gif_compress, R.id.fragment_home_biaoqing, R.id.fragment_home_pingjie,
                R.id.fragment_home_jiugongge, R.id.fragment_home_shuiyin, R.id.fragment_home_yasuo};
        for (int tile : tiles) {
            assertTrue(shown(tile));
        }
        assertTrue(shown(R.id.fragment_home_banner));
        // The spacer's height is set from the status bar at start, so a positive value shows that
        // step ran.
        assertTrue(activity.findViewById(R.id.layout_status_height).getLayoutParams().height > 0);
        assertNotNull(FileDownloader.getImpl());
        assertNotNull(App.getApp().getMsgApi());
    }

    @Test
    public void tabsSwitchFragmentsAndTheFilesTabClearsTheBadge() {
        // Set before start() so the badge is visible when the activity first reads the flag.
        SPUtils.getInstance().put("isShowRead", true);
        start();
        assertTrue(shown(R.id.main_read_view));

        activity.findViewById(R.id.main_files).performClick();
        Host.idle(500);
        assertTrue(shown(R.id.fragment_files_nofile_layout));
        assertEquals("暂无文件", ((TextView) activity.findViewById(R.id.fragment_files_hint_text)).getText().toString());
        assertFalse(shown(R.id.main_read_view));
        // The default here is true, so reading false can only come from the files tab writing
        // false.
        assertFalse(SPUtils.getInstance().getBoolean("isShowRead", true));
        assertTrue(fragment(FilesFragment.class).isVisible());

        activity.findViewById(R.id.main_my).performClick();
        Host.idle(500);
        assertTrue(fragment(MyFragment.class).isVisible());
        assertEquals("立即登录", ((TextView) activity.findViewById(R.id.fragment_my_name1)).getText().toString());

        activity.findViewById(R.id.main_shouye).performClick();
        Host.idle(500);
        assertTrue(shown(R.id.fragment_home_banner));
        assertFalse(fragment(MyFragment.class).isVisible());
    }

    /**
     * Returns the first attached support fragment that is an instance of type, and fails the test
     * with the type's simple name if there is none.
     */
    private android.support.v4.app.Fragment fragment(Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        start();
        // The first press shows the exit hint and keeps the activity; only a second press soon
        // after finishes it.
        activity.onBackPressed();
        assertEquals("再按一次退出软件!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nineGridTileOpensTheSheetAndAlbumHandsOnToThePicker() {
        start();
        activity.findViewById(R.id.fragment_home_jiugongge).performClick();
        // The sheet is the most recent dialog, the one the tile click just showed.
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.getWindow().findViewById(R.id.dialog_image_select_xiangce).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NinePicture", next.getStringExtra("tag"));
        // Choosing the album also dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void loadingDialogShowsProgressAndLoginDialogChecksLocally() {
        start();
        activity.showDialog();
        // The progress text is set while the loading dialog is showing and is then read back from
        // that dialog's own view.
        activity.setDialogProgressBar("42%");
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView progress = loading.getWindow().findViewById(R.id.loading_jindu);
        assertEquals("42%", progress.getText().toString());
        assertTrue(progress.isShown());
        activity.dismissDialog();
        assertFalse(loading.isShowing());

        activity.showloginDialog();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // Switches the login dialog to phone login, whose get-code button is checked next.
        login.getWindow().findViewById(R.id.dialog_login_phonelogin).performClick();
        View getCode = login.getWindow().findViewById(R.id.dialog_login_phonelogin_getcode);
        // With the agreement not yet ticked, the code request stops at the agreement hint.
        getCode.performClick();
        assertEquals("请先同意协议内容", ShadowToast.getTextOfLatestToast());
        login.getWindow().findViewById(R.id.dialog_login_phonelogin_xieyi_ok).performClick();
        ((EditText) login.getWindow().findViewById(R.id.dialog_login_phonelogin_phone)).setText("12345");
        // With the agreement ticked, the five-digit number reaches the phone number check and is
        // rejected there.
        getCode.performClick();
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
    }
}
