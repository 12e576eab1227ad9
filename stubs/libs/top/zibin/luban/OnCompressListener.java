// Stand-in for Luban (top.zibin.luban, not served): only what this app calls.
package top.zibin.luban;

import java.io.File;

/** Called on the main thread for each image: onStart, then onSuccess or onError. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
