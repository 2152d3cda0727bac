/*
 * Empty marker interface that BasePresenter implements; it declares no methods.
 */
package com.telnevio.core.base;

public interface BasePresenterContract {
}
