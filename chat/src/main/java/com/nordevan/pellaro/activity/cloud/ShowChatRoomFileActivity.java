/*
 * Shows one file that came from a chat message and ties the actions of BaseShowFileActivity to
 * that message. readIntentFile takes the group flag and the ChatMsg from the intent. Saving goes
 * through transferPresenter with that message, and forwarding shares it through a BurnMsgPresenter
 * that is created on first use. An update event of type 4 for the same message id closes the
 * screen.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

/**
 * 聊天室中的文件
 */

public class ShowChatRoomFileActivity extends BaseShowFileActivity {

    boolean isGroup = false;
    private ChatMsg chatMsg = null;

    /**
     * The ChatMsg travels in the bundle as a Serializable and is read back in readIntentFile.
     */
    public static void start(Context context, CloudDrivePojo data, boolean isGroup, ChatMsg msg) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_file_data", data);
        bundle.putBoolean("is_group", isGroup);
        bundle.putSerializable("msg", msg);
        ActivityUtils.startActivity(context, ShowChatRoomFileActivity.class, bundle);
    }

    @Override
    void readIntentFile() {
        super.readIntentFile();
        // A failed read is only printed, which leaves chatMsg null; saveToDrive and forward then
        // receive null.
        try {
            isGroup = getIntent().getBooleanExtra("is_group", false);
            chatMsg = (ChatMsg) getIntent().getSerializableExtra("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void saveToDrive() {
        LogUtils.info(TAG, "saveToMyCloudDrive:entry");
        initProgress();
        transferPresenter.save("", this, chatMsg, false, true);
    }

    @Override
    protected void forward() {
        // Created only once, so repeated forwards reuse the same presenter.
        if (sharePresenter == null) {
            sharePresenter = new BurnMsgPresenter(null);
        }
        sharePresenter.share((Context) this, chatMsg);
    }

    @Override
    public void showActionSheet() {
        ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(this).build();
        // The sheet offers only the save item.
        addSaveItem(mActionSheetDialog);
        mActionSheetDialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        mActionSheetDialog.show();
    }

    public void onEventMainThread(ChatMsgUpdateEvent event) {
        LogUtils.info(TAG, "EBReceiveMsg ");
        int type = event.getType();
        ChatMsg msg = event.getMsg();
        // Closes only when the event's message has the same id as the one shown; events for other
        // messages or of other types are ignored.
        if (type == 4) {
            if (chatMsg != null && msg != null && chatMsg.getId().equals(msg.getId())) {
                finish();
            }
        }
    }
}
