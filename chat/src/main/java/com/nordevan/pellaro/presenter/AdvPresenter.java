package com.nordevan.pellaro.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Adv;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner ads of the workbench, as kept in the local database.
 */
public class AdvPresenter {

    /** Gets the list on the main thread. */
    public interface AdvPresenterCallback {
        void onGetAdvListSuccess(List<Adv> advList);

        void onGetAdvListFailed(Exception e);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdvPresenterCallback callback;

    public AdvPresenter(AdvPresenterCallback callback) {
        this.callback = callback;
    }

    public void requestAdvList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Adv> list = null;
                Exception error = null;
                try {
                    list = DatabaseManager.queryAll(Adv.class);
                } catch (Exception e) {
                    error = e;
                }
                final List<Adv> result = list == null ? new ArrayList<Adv>() : list;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure != null) {
                            callback.onGetAdvListFailed(failure);
                        } else {
                            callback.onGetAdvListSuccess(result);
                        }
                    }
                });
            }
        }, "adv-list").start();
    }

    public void destroy() {
        callback = null;
    }
}
