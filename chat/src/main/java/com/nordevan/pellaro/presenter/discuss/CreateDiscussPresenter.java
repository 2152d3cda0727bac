/*
 * Posts a new discussion under a topic of a team channel and keeps one draft per user and team in
 * private shared preferences. The draft is stored as Gson JSON under a key built from the team id
 * and the user id taken at construction. createDiscuss keeps only attachments whose local file
 * exists and describes each one in a JSON array sent next to the files. It stores the Retrofit
 * call so that cancelCreate can break it off. Answers reach the view unless the post was cancelled
 * or the presenter was released.
 */
package com.nordevan.pellaro.presenter.discuss;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.channel.entity.CreateDiscussContent;
import com.nordevan.pellaro.channel.entity.CreateDiscussPayload;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Posts a discussion with its pictures and videos (api/channel/discuss/create, multipart) and
 * keeps the unsent draft of the team's channel in the preferences.
 */
public class CreateDiscussPresenter {

    private static final String TAG = "CreateDiscussPresenter";
    private static final String PREFS = "channel_discuss_draft";

    public interface CreateDiscussView extends ChannelView {
        void onCreateProgress(int progress);

        void onCreateSuccess(String topicId, String teamName);

        void onCreateFailed(String errorMsg);

        void onDraftLoaded(CreateDiscussContent createDiscussContent);

        /** The page binds its views (before the presenter hands it anything). */
        default void bindViews() {
        }
    }

    private final String teamId;
    /**
     * Read once when the presenter is built, so a later change of user does not change the draft
     * key.
     */
    private final String userId = UserManager.getInstance().getUserId();
    private CreateDiscussView view;
    /**
     * Reset at the start of every createDiscuss, so a cancel only silences the post that was
     * running when it was made.
     */
    private boolean canceled;
    private Call<BaseEntity<CreateDiscussPayload>> createCall;

    public CreateDiscussPresenter(String teamId, CreateDiscussView view) {
        this.teamId = teamId;
        this.view = view;
    }

    private SharedPreferences prefs() {
        Context context = VanishApplication.getAppContext();
        // Without an application context there are no preferences, and every draft method quietly
        // does nothing.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String draftKey() {
        // For user "u1" and team "t9" the key is "draft_u1_t9"; a null team gives "draft_u1_".
        return "draft_" + userId + "_" + (teamId == null ? "" : teamId);
    }

    public void saveDraft(boolean force, CreateDiscussContent content) {
        SharedPreferences sp = prefs();
        if (sp == null || content == null) {
            return;
        }
        boolean empty = TextUtils.isEmpty(content.getContent())
                && (content.getFileInfoList() == null || content.getFileInfoList().isEmpty());
        // An empty draft (no text and no files) removes the stored one. With force set, the empty
        // content is written instead.
        if (empty && !force) {
            sp.edit().remove(draftKey()).apply();
            return;
        }
        sp.edit().putString(draftKey(), GsonHelper.getInstance().toJson(content)).apply();
    }

    public void loadDraft() {
        SharedPreferences sp = prefs();
        String json = sp == null ? null : sp.getString(draftKey(), null);
        // Nothing is reported when no draft is stored or the view is gone.
        if (TextUtils.isEmpty(json) || view == null) {
            return;
        }
        CreateDiscussContent content = GsonHelper.getInstance().fromJson(json, CreateDiscussContent.class);
        if (content != null) {
            view.onDraftLoaded(content);
        }
    }

    public void clearDraft() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(draftKey()).apply();
        }
    }

    /** A post still on its way is cancelled (its request broken off) and its answer dropped. */
    public void cancelCreate() {
        canceled = true;
        if (createCall != null) {
            createCall.cancel();
        }
    }

    public void release() {
        view = null;
    }

    public void createDiscuss(final String topicId, CreateDiscussContent content) {
        // Cleared before the null checks, so even a call that returns at once re-arms the
        // callbacks.
        canceled = false;
        if (view == null || content == null) {
            return;
        }
        JSONArray mediaInfo = new JSONArray();
        List<File> files = new ArrayList<>();
        if (content.getFileInfoList() != null) {
            for (CreateDiscussContent.FileInfo info : content.getFileInfoList()) {
                // Entries without a path, or whose file no longer exists, are left out of both the
                // upload and the media description.
                if (info == null || TextUtils.isEmpty(info.getFileUrl())) {
                    continue;
                }
                File file = new File(info.getFileUrl());
                if (!file.exists()) {
                    continue;
                }
                files.add(file);
                try {
                    JSONObject item = new JSONObject();
                    item.put("type", info.getType());
                    item.put("duration", info.getDuration());
                    // The origin flag is sent as 1 or 0.
                    item.put("origin", info.isOrigin() ? 1 : 0);
                    mediaInfo.put(item);
                } catch (JSONException e) {
                    LogUtils.log(TAG, "media info " + e);
                }
            }
        }
        // Progress starts at 0 here and jumps to 100 only on a successful answer; this code
        // reports no steps in between.
        view.onCreateProgress(0);
        createCall = ChannelApi.createDiscuss(teamId, topicId, content.getContent() == null ? "" : content.getContent(),
                content.getIsAnonymous(), mediaInfo.toString(), files,
                new ApiCallback<BaseEntity<CreateDiscussPayload>>(VanishApplication.getAppContext(), false, true) {
                    @Override
                    public void onSuccess(BaseEntity<CreateDiscussPayload> entity) {
                        // Checked first so that a cancelled or released post reports nothing.
                        if (canceled || view == null) {
                            return;
                        }
                        if (entity.getStatus() == STATUS_SUCCESS) {
                            view.onCreateProgress(100);
                            // The server's message is passed as the second argument.
                            view.onCreateSuccess(topicId, entity.getMsg());
                        } else if (entity.getStatus_code() == 4041) {
                            view.onTopicDeleted(entity.getMsg());
                        } else if (entity.getStatus_code() == 403) {
                            view.noPermissionViewContent(entity.getMsg());
                        } else {
                            view.onCreateFailed(entity.getMsg());
                        }
                    }

                    @Override
                    public void onFail() {
                        if (canceled || view == null) {
                            return;
                        }
                        Context context = VanishApplication.getAppContext();
                        // A network failure shows the app's network_failed string, or null when
                        // there is no context.
                        view.onCreateFailed(context == null ? null : context.getString(R.string.network_failed));
                    }
                });
    }
}
