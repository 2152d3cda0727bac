/*
 * Shows one group's bulletins and keeps the list in step with bulletin events. readArguments takes
 * the group code and the canCreate flag before the base setup runs, because setupTitleBar and the
 * menu checks read canCreate. loadData then builds the presenters, shows a progress dialog and
 * asks BulletinPresenter for the list, whose callbacks feed showMessages. EventBus events for this
 * group request a refresh, change creation rights, or prepend or replace one bulletin. A confirmed
 * delete removes the deleted ids from the list. List edits build a new list on a background
 * executor and apply it on the UI thread by replacing the whole adapter contents.
 */
package com.nordevan.pellaro.fragment.noti;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.groupbulletin.GroupBulletinEditActivity;
import com.nordevan.pellaro.activity.groupbulletin.GroupBulletinNewActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.ConfigPrefs;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.AdminLevelEvent;
import com.nordevan.pellaro.event.BulletinOperationEvent;
import com.nordevan.pellaro.event.GroupCodeEvent;
import com.nordevan.pellaro.event.NewBulletinEvent;
import com.nordevan.pellaro.fragment.adapter.notification.ChatMsgAdapter;
import com.nordevan.pellaro.fragment.adapter.notification.ChatMsgAdapterListeners;
import com.nordevan.pellaro.presenter.BulletinPresenter;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.callback.GroupCallback;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 群公告界面.
 */

public class GroupBulletinListFragment extends BaseNotificationListFragment {

