/*
 * Builds and drives the chat screen's bottom input area: the text field, send button, and the
 * switch buttons for voice, extras and emotions, plus the three panels those buttons open
 * (recorder under key 0, function menu under key 1, emotion grid under key 2). onCreate reads the
 * fragment arguments, onCreateView inflates the layout and wires views, data and listeners in that
 * order, and onActivityCreated then binds the hosting ChatActivity. Panel and keyboard switching
 * is delegated to KeyboardPanelHelper, which reports shows, hides and button clicks back through
 * listeners. Most user actions end in calls on the activity (sending text, audio or images,
 * opening member lists), while the activity's chatMode drives the burn-mode styling here. The
 * public methods let the activity toggle panels, the keyboard, hints, drafts and the multi-select
 * bar.
 */
package com.nordevan.pellaro.fragment.chatroom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.chat.ChatActivity;
import com.nordevan.pellaro.activity.chat.GroupAtMemListActi;
import com.nordevan.pellaro.activity.chat.helper.ChatFilePanelHelper;
import com.nordevan.pellaro.activity.chat.helper.ChatInputBarHelper;
import com.nordevan.pellaro.activity.chat.helper.keyboard.KeyboardPanelHelper;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.core.ChatDraftSender;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.font.size.FontSizeUtil;
import com.nordevan.pellaro.fragment.FixOnDetachBugFragment;
import com.nordevan.pellaro.manager.GroupMemberManager;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.TextUtil;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.AutofitTextView;
import com.nordevan.pellaro.view.ChatInputEditText;
import com.nordevan.pellaro.view.MutiStateButton;
import com.nordevan.pellaro.view.SwitchButton;
import com.nordevan.pellaro.view.chatroom.ChatRoomRecorderPanel;
import com.nordevan.pellaro.view.childclickable.ChildClickableLinearLayout;
import com.nordevan.pellaro.view.emotionPanel.ChatroomBottomEmotionPanel;
import com.nordevan.pellaro.view.functionmenuview.FunctionMenuView;
import com.nordevan.pellaro.view.functionmenuview.adapter.FunctionMenuAdapter;
import com.nordevan.pellaro.view.functionmenuview.bean.FunctionMenuItem;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecorderButton;
import com.photoselector.anim.AnimationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面底部输入框容器.
 */
public class BottomInputContainerFragment extends FixOnDetachBugFragment implements View.OnClickListener {

    private static final String TAG = "BottomInputContainer";

    /**
     * Root of the inflated layout, kept so that showSelectModeBar and onNavigationBarChange can
     * reach views after onCreateView has returned.
     */
    private View mRootView;

    /**
     * 键盘面板助手的锚点.
     */
    private View mAnchorView;

    /**
     * 底部输入栏布局.
     */
    private FrameLayout mBottomFunctionMenuLayout;

    /**
     * bottom function panel.
     */
    private FrameLayout mBottomFuncPanelContainer;
    /**
     * Stub for the single-line input bar; it is inflated once in findInputViews and only the
     * inflated layout is used afterwards.
     */
    private ViewStub mSingleBottomInputBarStub;

    /**
     * The mBottom input bar switch button.
     */
    private LinearLayout mBottomSwitchLayout;

    /**
     * 发送文字按钮的布局
     */
    private LinearLayout mSendMsgButtonLayout;

    /**
     * 发送消息的按钮
     */
    private AutofitTextView mSendMsgBtn;
    /**
     * Button registered under key 0 with the keyboard panel helper, so it opens the recorder
     * panel; applyBurnState also switches it between its checked and unchecked looks.
     */
    private SwitchButton mSwitchAudioBtn;
    /**
     * Button registered under key 1, opening the function menu panel, whose background changes
     * with burn mode.
     */
    private ImageView mFileAddFuncImg;
    private RelativeLayout mFileAddFuncLayout;

    //input text layout background view.
    private LinearLayout mEdittextWrapLayout;

    //input edittext.
    public ChatInputEditText mInputMsgClearEditText;
    /**
     * Divider above the input bar, tinted red in burn mode and dark gray otherwise.
     */
    private View mInputLineView;
    /**
     * Inflated input bar whose children can be made unclickable as a group; it is hidden while a
     * recording is in progress and is the view the input bar helper works on.
     */
    private ChildClickableLinearLayout mSingleBottomInputBarLayout;

    //multi selected delete bar.
    private ViewStub mSingleBottomSelectModeInputBarStub;
    private LinearLayout mMsgMultiSelectModeBottomBar;

    /**
     * 上滑取消录音后提示文字
     */
    private TextView mRecordReleaseToCancelTipTxtView;

    //input bar filePanel function helper.
    private ChatFilePanelHelper mChatFilePanelHelper;

    /**
     * Panel shown under key 0; its record events send audio through the activity and swap the
     * input bar for the cancel tip.
     */
    private ChatRoomRecorderPanel mRecorderPanel;

