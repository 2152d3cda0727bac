/*
 * Offers a confirmation sheet for wiping a chat's history. showClearChatDialog builds a
 * cancellable action sheet whose single red item calls clearChatRecords, which deletes the stored
 * messages, clears the history held with the group name and then posts a ChatSettingChangedEvent
 * so that subscribers can reload.
 */
package com.nordevan.pellaro.activity.chat;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.event.ChatSettingChangedEvent;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

public class BaseChatSettingActivity extends BaseActivity {

    private ActionSheetDialog actionSheet;

    /**
     * 清空聊天记录
     */
    private void clearChatRecords(boolean isSession, String id) {

        // Both stores get the same isSession flag and id, and the event is posted only after both
        // calls return.
        DatabaseManager.getBiz(ChatMsgBiz.class).deleteChatHistory(isSession, id);
        DatabaseManager.getBiz(GroupNameBiz.class).clearChatHistory(isSession, id);
        // 发送数据改变通知.
        EventBus.getDefault().post(new ChatSettingChangedEvent());
    }

    /**
     * 显示清空聊天记录的对话框
     */
    public void showClearChatDialog(final boolean isSession, final String id) {
        // A new sheet is built on every call and replaces the stored reference.
        actionSheet = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        actionSheet.addItem(getString(R.string.single_setting_clear_chat_history), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                clearChatRecords(isSession, id);
            }
        });
        actionSheet.show();
    }

}
