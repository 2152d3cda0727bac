/*
 * Base presenter holding a view of type V. Its static helpers read strings and resources through
 * BaseApplication.getInstance(), so they depend on the main process's onCreate having run.
 */
package com.telnevio.core.base;

import android.content.res.Resources;

public class BasePresenter<V extends BaseView> implements BasePresenterContract {
    public V view;
    public String tag = "TAG";
    public boolean attached = false;

    public BasePresenter(V view) {
        this.view = view;
        this.tag = getClass().getSimpleName();
    }


    public static String getString(int resId) {
        return BaseApplication.getInstance().getResources().getString(resId);
    }

    public static String getString(int id, Object... formatArgs) {
        return BaseApplication.getInstance().getResources().getString(id, formatArgs);
    }

    public static Resources getResources() {
        return BaseApplication.getInstance().getResources();
    }

    public void detachView() {
        if (view != null) {
            this.view = null;
        }
    }

    /**
     * The result follows the view reference: it is true from construction with a non-null view
     * until detachView is called.
     */
    public boolean isViewAttached() {
        return view != null;
    }
}
