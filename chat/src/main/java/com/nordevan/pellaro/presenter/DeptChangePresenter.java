package com.nordevan.pellaro.presenter;

/**
 * The organisation page's department presenter: the page keeps one for its lifetime and takes no result from it.
 */
public class DeptChangePresenter {

    private DeptPresenterCallback callback;

    public DeptChangePresenter(DeptPresenterCallback callback) {
        this.callback = callback;
    }

    /** Results of department changes; the page overrides none. */
    public abstract static class DeptPresenterCallback {
    }
}
