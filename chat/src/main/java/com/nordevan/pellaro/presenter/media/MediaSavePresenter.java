package com.nordevan.pellaro.presenter.media;

public class MediaSavePresenter extends com.nordevan.pellaro.presenter.cloud.MediaSavePresenter {

    public MediaSavePresenter(Callback callback) {
        super(callback);
    }

    public MediaSavePresenter(Listener callback) {
        super(callback);
    }

    public MediaSavePresenter(MediaSaveCallback callback) {
        super(callback);
    }

    public MediaSavePresenter(ProgressCallback callback) {
        super(callback);
    }

    public MediaSavePresenter(MediaSaveListener callback) {
        super(callback);
    }
}