    //files functions.
    private FunctionMenuView mFunctionMenuView;
    /**
     * Panel shown under key 2; clicks either insert an emotion identifier into the text field or
     * send an image message.
     */
    private ChatroomBottomEmotionPanel mEmotionTabPanel;
    /**
     * Button registered under key 2; its icon is chosen from burn mode and from whether the
     * emotion panel is open.
     */
    private SwitchButton mEmoticonsSwitchBtn;

    //whether the emotion switch button shows the keyboard icon.
    private boolean mIsKeyboardIconNow = false;

    //input bar helper.
    private ChatInputBarHelper mChatInputBarHelper;

    /**
     * Group flag from the arguments; it enables @-deletion watching and turns off draft sending
     * for group chats.
     */
    private boolean mIsGroup;
    /**
     * Code of the other party or group, used to load chat settings, send drafts and open the @
     * member list.
     */
    private String mRemoteCode;
    private String mRemoteNickName;
    private boolean mIsShowCreateConferenceOnFunctionMenu;
    private int mGroupType;

    /**
     * 禁止输入
     */
    protected boolean mInputLocked = false;

    //current activity.
    private ChatActivity mActivity;

    /**
     * Built with no items in initFunctionAdapter; refreshFunctionMenu copies its items into the
     * menu view.
     */
    private FunctionMenuAdapter mFunctionMenuAdapter;

    /**
     * Built in initKeyboardPanel during onCreateView and released in onDestroyView; every public
     * method checks it for null, so calls made before the view exists or after it is torn down do
     * nothing.
     */
    private KeyboardPanelHelper mKeyboardPanelHelper;

    /**
     * Created lazily and shared by animateInputBar and animateSelectBar, which both run the same
     * slide-up animation on different bars.
     */
    private AnimationHelper mAnimationHelper;


    /**
     * 切换键盘按钮状态.
     */
    protected int switchLevelBtnState;

