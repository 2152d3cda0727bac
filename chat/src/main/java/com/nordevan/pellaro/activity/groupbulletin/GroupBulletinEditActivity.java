/*
 * Screen for editing an existing bulletin. It receives the group code and the bulletin message
 * through extras, pre-fills the editor with the message body, and sends the trimmed text through
 * presenter.editBulletin. Publishing stays disabled until the text is non-empty and differs from
 * the original. The editing flag blocks a second submit and back navigation while a request is
 * pending; the save callbacks clear it.
 */
package com.nordevan.pellaro.activity.groupbulletin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * desc: 修改群公告
 */
public class GroupBulletinEditActivity extends BaseGroupBulletinReplaceActivity {

    private String groupCode;
    private ChatMsg editBulletin;
    private boolean editing;
    /**
     * Starts empty and is replaced by the body content when getInitContent runs during onCreate.
     * onContentChanged compares edits against it.
     */
    private String initContent = "";

    /**
     * 启动修改群公告activity
     *
     * @param context    上下文
     * @param groupCode  群code
     * @param editBullet 修改的公告内容
     */
    public static void start(Context context, String groupCode, ChatMsg editBullet) {
        Bundle bundle = new Bundle();
        bundle.putString("group_bulletin_gcode", groupCode);
        bundle.putSerializable("group_bulletin_entity", editBullet);
        ActivityUtils.startActivity(context, GroupBulletinEditActivity.class, bundle);
    }

    @Override
    public void onContentChanged(String bulletinContent) {
        // Example: with an original of "Meeting at 3", retyping exactly that keeps the button
        // disabled, while "Meeting at 4" enables it. The comparison is untrimmed, so adding a
        // trailing space also enables it.
        boolean enabled = !isEmptyContent(bulletinContent) && isContentChanged(initContent,
                bulletinContent);
        setPublishEnabled(enabled);
    }

    private boolean isContentChanged(String initContent,
                                     String bulletinContent) {
        if (TextUtils.isEmpty(bulletinContent)) {
            return false;
        }
        return !bulletinContent.equals(initContent);
    }

    private boolean isEmptyContent(String bulletinContent) {
        return TextUtils.isEmpty(bulletinContent);
    }

    @Override
    public void readIntentExtras() {
        final Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            LogUtils.i(TAG, "getBundle bundle is null>error!");
            return;
        }
        groupCode = bundle.getString("group_bulletin_gcode");
        editBulletin =
                (ChatMsg) bundle.getSerializable(
                        "group_bulletin_entity");

    }

    @Override
    public int getTitleRes() {
        return R.string.edit_bulletin;
    }

    @Override
    protected void clickLeftLayout() {
        // Back is ignored while an edit request is pending.
        if (editing) {
            LogUtils.i(TAG, "clickLeftLayout is edit bulletin ing...");
            return;
        }
        hideSoftInputFromWindow();
        clickBack();
    }

    @Override
    public void onPublishClick() {
        LogUtils.i(TAG, "clickRightLayout");
        String content = bulletinEdit.getText()
                .toString()
                .trim();
        // The text is trimmed, so whitespace-only input gets the empty tip instead of being sent.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.bulletin_empty_tip));
            return;
        }
        if (editing) {
            LogUtils.i(TAG, "clickRightLayout is edit bulletin ing...");
            return;
        }
        showProgressDialog("");
        // Set before the request starts, so a second tap returns at the check above until a save
        // callback clears it.
        editing = true;
        presenter.editBulletin(this, groupCode, getEditBulletinId(), content);
    }

    @Override
    public void onPublishSuccess() {

    }

    @Override
    public void onPublishFailed() {

    }

    @Override
    public void onSaveSuccess() {
        LogUtils.i(TAG, "dealEditBulletinSuccess");
        dismissProgressDialog();
        editing = false;
        showTip(R.string.published, 200L);
        // The screen leaves 300 ms after success, just after the 200 ms tip closes.
        finishDelayed(300);
    }

    @Override
    public void onSaveFailed() {
        LogUtils.i(TAG, "dealEditBulletinFailed");
        dismissProgressDialog();
        editing = false;
        // On failure the screen stays open with the text intact, so the user can try again.
        showTip(R.string.published_failed, 200L);
    }

    @Override
    public String getInitContent() {
        // Called from the base class during onCreate. Setting initContent is a side effect that
        // later comparisons rely on; a missing message or body leaves initContent as "".
        if (editBulletin == null) {
            LogUtils.i(TAG, "getInitBulletinContent mEditBulletin is null>error!");
            return null;
        }
        ChatMsg.Body body = editBulletin.getBody();
        if (body != null) {
            initContent = body.getContent();
            return initContent;
        }
        LogUtils.i(TAG, "getInitBulletinContent body is null>error!");
        return null;
    }

    @Override
    public boolean isInitiallyEnabled() {
        return false;
    }

    private String getEditBulletinId() {
        if (editBulletin == null) {
            LogUtils.i(TAG, "getEditBulletinId mEditBulletin is null>error!");
            return null;
        }
        // Without a bulletin extra, null is passed as the id to editBulletin.
        return editBulletin.getId();
    }
}
