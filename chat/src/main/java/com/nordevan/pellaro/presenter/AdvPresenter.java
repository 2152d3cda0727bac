/*
 * Fetches the workbench banner ads for the signed-in user's ad tag and turns each server
 * advertisement into an Adv for display. Every outcome reaches the page through the callback,
 * unless destroy has cleared it first.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.dao.domain.Adv;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.WebAppApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.AdvPayload;
import com.nordevan.pellaro.retorfit.entity.Advertisement;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner ads of the workbench, as the ad service lists them for the user's ad tag.
 */
public class AdvPresenter {

    /** Gets the list on the main thread. */
    public interface AdvPresenterCallback {
        void onGetAdvListSuccess(List<Adv> advList);

        void onGetAdvListFailed(Exception e);
    }

    private AdvPresenterCallback callback;

    public AdvPresenter(AdvPresenterCallback callback) {
        this.callback = callback;
    }

    public void requestAdvList() {
        Self self = UserManager.getInstance().getSelf();
        // With no user data loaded, null is passed as the tag.
        WebAppApi.getAdvList(self == null ? null : self.getAd_tag(),
                new ApiCallback<BaseEntity<AdvPayload>>(VanishApplication.getAppContext(), false, true) {
                    @Override
                    public void onSuccess(BaseEntity<AdvPayload> entity) {
                        if (callback == null) {
                            return;
                        }
                        if (entity.getStatus() != STATUS_SUCCESS) {
                            // A non-success status becomes an IllegalStateException carrying the
                            // server's message, so the page handles server refusals and network
                            // errors in one method.
                            callback.onGetAdvListFailed(new IllegalStateException(entity.getMsg()));
                            return;
                        }
                        List<Adv> list = new ArrayList<>();
                        AdvPayload payload = entity.getPayload();
                        // A missing payload or list is reported as success with an empty list, not
                        // as a failure.
                        if (payload != null && payload.getAdvertisementList() != null) {
                            for (Advertisement ad : payload.getAdvertisementList()) {
                                Adv adv = new Adv();
                                // Field mapping: pic_title becomes the title, pic_url the image
                                // address and pic_href the action.
                                adv.setId(ad.getId());
                                adv.setTitle(ad.getPic_title());
                                adv.setImgUrl(ad.getPic_url());
                                adv.setAction(ad.getPic_href());
                                list.add(adv);
                            }
                        }
                        callback.onGetAdvListSuccess(list);
                    }

                    @Override
                    public void onFail() {
                        if (callback != null) {
                            // Network failures use the fixed message network instead of a server
                            // message.
                            callback.onGetAdvListFailed(new IllegalStateException("network"));
                        }
                    }
                });
    }

    /**
     * Drops the page reference, so a response that arrives after the page is gone is ignored.
     */
    public void destroy() {
        callback = null;
    }
}