    private void deleteAtUser() {
        try {
            // Despite the variable's name this is the selection start; with no selection it is -1,
            // and the substring below then throws, which the catch absorbs.
            int selectionEnd = mInputMsgClearEditText.getSelectionStart();
            String textStr = mInputMsgClearEditText.getText().toString();
            String beforeSelectionIndexStr = textStr.substring(0, selectionEnd);
            LogUtils.d(TAG, "deleteWithAtUser:beforeSelectionIndexStr --> " + beforeSelectionIndexStr);

            int atIndex = beforeSelectionIndexStr.lastIndexOf('@');
            int index = TextUtil.getAtIndex(beforeSelectionIndexStr);
            if (atIndex != -1) {
                //裁剪最后一个@后面的字段
                String username = textStr.substring(atIndex + 1, selectionEnd).trim();
                LogUtils.d(TAG, "deleteWithAtUser:sub username --> " + username + " atIndex--> " + atIndex + " selectionIndex--> " + selectionEnd);
                if (GroupMemberManager.isAtMember(index, username)) {
                    //去掉@到光标之间的文字
                    mInputMsgClearEditText.setText(textStr.substring(0, atIndex) + textStr.substring(selectionEnd, textStr.length()));
                    mInputMsgClearEditText.setSelection(atIndex);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the adapter's items into the menu view and then reattaches the item click listener,
     * so the listener is set again every time the menu data is refreshed.
     */
    private void refreshFunctionMenu() {
        mFunctionMenuView.setData(mFunctionMenuAdapter.getItems());
        initFunctionItemClickListener();
        initPlaceholder();
    }

    private void initPlaceholder() {
    }

    /**
     * Chooses one of four icons: fire or normal styling from the activity's chatMode, and a
     * keyboard or emotion glyph from mIsKeyboardIconNow, which is true while the emotion panel is
     * open.
     */
    private void updateSwitchIcon() {
        int switchIconResId = mActivity.chatMode == ChatMsg.LEVEL_BURN ? (mIsKeyboardIconNow ? R.drawable.ic_keyboard_fire : R.drawable.ic_emotion_fire) : (mIsKeyboardIconNow ? R.drawable.ic_keyboard_normal : R.drawable.ic_emotion_normal);
        mEmoticonsSwitchBtn.setBackgroundResource(switchIconResId);
    }

    /**
     * Restyles the input bar for burn mode (red line, fire backgrounds, checked audio switch,
     * filtered function menu) or for any other mode (normal colors). It then refreshes the emotion
     * icon and the recorder panel so that all controls agree with chatMode.
     */
    private void applyBurnState() {
        // Fragment.getResources throws when the fragment is not attached, so styling stops here
        // instead.
        if (!isAdded()) {
            LogUtils.e(TAG, "switchFireState:fragment not attach to activity!");
            return;
        }
        if (mActivity.chatMode == ChatMsg.LEVEL_BURN) {
            mInputLineView.setBackgroundResource(R.color.light_red);
            mEdittextWrapLayout.setBackgroundResource(R.drawable.ic_edittext_fire);
            mSendMsgBtn.setTextColor(getResources().getColor(R.color.light_red));
            mFileAddFuncImg.setBackgroundResource(R.drawable.ic_charbat_add_fire);
            mSwitchAudioBtn.setCheckedState();
            mFunctionMenuView.setFilterMode(true);
            // Logs a burn analytics event on every restyle into burn mode, not only on the user's
            // first switch.
            AnalyticsUtils.onEvent("cBurn");
        } else {
            mInputLineView.setBackgroundResource(R.color.dark_gray);
            mEdittextWrapLayout.setBackgroundResource(R.drawable.ic_edittext);
            mSendMsgBtn.setTextColor(getResources().getColor(R.color.bottom_tab_text_selected));
            mFileAddFuncImg.setBackgroundResource(R.drawable.ic_charbat_add);
            mSwitchAudioBtn.setUnCheckedState();
            mFunctionMenuView.setFilterMode(false);
        }
        updateSwitchIcon();
        // Setting a background resource can replace the view's padding with the drawable's own
        // padding, so the fixed padding is applied again after the swap.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_5);
        mEdittextWrapLayout.setPadding(padding, padding, padding, padding);
        updateRecorderBurnMode();
    }

    // 语音面板需要先获取录音权限.
    private void handlePanelSwitch(int key, final View v,
                                   KeyboardPanelHelper.KeyboardPanelItem panelItem) {
        // Routes a panel button click by key. Only the voice panel (key 0) waits for audio
        // permission; the function menu, emotions and any other key answer the panel item at once
        // with false, and a null item is skipped for those keys.
        if (key == 0) {//显示类型为语音.
            requestRecordPermission(panelItem);
        } else if (key == 1 && panelItem != null) {//显示类型为功能菜单.
            panelItem.onResult(false);
        } else if (key == 2 && panelItem != null) {//显示类型为表情.
            panelItem.onResult(false);
        } else if (panelItem != null) {
            panelItem.onResult(false);
        }
    }

    /**
     * Asks for audio permission before the recorder panel is opened. When it is granted, the
     * recorder's burn mode is refreshed and the item is answered with false; when it is refused, a
     * toast appears and the item is answered with true.
     */
    private void requestRecordPermission(final KeyboardPanelHelper.KeyboardPanelItem panelItem){
        PermissionUtils.requestAudioPermission(mActivity, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                updateRecorderBurnMode();
                if (panelItem != null) {
                    panelItem.onResult(false);
                }
            }

            @Override
            public void rejectPermissions(List<String> rejectedPermissionList) {
                ToastUtils.show(R.string.no_audio_permission);
                panelItem.onResult(true);
            }

            @Override
            public boolean showDialog(Activity context, PermissionUtils.PermissionRationale permissionRationale) {
                // Returning false here lets PermissionUtils go on without this class showing its
                // own rationale dialog.
                return false;
            }
        });
    }

    /**
     * Order matters: views must be found before initData fills the function menu and before
     * initListeners attaches to the send button and text field.
     */
    private void setupViews(final View rootView) {
        findViews(rootView);
        initData();
        initListeners();
    }

    /**
     * The input and panel views have to be looked up before initKeyboardPanel, because the helper
     * is built from those exact view references. The input bar helper likewise needs the inflated
     * input bar layout.
     */
    private void findViews(View rootView) {
        mBottomFunctionMenuLayout = rootView.findViewById(R.id.fl_bottom_input_bar);
        findInputViews(rootView);
        //功能面板布局.
        findPanelViews(rootView);
        //键盘切换助手类.
        initKeyboardPanel();

        initInputBarHelper();
        initFilePanelHelper();
    }

    private void findInputViews(View rootView) {
        mSingleBottomInputBarStub = rootView.findViewById(R.id.single_bottom_input_bar);
        // After inflation the stub leaves the view tree, so this lookup returns null if the layout
        // was already inflated.
        if (mSingleBottomInputBarStub != null) {
            mSingleBottomInputBarLayout = (ChildClickableLinearLayout) mSingleBottomInputBarStub.inflate().findViewById(R.id.ll_inputbar_wrap);
        }
        this.mBottomSwitchLayout = rootView.findViewById(R.id.lay_chat_bottom_switch_btn);
        this.mSendMsgButtonLayout = rootView.findViewById(R.id.lay_chat_buttom_AutofitTxt);
        this.mSendMsgBtn = rootView.findViewById(R.id.btn_send_msg);

        //switch audio button
        this.mSwitchAudioBtn = rootView.findViewById(R.id.btn_switch_mic);
        this.mFileAddFuncImg = rootView.findViewById(R.id.btn_add_file);
        this.mFileAddFuncLayout = rootView.findViewById(R.id.rl_add_file_container);
        this.mEdittextWrapLayout = rootView.findViewById(R.id.ll_inputedittext_wrap);
        this.mInputMsgClearEditText = rootView.findViewById(R.id.et_input_msg);
        // Font size is applied through FontSizeUtil, so the text field follows the app's font size
        // setting and not only the XML value.
        FontSizeUtil.setTextSize(mInputMsgClearEditText, R.dimen.font_medium);
        this.mInputMsgClearEditText.setRightDrawableVisible(false);
        this.mInputLineView = rootView.findViewById(R.id.v_bar_line);
        this.mRecordReleaseToCancelTipTxtView = rootView.findViewById(R.id.tv_up_slide_to_cancel);
    }

    private void findPanelViews(View rootView) {
        mBottomFuncPanelContainer = rootView.findViewById(R.id.fl_bottom_function_panel);
        //录音布局.
        initRecordPanel(rootView);
        //功能菜单布局.
        findFunctionMenu(rootView);
        //表情布局.
        initEmotionPanel(rootView);
    }

    /**
     * Connects the recorder panel to the activity. A finished recording is sent as an audio
     * message, and state changes switch the bottom bar between the input bar and the
     * slide-up-to-cancel tip.
     */
    private void initRecordPanel(View rootView) {
        mRecorderPanel = rootView.findViewById(R.id.iv_chatroom_recorder_panel);
        mRecorderPanel.setmOnRecordStateListener(new AudioRecorderButton.RecordEventListener() {

            /**
             * 录音结束.
             *
             * @param seconds  录音时长
             * @param filePath 录音文件路径.
             */
            @Override
            public void onRecordFinished(float seconds, String filePath, int recordState) {
                LogUtils.d(TAG, "initRecordPanel onFinish seconds=" + seconds + ",filePath="
                        + filePath);
                //发送语音.
                mActivity.sendAudioMsg(seconds, filePath);
            }

            @Override
            public void onRecordStateChanged(View v, int recordState) {
                LogUtils.d(TAG, "initRecordPanel onRecordState recordState=" + recordState);
                // On state 2 any audio playing in the activity is stopped before the bar changes.
                if (recordState == 2) {
                    if (mActivity.audioPlayer != null) {
                        mActivity.audioPlayer.stop();
                    }
                }
                // States 1 and 2 show the slide-up-to-cancel tip instead of the input bar.
                if (recordState == 1 || recordState == 2) {
                    // INVISIBLE rather than GONE keeps the input bar's space, so the bottom area
                    // does not change height during recording.
                    mSingleBottomInputBarLayout.setVisibility(View.INVISIBLE);
                    mRecordReleaseToCancelTipTxtView.setVisibility(View.VISIBLE);
                    mRecordReleaseToCancelTipTxtView.setText(getResources().getText(R.string
                            .record_slide_up_to_cancel));
                } else if (recordState == 4) {
                    mSingleBottomInputBarLayout.setVisibility(View.VISIBLE);
                    mRecordReleaseToCancelTipTxtView.setVisibility(View.GONE);
                    mRecordReleaseToCancelTipTxtView.setText("");
                } else {
                    mSingleBottomInputBarLayout.setVisibility(View.VISIBLE);
                    mInputMsgClearEditText.requestFocus();
                    mRecordReleaseToCancelTipTxtView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isInCall() {
                // The recorder panel asks this question and gets the activity's recordAllowed flag
                // as the answer.
                return mActivity.recordAllowed;
            }
        });
    }

    private void findFunctionMenu(View rootView) {
        mFunctionMenuView = rootView.findViewById(R.id.chat_function_menu_view);
    }

    /**
     * Wires the emotion panel. Type "1" puts an emotion's text identifier into the field at the
     * cursor, type "2" sends the emotion's image path as an image message, and the delete key
     * removes the text before the cursor.
     */
    private void initEmotionPanel(View rootView) {
        mEmotionTabPanel = rootView.findViewById(R.id.iv_chatroom_emotion_panel);
        mEmoticonsSwitchBtn = rootView.findViewById(R.id.btn_emotion_switch);
        mEmotionTabPanel.setOnEmotionPanelItemClickListener(new ChatroomBottomEmotionPanel.EmotionItemClickListener() {
            @Override
            public void onEmotionClick(String type, Emotion emotion) {
                if ("1".equals(type)) {
                    if (emotion == null) {
                        LogUtils.d(TAG, "initEmotionPanel emotion is null>error!");
                        return;
                    }
                    int selectionStart = mInputMsgClearEditText.getSelectionStart();
                    int selectionEnd = mInputMsgClearEditText.getSelectionEnd();
                    // With no cursor the identifier is appended to the end of the text.
                    if (selectionStart < 0) {
                        mInputMsgClearEditText.append(emotion.getIdentifier());
                    } else {
                        // min/max ordering covers a selection made backwards, where start is
                        // greater than end; a selected range is replaced by the identifier, and an
                        // empty one is a plain insert.
                        mInputMsgClearEditText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(
                                selectionStart,
                                selectionEnd), emotion.getIdentifier(), 0, emotion
                                .getIdentifier()
                                .length
                                ());
                    }
                } else if ("2".equals(type)) {
                    mActivity.sendImgMsg(emotion.getReplacedImagePath(), 1, true);
                }
            }
        });

        // Deletes one step backwards from the cursor, treating an emotion image as one unit. If
        // the last DynamicDrawableSpan found before the cursor ends right at the cursor, its whole
        // range is removed; for instance, a span over 1..8 with the cursor at 8 deletes characters
        // 1 to 7 in one press. Otherwise one character is deleted.
        mEmotionTabPanel.setOnDeleteClickListener(new ChatroomBottomEmotionPanel.DeleteClickListener() {
            @Override
            public void onDeleteClick() {
                int curPos = mInputMsgClearEditText.getSelectionStart();
                // At position 0 there is nothing before the cursor, and curPos - 1 would be out of
                // range.
                if (curPos == 0) {
                    return;
                }
                Editable editable = mInputMsgClearEditText.getText();
                DynamicDrawableSpan[] spans = editable.getSpans(0, curPos, DynamicDrawableSpan
                        .class);
                int spanStart = -1;
                int spanEnd = -1;
                if (spans != null) {
                    int lastIndex = spans.length - 1;
                    if (lastIndex >= 0) {
                        spanStart = editable.getSpanStart(spans[lastIndex]);
                        spanEnd = editable.getSpanEnd(spans[lastIndex]);
                    }
                }
                if (spanEnd >= 0 && spanEnd == curPos) {
                    editable.delete(spanStart, spanEnd);
                } else {
                    //默认删一个字符.
                    editable.delete(curPos - 1, curPos);
                }
            }
        });
    }

    /**
     * true shows the switch buttons and hides the send button; false does the reverse. It is
     * driven by the text field's clear-icon toggle.
     */
    private void showSwitchLayout(boolean b) {
        if (b) {
            mBottomSwitchLayout.setVisibility(View.VISIBLE);
            mSendMsgButtonLayout.setVisibility(View.GONE);
        } else {
            mBottomSwitchLayout.setVisibility(View.GONE);
            mSendMsgButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the launch arguments into fields during onCreate, before any view is built; with no
     * arguments every field keeps its default (false, null or 0).
     */
    private void readArguments() {
        Bundle bd = getArguments();
        if (bd != null) {
            mIsGroup = bd.getBoolean("is_group");//是否群聊
            mRemoteCode = bd.getString("remote_code");//对方的code
            mRemoteNickName = bd.getString("remote_name");//对方的昵称
            mIsShowCreateConferenceOnFunctionMenu = bd.getBoolean("is_show_create_conference_on_function_menu");
            mGroupType = bd.getInt("group_type");
        }
    }

    /**
     * Called from onDestroyView so the helpers drop their hold on views that are about to be
     * discarded.
     */
    private void releaseHelpers() {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.release();
        }
        if (mChatInputBarHelper != null) {
            mChatInputBarHelper.release();
        }
    }

    /**
     * Loads per-chat settings for mRemoteCode before the function menu is built, then fills the
     * menu from a fresh adapter.
     */
    private void initData() {
        ChatSettingsManager.getInstance().load(mRemoteCode);
        initPlaceholderHook();
        initFunctionAdapter();
        refreshFunctionMenu();
    }

    private void initListeners() {
        mSendMsgBtn.setOnClickListener(this);
        initTextListener();
    }

    private void initInputBarHelper() {
        mChatInputBarHelper = new ChatInputBarHelper(getActivity(), mSingleBottomInputBarLayout, mIsGroup);
    }

    private void initFilePanelHelper() {
        mChatFilePanelHelper = new ChatFilePanelHelper(getActivity(), mFileAddFuncLayout);
    }

    /**
     * Builds the keyboard panel helper with matching keys: each button in the button map opens the
     * panel stored under the same key in the panel map. mAnchorView is read here, so setAnchorView
     * only has an effect if it is called before onCreateView. The listeners forward button clicks
     * to handlePanelSwitch and tell the activity whenever the soft keyboard or a panel pops up.
     */
    private void initKeyboardPanel() {
        Map<Integer, View> btnViewMap = buildLeftButtonMap();
        Map<Integer, View> tabViewMap = buildRecorderButtonMap();
        mKeyboardPanelHelper = KeyboardPanelHelper.with(getActivity()).panels(tabViewMap).anchor(mAnchorView).editText(mInputMsgClearEditText).buttons(btnViewMap).inputBar(mBottomFunctionMenuLayout).build();
        mKeyboardPanelHelper.setOnPanelBtnClickListener(new KeyboardPanelHelper.OnPanelBtnClickListener() {
            @Override
            public void onPanelBtnClick(int key, View currentPanel, KeyboardPanelHelper.KeyboardPanelItem panelItem) {
                LogUtils.d(TAG, "initKeyboardPanelSwitchHelper OnSwitchPanelBtn click");
                handlePanelSwitch(key, currentPanel, panelItem);
            }
        });
        mKeyboardPanelHelper.setOnKeyboardStateListener(new KeyboardPanelHelper.OnKeyboardStateListener() {
            @Override
            public void onSoftKeyboardShow() {
                LogUtils.d(TAG, "onSoftKeyboardShow");
                mActivity.onPanelPopped();
            }

            @Override
            public void onSoftKeyboardHide() {
                LogUtils.d(TAG, "onSoftKeyboardHide");
            }

            @Override
            public void onPanelShow(int key) {
                LogUtils.d(TAG, "onPanelShow key=" + key);
                mActivity.onPanelPopped();
                if (key == 2) {//显示的是表情.
                    // While the emotion panel is open its switch button shows a keyboard icon, and
                    // onPanelHide turns it back.
                    mIsKeyboardIconNow = true;
                    updateSwitchIcon();
                    AnalyticsUtils.onEvent("cChatSticker");
                } else if (key == 1) {//显示的是功能选项.
                    if (mChatFilePanelHelper != null) {
                        mChatFilePanelHelper.onPanelShow();
                    }
                }
            }

            @Override
            public void onPanelHide(int key) {
                LogUtils.d(TAG, "onPanelHide key=" + key);
                if (key == 2) {//隐藏的是表情.
                    mIsKeyboardIconNow = false;
                    updateSwitchIcon();
                } else if (key == 1 && mChatFilePanelHelper != null) {//隐藏的是功能选项.
                    mChatFilePanelHelper.onPanelHide();
                }
            }
        });
    }

    /**
     * Key to button: 0 voice switch, 1 add-file button, 2 emotion switch. The keys have to match
     * buildRecorderButtonMap and the key checks in the panel listeners.
     */
    private Map<Integer, View> buildLeftButtonMap() {
        Map<Integer, View> btnViewMap = new HashMap<>();
        btnViewMap.put(0, mSwitchAudioBtn);
        btnViewMap.put(1, mFileAddFuncImg);
        btnViewMap.put(2, mEmoticonsSwitchBtn);

        return btnViewMap;
    }

    /**
     * Key to panel: 0 recorder, 1 function menu, 2 emotion panel, matching the button keys above.
     */
    private Map<Integer, View> buildRecorderButtonMap() {
        Map<Integer, View> tabViewMap = new HashMap<>();
        tabViewMap.put(0, mRecorderPanel);
        tabViewMap.put(1, mFunctionMenuView);
        tabViewMap.put(2, mEmotionTabPanel);
        return tabViewMap;
    }

    private void animateSelectBar() {
        if (mAnimationHelper == null) {
            mAnimationHelper = new AnimationHelper(VanishApplication.getAppContext(), R.anim.translate_up_current);
        }
        // create() is called on every run, so the same helper produces a new animation each time
        // it is started.
        mAnimationHelper.create().start(mMsgMultiSelectModeBottomBar);
    }

    private void initPlaceholderHook() {
    }

    private void initFunctionAdapter() {
        mFunctionMenuAdapter = new FunctionMenuAdapter(null);
    }

    private void initTextListener() {
        if (mIsGroup) {
            mInputMsgClearEditText.setIfWatchAtDelete(true);
        }
        mInputMsgClearEditText.setTextChangedListener(new ChatInputEditText.TextChangeListener() {
            @Override
            public void onTextChanged() {
                LogUtils.d(TAG, "textChanged 输入文本变化");
                // Nothing here runs while the activity has sending turned off.
                if (!mActivity.isChatroomSendEnabled) {
                    LogUtils.d(TAG, "textChanged sendMsgEnable=" + mActivity.isChatroomSendEnabled);
                    return;
                }
                if (!TextUtils.isEmpty(mInputMsgClearEditText.getText())) {
                    // Draft notices go out only in one-to-one chats and are sent again on every
                    // change while the field is not empty.
                    if (!mIsGroup) {
                        ChatDraftSender.getInstance().send(mRemoteCode, mRemoteNickName);
                    }
                } else {
                    LogUtils.d(TAG, "setInputMsgClearEditTextTextChangedListener mInputMsgClearEditText " +
                            "content is empty>warn!");
                }
            }

            @Override
            public void onClearIconToggled(View v, boolean visible) {
                showSwitchLayout(visible);
            }

            @Override
            public void onAtTyped() {
                LogUtils.d(TAG, "mInputMsgClearEditText textInputAt");
                // The keyboard is hidden before the member list activity opens; the chosen name is
                // expected to come back through insertAtUser.
                mActivity.hideSoftKeyBoard();
                openAtMemberList();
            }

            //删除@后面的空格
            @Override
            public void onSpaceTyped() {
                LogUtils.d(TAG, "mInputMsgClearEditText textDeleteBlank");
                deleteAtUser();
            }
        });
    }

    private void openAtMemberList() {
        GroupAtMemListActi.start(mActivity, mRemoteCode);
    }

    /**
     * Slides the input bar up using the shared animation helper; it needs the input bar to have
     * been inflated.
     */
    public void animateInputBar() {
        if (mAnimationHelper == null) {
            mAnimationHelper = new AnimationHelper(VanishApplication.getAppContext(), R.anim.translate_up_current);
        }
        mAnimationHelper.create().start(mSingleBottomInputBarLayout);
    }

    public void setPanelVisible(int key, boolean isVisible) {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.setPanelVisible(key, isVisible);
        }
    }

    public void setAnchorView(View anchorView) {
        this.mAnchorView = anchorView;
    }

    /**
     * 收起软键盘.
     */
    public void hideKeyboard() {
        setKeyboardOpen(false);
    }

    /**
     * 页面上的触摸（由ChatActivity转来）.
     */
    public void onActivityTouch() {
        LogUtils.d(TAG, "onActivityTouch");
    }

    /**
     * 虚拟导航栏显示或隐藏后重新布局输入区域.
     */
    public void onNavigationBarChange(boolean isOpen) {
        if (mRootView != null) {
            mRootView.requestLayout();
        }
    }

    public void setInputText(String draftStr) {
        if (mInputMsgClearEditText != null) {
            mInputMsgClearEditText.setText(draftStr);
        }
    }

    public void setKeyboardPanelEnabled(boolean enabled) {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.setKeyboardEnabled(enabled);
        }
    }

    /**
     * Disabling blocks clicks on every child of the input bar, takes focus away, closes the
     * keyboard and resets the panels. A hintId of -1 keeps the current text and hint, while any
     * other id clears the text and shows that hint on one line. Enabling allows three lines and
     * requests focus, but it does not open the keyboard.
     */
    public void setInputBarEnabled(boolean enable, int hintId) {
        if (mSingleBottomInputBarLayout == null) {
            LogUtils.d(TAG, "setInputBarEnable mSingleBottomInputBarLayout is null>error!");
            return;
        }
        if (enable) {
            mSingleBottomInputBarLayout.setChildClickable(true);
            mInputMsgClearEditText.setMaxLines(3);
            mInputMsgClearEditText.requestFocus();
        } else {
            mSingleBottomInputBarLayout.setChildClickable(false);
            if (hintId != -1) {
                mInputMsgClearEditText.setText("");
                mInputMsgClearEditText.setHint(hintId);
                mInputMsgClearEditText.setMaxLines(1);
            }
            mInputMsgClearEditText.clearFocus();
            mKeyboardPanelHelper.setKeyboardOpen(false);
            mKeyboardPanelHelper.reset();
        }
    }

    public void showHintAt(int[] remain, int[] after) {
        if (mChatInputBarHelper != null) {
            mChatInputBarHelper.showHint(remain, after, 1);
        }
    }

    public boolean isPanelShown(int key) {
        if (mKeyboardPanelHelper != null) {
            return mKeyboardPanelHelper.isPanelShown(key);
        } else {
            return false;
        }
    }

    public void showSelectModeBar() {
        // The stub exists only until the first inflation, so click listeners are attached once and
        // later calls reuse the bar that is already inflated.
        mSingleBottomSelectModeInputBarStub = mRootView.findViewById(R.id.single_bottom_select_mode_input_bar);
        if (mSingleBottomSelectModeInputBarStub != null) {
            View view = mSingleBottomSelectModeInputBarStub.inflate();
            mMsgMultiSelectModeBottomBar = view.findViewById(R.id.layout_select_mode_bottom_bar);
            TextView tvSelectForward = view.findViewById(R.id.select_forward);
            TextView tvSelectDelete = view.findViewById(R.id.select_delete);
            tvSelectForward.setOnClickListener(this);
            tvSelectDelete.setOnClickListener(this);
        }

        mMsgMultiSelectModeBottomBar.setVisibility(View.VISIBLE);
        animateSelectBar();
    }

    public void setInputCursor(int end) {
        if (mInputMsgClearEditText != null)
            mInputMsgClearEditText.setSelection(end);
    }

    public void setInputHint(String hint) {
        if (mInputMsgClearEditText != null)
            mInputMsgClearEditText.setHint(hint);
    }

    public void setInputPanelEnabled(boolean enabled) {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.setPanelEnabled(enabled);
        }
    }

    public void resetKeyboardPanel() {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.reset();
        }
    }

