package com.nordevan.pellaro.presenter.callback;

public interface GroupCallback {
}
