package com.example.yinleme.zhuanzhuandashi.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.App;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the three tabs of MainActivity. The loading dialog is the one of the hosting
 * BaseActivity, so a fragment and its activity never show two at once.
 */
public abstract class BaseFragment extends Fragment {
    public SPUtils spUtils = SPUtils.getInstance();
    public App mApp = App.getApp();
    /** Server calls whose replies touch the fragment's view: disposed with the view. */
    public CompositeDisposable disposables = new CompositeDisposable();

    public void showDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
    }

    public void dismissDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * The root view made by onCreateView. The support Fragment 28 has no requireView().
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
