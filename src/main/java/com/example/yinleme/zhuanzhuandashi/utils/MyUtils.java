package com.example.yinleme.zhuanzhuandashi.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.BuildConfig;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.bean.SaveFilesBean;
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent;
import com.example.yinleme.zhuanzhuandashi.inface.GifTimeCallBack;
import com.example.yinleme.zhuanzhuandashi.inface.VideoImageCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the screens: status bar and keyboard, files and media of the shared storage,
 * the saved-file list, bitmaps.
 */
public class MyUtils {
    /** Picture extensions the scans know (lower case). */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".webp", ".gif", ".heic", ".heif", ".apng", ".svg"};
    /** Video extensions the scans know (lower case). */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi"};

    // ---------------------------------------------------------------- window, status bar, keyboard

    /** Dark (or light) status bar icons: MIUI's own flag where present, and the API 23 flag. */
    public static void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // not MIUI
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (darkmode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /** True where the status bar cannot be made transparent (before Android 5.0). */
    public static boolean isPhoneScreenException() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** True when the device shows an on-screen navigation bar. */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getApp());
    }

    /** Status bar height in px. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void showInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Puts drawable on one side of the text view, which = App.DrawableTop/Bottom/Left/Right; the
     * other sides stay.
     */
    public static void modifyViewDrawable(TextView view, Drawable drawable, int which) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        Drawable[] current = view.getCompoundDrawables();
        Drawable left = current[0];
        Drawable top = current[1];
        Drawable right = current[2];
        Drawable bottom = current[3];
        if (which == App.DrawableTop) {
            top = drawable;
        } else if (which == App.DrawableBottom) {
            bottom = drawable;
        } else if (which == App.DrawableLeft) {
            left = drawable;
        } else if (which == App.DrawableRight) {
            right = drawable;
        }
        view.setCompoundDrawables(left, top, right, bottom);
    }

    // ---------------------------------------------------------------- app, device, permissions

    /** The store channel of this build: the UMENG_CHANNEL meta-data, else the build flavour. */
    public static String getQuDao() {
        App app = App.getApp();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package
        }
        return BuildConfig.FLAVOR;
    }

    /** Brand, model, Android version, API level and maker of the device. */
    public static String[] getDeviceInfor(Context context) {
        return new String[]{
                "brand=" + Build.BRAND,
                "model=" + Build.MODEL,
                "release=" + Build.VERSION.RELEASE,
                "sdk=" + Build.VERSION.SDK_INT,
                "manufacturer=" + Build.MANUFACTURER
        };
    }

    /** Storage permissions, answered in onRequestPermissionsResult with App.MY_PERMISSION_REQUEST_CODE. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, App.MY_PERMISSION_REQUEST_CODE);
    }

    /** May this app install packages (Android 8.0+ "unknown sources" permission). */
    public static boolean isHasInstallPermissionWithO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return App.getApp().getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /** Opens the system setting that lets this app install packages. */
    public static void startInstallPermissionSettingActivity() {
        App app = App.getApp();
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + app.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    // ---------------------------------------------------------------- files, uris, the saved list

    /** The folder in shared storage where the tools save their results, ending in "/". */
    public static String getSaveImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/" + App.savepaht);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Records a file saved in getSaveImagePath() in the saved-file list (preference
     * "saveFileList") and tells the files tab.
     */
    public static synchronized void saveData(String name, long time, String size) {
        SaveFilesBean bean = new SaveFilesBean();
        bean.setName(name);
        bean.setPath(getSaveImagePath() + name);
        bean.setData(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
        bean.setSize(size);
        bean.setTime(time);

        Gson gson = new Gson();
        List<SaveFilesBean> list = null;
        String json = SPUtils.getInstance().getString("saveFileList");
        if (!json.isEmpty()) {
            list = gson.fromJson(json, new TypeToken<List<SaveFilesBean>>() {
            }.getType());
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(bean);
        SPUtils.getInstance().put("saveFileList", gson.toJson(list));
        EventBus.getDefault().post(new FilesEvent());
    }

    /** Human-readable size: B, KB, MB or GB. */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Length in bytes, 0 for a missing file. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** Video time "mm:ss" or "h:mm:ss" from ms. */
    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A Uri other apps may read the file through (FileProvider "<package>.fileprovider" on 7.0+). */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** The MediaStore Uri of a picture file, or a file Uri when MediaStore does not know it. */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(mediaUri, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(mediaUri, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            // no media provider
        }
        return Uri.fromFile(new File(path));
    }

    /** The file path behind a file or content Uri; null when it has none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no data column
        }
        return null;
    }

    // ---------------------------------------------------------------- media scans of the shared storage

    /** Pictures in shared storage, newest first, except those whose name ends in one of excludeSuffixes. */
    public static List<String> getImageFile(Context context, String[] excludeSuffixes) {
        List<String> found = new ArrayList<>();
        for (String path : queryMediaPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if (!endsWithAny(path, excludeSuffixes)) {
                found.add(path);
            }
        }
        if (found.isEmpty()) {
            for (File file : walkStorage(IMAGE_EXTENSIONS)) {
                if (!endsWithAny(file.getPath(), excludeSuffixes)) {
                    found.add(file.getAbsolutePath());
                }
            }
        }
        return found;
    }

    /** Pictures in shared storage whose name ends in one of suffixes (e.g. GIFs), newest first. */
    public static List<String> getImageFile2(Context context, String[] suffixes) {
        List<String> found = new ArrayList<>();
        for (String path : queryMediaPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if (endsWithAny(path, suffixes)) {
                found.add(path);
            }
        }
        if (found.isEmpty()) {
            for (File file : walkStorage(suffixes)) {
                found.add(file.getAbsolutePath());
            }
        }
        return found;
    }

    /** Videos in shared storage with length (ms) and size, newest first. */
    public static List<ImageSelectBean> getVideoFile() {
        App app = App.getApp();
        List<ImageSelectBean> found = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    ImageSelectBean bean = new ImageSelectBean();
                    bean.setPath(path);
                    bean.setDuration(cursor.getLong(1));
                    bean.setSize(cursor.getLong(2));
                    found.add(bean);
                }
            }
        } catch (RuntimeException e) {
            // no media provider: walk the storage below
        }
        if (found.isEmpty()) {
            for (File file : walkStorage(VIDEO_EXTENSIONS)) {
                ImageSelectBean bean = new ImageSelectBean();
                bean.setPath(file.getAbsolutePath());
                bean.setDuration(videoDuration(file.getAbsolutePath()));
                bean.setSize(file.length());
                found.add(bean);
            }
        }
        return found;
    }

    /** Existing files MediaStore lists under uri, newest first; empty when it has no answer. */
    private static List<String> queryMediaPaths(Context context, Uri uri) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider
        }
        return paths;
    }

    /** Files under the shared storage root ending in one of suffixes, hidden folders skipped, newest first. */
    private static List<File> walkStorage(String[] suffixes) {
        List<File> files = new ArrayList<>();
        Deque<File> dirs = new ArrayDeque<>();
        dirs.push(Environment.getExternalStorageDirectory());
        while (!dirs.isEmpty()) {
            File[] children = dirs.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.push(child);
                } else if (endsWithAny(child.getName(), suffixes)) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    private static boolean endsWithAny(String name, String[] suffixes) {
        if (suffixes == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static long videoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released
            }
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /** Decodes a picture file; with adjustOrientation it is turned upright by its EXIF orientation. */
    public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (!adjustOrientation || bitmap == null) {
            return bitmap;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // no EXIF
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** A copy of the bitmap with every pixel of colour oldColor set to newColor. */
    public static Bitmap replaceBitmapColor2(Bitmap oldBitmap, int oldColor, int newColor) {
        Bitmap bitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == oldColor) {
                pixels[i] = newColor;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Writes the bitmap as PNG into getSaveImagePath() and returns the file name. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String name = System.currentTimeMillis() + ".png";
        File file = new File(getSaveImagePath() + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            MyLogUtils.d("saveBitmap", e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return name;
    }

    // ---------------------------------------------------------------- GIF and video frames (GIF editor work)

    /** Encodes the frames (delay ms each, loop count) as a GIF file dir + name. */
    public static boolean makeGif2(Context context, List<Bitmap> bitmaps, int delay, String dir, String name, int loop) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The first frame sets the picture size; other sizes are scaled to it.
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        int[] pixels = new int[width * height];
        File file = new File(dir + name);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            GifEncoder encoder = new GifEncoder(out, width, height, loop);
            for (Bitmap bitmap : bitmaps) {
                Bitmap frame = bitmap;
                if (frame.getWidth() != width || frame.getHeight() != height) {
                    frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                encoder.addFrame(pixels, delay);
            }
            encoder.finish();
            return true;
        } catch (IOException | RuntimeException e) {
            MyLogUtils.d("makeGif2", e);
            file.delete();
            return false;
        }
    }

    /** A decoder over the GIF file, or null when the file can't be read as a GIF. */
    private static StandardGifDecoder readGif(String path) {
        byte[] data = FileIOUtils.readFile2BytesByStream(path);
        if (data == null) {
            return null;
        }
        // Each frame the decoder gives comes in a bitmap of its own, so nothing is pooled.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
        int status = decoder.read(data);
        if (status == GifDecoder.STATUS_FORMAT_ERROR || status == GifDecoder.STATUS_OPEN_ERROR) {
            return null;
        }
        return decoder;
    }

    /** All frames of a GIF file; reports the frame delay and count to callBack. */
    public static List<Bitmap> getGifBitmapList(Context context, String path, GifTimeCallBack callBack) {
        List<Bitmap> list = new ArrayList<>();
        StandardGifDecoder decoder = readGif(path);
        if (decoder == null) {
            return list;
        }
        long delays = 0;
        int count = decoder.getFrameCount();
        for (int i = 0; i < count; i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                list.add(frame);
                delays += decoder.getDelay(i);
            }
        }
        decoder.clear();
        if (callBack != null && !list.isEmpty()) {
            // The average frame delay; the callers set views with it, so it arrives on the main
            // thread.
            final int time = (int) (delays / list.size());
            final int size = list.size();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callBack.onTime(time, size);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> callBack.onTime(time, size));
            }
        }
        return list;
    }

    /** The first frame of a GIF file. */
    public static Bitmap getGifBitmap(Context context, String path) {
        StandardGifDecoder decoder = readGif(path);
        if (decoder == null || decoder.getFrameCount() == 0) {
            return null;
        }
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        decoder.clear();
        return frame;
    }

    /** Progress text of now out of all, e.g. 1 of 4 is "25%". */
    public static String getDataJinDu(int now, int all) {
        if (all <= 0) {
            return "0%";
        }
        return (int) (now * 100L / all) + "%";
    }

    /** The bitmap cut to a circle: the centred circle of its shorter side, clear outside. */
    public static Bitmap createCircleImage(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return target;
    }

    /** The file name at the end of a path or URL. */
    public static String getUrlFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Takes frames from a video between startUs and endUs (microseconds; an end not after the start
     * means the end of the video) at fps per second. Frames wider or taller than 960 px are scaled
     * down to 960 on their longer side. callBack hears onBitMap(frame, n, all) for each and then
     * onFinish, on the main thread.
     */
    public static void createBitmaps(String path, VideoImageCallBack callBack, long startUs, long endUs, int fps) {
        Handler main = new Handler(Looper.getMainLooper());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long end = endUs;
            if (end <= startUs) {
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                end = duration == null ? startUs : Long.parseLong(duration) * 1000;
            }
            long step = 1000000L / (fps > 0 ? fps : 1);
            final int all = (int) ((end - startUs) / step) + 1;
            for (int i = 0; i < all; i++) {
                Bitmap frame = retriever.getFrameAtTime(startUs + i * step, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null && Math.max(frame.getWidth(), frame.getHeight()) > 960) {
                    float scale = 960f / Math.max(frame.getWidth(), frame.getHeight());
                    frame = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                            Math.max(1, Math.round(frame.getHeight() * scale)), true);
                }
                final Bitmap bitmap = frame;
                final int now = i + 1;
                main.post(() -> callBack.onBitMap(bitmap, now, all));
            }
        } catch (RuntimeException e) {
            MyLogUtils.d("createBitmaps", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                MyLogUtils.d("createBitmaps", e);
            }
        }
        main.post(callBack::onFinish);
    }

    /** The frame rate of a video, 0 when the file does not tell. */
    public static int getSuLu(String path) {
        int rate = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    try {
                        rate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (ClassCastException e) {
                        rate = Math.round(format.getFloat(MediaFormat.KEY_FRAME_RATE));
                    }
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            MyLogUtils.d("getSuLu", e);
        } finally {
            extractor.release();
        }
        if (rate <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Frames over duration, where the container does not state a rate.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String count = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (count != null && duration != null && Long.parseLong(duration) > 0) {
                    rate = Math.round(Long.parseLong(count) * 1000f / Long.parseLong(duration));
                }
            } catch (RuntimeException e) {
                MyLogUtils.d("getSuLu", e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    MyLogUtils.d("getSuLu", e);
                }
            }
        }
        return rate;
    }
}
