// Stand-in for the QQ SDK (com.tencent.tauth, not served): only what this app calls.
package com.tencent.tauth;

/**
 * The QQ sign-in entry point. The app only keeps a field of this type (App.mTencent, never set),
 * so nothing here is called: QQ sign-in is not available in this build.
 */
public class Tencent {
}
