/*
 * Points the app at a freshly started BackendStub before the first activity exists, so requests
 * made during start-up already use the loopback URLs. It then builds MainActivity through its full
 * lifecycle and waits. It reads the visible view tree for its texts, and renders the decor view
 * into a bitmap that it saves as a PNG.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android would (README: mvn -q test -Dtest=Launcher): the host's part, the
 * backend stand-in on loopback (ApiManage's "api.base.url" and the font screens' "font.base.url"
 * pointed at it), then the launcher activity.
 * Prints the texts the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        Host.prepare();
        BackendStub backend = new BackendStub().start();
        // The properties are set only after Host.prepare() and the stub's start, and before
        // buildActivity, so the activity's first requests read them; the font URL is the same base
        // with "soft/font/" appended.
        System.setProperty("api.base.url", backend.baseUrl());
        System.setProperty("font.base.url", backend.baseUrl() + "soft/font/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Texts or images filled in after setup are only caught if this wait comes before the tree
        // is read.
        Host.idle(2000);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Home screen: " + String.join(" | ", texts));
        // The bitmap takes the decor view's laid-out size, which comes from the 360x720dp xhdpi
        // qualifiers in @Config.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in pre-order, so texts come out in layout order. A view that is
     * not VISIBLE returns early, which also skips its whole subtree. TextViews with empty text are
     * left out.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
