/*
 * Base presenter holding a Context; every lifecycle hook and clearPermissions here does nothing,
 * so subclasses override only the hooks they need.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;

/**
 * Presenter 基类: 保存上下文, 子类按需覆写生命周期方法并调用 super
 */
public class BasePresenter {
    /**
     * Simple name of the runtime class, so each subclass logs under its own name; TAG holds the
     * same value.
     */
    protected final String tag = getClass().getSimpleName();
    protected final String TAG = tag;

    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void destroy() {
    }

    /**
     * 基类不持有权限列表, 由持有者的子类覆写
     */
    public void clearPermissions() {
    }
}
