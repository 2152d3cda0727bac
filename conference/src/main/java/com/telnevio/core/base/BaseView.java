/*
 * Callbacks a presenter's view must provide: hide a loading indicator and show a message.
 */
package com.telnevio.core.base;

public interface BaseView {
    void hideLoading();
    void showMessage(String message);
}
