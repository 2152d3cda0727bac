/*
 * Base for screens that preview one archived chat message, holding what all of them share. It
 * reads the message and preview mode from the arguments and applies that mode to the title bar,
 * close button and exit animation. It also checks whether the file is local, downloading or
 * missing, and builds action-sheet items for forward, save, save to drive and delete. onViewReady
 * registers with EventBus and then calls readIntentExtras, onInitView and onInitData in that
 * order, so subclass setup can rely on chatMsg and previewMode already being read. Download
 * results arrive as ArchiveDownloadEvent and are routed to the onFileDownloaded or
 * onFileDownloadFailed hooks, which subclasses override along with showMoreMenu.
 */
package com.nordevan.pellaro.fragment.archive;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.download.DownloadManager;
import com.nordevan.pellaro.event.ArchiveOperateEvent;
import com.nordevan.pellaro.event.archive.ArchiveDownloadEvent;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.model.PreviewMode;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;
import com.nordevan.pellaro.presenter.media.MediaSavePresenter;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LinkifyUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 归档详情基类
 */
public class BaseArchiveDetailFragment extends BaseFragment {

    /**
     * Filled from the "chat_msg" argument. It stays null when there is no arguments bundle, which
     * the init paths check before use.
     */
    protected ChatMsg chatMsg;
    /**
     * Filled from the "preview_mode" argument. It drives title and more-button visibility,
     * close-button visibility, long-click support and the over_type exit animation.
     */
    protected PreviewMode previewMode;

    protected TextView closeButton;

    //保存到相册or网盘
    private MediaSavePresenter downloadPresenter;
    //转发
    private BurnMsgPresenter forwardPresenter;
    //删除弹窗
    private ActionSheetDialog deleteDialog;
    /**
     * Created lazily by getFileSavePresenter; it is protected so subclasses can reach it directly.
     */
    protected ChatBizPresenter fileSavePresenter;

    protected void onInitView(){}

    /**
     * Called with the pressed view by the long-click listener from setupLongClick; it does nothing
     * here. The audio subclass's no-argument initViews is a separate method, not an override.
     */
    protected void initViews(View view){

    }

    @Override
    public void onViewReady(View browseLayout, Bundle savedInstanceState) {
        // The guard keeps a second onViewReady from registering the same fragment twice.
        // Registration is what lets onEventMainThread receive download results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Arguments must be read first, because both hooks below read chatMsg and previewMode.
        readIntentExtras();
        onInitView();
        onInitData();
    }

    /**
     * checkFileState calls this with the local path when the file already exists; the default does
     * nothing.
     */
    protected void onFilePathReady(String filePath){

    }

    /**
     * Subclasses call super first, so the title bar is set up before they load content.
     */
    protected void onInitData(){
        applyPreviewMode();
    }