    /**
     * Sets up the mode button through the input bar helper, and each state change updates the
     * activity's chatMode. The new value is the drawable id of the chosen state: general gives
     * normal, snap gives burn, and receipt gives receipt. Any other value keeps the previous mode,
     * but it is still saved and the styling is applied again.
     */
    public void initSwitchLevelButton(int state) {
        if (!isAdded() || mChatInputBarHelper == null) {
            LogUtils.e(TAG, "initSwitchLevelMutiStateButton:fragment not attach to activity or " +
                    "module is null!");
            return;
        }
        this.switchLevelBtnState = state;
        this.mChatInputBarHelper.initSwitchLevelButton(1,
                mActivity.getInputBarIcons(), mActivity.getModeLabels(), new MutiStateButton.OnStateChangeListener() {

                    /**
                     * 状态改变.
                     * @param index 初始化时绑定的索引
                     * @param val   当前状态值
                     */
                    @Override
                    public void onStateChanged(int index, int val) {
                        if (val == R.drawable.butn_inputbar_general) {
                            mActivity.chatMode = ChatMsg.LEVEL_NORMAL;
                        } else if (val == R.drawable.butn_inputbar_snap_snapon) {
                            mActivity.chatMode = ChatMsg.LEVEL_BURN;
                        } else if (val == R.drawable.butn_inputbar_receipt) {
                            mActivity.chatMode = ChatMsg.LEVEL_RECEIPT;
                        }
                        ChatSettingsManager.getInstance().saveBurnMode(mActivity.chatMode);
                        applyBurnState();
                    }
                });
    }

