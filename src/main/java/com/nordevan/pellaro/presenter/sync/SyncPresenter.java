package com.nordevan.pellaro.presenter.sync;

public class SyncPresenter {
}