    /**
     * 设置长按事件响应
     *
     * @param view View
     */
    protected void setupLongClick(View view) {
        if (view == null) {
            LogUtils.d(tag, "isSupportLongClick view->error");
            return;
        }
        if (previewMode == null) {
            LogUtils.d(tag, "isSupportLongClick mPreviewMode->error");
            return;
        }
        // A listener is installed only when the mode allows long-press. It consumes the event by
        // returning true and passes the pressed view to initViews.
        if (previewMode.is_support_long()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    initViews(v);
                    return true;
                }
            });
        }
    }

    protected void showMoreMenu() {
    }

    protected void onFileDownloaded(ChatMsg msg){
    }

    /**
     * 添加转发选项
     * @param dialog
     */
    public void addForwardItem(ActionSheetDialog dialog){
        if(dialog == null){
            dialog = new ActionSheetDialog(getActivity()).build();
        }
        dialog.addItem(getResources().getString(R.string.my_archive_forward), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // The presenter is built on first click and reused. chatMsg is read at click time,
                // so a message replaced by onFileDownloaded is the one forwarded.
                if(forwardPresenter == null){
                    forwardPresenter = new BurnMsgPresenter(null);
                }
                forwardPresenter.forward(getActivity(),chatMsg);
            }
        });
    }

    /**
     * 保存到相册
     * @param dialog
     */
    public void addSaveItem(ActionSheetDialog dialog){
        if(dialog == null){
            dialog = new ActionSheetDialog(getActivity()).build();
        }
        dialog.addItem(getSaveActionTitle(chatMsg)
                , ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                // Saves the local file path and file name taken from the current chatMsg at click
                // time.
                getDownloadPresenter().saveToAlbum(ChatMsg.getMsgLocalFilePath(chatMsg)
                        , ChatMsg.getMsgFileName(chatMsg));
            }
        });
    }

    /**
     * 保存到网盘
     */
    void addSaveToDriveItem(ActionSheetDialog dialog){
        if(dialog == null){
            dialog = new ActionSheetDialog(getActivity()).build();
        }
        dialog.addItem(getResources().getString(R.string.cloud_drive_save_to_drive)
                , ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The arguments are passed to MediaSavePresenter as they stand; progress
                        // and result reach the listener built in getDownloadPresenter.
                        getDownloadPresenter().saveToDrive("",getActivity(),chatMsg, false, true);
            }
        });
    }

    /**
     * 删除
     * @param dialog
     */
    public void addDeleteItem(ActionSheetDialog dialog){
        if(dialog == null){
            dialog = new ActionSheetDialog(getActivity()).build();
        }
        dialog.addItem(getResources().getString(R.string.my_archive_delete)
                , ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // This item only opens the confirmation sheet; the deletion itself happens in
                // showDeleteDialog.
                showDeleteDialog();
            }
        });
    }


    /**
     * 处理手机物理back键
     */
    @Override
    public boolean handleBackPressed(){
        // Always consumes the back press. With an over_type other than 1 or 2, closeArchive does
        // nothing, so back leaves the screen open.
        closeArchive();
        return true;
    }

    public void setPortraitOrientation(){
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 读取页面intent数据
     */
    protected void readIntentExtras(){
        Bundle bundle = getArguments();
        // Without arguments both fields stay null; applyPreviewMode and setupLongClick then return
        // early.
        if(bundle == null){
            LogUtils.d(tag,"initIntentExtras bundle is null");
            return;
        }
        chatMsg = (ChatMsg) bundle.getSerializable("chat_msg");
        previewMode = (PreviewMode)bundle.getSerializable("preview_mode");
    }

    /**
     * 初始化公共close按钮控件
     */
    protected void initCloseButton() {
        // Looked up again on each call because showLoadFailed swaps the content layout, so the
        // listener binds to the button in the current layout. It needs previewMode to be non-null,
        // since visibility is read from it.
        closeButton = null;
        closeButton = findView(R.id.fullscree_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button always exits with the top/bottom animation, whatever over_type says.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
            }
        });
        if (previewMode.isShow_back()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示失败信息
     */
    public void showLoadFailed() {

        // Clears all subclass content before the failure layout is inflated, so views the subclass
        // still holds are detached afterwards.
        contentLayout.removeAllViews();
        addContentView(R.layout.fragment_archive_base);
        TextView tvTipLoadFailed = contentLayout.findViewById(R.id.tip_load_failed);
        tvTipLoadFailed.setVisibility(View.VISIBLE);
        initCloseButton();
    }

    /**
     * 检查文件下载状态
     */
    public void checkFileState() {
        LogUtils.d(tag, "checkIfArchiveFileDown");
        if (chatMsg == null) {
            LogUtils.d(tag, "checkIfArchiveFileDown mChatMsg->error");
            return;
        }
        // If the message is already queued, a progress dialog waits for the ArchiveDownloadEvent,
        // which dismisses it.
        if (isDownloading(chatMsg.getId())) {
            LogUtils.d(tag, "下载队列存在");
            showProgressDialogIfAlive("");
        } else {
            LogUtils.d(tag, "下载队列不存在");
            String filePath = chatMsg.getBody().getReplacedFilePath();//本地文件路径
            // With no local path, only types for which isStreamableType is true reach
            // cancelDownload; others fall through with nothing shown.
            if (StringUtils.isEmpty(filePath)) {
                if(isStreamableType()){
                    cancelDownload();
                }
            } else {
                if (!FileUtils.exists(filePath)) {
                    // A missing file whose message time falls inside the 604800000L window passed
                    // to DateUtils.isWithin shows the failure layout. Older messages of streamable
                    // type go to cancelDownload instead.
                    if(DateUtils.isWithin(chatMsg.getTime(),604800000L)){
                        showLoadFailed();
                    }else{
                        if(isStreamableType()){
                            cancelDownload();
                        }
                    }
                } else {
                    //文件存在
                    onFilePathReady(filePath);
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Routes the title bar's left area to closeArchive and its right area to onDownloadClick;
        // subclasses call super before handling their own ids.
        int id = v.getId();
        switch (id){
            case R.id.leftLayout:
                closeArchive();
                break;
            case R.id.rightLayout:
                onDownloadClick();
                break;
            default:
                break;
        }
    }

    protected void onFileDownloadFailed(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LinkifyUtils is released whenever any archive preview is destroyed.
        LinkifyUtils.release();
    }

    /**
     * Methods named onEventMainThread run on the main thread under this EventBus, so the UI can be
     * touched here. Events for other messages are logged and ignored by comparing ids.
     */
    public void onEventMainThread(ArchiveDownloadEvent archiveEvent) {
        LogUtils.d(this.tag, "EBArchiveDownload");
        ChatMsg downChatMsg = archiveEvent.getChatMsg();
        if (downChatMsg == null) {
            LogUtils.d(tag, "EBArchiveDownload downChatMsg->error");
            return;
        }
        if (chatMsg.getId().equals(downChatMsg.getId())) {
            LogUtils.d(tag, "EBArchiveDownload 当前预览消息页面");
            // The progress dialog shown by checkFileState or cancelDownload is dismissed before
            // the result is routed.
            dismissProgressDialog();
            onArchiveFileDownloaded(downChatMsg, archiveEvent.getResult());
        } else {
            LogUtils.d(tag, "EBArchiveDownload 其它预览消息页面");
        }
    }

    private void onArchiveFileDownloaded(ChatMsg msg, int result) {
        if (msg == null) {
            LogUtils.d(tag, "afterDownArchiveFile chatMsg->error");
            return;
        }
        ChatMsg.Body body = msg.getBody();
        if (body == null) {
            LogUtils.d(tag, "afterDownArchiveFile body->error");
            return;
        }
        // A result of 0 goes to the failure hook and 1 to the success hook; any other value is
        // ignored.
        if (result == 0) {
            LogUtils.d(tag, "afterDownArchiveFile down->fail");
            onFileDownloadFailed();
        } else if (result == 1) {
            LogUtils.d(tag, "afterDownArchiveFile down->success");
            onFileDownloaded(msg);
        }
    }

    /**
     * 获取文件保存
     * @return
     */
    public MediaSavePresenter getDownloadPresenter(){
        // One presenter is created and reused. Its listener shows a progress dialog with the
        // presenter's message and dismisses it on success or failure.
        if(downloadPresenter == null){
            downloadPresenter = new MediaSavePresenter(new MediaSavePresenter.Listener() {
                @Override
                public void onProcessing(String msg) {
                    showProgressDialogIfAlive(msg);
                }

                @Override
                public void onSucceeded(String dir) {
                    dismissProgressDialog();
                }

                @Override
                public void onFailed() {
                    dismissProgressDialog();
                }
            });
        }

        return downloadPresenter;
    }

    /**
     * 根据消息类型获取保存选项的标题
     * @return
     */
    private String getSaveActionTitle(ChatMsg chatMsg) {
        // "img" gives the save-image title, "mov" the save-video title, and any other type the
        // cloud-drive save title.
        String type = chatMsg.getBody().getType();
        if ("img".equals(type)) {
            return getResources().getString(R.string.img_save_into_the_album);
        } else if ("mov".equals(type)) {
            return getResources().getString(R.string.video_save_into_the_album);
        } else {
            return getResources().getString(R.string.cloud_drive_save);
        }
    }

    /**
     * 是否在下载队列中
     *
     * @return true -> isDownloading
     */
    private boolean isDownloading(String msgId) {
        if (StringUtils.isEmpty(msgId)) {
            LogUtils.d(tag, "isDowningArchiveFile msgId->error");
            return false;
        }
        // A message counts as downloading when its id is a key in DownloadManager's map.
        return getDownloadingMap().containsKey(msgId);
    }

    /**
     * 应用 previewMode 到窗口
     */
    private void applyPreviewMode() {
        if (previewMode == null) {
            LogUtils.d(tag, "dealPreviewMode mPreviewMode->error");
            return;
        }
        if (previewMode.isShow_title()) {
            setTitleWithRegisterBarVisibility(View.VISIBLE);
        } else {
            setTitleWithRegisterBarVisibility(View.GONE);
        }
        // With show_more off, the right area is hidden, so onDownloadClick and showMoreMenu cannot
        // be reached from the title bar.
        if (previewMode.isShow_more()) {
            setRightBackground(R.drawable.icon_more);
        } else {
            setRightVisibility(View.GONE);
        }
    }

    private Map<String, ChatMsg> getDownloadingMap() {
        return DownloadManager.getInstance().getDownloadingMap();
    }

    private void cancelDownload(){
        // The progress dialog opened here waits for a later ArchiveDownloadEvent to dismiss it.
        showProgressDialogIfAlive("");
        DownloadManager.getInstance().cancel(chatMsg);
    }

    /**
     * 删除预览的文件
     */
    private void showDeleteDialog() {
        // Built once and reused on later calls.
        if(deleteDialog == null){
            deleteDialog = new ActionSheetDialog(getContext()).build()
                    .setTitle(getString(R.string.archive_delete_tip))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            deleteDialog.addItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    // On confirm, the listeners are told first, then the row is deleted on a
                    // background thread. The activity is finished without waiting for the database
                    // work to end.
                    EventBus.getDefault().post(new ArchiveOperateEvent(chatMsg, 3));
                    //删除消息
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // If the biz layer is unavailable, the database delete is skipped
                            // silently after the event has already been posted.
                            ChatMsgBiz chatMsgBiz = DatabaseManager.getBiz(ChatMsgBiz.class);
                            if (chatMsgBiz == null) {
                                return null;
                            }
                            chatMsgBiz.delete(chatMsg.getId());
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR);
                    getActivity().finish();
                }
            });
            deleteDialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        }
        deleteDialog.show();
    }

    private void onDownloadClick(){
        // While the file is still queued, a toast replaces the menu.
        if (isDownloading(chatMsg.getId())) {
            showToastRes(R.string.download_file_state_downloading);
        } else {
            showMoreMenu();
        }
    }

    private boolean isStreamableType(){
        String type = chatMsg.getBody().getType();
        int orientation = chatMsg.getBody().getOrg();
        // True for "mov" and "file" types and for any message whose org flag equals ORG_YES,
        // whatever its type.
        return "mov".equals(type) || "file".equals(type) || orientation == ChatMsg.ORG_YES;
    }

    /**
     * 关闭预览页面按钮，根据配置的预览模式退出当前页面
     */
    private void closeArchive(){
        // over_type 2 exits with the top/bottom animation and 1 with the slide-right animation;
        // any other value leaves the activity open.
        if (previewMode.getOver_type() == 2) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
        } else if (previewMode.getOver_type() == 1) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
        }
    }

    public ChatBizPresenter getFileSavePresenter(){
        if(fileSavePresenter == null){
            fileSavePresenter = new ChatBizPresenter(null);
        }

        return fileSavePresenter;
    }
}
