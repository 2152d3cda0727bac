/*
 * Keeps the user's status list and current status in step between the server, the MyStatus table
 * and UserManager. Loading the list saves a successful reply as a full replacement of the table.
 * When the server cannot be reached, it reports the stored rows ordered by sequence instead.
 * Selecting or clearing rewrites the is_selected flag on every stored row through markSelected and
 * updates UserManager's status text. Adding and deleting change one stored row each. Many outcomes
 * are reported through several overlapping MyStatusCallback methods, and release and destroy both
 * just clear the callback.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

/**
 * The own online status: the list of statuses (presets and own ones, kept in tb_my_status), the
 * current one, and adding, selecting, clearing and deleting (api/user/status/*).
 */
public class MyStatusPresenter {

    private static final String TAG = "MyStatusPresenter";

    /** Results; each screen overrides the ones it uses. select results: 0 = cleared, 1 = selected. */
    public abstract static class MyStatusCallback {
        public void onRequestStart() {
        }

        public void onStatusAdded(MyStatus myStatus) {
        }

        public void onStatusListLoaded(List<MyStatus> statusList) {
        }

        public void onStatusReplaced(int oldMyStatusId, MyStatus newMyStatus) {
        }

        public void onLoadFailed(String msg) {
        }

        public void onCurrentStatusLoaded(MyStatus myStatus) {
        }

        public void onCurrentStatusFailed(String msg) {
        }

        public void onSetFailed(String msg) {
        }

        public void onSetStatusFailed(String msg) {
        }

        public void onStatusListFailed(String msg) {
        }

        public void onStatusItemChanged(int position, MyStatus status) {
        }

        public void onStatusSet(MyStatus status) {
        }

        public void onStatusCleared() {
        }

        public void onDeleteSuccess() {
        }

        public void onDeleteFailed(String msg) {
        }

        public void onSelectResult(int status, MyStatus selectStatus) {
        }

        public void onSelectFailed(String msg) {
        }

        public void onAddSuccess(MyStatus myStatus) {
        }

        public void onAddFailed(String msg) {
        }

        public void onUpdateSuccess(MyStatus myStatus) {
        }
    }

    /**
     * Every result checks this for null, but the database and UserManager updates still run after
     * it is cleared.
     */
    private MyStatusCallback callback;

    public MyStatusPresenter(MyStatusCallback callback) {
        this.callback = callback;
    }

    private static Context context() {
        return VanishApplication.getAppContext();
    }

    /**
     * A null reply and a reply without a message both give null to the failure callbacks.
     */
    private static String msgOf(BaseEntity<?> entity) {
        return entity == null ? null : entity.getMsg();
    }

    /** The status list from the server; the stored one when the server cannot be reached. */
    public void loadStatusList() {
        // Only the initial load signals onRequestStart. refreshStatusList skips that signal, so
        // anything shown in response appears only for the first load.
        if (callback != null) {
            callback.onRequestStart();
        }
        requestStatusList();
    }

    /** The status list from the server. */
    public void refreshStatusList() {
        requestStatusList();
    }

    /**
     * Any database exception is logged and returns null, which onFail handles the same way as an
     * empty cache.
     */
    private List<MyStatus> getCachedStatusList() {
        try {
            return DatabaseManager.query(MyStatus.class, null, null, "sequence ASC", null);
        } catch (Exception e) {
            LogUtils.log(TAG, "getCachedStatusList " + e);
            return null;
        }
    }

    /**
     * Every stored status is deleted before the new list is inserted, so the table ends up equal
     * to the server list. If the insert throws after the delete, the table stays empty and the
     * error is only logged.
     */
    private void saveStatusList(List<MyStatus> list) {
        try {
            DatabaseManager.deleteAll(MyStatus.class);
            DatabaseManager.insertOrReplaceAll(list);
        } catch (Exception e) {
            LogUtils.log(TAG, "saveStatusList " + e);
        }
    }

    private void requestStatusList() {
        PasswordApi.getStatusList(new ApiCallback<BaseEntity<List<MyStatus>>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<List<MyStatus>> entity) {
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    List<MyStatus> list = entity.getPayload();
                    // The table is replaced before the callback runs, so a later offline load
                    // shows this list.
                    saveStatusList(list);
                    if (callback != null) {
                        callback.onStatusListLoaded(list);
                    }
                } else if (callback != null) {
                    // Both failure methods get the same message, onLoadFailed first.
                    callback.onLoadFailed(msgOf(entity));
                    callback.onStatusListFailed(msgOf(entity));
                }
            }