    /**
     * Created lazily by getAdapter, which also attaches it to recyclerView; read it through
     * getAdapter rather than this field.
     */
    private ChatMsgAdapter chatMsgAdapter;
    private BulletinPresenter bulletinPresenter;
    /**
     * Used only to copy a bulletin to the clipboard; its callback turns toast requests into
     * showToastRes.
     */
    private BurnMsgPresenter messageOperator;
    /**
     * Filters every event handler below: while it is null or does not match the event's group, all
     * three handlers return early.
     */
    private String groupCode;
    /**
     * Created lazily by getLinkOpener to open URLs tapped inside bulletins.
     */
    private ChatBizPresenter linkOpener;

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Must come before super.onViewReady, because the base call runs setupTitleBar and
        // loadData, which read canCreate and groupCode.
        readArguments();
        super.onViewReady(view, savedInstanceState);
    }

    @Override
    protected void copyMessage(ChatMsg msg) {
        LogUtils.log(tag, "copyToClipboard");
        messageOperator.copyToClipboard(msg);
    }

    @Override
    protected void showMessages(List<ChatMsg> chatMsgList) {
        // The first call may create the adapter and attach it to recyclerView. The adapter's
        // contents are fully replaced, so callers must pass the complete list they want shown.
        ChatMsgAdapter adapter = getAdapter();
        adapter.clear();
        adapter.addAll(chatMsgList);
        adapter.refresh();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Both presenters must exist before loadBulletinList below, since its results come back
        // through the callbacks set in initBulletinPresenter; calling loadData again replaces
        // both.
        initBulletinPresenter();
        initMessageOperator();
        // The dialog stays up until the success, no-modified or failure callback dismisses it;
        // showBulletinList does not dismiss it.
        showProgressDialogRes(R.string.loading);  // 读取群公告信息.
        bulletinPresenter.loadBulletinList(groupCode);

    }

    @Override
    protected void deleteMessage(ChatMsg msg) {
        LogUtils.log(tag, "deleteChatMsg");
        // Deleting first asks for confirmation; the request is sent only from the dialog's OK
        // item.
        confirmDelete(msg);
    }

    @Override
    protected void setupTitleBar() {
        setMidTextRes(R.string.group_bulletin);
        // The new-bulletin button is shown only when canCreate is true;
        // onEventMainThread(AdminLevelEvent) can later toggle it.
        setRightVisibility(canCreate ? View.VISIBLE : View.GONE);
        setRightTextRes(R.string.new_build_group_bulletin);
    }

    @Override
    protected void editMessage(ChatMsg chatMsg) {
        LogUtils.log(tag, "editBulletin");
        GroupBulletinEditActivity.start(getActivity(), groupCode, chatMsg);
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.view_group_bulletin_list_empty, null);
    }

    @Override
    protected boolean canCopy() {
        return true;
    }

    @Override
    protected boolean canEdit() {
        // Edit and delete share the creation permission, so a user who cannot create sees only
        // copy in the menus.
        return canCreate;
    }

    @Override
    protected boolean canDelete() {
        return canCreate;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // rightLayout is the title bar's right button, which is visible only when canCreate is
        // true.
        if (v.getId() == R.id.rightLayout) {
            GroupBulletinNewActivity.start(getActivity(), groupCode);
        }
    }

    public void onEventMainThread(NewBulletinEvent event) {
        LogUtils.log(tag, "onEventMainThread EBNewBulletin");
        // Events for other groups are ignored; the refresh asks for changes since the stored last
        // time, the same request showBulletinList makes.
        if (groupCode == null || !groupCode.equals(event.getGroupCode())) {
            return;
        }
        long lastTime = ConfigPrefs.getBulletinLastTime(groupCode);
        bulletinPresenter.requestBulletinList(getActivity(), groupCode, lastTime);
    }

    public void onEventMainThread(AdminLevelEvent event) {// 群成员管理员level
        LogUtils.log(tag, "onEventMainThread EBRefreshGroupManager");
        String gcode = event.groupCode;
        String userId = event.userId;
        int adminLevel = event.adminLevel;
        LogUtils.log(tag, "onEventMainThread EBRefreshGroupManager gcode=" + gcode + ",userId=" + userId + ",adminLevel=" + adminLevel);

        final String gcodeMine = groupCode;
        // Events for another group, or events that arrive before groupCode is known, are dropped.
        if (TextUtils.isEmpty(gcodeMine) || !gcodeMine.equals(gcode)) {
            return;
        }

        // Only a level change for the current user counts. Level 5 or 10 grants creation and any
        // other level revokes it, so adminLevel 10 gives true and adminLevel 1 gives false.
        if (!TextUtils.isEmpty(userId) && userId.equals(AppConfig.getUserId(VanishApplication.getAppContext()))) {
            canCreate = (adminLevel == 5 || adminLevel == 10);
            // Only the title-bar button is updated here; canEdit and canDelete read the field
            // directly, so the next menu reflects the new value.
            setRightVisibility(canCreate ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(BulletinOperationEvent operationEvent) {
        LogUtils.log(tag, "onEventMainThread EBBulletinoperation");
        final String gcode = operationEvent.getGroupCode();
        if (groupCode == null || !groupCode.equals(gcode)) {
            return;
        }
        int operation = operationEvent.getOperation();
        ChatMsg chatMsg = operationEvent.getChatMsg();
        // A message-less event is logged and dropped before any list change.
        if (chatMsg == null) {
            LogUtils.log(tag, "onEventMainThread EBBulletinoperation chatMsg is null>error!");
            return;
        }

        // Operation 1 prepends a bulletin not yet listed, 2 moves an edited bulletin to the head,
        // and any other value is ignored.
        if (operation == 1) {    // 添加公告到头部.
            prependBulletin(chatMsg);
        } else if (operation == 2) {    // 更新列表.
            updateBulletin(chatMsg);
        }
    }

    /**
     * 处理删除后的事件.
     */
    private void handleDeleteSuccess(final List<String> msgIdList) {
        LogUtils.log(tag, "dealDeleteBulletinSuccessed");
        // Even with nothing to remove, the progress dialog shown by confirmDelete has to be
        // dismissed.
        if (msgIdList == null || msgIdList.size() == 0) {
            LogUtils.log(tag, "dealDeleteBulletinSuccessed msgIdList is null>error!");
            dismissProgressDialog();
            return;
        }
        // An empty list has nothing to filter, so the dialog is dismissed and the list is left as
        // it is.
        final List<ChatMsg> chatMsgList = getAdapter().getDataList();
        if (chatMsgList == null || chatMsgList.size() == 0) {
            LogUtils.log(tag, "dealDeleteBulletinSuccessed chatMsgList is null>error!");
            dismissProgressDialog();
            return;
        }

        // Filtering runs on the background executor and the result is shown on the UI thread. For
        // example, ids [a,b,c] with msgIdList [b] leave [a,c]. Messages with an empty id are
        // dropped as well, because the loop skips them before they reach combinedList.
        Task.call(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                List<ChatMsg> combinedList = new ArrayList<>();
                for (ChatMsg resourceChatMsg : chatMsgList) {
                    String msgId = resourceChatMsg.getId();
                    if (TextUtils.isEmpty(msgId)) {
                        continue;
                    }
                    boolean isMatchSuccess = false;
                    // Linear search of msgIdList for each listed message.
                    for (String destMsgId : msgIdList) {
                        if (msgId.equals(destMsgId)) {
                            isMatchSuccess = true;
                            break;
                        }
                    }
                    if (!isMatchSuccess) {
                        combinedList.add(resourceChatMsg);
                    }
                }
                return combinedList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ChatMsg>, Void>() {
            @Override
            public Void then(Task<List<ChatMsg>> task) throws Exception {
                // Dismissed on the UI thread just before the filtered list replaces the adapter
                // contents.
                dismissProgressDialog();

                List<ChatMsg> chatMsgList = task.getResult();
                // 列表排除已经删除的消息.
                showMessages(chatMsgList);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty code is posted on pause and this group's code on resume, so GroupCodeEvent
        // subscribers learn which group's bulletin list is in the foreground.
        EventBus.getDefault().post(new GroupCodeEvent(""));
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new GroupCodeEvent(groupCode));
    }

    private void confirmDelete(final ChatMsg chatMsg) {
        // The dialog has one OK item; cancelling or touching outside closes it without deleting.
        new ActionSheetDialog(getActivity())
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getString(R.string.confirm_delete_bulletin_msg))
                .addItem(getString(R.string.ok), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 删除其内容
                                showProgressDialogIfAlive(getString(R.string.in_processing));
                                // The outcome arrives later through deleteBulletinSuccessed or
                                // deleteBulletinResult, and both paths dismiss this progress
                                // dialog.
                                bulletinPresenter.deleteBulletin(getActivity(), groupCode, chatMsg);
                            }
                        }).show();
    }

    /**
     * 加到列表头部.
     */
    private void prependBulletin(final ChatMsg chatMsg) {
        // The list reference is taken on the UI thread and read by the background duplicate check.
        final List<ChatMsg> adapterList = getAdapter().getDataList();
        Task<Boolean> task = Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String msgId = chatMsg.getId();
                // An empty id is treated as already present, so such a bulletin is never added.
                if (TextUtils.isEmpty(msgId)) {
                    LogUtils.log(tag, "onEventMainThread EBBulletinoperation msgId is null>error!");
                    return true;
                }

                for (ChatMsg message : adapterList) {
                    String messageId = message.getId();
                    if (msgId.equals(messageId)) {
                        return true;
                    }
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR);
        task.continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // For example, list [x,y] plus a new z gives [z,x,y], and a second event for z
                // leaves the list unchanged.
                if (task.getResult()) { // 存在这条消息.
                    return null;
                }
                // The new list is built in full before showMessages clears the adapter.
                List<ChatMsg> combinedList = new ArrayList<>();
                combinedList.add(0, chatMsg);
                combinedList.addAll(adapterList);

                showMessages(combinedList);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * 更新到列表头部.
     */
    private void updateBulletin(final ChatMsg chatMsg) {
        LogUtils.log(tag, "updateBulletinToAdapter");
        if (chatMsg == null) {
            LogUtils.log(tag, "updateBulletinToAdapter chatMsg is null>error!");
            return;
        }

        final String msgId = chatMsg.getId();

        if (TextUtils.isEmpty(msgId)) {
            LogUtils.log(tag, "updateBulletinToAdapter msgId is null>error!");
            return;
        }

        // 后台子线程更新.
        final List<ChatMsg> adapterList = getAdapter().getDataList();
        // The updated bulletin goes to the head and its old copy is skipped, so [a,b,c] updating b
        // gives [b',a,c]. An id not already in the list is simply prepended.
        Task.call(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                List<ChatMsg> combinedList = new ArrayList<>();
                combinedList.add(0, chatMsg);
                for (ChatMsg message : adapterList) {
                    String destMsgId = message.getId();
                    if (msgId.equals(destMsgId)) {
                        continue;
                    }
                    combinedList.add(message);
                }
                return combinedList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ChatMsg>, Void>() {
            @Override
            public Void then(Task<List<ChatMsg>> task) throws Exception {
                List<ChatMsg> combinedList = task.getResult();
                showMessages(combinedList);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 显示操作菜单.
     */
    private void showLongClickMenu(final ChatMsg chatMsg) {
        // Opened from an item's menu control, separate from the long-press popup in showItemMenu.
        // Copy is always offered, while edit and delete appear only when canCreate is true.
        ActionSheetDialog sheetDialog = new ActionSheetDialog(getContext()).build().setCancelable(true).setCanceledOnTouchOutside(true);
        sheetDialog.addItem(getString(R.string.bulletin_copy), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                copyMessage(chatMsg);
            }
        });
        if (canCreate) {
            sheetDialog.addItem(getString(R.string.bulletin_edit), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    editMessage(chatMsg);
                }
            });
        }
        if (canCreate) {
            sheetDialog.addItem(getString(R.string.bulletin_delete), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    deleteMessage(chatMsg);
                }
            });
        }
        sheetDialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        sheetDialog.show();
    }

    /**
     * 读取传入的参数.
     */
    private void readArguments() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            LogUtils.log(tag, "getBundleExtras bundle is null>error!");
            return;
        }
        // Missing keys leave groupCode null and canCreate false; with no bundle at all, both
        // fields keep their current values.
        groupCode = bundle.getString("group_bulletin_gcode");
        canCreate = bundle.getBoolean("can_new_group_bulletin");
    }

    private ChatMsgAdapter getAdapter() {
        // Built on first use; this relies on recyclerView having been set by initViews.
        if (chatMsgAdapter == null) {
            chatMsgAdapter = new ChatMsgAdapter(getActivity());
            chatMsgAdapter.setOnItemLongClickListener(new ChatMsgAdapterListeners.ItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, float x, float y, ChatMsg chatMsg) {
                    LogUtils.log(tag, "onItemLongClick");
                    // A long press opens the base class popup, whose entries follow canCopy,
                    // canEdit and canDelete.
                    showItemMenu(view, x, y, chatMsg);
                }
            });
            chatMsgAdapter.setOnUrlClickListener(new ChatMsgAdapterListeners.UrlClickListener() {
                @Override
                public void onUrlClick(View view, String url) {
                    LogUtils.log(tag, "onUrlClick url=" + url);
                    getLinkOpener().openUrl(getActivity(), url, true, false);
                }
            });
            chatMsgAdapter.setOnItemMenuListener(new ChatMsgAdapter.ItemMenuListener() {
                @Override
                public void onMenuClick(View view, ChatMsg chatMsg) {
                    showLongClickMenu(chatMsg);
                }
            });
            recyclerView.setAdapter(chatMsgAdapter);
        }
        return chatMsgAdapter;
    }

    private ChatBizPresenter getLinkOpener() {
        if (linkOpener == null) {
            // Constructed with a null argument; only openUrl is called on it.
            linkOpener = new ChatBizPresenter(null);
        }
        return linkOpener;
    }

    /******************************* bulletinPresenter begin ********************************************/

    private void initBulletinPresenter() {
        bulletinPresenter = new BulletinPresenter(new BulletinPresenter.BulletinListCallback() {
            @Override
            public void getBulletinListFailed(String error) {
                LogUtils.log(tag, "getBulletinListFailed=" + error);
                // Only dismisses the dialog; the list on screen is left unchanged.
                dismissProgressDialog();
            }

            @Override
            public void newBulletinSuccessed() {
            }

            @Override
            public void deleteBulletinResult(String msg) {
                LogUtils.log(tag, "deleteBulletinSuccessed msg=" + msg);
                // Called for a delete result that carries a message, and it only dismisses the
                // dialog; the list changes only in deleteBulletinSuccessed.
                dismissProgressDialog();
            }

            @Override
            public void deleteBulletinSuccessed(List<String> msgIdList) {
                LogUtils.log(tag, "deleteBulletinSuccessed");
                handleDeleteSuccess(msgIdList);
            }

            @Override
            public void bulletinListNoModified() {
                LogUtils.log(tag, "bulletinListNoModified");
                dismissProgressDialog();
            }

            @Override
            public void showBulletinList(List<ChatMsg> groupBulletinList) {
                LogUtils.log(tag, "showBulletinList");
                // A null or empty list keeps what is already on screen. In either case a request
                // for changes since the stored last time follows, and the dialog from loadData
                // stays up until a later callback.
                if (groupBulletinList != null && groupBulletinList.size() > 0) {
                    showMessages(groupBulletinList);
                }
                long lastTime = ConfigPrefs.getBulletinLastTime(groupCode);
                bulletinPresenter.requestBulletinList(getActivity(), groupCode, lastTime);
            }

            @Override
            public void newBulletinFailed() {
            }

            @Override
            public void editBulletinSuccessed() {
            }

            @Override
            public void editBulletinFailed() {
            }

            @Override
            public void getBulletinListSuccessed(List<ChatMsg> chatMsgList) {
                LogUtils.log(tag, "getBulletinListSuccessed");
                // The dialog is dismissed before the fetched list fully replaces the adapter
                // contents.
                dismissProgressDialog();
                showMessages(chatMsgList);
            }
        });
    }

    /******************************* bulletinPresenter end ********************************************/

    /******************************* message operator begin ********************************************/

    private void initMessageOperator() {
        // Only the toast callback does anything; member loading is not used on this screen.
        messageOperator = new BurnMsgPresenter(new GroupCallback() {
            @Override
            public void showToast(int messageRes) {
                showToastRes(messageRes);
            }

            @Override
            public void onMembersLoaded(List<User> list, List<String> ekeyList) {

            }

        });
    }

    /******************************* message operator end ********************************************/
}