    /**
     * Inserts the chosen name followed by a space at the cursor and reopens the keyboard; a null
     * or empty name is ignored.
     */
    public void insertAtUser(String atUserName) {
        if (!TextUtils.isEmpty(atUserName)) {
            LogUtils.d(TAG, "atUserName -->" + atUserName);
            int selectionStart = mInputMsgClearEditText.getSelectionStart();
            // The trailing space is the same character that onSpaceTyped watches for when a
            // mention is deleted.
            mInputMsgClearEditText.getText().insert(selectionStart, atUserName + " ");
            this.mActivity.showSoftKeyBoard(mInputMsgClearEditText);
        }
    }

    public void setInputBarVisible(boolean visible) {
        if (mSingleBottomInputBarLayout != null) {
            mSingleBottomInputBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the function menu item whose text equals menuText, if the menu view exists.
     */
    public void setFunctionMenuText(String menuText) {
        if (mFunctionMenuView != null) {
            mFunctionMenuView.removeFunctionMenuItem(menuText);
        }
    }

    /**
     * mActivity is first assigned here, after onCreateView has built the views, so any code that
     * dereferences it has to run after this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (ChatActivity) getActivity();
        mActivity.initChatRoom();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Handles the send button and the two multi-select bar buttons, which pass "transpond" or
     * "delete" to the activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send_msg) {
            mActivity.sendTxtMsg();
        } else if (id == R.id.select_forward) {
            mActivity.clickSelectBottomBar("transpond");
        } else if (id == R.id.select_delete) {
            mActivity.clickSelectBottomBar("delete");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chatroom_bottom_input_container, container, false);
        setupViews(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG, "onDestroyView");
        releaseHelpers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d(TAG, "onDetach");
    }

    /**
     * The input bar helper is enabled again whenever the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        enableInputHelper();
    }

    public void setSelectBarVisible(boolean b) {
        if (mMsgMultiSelectModeBottomBar != null) {
            mMsgMultiSelectModeBottomBar.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isPanelShowing() {
        if (mKeyboardPanelHelper != null) {
            return mKeyboardPanelHelper.isPanelShowing();
        }
        return false;
    }

    public void hideKeyboardPanel() {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.hidePanel();
        }
    }

    public void setKeyboardOpen(boolean isKeyboardOpen) {
        if (mKeyboardPanelHelper != null) {
            mKeyboardPanelHelper.setKeyboardOpen(isKeyboardOpen);
        }
    }

    /**
     * Returns an empty string rather than null when the views have not been created yet.
     */
    public String getInputText() {
        String inputStr = "";
        if (mInputMsgClearEditText != null) {
            inputStr = mInputMsgClearEditText.getText().toString();
        }
        return inputStr;
    }

    /**
     * 禁止输入
     */
    public void setInputLocked(boolean isLock) {
        mInputLocked = isLock;
    }

    public void setSwitchVisible(boolean visible) {
        if (mSwitchAudioBtn != null) {
            mSwitchAudioBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isRecording() {
        return mRecorderPanel != null ? mRecorderPanel.isRecording() : false;
    }

    /**
     * Each menu item click is forwarded to the activity, and then the function menu panel (key 1)
     * is closed.
     */
    public void initFunctionItemClickListener() {
        if (mFunctionMenuView != null) {
            mFunctionMenuView.setFunctionItemClickListener(new FunctionMenuView.FunctionItemClickListener() {
                @Override
                public void onFunctionItemClick(View view, int position, FunctionMenuItem item) {
                    mActivity.onFunctionItemClick(view, position, item);
                    setPanelVisible(1, false);
                }
            });
        }
    }

    public void stopInputHelper() {
        if (mChatInputBarHelper != null) {
            mChatInputBarHelper.stop();
        }
    }

    public void enableInputHelper() {
        if (mChatInputBarHelper != null)
            mChatInputBarHelper.setEnabled(true);
    }

    /**
     * Receipt mode records like normal mode, and only burn mode switches the recorder panel into
     * burn styling. Any other chatMode value leaves the panel unchanged.
     */
    public void updateRecorderBurnMode() {
        if (mRecorderPanel == null) {
            LogUtils.e(TAG, "setAudioButtonDefaultColor:mAudioRecorderButton is null>error!");
            return;
        }
        if (mActivity.chatMode == ChatMsg.LEVEL_NORMAL
                || mActivity.chatMode == ChatMsg.LEVEL_RECEIPT) {
            mRecorderPanel.setBurnMode(false);
        } else if (mActivity.chatMode == ChatMsg.LEVEL_BURN) {
            mRecorderPanel.setBurnMode(true);
        }
    }

    public boolean isKeyboardShown() {
        if (mKeyboardPanelHelper != null) {
            return mKeyboardPanelHelper.isKeyboardShown();
        } else {
            return false;
        }
    }
}