            @Override
            public void onFail() {
                // The cache is read even when the callback has already been cleared.
                List<MyStatus> cached = getCachedStatusList();
                if (callback == null) {
                    return;
                }
                // A null or empty cache is reported as a failure with a null message.
                if (cached != null && !cached.isEmpty()) {
                    callback.onStatusListLoaded(cached);
                } else {
                    callback.onLoadFailed(null);
                    callback.onStatusListFailed(null);
                }
            }
        });
    }

    /** The selected status (null when none). */
    public void loadCurrentStatus() {
        PasswordApi.getCurrentStatus(new ApiCallback<BaseEntity<MyStatus>>(context(), false, true) {
            @Override
            public void onSuccess(BaseEntity<MyStatus> entity) {
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    MyStatus status = entity.getPayload();
                    // A null current status is saved to UserManager as an empty string; otherwise
                    // its content text is saved.
                    UserManager.getInstance().setMyStatus(status == null ? "" : status.getContent());
                    if (callback != null) {
                        callback.onCurrentStatusLoaded(status);
                    }
                } else if (callback != null) {
                    callback.onCurrentStatusFailed(msgOf(entity));
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onCurrentStatusFailed(null);
                }
            }
        });
    }

    /** Adds an own status with this text. */
    public void addStatus(String content) {
        PasswordApi.addStatus(content, new ApiCallback<BaseEntity<MyStatus>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<MyStatus> entity) {
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    MyStatus status = entity.getPayload();
                    if (status != null) {
                        // Only a returned status is stored, but the callbacks are still called,
                        // with null, when the payload was empty.
                        DatabaseManager.insertOrReplace(status);
                    }
                    if (callback != null) {
                        callback.onStatusAdded(status);
                        callback.onAddSuccess(status);
                    }
                } else if (callback != null) {
                    callback.onAddFailed(msgOf(entity));
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onAddFailed(null);
                }
            }
        });
    }

    /** Makes the status with this text (or id) the current one. */
    public void selectStatus(String id, String content) {
        PasswordApi.selectStatus(id, content, new ApiCallback<BaseEntity<MyStatus>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<MyStatus> entity) {
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    MyStatus status = entity.getPayload();
                    if (status != null) {
                        // The returned object is flagged as selected. markSelected then sets the
                        // flag to 1 on the stored row with the same id and to 0 on every other
                        // row.
                        status.setIs_selected(1);
                        markSelected(status.getId());
                    }
                    UserManager.getInstance().setMyStatus(status == null ? "" : status.getContent());
                    if (callback != null) {
                        callback.onStatusSet(status);
                        // 1 in onSelectResult means selected; clearStatus reports 0 with a null
                        // status.
                        callback.onSelectResult(1, status);
                    }
                } else if (callback != null) {
                    callback.onSelectFailed(msgOf(entity));
                    callback.onSetFailed(msgOf(entity));
                    // Each failure goes to all three failure methods with the same message.
                    callback.onSetStatusFailed(msgOf(entity));
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onSelectFailed(null);
                    callback.onSetFailed(null);
                    callback.onSetStatusFailed(null);
                }
            }
        });
    }

    /** No current status any more. */
    public void clearStatus(final String id) {
        PasswordApi.clearStatus(id, new ApiCallback<BaseEntity<Object>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    // A null id sets is_selected to 0 on every stored row, so flags 1,0,0 become
                    // 0,0,0. The status itself stays in the table.
                    markSelected(null);
                    UserManager.getInstance().setMyStatus("");
                    if (callback != null) {
                        callback.onStatusCleared();
                        callback.onSelectResult(0, null);
                    }
                } else if (callback != null) {
                    // Unlike select failures, clear failures do not reach onSetStatusFailed.
                    callback.onSelectFailed(msgOf(entity));
                    callback.onSetFailed(msgOf(entity));
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onSelectFailed(null);
                    callback.onSetFailed(null);
                }
            }
        });
    }

    /** Removes an own status. */
    public void deleteStatus(final String id) {
        PasswordApi.deleteStatus(id, new ApiCallback<BaseEntity<Object>>(context(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity != null && entity.getStatus() == STATUS_SUCCESS) {
                    // The local row with this id is removed only after a success status, so a
                    // failed delete leaves the table unchanged.
                    DatabaseManager.deleteById(MyStatus.class, id);
                    if (callback != null) {
                        callback.onDeleteSuccess();
                    }
                } else if (callback != null) {
                    callback.onDeleteFailed(msgOf(entity));
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onDeleteFailed(null);
                }
            }
        });
    }

    /** Stores which status is selected (none for a null id). */
    private void markSelected(String id) {
        try {
            // Reads all rows, rewrites each flag and writes them all back. With id "7" over rows
            // 3, 7 and 9, the flags become 0, 1 and 0. A null list writes nothing, and any
            // exception is only logged.
            List<MyStatus> list = DatabaseManager.queryAll(MyStatus.class);
            if (list == null) {
                return;
            }
            for (MyStatus s : list) {
                s.setIs_selected(id != null && id.equals(s.getId()) ? 1 : 0);
            }
            DatabaseManager.insertOrReplaceAll(list);
        } catch (Exception e) {
            LogUtils.log(TAG, "markSelected " + e);
        }
    }

    public void release() {
        callback = null;
    }

    /**
     * Does the same as release; both names exist for screens that call either one.
     */
    public void destroy() {
        callback = null;
    }
}
