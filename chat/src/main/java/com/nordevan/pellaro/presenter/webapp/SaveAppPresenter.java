/*
 * Builds one WebAppData for each non-null AppBlock. Each carries the team id, the current-team
 * flag, a comma-joined list of the block's app ids in display order, and a comma-joined list of
 * the app ids found in appListMap under the same team id. The whole list is sent as one JSON
 * string through WebAppApi. The listener hears success only when the server status is
 * STATUS_SUCCESS. Otherwise it gets the server's msg, or on a transport failure the network_failed
 * string.
 */
package com.nordevan.pellaro.presenter.webapp;

import android.app.Activity;
import android.content.Context;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.retorfit.api.WebAppApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.retorfit.entity.AppBlock;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.WebAppData;
import com.nordevan.pellaro.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves the rearranged workbench apps (api/app/webapp/save): for each group the new order of its
 * apps and the apps the user took out of it.
 */
public class SaveAppPresenter {

    public interface SaveAppListener {
        void onSaveSuccess();

        void onSaveFailed(String msg);
    }

    /**
     * The response handlers call it without a null check, so a listener must be given at
     * construction.
     */
    private final SaveAppListener listener;

    public SaveAppPresenter(SaveAppListener listener) {
        this.listener = listener;
    }

    /**
     * @param appBlocks  the groups as rearranged
     * @param appListMap the apps removed from each group (team id -> apps)
     */
    public void saveWebApps(Activity activity, List<AppBlock> appBlocks, Map<String, List<App>> appListMap) {
        // With null appBlocks this stays empty, and Gson turns it into an empty JSON array that is
        // still sent.
        List<WebAppData> dataList = new ArrayList<>();
        if (appBlocks != null) {
            for (AppBlock block : appBlocks) {
                if (block == null) {
                    continue;
                }
                WebAppData data = new WebAppData();
                data.setTeam_id(block.getTeam_id());
                data.setIs_current_team(block.getIs_current_team());
                // Example: apps with ids 7, null and 3, in that order, give "7,3". Null apps and
                // null ids are skipped and leave no empty slot between the commas.
                StringBuilder sort = new StringBuilder();
                if (block.getData() != null) {
                    for (App app : block.getData()) {
                        if (app == null || app.getId() == null) {
                            continue;
                        }
                        if (sort.length() > 0) {
                            sort.append(',');
                        }
                        sort.append(app.getId());
                    }
                }
                StringBuilder deleted = new StringBuilder();
                // Looked up by the block's team id, so removed apps listed under a team that has
                // no block are never sent.
                List<App> listed = appListMap == null ? null : appListMap.get(block.getTeam_id());
                if (listed != null) {
                    for (App app : listed) {
                        if (app != null && app.getId() != null) {
                            if (deleted.length() > 0) {
                                deleted.append(',');
                            }
                            deleted.append(app.getId());
                        }
                    }
                }
                data.setApp_id_sort(sort.toString());
                // An empty string, not null, when no app was removed from this group.
                data.setApp_id_delete(deleted.toString());
                dataList.add(data);
            }
        }
        WebAppApi.saveWebApps(GsonHelper.getInstance().toJson(dataList),
                new ApiCallback<BaseEntity<Object>>(activity, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (entity.getStatus() == STATUS_SUCCESS) {
                            listener.onSaveSuccess();
                        } else {
                            listener.onSaveFailed(entity.getMsg());
                        }
                    }

                    @Override
                    public void onFail() {
                        // getContext may return null; in that case the listener receives a null
                        // message.
                        Context c = getContext();
                        listener.onSaveFailed(c == null ? null : c.getString(R.string.network_failed));
                    }
                });
    }
}
