/*
 * Runnable that, when run, calls hideInputMethod on the BaseFragment it was given.
 */
package com.telnevio.core.base;

class FragmentHideKeyboardTask implements Runnable {
    final BaseFragment fragment;

    FragmentHideKeyboardTask(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.hideInputMethod();
    }
}
