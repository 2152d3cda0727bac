/*
 * Composes a post from text, photo or video attachments and an anonymous flag, then submits it
 * through CreateDiscussPresenter and shows upload progress over the page. onCreate reads the team
 * and topic ids, builds the views, and then initData creates the presenter, asks it for a saved
 * draft (returned through onDraftLoaded) and starts an autosave chain that runs every 10 seconds.
 * Attachments live in two lists: localMediaList is the picker's model, passed to and from the
 * selector and preview screens, and mediaList is the Discuss.Media form built from it. The delete
 * callbacks remove the same index from both lists. checkContentValid re-enables or disables the
 * send button after every text or media change. Each exit path either saves or clears the draft
 * and cancels the timer before it finishes the page.
 */
package com.nordevan.pellaro.activity.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.keyboard.panel.KeyboardPanelHelper;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.channel.ChannelInputChecker;
import com.nordevan.pellaro.channel.entity.CreateDiscussContent;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.event.channel.MomentCreatedEvent;
import com.nordevan.pellaro.event.channel.MomentListRefreshEvent;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.discuss.CreateDiscussPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.TimeUtil;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.FixSlideCursorFocusEditText;
import com.nordevan.pellaro.view.channel.CreateDiscussProgressView;
import com.nordevan.pellaro.view.channel.MultiImageView;
import com.nordevan.pellaro.view.channel.MultiImageViewInCreateDiscuss;
import com.nordevan.pellaro.view.emotionPanel.ChatroomBottomEmotionPanel;
import com.nordevan.pellaro.view.inputlimit.DealPasteListener;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表帖子页面
 *
 */
public class CreateDiscussActivity extends ChannelBaseActivity implements CreateDiscussPresenter.CreateDiscussView {

    /**
     * 布局相关
     */
    private LinearLayout layoutBottomContainer,layoutAboveBottomBar;
    private FixSlideCursorFocusEditText contentEditText;
    private MultiImageViewInCreateDiscuss mediaListView;
    private ImageView emotionIcon;
    private TextView wordCountView, anonymousSwitcher;
    /** 创建帖子进度UI **/
    private View progressLayout;
    private CreateDiscussProgressView progressView;
    /**
     * 逻辑相关
     */
    private String teamId, topicId;
    private KeyboardPanelHelper keyboardPanelHelper;
    /** 表情Panel **/
    private ChatroomBottomEmotionPanel emotionPanel;
    /** controller **/
    private CreateDiscussPresenter presenter;
    private ActionSheetDialog actionSheet;
    /**
     * Both dialogs are built on first use and then reused for the life of the page.
     */
    CommonDialog draftDialog, overLimitDialog;
    /** state **/
    private boolean keyboardShown = false;
    private boolean isAnonymous = false;
    /**
     * Index-aligned with localMediaList: entry i here is built from entry i there, and the delete
     * callbacks rely on that.
     */
    private List<Discuss.Media> mediaList = new ArrayList<>();
    /**
     * refreshMediaList appends this to a copy of the list while more media can be added, so it
     * never enters mediaList and never counts toward validation or submission.
     */
    private Discuss.Media placeholderMedia = null;
    private ArrayList<LocalMedia> localMediaList = new ArrayList<>();
    /** 是否开启自动保存草稿模式 **/
    private boolean isTimedSave=true;

    /**
     * 启动CreateDiscussActivity
     * @param context 启动activity的上下文
     * @param teamId 团队id
     * @param topicId 话题id
     */
    public static void start(Context context, String teamId, String topicId) {
        // exitChannel reads these same keys back in the new activity.
        Bundle bundle = new Bundle();
        bundle.putString("team_id", teamId);
        bundle.putString("topic_id", topicId);
        ActivityUtils.startActivity(context, CreateDiscussActivity.class, bundle);
    }

    /**
     * 刷新mediaListView UI
     */
    private void refreshMediaList() {
        // Works on a copy so the placeholder is added only to what the view shows, never to
        // mediaList.
        List<Discuss.Media> currentList = new ArrayList<>();
        currentList.addAll(mediaList);
        boolean needAddPlaceHolder = false;
        // The placeholder appears only while under three items, under three photos and with no
        // video. Two photos give size 2, photoCount 2 and videoCount 0, so it is added. One video
        // makes videoCount 1, so it is not. Three photos fail the size check.
        if (mediaList.size() < 3) {
            int photoCount = 0;
            int videoCount = 0;
            for (Discuss.Media media : mediaList) {
                // Null entries can exist because showDraft adds whatever buildMedia returns, and
                // that is null for a null FileInfo.
                if (media == null) {
                    continue;
                }
                if (media instanceof Discuss.Img) {
                    photoCount++;
                } else if (media instanceof Discuss.Mov) {
                    videoCount++;
                }
            }
            if (photoCount < 3 && videoCount < 1) {
                needAddPlaceHolder = true;
            }
        }
        if (needAddPlaceHolder) {
            currentList.add(placeholderMedia);
        }
        mediaListView.setList(currentList);
    }

