package com.example.yinleme.zhuanzhuandashi.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base presenter of the screens: holds the Rx subscriptions of its screen and drops them when the
 * screen is destroyed (BaseActivity.onDestroy calls unSubscribe).
 */
public class BasePresent {
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void unSubscribe() {
        mCompositeDisposable.clear();
    }
}
