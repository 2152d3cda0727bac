package com.nordevan.pellaro.presenter.media;

public class MediaSavePresenter {
}