    /**
     * 释放占用的相关资源
     */
    private void releaseResources(){
        /** 取消计时器 **/
        cancelTimer();
        /** 退出页面释放 键盘弹起+表情等功能 **/
        if (keyboardPanelHelper != null) {
            // Runs from onDestroy; the earlier cancelTimer also ends the autosave chain so it does
            // not keep posting after the page is gone.
            keyboardPanelHelper.release();
        }
        if (presenter != null) {
            presenter.release();
        }
    }



    /**
     * 销毁Activity
     */
    private void finishPage() {
        // Closes the panel and soft keyboard first so neither stays open while the activity
        // finishes.
        hideKeyboardPanel();
        ActivityUtils.finish(CreateDiscussActivity.this);
    }

    /**
     * 显示退出编辑框
     */
    private void showExitDialog() {
        // Only the message and cancel flags are set once; both buttons are re-bound on every call
        // with the same actions.
        if (draftDialog == null) {
            draftDialog = new CommonDialog(this).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setMessage(getString(R.string.save_the_draft));
        }
        draftDialog.setNegativeButton(getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped before clearing so a pending autosave cannot write the
                // draft back after it is removed.
                cancelTimer();
                /** 清除草稿 **/
                presenter.clearDraft();
                finishPage();
            }
        });
        draftDialog.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the chain, then writes one final save of the current content before
                // leaving.
                cancelTimer();
                saveDraft();
                finishPage();
            }
        });
        draftDialog.show();
    }

    /**
     * 展示选择照片Dialog
     */
    private void showPhotoSelectDialog() {
        // The sheet and its two items are built once and reused on later taps.
        if (actionSheet == null) {
            final String photoStr = getString(R.string.take_photo);
            final String albumStr = getString(R.string.get_pic_from_album);
            actionSheet = new ActionSheetDialog(this)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(photoStr, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LogUtils.log(TAG, "onClick takePhoto");
                            PermissionUtils.requestCameraPermission(CreateDiscussActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void gotPermissions() {
                                    // Request code 2 routes the camera result to the PhotoPicker
                                    // branch of onActivityResult; the file name comes from
                                    // newPhotoFileName.
                                    PhotoPicker.getInstance().takePhoto(CreateDiscussActivity.this,
                                            2, false, newPhotoFileName());
                                }

                                @Override
                                public void rejectPermissions(List<String> deniedPermissions) {
                                    toast(R.string.no_camera_permission);
                                }

                                @Override
                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                    return false;
                                }
                            });
                        }
                    }).addItem(albumStr, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LogUtils.log(TAG, "onClick album");
                            openAlbum();
                        }
                    });
        }
        actionSheet.show();
    }

    /**
     * 拍照图片的文件名
     */
    private synchronized String newPhotoFileName() {
        // Uses the current time in milliseconds, so two photos taken within the same millisecond
        // would get the same name.
        return "channel_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 隐藏Panel
     */
    private void hideKeyboardPanel() {
        if (null != keyboardPanelHelper) {
            keyboardPanelHelper.hidePanel();
            keyboardPanelHelper.showSoftKeyboard(false);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so saveRunnable may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Each run saves only while the content is valid, and always schedules itself again 10 s
     * later, so the chain keeps running until cancelTimer stops it.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkContentValid()) {
                saveDraft();
            }
            startTimer(this);
        }
    };

    /**
     * 开启计时器
     */
    private void startTimer(Runnable runnable){
        /** 未开启自动保存草稿模式,则返回 **/
        if(!isTimedSave){
            LogUtils.log(TAG,"startTimer isTimedSave="+isTimedSave);
            return;
        }
        // 10000 ms, so a draft is written about every 10 seconds while the content is valid.
        long draftInterval = 10000L;
        handler.postDelayed(runnable, draftInterval);
    }

    /**
     * 取消计时器
     */
    private void cancelTimer(){
        // The flag is cleared first so that a run already in progress cannot post itself again.
        // removeCallbacksAndMessages(null) then drops every pending post on this handler, which
        // holds only the autosave runnable.
        isTimedSave=false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // The draft uses the same content that submitContent would send, including the anonymous
        // flag and the media list.
        CreateDiscussContent content = buildContent();
        presenter.saveDraft(false, content);
    }

    /**
     * 把草稿内容显示到页面
     */
    private void showDraft(CreateDiscussContent createDiscussContent) {
        LogUtils.log(TAG, "showDiscussDraft ");
        // A null result means there is no stored draft, and the empty page is left as initData set
        // it up.
        if (createDiscussContent == null) {
            LogUtils.log(TAG, "showDiscussDraft not has createDiscussContent");
            return;
        }
        // setText fires the TextWatcher, which updates the word count and the send button.
        contentEditText.setText(createDiscussContent.getContent());
        // Only the value 1 restores anonymous mode; buildContent writes 1 or 0.
        isAnonymous = createDiscussContent.getIsAnonymous() == 1;
        updateAnonymousView(isAnonymous);
        List<CreateDiscussContent.FileInfo> fileInfoList = createDiscussContent.getFileInfoList();
        if (ListUtils.isNotEmpty(fileInfoList)) {
            for (CreateDiscussContent.FileInfo fileInfo : fileInfoList) {
                // Both lists are appended in the same order so their indices stay aligned. They
                // are appended rather than replaced, so this expects a single load on an empty
                // page.
                this.localMediaList.add(buildLocalMedia(fileInfo));
                this.mediaList.add(buildMedia(fileInfo));
            }
            refreshMediaList();
        }
        // Checked again because a draft may hold media with no text, and that still enables
        // sending.
        checkContentValid();
    }

    /**
     * 把草稿内容转换为媒体
     */
    public Discuss.Media buildMedia(CreateDiscussContent.FileInfo fileInfo) {
        if (fileInfo == null) {
            LogUtils.log(TAG, "buildMedia fileInfo is null>error!");
            return null;
        }
        // Type 1 becomes an image and every other value becomes a video. buildContent writes 3 for
        // videos.
        if (fileInfo.getType() == 1) {
            Discuss.Img img = new Discuss.Img();
            img.setFileUrl(fileInfo.getFileUrl());
            img.setOrigin(fileInfo.isOrigin());
            // An image's preview uses its own file URL; a video's preview comes from its separate
            // preview image path.
            img.setPreUrl(fileInfo.getFileUrl());
            return img;
        } else {
            Discuss.Mov mov = new Discuss.Mov();
            mov.setFileUrl(fileInfo.getFileUrl());
            mov.setPreUrl(fileInfo.getPreImgPath());
            mov.setDuration(fileInfo.getDuration());
            return mov;
        }
    }

    /**
     * 把草稿内容转换为LocalMedia
     */
    public LocalMedia buildLocalMedia(CreateDiscussContent.FileInfo fileInfo) {
        if (fileInfo == null) {
            LogUtils.log(TAG, "buildLocalMedia fileInfo is null>error!");
            return null;
        }
        LocalMedia localMedia = new LocalMedia();
        localMedia.setOriginalPath(fileInfo.getFileUrl());
        localMedia.setOriginalChecked(fileInfo.isOrigin());
        // The type is copied over, so the picker and preview screens see the same image or video
        // kind that the draft stored.
        localMedia.setType(fileInfo.getType());
        localMedia.setVideoPreFilePath(fileInfo.getPreImgPath());
        return localMedia;
    }

    /**
     * 设置右侧按钮状态
     */
    private void updateRightButton(boolean isEnable) {
        // The enabled state uses the confirm color and the disabled state uses gray, so the send
        // button's look always matches its clickability.
        if (isEnable) {
            setRightLayoutEnable(true);
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        } else {
            setRightLayoutEnable(false);
            setRightTvColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * 更新表情按钮
     */
    private void updateEmotionIcon() {
        // While the emotion panel is open the button shows a keyboard icon to switch back;
        // otherwise it shows the emotion icon.
        final int emotionIconRes = keyboardShown ? R.drawable.ic_keyboard_normal : R.drawable.ic_emotion_normal;
        emotionIcon.setBackgroundResource(emotionIconRes);
    }

    /**
     * 更新编辑框下的文字
     */
    private void updateWordCount(int inputCount) {
        // For example, 15 characters show "15/2000"; the limit matches the LengthFilter in
        // initEditText.
        String content = inputCount + "/2000";
        wordCountView.setText(content);
    }

    /**
     * 从上一级页面获取数据
     */
    private void exitChannel() {
        // With no extras both ids stay null, and createPresenter and submitContent receive null.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamId = bundle.getString("team_id");
            topicId = bundle.getString("topic_id");
        }
    }

    /**
     * 加载布局文件
     */
    private void hasTopicListActivity() {
        // 标题设置
        setMidText(R.string.add_new_post);
        setRightTvText(R.string.send);
        /** 布局 **/
        setContentView(R.layout.page_create_discuss);
        layoutAboveBottomBar = findViewById(R.id.layout_above_bottom_bar);
        layoutBottomContainer = findViewById(R.id.layout_bottom_container);
        // Order matters: initKeyboardPanel needs the edit text, the emotion icon and panel, and
        // both layouts, so it comes after the calls that find them. The anonymous switcher must
        // exist before initData calls updateAnonymousView.
        initEditText();
        initMediaView();
        initEmotionPanel();
        wordCountView = findViewById(R.id.tv_word_count);
        initAnonymousSwitcher();
        initKeyboardPanel();
        initProgressView();
    }

    /**
     * Steps run in order: the placeholder must exist before the first refreshMediaList, the
     * presenter before loadDraft, and the timer starts last so it saves only after the draft has
     * been applied or requested.
     */
    private void initData(){
        updateAnonymousView(isAnonymous);
        createPlaceholderMedia();
        refreshMediaList();
        updateWordCount(contentEditText.getText().length());
        checkContentValid();
        /** controller **/
        createPresenter();
        /** 初始化草稿 **/
        loadDraft();
        /** 计时器 用于定时自动保存草稿 **/
        startTimer(saveRunnable);
    }

    @Override
    protected void reload() {

    }

    /**
     * 处理返回
     */
    @Override
    protected void clickBack() {
        // A back press first closes an open panel or keyboard and is consumed; only a second press
        // reaches the exit logic.
        if (keyboardPanelHelper != null && keyboardPanelHelper.interceptBack()) {
            LogUtils.log(TAG, "hide panel frist before finish page>warn!");
            return;
        }
        LogUtils.log(TAG, "没键盘");
        // Valid content asks whether to keep a draft. Empty text with no media drops any stored
        // draft and leaves at once.
        if (checkContentValid()) {
            showExitDialog();
        } else {
            /** 编辑框为空时，返回直接销毁草稿，不显示保存选择弹窗 **/
            cancelTimer();
            presenter.clearDraft();
            finishPage();
        }
    }

    /**
     * 监听界面点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.rightLayout) {
            // Taps within 2000 ms of the last one are ignored, which stops a double tap from
            // sending the post twice.
            if (ClickUtils.isFastDoubleClick(2000)) {
                return;
            }
            contentEditText.clearFocus();
            submitContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate; the two overrides below forward the resulting
        // keyboard and navigation bar events to the panel helper.
        isRegisterSoftKeyboardListener = true;
        isRegisterNavigationBarListener = true;
        super.onCreate(savedInstanceState);
        // The ids must be read before initData, because createPresenter uses teamId.
        exitChannel();
        hasTopicListActivity();
        initData();
    }

    /** 创建進度条UI **/
    private void initProgressView(){
        // The overlay is inflated once, stretched over mBaseLayout and hidden until the first
        // progress callback shows it.
        progressLayout = LayoutInflater.from(this).inflate(R.layout.view_create_discuss_mongolian_layer, null);
        progressView = (CreateDiscussProgressView) progressLayout.findViewById(R.id.create_discuss_progress_view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mBaseLayout.addView(progressLayout,params);
        progressLayout.setVisibility(View.GONE);
        progressView.setOnClickCancelListener(new CreateDiscussProgressView.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                // Cancelling asks the presenter to stop and hides the overlay without waiting for
                // a failure callback.
                presenter.cancelCreate();
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy, which stops the timer, the panel helper
        // and the presenter.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onSoftKeyboardStateChange(boolean show) {
        super.onSoftKeyboardStateChange(show);
        if (keyboardPanelHelper != null) {
            keyboardPanelHelper.onSoftKeyboardStateChange(show);
        }
    }

    @Override
    public void onNavigationBarChanged(boolean isOpen) {
        super.onNavigationBarChanged(isOpen);
        if (keyboardPanelHelper != null) {
            keyboardPanelHelper.onNavigationBarChanged(isOpen);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground closes the panel and keyboard, so they are not left open on
        // return.
        hideKeyboardPanel();
    }

    /**
     * 点击表情按钮时，隐藏键盘、打开Panel
     *
     */
    private void initKeyboardPanel() {
        // Key 2 links the emotion button in this map to the emotion panel in getPanelViewMap; both
        // maps must use the same key.
        final Map<Integer, View> switchBtnViewMap = getMediaViewMap(); // 触发展示面板的按钮
        final Map<Integer, View> panelViewMap = getPanelViewMap();
        keyboardPanelHelper = KeyboardPanelHelper.with(this)
                .setPanelViews(panelViewMap)
                .setContentLayout(layoutAboveBottomBar)
                .bindEditText(contentEditText)
                .setSwitchButtons(switchBtnViewMap)
                .setBottomContainer(layoutBottomContainer)
                .build();
        keyboardPanelHelper.setOnSwitchPanelBtnClickListener(new KeyboardPanelHelper.OnPanelBtnClickListener() {
            @Override
            public void onPanelBtnClick(int clickedBtnId, View panelView, KeyboardPanelHelper.KeyboardPanelItem item) {
                LogUtils.log(TAG, "initKeyboardPanelSwitchHelper OnSwitchPanelBtn click");
                if (item != null) {
                    item.setConsumed(false);
                }
            }

        });
        // 注册键盘可见情况变更的监听
        keyboardPanelHelper.setOnKeyboardStateListener(new KeyboardPanelHelper.OnKeyboardStateListener() {
            @Override
            public void onSoftKeyboardShow() {
                LogUtils.log(TAG, "onSoftKeyboardShow");
            }

            @Override
            public void onPanelShow(int key) {
                LogUtils.log(TAG, "onPanelShow key=" + key);
                // Only key 2 is registered, so only the emotion panel updates keyboardShown and
                // the icon.
                if (key == 2) {
                    keyboardShown = true;
                    updateEmotionIcon();
                }
            }

            @Override
            public void onSoftKeyboardHide() {
                LogUtils.log(TAG, "onSoftKeyboardHide");
            }

            @Override
            public void onPanelHide(int key) {
                LogUtils.log(TAG, "onPanelHide key=" + key);
                if (key == 2) {
                    keyboardShown = false;
                    updateEmotionIcon();
                }
            }
        });
    }

    /**
     * 面板按钮与View映射
     */
    private Map<Integer, View> getMediaViewMap() {
        final Map<Integer, View> switchBtnViewMap = new HashMap<>();
        switchBtnViewMap.put(2, emotionIcon);
        return switchBtnViewMap;
    }

    /**
     * 获取不同类型面板
     */
    private Map<Integer, View> getPanelViewMap() {
        final Map<Integer, View> panelViewMap = new HashMap<>();
        panelViewMap.put(2, emotionPanel);
        return panelViewMap;
    }

    /**
     * 初始化表情Panel
     */
    private void initEmotionPanel() {
        // 表情面板
        emotionPanel =  findViewById(R.id.iv_chatroom_emotion_panel);
        // 设置需要隐藏的表情类型
        List<Integer> hideEmotionTypes = new ArrayList<>();
        hideEmotionTypes.add(Integer.valueOf(1));
        emotionPanel.setHideEmotionType(hideEmotionTypes);
        // 表情框点击态
        emotionIcon = findViewById(R.id.iv_emotion);
        emotionPanel.setOnEmotionPanelItemClickListener(new ChatroomBottomEmotionPanel.EmotionItemClickListener() {
            @Override
            public void onEmotionClick(String categoryIdentify, Emotion emotion) {
                // Only category "1" inserts text; clicks in any other category do nothing here.
                if ("1".equals(categoryIdentify)) { // emoji附加到已有文字中
                    if (emotion == null) {
                        LogUtils.log(TAG, "initEmotionPanel emotion is null>error!");
                        return;
                    }
                    int selectionStart = contentEditText.getSelectionStart();
                    int selectionEnd = contentEditText.getSelectionEnd();
                    // A negative selection start means there is no cursor, so the identifier goes
                    // at the end. Otherwise it replaces the selected range. min and max handle a
                    // backward selection: a selection from 5 to 2 replaces the range 2 to 5.
                    if (selectionStart < 0) {
                        contentEditText.append(emotion.getIdentifier());
                    } else {
                        contentEditText.getText().replace(Math.min(selectionStart, selectionEnd),
                                Math.max(selectionStart, selectionEnd),
                                emotion.getIdentifier(), 0, emotion.getIdentifier().length());
                    }
                }
            }
        });

        emotionPanel.setOnDeleteClickListener(new ChatroomBottomEmotionPanel.DeleteClickListener() {
            @Override
            public void onDeleteClick() {
                int currentSelection = contentEditText.getSelectionStart();
                // With the cursor at 0 there is nothing before it to delete.
                if (currentSelection == 0) {
                    return;
                }
                Editable editable = contentEditText.getText();
                // Collects the DynamicDrawableSpans that touch the text before the cursor and uses
                // the last one returned.
                DynamicDrawableSpan[] spans = editable.getSpans(0, currentSelection, DynamicDrawableSpan.class);
                int spanEnd = -1, spanStart = -1;
                if (spans != null) {
                    int lastEmotion = spans.length - 1;
                    if (lastEmotion >= 0) {
                        spanStart = editable.getSpanStart(spans[lastEmotion]);
                        spanEnd = editable.getSpanEnd(spans[lastEmotion]);
                    }
                }
                // If that span ends exactly at the cursor, the whole emotion is removed; otherwise
                // one character goes. With the cursor at 10, a span from 4 to 10 deletes 4 to 10,
                // and a span from 4 to 8 deletes only 9 to 10.
                if ((spanEnd < 0) || (spanEnd != currentSelection)) { // 不是表情文本
                    editable.delete(currentSelection - 1, currentSelection);
                } else { // 删除表情
                    editable.delete(spanStart, spanEnd);
                }
            }
        });
    }

    /**
     * 初始化匿名开关
     */
    private void initAnonymousSwitcher() {
        anonymousSwitcher = findViewById(R.id.tv_anonymous_switcher);
        anonymousSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag and view change here; the value reaches the server or draft
                // through buildContent.
                isAnonymous = !isAnonymous;
                updateAnonymousView(isAnonymous);
            }
        });
    }

    /**
     * 切换匿名/实名
     */
    private void updateAnonymousView(boolean isAnoymous) {
        if (isAnoymous) {
            anonymousSwitcher.setTextColor(getResources().getColor(R.color.add_groups_color));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_anonymous_selected);
            // setBounds is required because setCompoundDrawables draws with the drawable's
            // existing bounds, unlike the intrinsic-bounds variant.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            anonymousSwitcher.setCompoundDrawables(drawable, null, null, null);
        } else {
            anonymousSwitcher.setTextColor(getResources().getColor(R.color.text_gray));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_anonymous_unselected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            anonymousSwitcher.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 配置发送内容编辑框
     */
    private void initEditText() {
        contentEditText = findViewById(R.id.et_discuss_content);
        // The edit box is a third of the screen height.
        setEditHeight();
        //设置输入框监听 并进行过滤
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        contentEditText.setDealPasteListener(new DealPasteListener() {
            @Override
            public boolean dealPaste() {
                // When the pasted text would exceed 2000 characters, a dialog explains the limit.
                boolean isPasteContentLengthOverLimit = ChannelInputChecker.isPasteContentLengthOverLimit(CreateDiscussActivity.this, contentEditText, 2000);
                LogUtils.log(TAG, "dealPaste isPasteContentLengthOverLimit=" + isPasteContentLengthOverLimit);
                if (isPasteContentLengthOverLimit) {
                    showOverLimitDialog();
                }
                return true;
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including draft restore and emoji insertion, so the
                // counter and the send button stay current.
                updateWordCount(s.length());
                checkContentValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contentEditText.setQuickSlideListener(new FixSlideCursorFocusEditText.QuickSlideListener() {
            @Override
            public void onQuickSlide() {
                // A quick slide in the text closes the panel and the keyboard.
                hideKeyboardPanel();
            }
        });
    }

    /**
     * 显示输入内容超过限制弹窗
     */
    private void showOverLimitDialog() {
        if (overLimitDialog == null) {
            // The message is formatted with the 2000 limit when the dialog is first built.
            final String message = String.format(getString(R.string.numbers_must_be_shorter_than_characters_please_check_the_comment), "2000");
            overLimitDialog = new CommonDialog(this).builder().setMessage(message)
                    .setNegativeButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        overLimitDialog.show();
    }

    /**
     * 根据编辑框内容校验发表按钮状态
     *
     * @return true-有效，false-无效
     */
    private boolean checkContentValid() {
        // The text is trimmed, so whitespace-only input with no media counts as empty. For
        // example, "   " with an empty mediaList disables sending. The placeholder is never
        // counted because it lives outside mediaList.
        final String content = contentEditText.getText().toString().trim();
        final int mediaSize = mediaList.size();
        boolean isReady = true;
        if (TextUtils.isEmpty(content) && mediaSize == 0) {
            isReady = false;
        }
        // Also updates the button as a side effect, so callers that ignore the result still
        // refresh it.
        updateRightButton(isReady);
        return isReady;
    }

    /**
     * 构造CreateDiscussPresenter
     */
    private void createPresenter() {
        // Passes this activity as the view, so progress, results and the loaded draft come back
        // through the overrides at the end.
        presenter = new CreateDiscussPresenter(teamId, this);
    }

    /**
     * 初始编辑草稿
     */
    private void loadDraft() {
        // The draft arrives asynchronously or directly through onDraftLoaded, and showDraft
        // applies it.
        presenter.loadDraft();
    }

    /**
     * 配置添加附件相关的
     */
    private void initMediaView() {
        mediaListView = findViewById(R.id.mtv_media_list);
        mediaListView.setOnImgTypeViewClickListener(new MultiImageView.OnImgClickListener() {

            @Override
            public void onImgDelete(Discuss.Img img, int currentIndex) {
                LogUtils.log(TAG, "setOnImgTypeViewClickListener clickDeleteBtn currentIndex="
                        + currentIndex);
                // The view's index matches mediaList because the placeholder is always last. The
                // matching localMediaList entry is removed too, when that list is not empty.
                mediaList.remove(currentIndex);
                if (ListUtils.isNotEmpty(localMediaList)) {
                    localMediaList.remove(currentIndex);
                }
                refreshMediaList();
            }

            @Override
            public void onImgClick(Discuss.Img img, int currentIndex, View view) {
                LogUtils.log(TAG, "setOnImgTypeViewClickListener clickContentView currentIndex="
                        + currentIndex);
                // Preview opens the full localMediaList at the tapped index; images and videos
                // share this path.
                openPhotoPreview(currentIndex);

            }
        });

        mediaListView.setOnMovTypeViewClickListener(new MultiImageView.OnMovClickListener() {

            @Override
            public void onMovDelete(Discuss.Mov mov, int currentIndex) {
                LogUtils.log(TAG, "setOnMovTypeViewClickListener"
                        + " clickDeleteBtn currentIndex=" + currentIndex);
                mediaList.remove(currentIndex);
                if (ListUtils.isNotEmpty(localMediaList)) {
                    localMediaList.remove(currentIndex);
                }
                refreshMediaList();
            }

            @Override
            public void onMovClick(Discuss.Mov mov, int currentIndex, View contentView) {
                LogUtils.log(TAG, "setOnMovTypeViewClickListener"
                        + " clickContentView currentIndex=" + currentIndex);
                openPhotoPreview(currentIndex);
            }

            @Override
            public void onMovPlay(Discuss.Mov mov, int currentIndex) {
                LogUtils.log(TAG, "setOnMovTypeViewClickListener"
                        + " clickMovPlayView currentIndex=" + currentIndex);
                openPhotoPreview(currentIndex);
            }
        });

        mediaListView.setOnAddTypeViewClickListener(new MultiImageView.OnAddClickListener() {

            @Override
            public void onAddClick(Discuss.Media media) {
                LogUtils.log(TAG, "setOnAddTypeViewClickListener clickContentView");
                // The add tile offers a choice between taking a photo and picking from the album.
                showPhotoSelectDialog();

            }
        });
    }

    /**
     * 请求预览图片
     */
    private void openPhotoPreview(int currentIndex){
        Bundle bundle = new Bundle();
        bundle.putInt("position", currentIndex);
        // The whole selection and a start position go to the preview screen, which is started
        // without a result request.
        bundle.putSerializable("photos", localMediaList);
        com.photoselector.c.ActivityStarter.start(this, PhotoPreviewActivity.class,bundle);
    }
    /**
     * 构造话题内容
     */
    private CreateDiscussContent buildContent() {
        LogUtils.log(TAG, "commitCreateDiscuss");
        final String content = contentEditText.getText().toString().trim();
        // Stays null when there are no attachments, so the content holds no file list rather than
        // an empty one.
        List<CreateDiscussContent.FileInfo> fileInfoList = null;
        if (ListUtils.isNotEmpty(mediaList)) {
            fileInfoList = new ArrayList<>();
            // 构造图片/视频列表
            for (Discuss.Media media : mediaList) {
                if (media == null) {
                    continue;
                }
                final CreateDiscussContent.FileInfo fileInfo = new CreateDiscussContent.FileInfo();
                fileInfo.setFileUrl(media.getFileUrl());
                if (media instanceof Discuss.Img) {
                    Discuss.Img img = (Discuss.Img) media;
                    fileInfo.setOrigin(img.isOrigin());
                    // Images are written as type 1 and videos as 3. buildMedia reads back 1 as an
                    // image and anything else as a video.
                    fileInfo.setType(1);
                } else if (media instanceof Discuss.Mov) {
                    Discuss.Mov mov = (Discuss.Mov) media;
                    fileInfo.setType(3);
                    fileInfo.setPreImgPath(media.getPreUrl());
                    fileInfo.setDuration(mov.getDuration());
                }
                fileInfoList.add(fileInfo);
            }
        }
        // Anonymous is written as 1 or 0, which showDraft reads back.
        return new CreateDiscussContent(content, fileInfoList, isAnonymous ? 1 : 0);
    }

    /**
     * 提交创建话题请求
     */
    private void submitContent() {
        final CreateDiscussContent createDiscussContent = buildContent();
        // The topic id from the launch extras goes with the content; results return through
        // onCreateProgress, onCreateSuccess or onCreateFailed.
        presenter.createDiscuss(topicId, createDiscussContent);
    }

    /**
     * 打开系统选择图片窗口
     */
    private void openAlbum() {
        PermissionUtils.requestStoragePermission(CreateDiscussActivity.this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                // The selector starts from a new main-thread Handler 100 ms after the permission
                // is granted.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(CreateDiscussActivity.this, PhotoSelectorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_burn_mode", false);// 是否阅后即焚
                        bundle.putBoolean("support_video", true);// 是否支持视频
                        // The picker allows up to 3 photos or 1 video but not both, with videos up
                        // to 15 seconds. It receives the current selection so it opens with those
                        // items already chosen.
                        bundle.putInt("key_max", 3);//设置最大照片选择数量
                        bundle.putInt("max_mov_count", 1);//设置最大视频选择数量
                        bundle.putBoolean("isSupportSelectMultiType", false);//是否支持同时选择图片和视频
                        bundle.putSerializable("select_local_media",
                                localMediaList);// 已经选择的
                        bundle.putInt("max_mov_duration", 15);// 视频最大时长(秒)
                        intent.putExtras(bundle);
                        // Request code 1 routes the picker's result to the first branch of
                        // onActivityResult.
                        CreateDiscussActivity.this.startActivityForResult(intent, 1);
                    }
                }, 100L);
            }

            @Override
            public void rejectPermissions(List<String> deniedPermissions) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    /**
     * 监听返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            // A null intent, such as when the picker is closed without a result, leaves the
            // current selection unchanged.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The picker's result replaces the whole selection. If "photos" is missing or is
                // not a List, the selection ends up empty.
                localMediaList.clear();
                Serializable result = bundle.getSerializable("photos");
                if (result != null && result instanceof List) {
                    ArrayList<LocalMedia> resultList = (ArrayList<LocalMedia>) result;
                    if (ListUtils.isNotEmpty(resultList)) {
                        localMediaList.addAll(resultList);
                    }
                }
                updateMediaList(localMediaList);
            }
        } else if (2 == requestCode) {
            // The camera result is handed to PhotoPicker, and each photo it delivers is appended
            // to the selection as an image.
            PhotoPicker.getInstance().handleActivityResult(requestCode
                    , 0, 0, this
                    , requestCode, resultCode
                    , data, new PhotoPicker.PhotoResultCallback() {

                        @Override
                        public void onResult(PhotoPicker.PhotoResult result) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setOriginalPath(result.getFilePath());
                            localMedia.setTypeImg();
                            localMediaList.add(localMedia);
                            updateMediaList(localMediaList);
                        }
                    });
        }
    }

    /**
     * 更新照片列表
     */
    private void updateMediaList(List<LocalMedia> localMediaList) {
        // mediaList is rebuilt from scratch in the same order as localMediaList, which restores
        // the index alignment that the delete callbacks need.
        mediaList.clear();
        if (ListUtils.isNotEmpty(localMediaList)) {
            for (LocalMedia localMedia : localMediaList) {
                Discuss.Media media = null;
                // Entries that are neither image nor video are skipped.
                if (localMedia.ofImage()) {
                    Discuss.Img img = new Discuss.Img();
                    img.setFileUrl(localMedia.getOriginalPath());
                    img.setPreUrl(localMedia.getOriginalPath());
                    img.setOrigin(localMedia.isOriginalChecked());
                    media = img;
                } else if (localMedia.ofVideo()) {
                    Discuss.Mov mov = new Discuss.Mov();
                    String videoUrl = localMedia.getOriginalPath();
                    mov.setFileUrl(videoUrl);
                    // The cast applies before the division, so milliseconds become whole seconds:
                    // 14500 gives 14.
                    mov.setDuration((int) localMedia.getDuration() / 1000);
                    String preImgPath = localMedia.getVideoPreFilePath();
                    // 预览图为空时重新生成
                    if (TextUtils.isEmpty(preImgPath)) {
                        preImgPath = createVideoPreview(videoUrl);
                        localMedia.setVideoPreFilePath(preImgPath);
                    }
                    mov.setPreUrl(preImgPath);
                    media = mov;
                }
                if (media != null) {
                    mediaList.add(media);
                }
            }
        }
        // The send button is revalidated against the new list before the view is refreshed.
        checkContentValid();
        // 刷新视图
        refreshMediaList();
    }

    /**
     * 创建预览图
     */
    private String createVideoPreview(String videoUrl) {
        // The thumbnail is written to a new path in the session image directory, and that path
        // becomes the video's preview URL.
        String imgPath = BurnMsgPresenter.createImagePath(SessionConfig.getImageDir(this), false);
        TimeUtil.saveVideoThumbnail(videoUrl, imgPath);
        return imgPath;
    }

    /**
     * 创建占位符Media
     */
    private void createPlaceholderMedia() {
        // Built once in initData and reused by every refreshMediaList call.
        final Discuss.Media media = new Discuss.Media();
        media.setType(3);
        placeholderMedia = media;
    }

    /**
     * 调节编辑框高度
     */
    private void setEditHeight() {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        contentEditText.setHeight(screenHeight / 3);
    }

    @Override
    public void onCreateProgress(int progress) {
        LogUtils.log(TAG, "initCreateDiscussPresenter:createOnProgress =" + progress);
        // The overlay appears on the first progress update; later updates only move the bar.
        if (!progressLayout.isShown()) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        progressView.setProgress(progress);
    }

    @Override
    public void onCreateSuccess(String topicId, String teamName) {
        LogUtils.log(TAG, "initCreateDiscussPresenter createSuccess mTopicId=" + topicId);
        // The event parameter is 1 for success here and 0 in onCreateFailed.
        AnalyticsUtils.logEvent("aCnlAddMoment", EventParams.build(1));
        progressLayout.setVisibility(View.GONE);
        // Both events are posted before the isFinishing check, so listeners refresh even if this
        // page is already closing.
        EventBus.getDefault().post(new MomentCreatedEvent(1));
        EventBus.getDefault().post(new MomentListRefreshEvent(1));
        if (isFinishing()) {
            LogUtils.log(TAG, "initCreateDiscussPresenter createSuccess mTopicId="
                    + topicId
                    + " but activity is finishing!");
            return;
        }
        // Closing the success dialog stops autosave, removes the draft and finishes the page.
        loadingDialog = ChannelDialogUtils.showSuccessDialog(this,
                null, teamName, R.drawable.ic_channel_operate_success,
                new ChannelDialogUtils.ChannelDialogCallback() {
                    @Override
                    public void onClose() {
                        cancelTimer();
                        presenter.clearDraft();
                        finishPage();
                    }
                });
    }

    @Override
    public void onCreateFailed(String errorMsg) {
        LogUtils.log(TAG, "initCreateDiscussPresenter createFailed");
        AnalyticsUtils.logEvent("aCnlAddMoment", EventParams.build(0));
        progressLayout.setVisibility(View.GONE);
        // On failure the overlay closes and the page stays open with its content; the draft is
        // kept and autosave continues.
        ChannelDialogUtils.showFailedDialog(this, null, errorMsg, R.drawable.ic_channel_operate_failed);
    }

    @Override
    public void onDraftLoaded(CreateDiscussContent createDiscussContent) {
        // Restoring the draft is delegated to showDraft, which ignores a null result.
        showDraft(createDiscussContent);
    }

    @Override
    public void bindViews() {
    }
}
