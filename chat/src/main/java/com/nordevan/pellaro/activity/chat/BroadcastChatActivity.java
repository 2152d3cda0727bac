/*
 * Runs a compose screen that sends one message to every user in a locally held selection list. The
 * bottom input bar takes typed text or a single attachment: a camera photo, a gallery photo, a
 * file or a voice recording. Each attachment is drawn into the edit text as an image span, and its
 * MessageBody is stored as the edit text's tag under R.id.send_msg. sendMassMessage prefers that
 * tag and builds a text body only when no tag is set. The recipient list is rebuilt from
 * GroupSelectState each time a RefreshUserListEvent arrives. The level button's mode drives the
 * bar's colours and the level passed to the presenter.
 */
package com.nordevan.pellaro.activity.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.adapter.UserAdapter;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.RefreshUserListEvent;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.manager.GroupMemberManager;
import com.nordevan.pellaro.manager.GroupSelectState;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.callback.GroupCallback;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.ChatBarUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.UriUtils;
import com.nordevan.pellaro.view.AutofitTextView;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.EnableInsertEditText;
import com.nordevan.pellaro.view.MutiStateButton;
import com.nordevan.pellaro.view.SwitchButton;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecorderButton;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BroadcastChatActivity extends BaseActivity implements
        AudioRecorderButton.RecordEventListener {

    /**
     * Requested decode size for picked photos in onActivityResult; buildImageSpan then scales the
     * decoded bitmap again against the screen size.
     */
    private static int thumbWidth = 100;
    private static int thumbHeight = 100;
    protected LinearLayout inputBar;
    protected AutofitTextView sendButton;
    protected AudioRecorderButton recordButton;
    protected SwitchButton micSwitch;
    protected View recordVoiceLayout, addContentLayout;
    protected TextView cameraButton, pictureButton, fileButton, slideToCancelText;
    protected ImageView addFileButton;
    protected View barLine;
    protected MutiStateButton levelButton;
    protected LinearLayout inputBarWrap;
    protected EnableInsertEditText inputEditText;

    /**
     * Written only by the level button's onStateChanged, and read by refreshInputBarStyle,
     * updateAudioButtonColor and sendMassMessage.
     */
    private int messageMode;//0:普通模式;1:阅后即焚模式;2:已读回执模式
    private GridView userGridView;
    private UserAdapter userAdapter;
    /**
     * Created in initPresenter and handed to UserAdapter as the same instance, so refreshUserList
     * and grid taps change it in place and only need notifyDataSetChanged; replacing the reference
     * would leave the adapter showing a stale list.
     */
    private List<User> users;
    private BurnMsgPresenter presenter;
    /**
     * Holds the most recent scaled bitmap from buildImageSpan; each insertion overwrites it, and
     * finish recycles whichever one is current.
     */
    private Bitmap selectedBitmap;
    /**
     * Built lazily on the first exit confirmation and reused after that.
     */
    private CommonDialog exitDialog;
    /**
     * Stays 0 until the add-content panel has been measured once; from then on the cached height
     * is reused as the slide distance.
     */
    private int addContentHeight;
    // 录音区域高度
    private int recordVoiceHeight;

    /**
     * A landscape configuration is rewritten to report portrait before it reaches the base class;
     * a portrait configuration passes through unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int currentOrientation = newConfig.orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isInCall() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    protected void initViews() {
        setMidText(R.string.broadcast_group);
        setLeftTvBackground(R.drawable.ic_title_bar_back);
        setRightTvText(R.string.add);
        setContentView(R.layout.page_broadcast_chat);

        inputBar = findViewById(R.id.single_bottom_input_bar);
        userGridView = findViewById(R.id.gridview);

        // The bar is forced visible here, whatever visibility the layout gives it.
        inputBar.setVisibility(View.VISIBLE);

        // These lookups are scoped to inputBar, while inputBarWrap and slideToCancelText below are
        // found on the whole window.
        addFileButton = inputBar.findViewById(R.id.btn_add_file);
        sendButton = inputBar.findViewById(R.id.btn_send_msg);
        inputEditText = inputBar.findViewById(R.id.et_input_msg);
        addContentLayout = inputBar.findViewById(R.id.rl_chat_add_content);
        cameraButton = inputBar.findViewById(R.id.tv_send_msg_camera);
        pictureButton = inputBar.findViewById(R.id.tv_send_msg_pic);
        barLine = inputBar.findViewById(R.id.v_bar_line);
        fileButton = inputBar.findViewById(R.id.tv_send_msg_file);
        levelButton = inputBar.findViewById(R.id.btn_switch_level);
        micSwitch = inputBar.findViewById(R.id.btn_switch_mic);
        recordVoiceLayout = inputBar.findViewById(R.id.rl_record_voice);
        recordButton = inputBar.findViewById(R.id.iv_record);
        inputBarWrap = findViewById(R.id.ll_inputbar_wrap);
        slideToCancelText = findViewById(R.id.tv_up_slide_to_cancel);
    }

    protected void bindListeners() {
        // Swaps the attachment and mic buttons for the send button as the text goes from empty to
        // non-empty and back.
        inputEditText.setTextEmptyListener(new EnableInsertEditText.OnTextEmptyListener() {
            @Override
            public void onTextEmpty(View v, boolean isEmpty) {
                updateInputBarState(isEmpty);
            }
        });

        micSwitch.setOnClickListener(this);
        addFileButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        recordButton.setOnRecordStateListener(this);
        // When the soft keyboard accepts the show request, both attachment panels close so only
        // the keyboard occupies the bottom. Returning false lets the EditText still handle the
        // touch for focus and cursor placement.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)) {
                    addContentLayout.setVisibility(View.GONE);
                    recordVoiceLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        cameraButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        // Removes the tapped recipient from the local list only. GroupSelectState still holds that
        // user, so the next refreshUserList puts them back. The bounds check ignores positions
        // outside the list.
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < users.size()) {
                    users.remove(position);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
        initMessageModeButton();
    }

    @Override
    public void onClick(View view) {
        // The base class runs first, and this method then dispatches on the view id.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_send_msg) {
            // 发送按钮
            LogUtils.i(TAG, "click btn_send_msg");
            sendMassMessage();
        } else if (id == R.id.btn_add_file) {
            LogUtils.i(TAG, "single add file");
            // The add and mic buttons each toggle their own panel. Opening one always hides the
            // other, so at most one panel is visible at a time.
            if (addContentLayout.getVisibility() == View.VISIBLE) {
                hideAddContent();
            } else {
                hideVoiceRecord();
                showAddContent();
            }
        } else if (id == R.id.btn_switch_level) {
            levelButton.switchState();
        } else if (id == R.id.tv_send_msg_camera) {
            openCamera();
        } else if (id == R.id.tv_send_msg_pic) {
            openGallery();
        } else if (id == R.id.tv_send_msg_file) {
            openFilePicker();
        } else if (id == R.id.btn_switch_mic) {
            LogUtils.i(TAG, "click switch mic button");
            if (recordVoiceLayout.getVisibility() == View.VISIBLE) {
                hideVoiceRecord();
            } else {
                hideAddContent();
                showVoiceRecord();
            }
        } else if (id == R.id.rightLayout) {
            // SelectUserActivity receives a copy of the current recipients, so it does not share
            // this list object.
            List<User> list = new ArrayList<>();
            list.addAll(users);
            SelectUserActivity.launchWithUsers(this, null, CommitPresenter.FROM_MASS_SEND, null, list);
        }
    }

    /**
     * The presenter's callback ignores count changes. It only reacts to a non-empty
     * canSendUserCodeList by showing the not-viewable tip.
     */
    protected void initPresenter() {
        users = new ArrayList<>();
        presenter = new BurnMsgPresenter(new GroupCallback() {
            @Override
            public void onCountChanged(int num) {
                // do nothing
            }

            @Override
            public void onCanSendUsers(List<User> canSendUsers, List<String> canSendUserCodeList) {
                LogUtils.i(TAG, "getCanSendUserCodeListResult");
                if (!ListUtils.isEmpty(canSendUserCodeList)) {
                    showNotViewableTip();
                }
            }
        });
    }

    private void showNotViewableTip() {
        // The tip is built with setCancelable(false), and its OK handler does nothing extra.
        new CommonDialog(this)
                .withDefaults()
                .setCancelable(false)
                .setMessage(getString(R.string.not_viewable_send_msg_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * On empty input it also clears the stored attachment body. If the user deletes an inserted
     * image span, a later send then falls back to a plain text body instead of resending the old
     * attachment.
     */
    private void updateInputBarState(boolean isEmpty) {
        if (isEmpty) {
            // 输入框为空,显示附属功能按钮
            addFileButton.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_switch_mic).setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            inputEditText.setTag(R.id.send_msg, null);
        } else {
            // 输入框不为空，显示发送按钮
            addFileButton.setVisibility(View.GONE);
            findViewById(R.id.layout_switch_mic).setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    // 点击头部返回..
    @Override
    protected void clickLeftLayout() {
        confirmExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.pausePlayer();
    }

    protected void initMessageModeButton() {
        // The listener compares currState with the icon drawable ids from getInputBarIcons, so the
        // state values are those resource ids. A state that matches none of them leaves
        // messageMode unchanged.
        levelButton.setupWithListener(1, getInputBarIcons(), getInputBarLabels(), new MutiStateButton.OnStateChangeListener() {

            @Override
            public void onStateChanged(int preState, int currState) {
                if (currState == R.drawable.butn_inputbar_general) {
                    messageMode = ChatMsg.LEVEL_NORMAL;
                } else if (currState == R.drawable.butn_inputbar_snap_snapon) {
                    messageMode = ChatMsg.LEVEL_BURN;
                } else if (currState == R.drawable.butn_inputbar_receipt) {
                    messageMode = ChatMsg.LEVEL_RECEIPT;
                }
                refreshInputBarStyle();
            }
        });
        levelButton.setOnClickListener(this);
    }

    private void refreshInputBarStyle() {
        // Burn mode paints the bar red and hides the file button, so file attachments are offered
        // only in the other two modes.
        if (messageMode == ChatMsg.LEVEL_BURN) {
            barLine.setBackgroundResource(R.color.light_red);
            inputEditText.setBackgroundResource(R.drawable.ic_edittext_fire);
            sendButton.setTextColor(getResources().getColor(R.color.light_red));
            addFileButton.setBackgroundResource(R.drawable.ic_charbat_add_fire);
            micSwitch.setCheckedState();
            ChatBarUtils.setIcon(cameraButton, this, getResources().getColor(R.color.light_red), R.drawable.ic_chatbar_camera_fire);
            ChatBarUtils.setIcon(pictureButton, this, getResources().getColor(R.color.light_red), R.drawable.ic_chatbar_photo_fire);
            fileButton.setVisibility(View.GONE);
        } else {
            barLine.setBackgroundResource(R.color.dark_gray);
            inputEditText.setBackgroundResource(R.drawable.ic_edittext);
            addFileButton.setBackgroundResource(R.drawable.ic_charbat_add);
            sendButton.setTextColor(getResources().getColor(R.color.bottom_tab_text_selected));
            micSwitch.setUnCheckedState();
            ChatBarUtils.setIcon(cameraButton, this, getResources().getColor(R.color.color_gray_chat_bar_text), R.drawable.ic_chatbar_camera);
            ChatBarUtils.setIcon(pictureButton, this, getResources().getColor(R.color.color_gray_chat_bar_text), R.drawable.ic_chatbar_photo);
            fileButton.setVisibility(View.VISIBLE);
        }
        // Padding is reapplied after the background swaps above, because setBackgroundResource can
        // replace padding with the drawable's own.
        int rightTxtPadding = getResources().getDimensionPixelSize(R.dimen.page_margin_8);
        inputEditText.setPadding(rightTxtPadding, rightTxtPadding, rightTxtPadding, rightTxtPadding);
        updateAudioButtonColor();
    }

    private int[] getInputBarIcons() {
        return new int[]{
                R.drawable.butn_inputbar_general,
                R.drawable.butn_inputbar_snap_snapon,
                R.drawable.butn_inputbar_receipt
        };
    }

    private int[] getInputBarLabels() {
        return new int[]{
                R.string.general_mode,
                R.string.burn_after_reading,
                R.string.read_receipts,
        };
    }

    /**
     * The keyboard is hidden first so it and the panel never show together.
     */
    private void showAddContent() {
        hideSoftInputFromWindow(inputEditText);
        addContentLayout.setVisibility(View.VISIBLE);
        // On the first open the panel has no height yet, so a pre-draw listener captures its
        // laid-out height and starts the slide. The listener stays registered and returns true on
        // every later frame, but the zero check means it measures and animates only once.
        if (addContentHeight == 0) {
            addContentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (addContentHeight == 0) {
                        addContentHeight = addContentLayout.getHeight();
                        startSlideAnimation(addContentHeight);
                    }
                    return true;
                }
            });
        } else {
            startSlideAnimation(addContentHeight);
        }
    }

    private void hideAddContent() {
        if (addContentLayout != null) {
            addContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 权限校验
     */
    private void showVoiceRecord() {
        hideSoftInputFromWindow(inputEditText);
        PermissionUtils.requestAudio(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                updateAudioButtonColor();
                recordVoiceLayout.setVisibility(View.VISIBLE);
                if (recordVoiceHeight == 0) {
                    recordVoiceLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (recordVoiceHeight == 0) {
                                recordVoiceHeight = recordVoiceLayout.getHeight();
                                startSlideAnimation(recordVoiceHeight);
                            }
                            return true;
                        }
                    });
                } else {
                    startSlideAnimation(recordVoiceHeight);
                }
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                toast(R.string.no_audio_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    private void hideVoiceRecord() {
        if (recordVoiceLayout != null) {
            recordVoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 滑动效果
     *
     * @param height 起始高度
     */
    private void startSlideAnimation(int height) {
        // Moves the whole input bar from height pixels below its place back to its place. For
        // example, height 300 starts the bar 300 px lower and slides it up over 250 ms. Because
        // canAnimateSlide returns false, the negated check passes and the animation always runs.
        TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setDuration(250);
        if (!canAnimateSlide()) {
            inputBar.startAnimation(animation);
        }
    }

    private boolean canAnimateSlide() {
        return false;
    }

    /**
     * 发送多选人的消息
     */
    private void sendMassMessage() {
        LogUtils.i(TAG, "massSendMsg");
        hideSoftInputFromWindow();

        // Sending stops here with a toast when no recipients are selected, before any progress
        // dialog is shown.
        if (users == null || users.size() == 0) {
            toast(R.string.group_send_members_can_not_be_empty);
            return;
        }
        BurnMsgPresenter.MessageBody messageBody;

        Object obj = inputEditText.getTag(R.id.send_msg);
        if (obj != null && obj instanceof BurnMsgPresenter.MessageBody) {
            messageBody = (BurnMsgPresenter.MessageBody) obj;
        } else {
            // Plain text is trimmed first. More than 1000 characters after trimming makes the type
            // "longtxt": 1001 characters gives longtxt, 1000 gives txt.
            String txt = inputEditText.getText().toString().trim();
            messageBody = new BurnMsgPresenter.MessageBody();
            // 长文本处理
            messageBody.setType(txt.length() > 1000 ? "longtxt" : "txt");
            messageBody.setContent(txt);
        }

        showProgressDialog(R.string.sending);

        // The level comes from getActualLevel using the mode and the body type, and the burn flag
        // is derived from that resulting level rather than from messageMode directly.
        int level = ChatMsg.getActualLevel(true, "", messageMode, messageBody.getType());
        presenter.sendMessage(users, messageBody,
                level == ChatMsg.LEVEL_BURN ? ChatMsg.BURN_YES : ChatMsg.BURN_NO,
                level, new BurnMsgPresenter.SendCallback(users.size()) {
                    @Override
                    public void onSent(final List<String> successSendUserCodeList, final List<String> failedSendUserCodeList) {
                        super.onSent(successSendUserCodeList, failedSendUserCodeList);
                        // The completion is posted to the UI thread because it touches the dialog
                        // and finishes the activity.
                        Task.call(new Callable<Void>() {
                            @Override
                            public Void call() {
                                dismissProgressDialog();
                                // Only a send with no failures refreshes chats, resets the group
                                // selection and closes the screen. With any failure the dialog is
                                // dismissed and the screen stays open with its content.
                                if (null == failedSendUserCodeList || failedSendUserCodeList.size() <= 0) {
                                    EventBus.getDefault().post(new RefreshChatEvent());
                                    GroupSelectState.reset();
                                    finish();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }, true);
    }

    protected void openCamera() {
        PermissionUtils.requestCamera(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                // Request code 2 matches the camera branch in onActivityResult, and gallery uses
                // 1. The panel is hidden after the picker is launched.
                PhotoPicker.getInstance().takePhoto(BroadcastChatActivity.this, 2, false);
                hideAddContent();
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                toast(R.string.no_camera_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    protected void openGallery() {
        PermissionUtils.requestStorage(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                PhotoPicker.getInstance().pickPhoto(BroadcastChatActivity.this, 1, false);
                hideAddContent();
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    protected void openFilePicker() {
        PermissionUtils.requestStorage(this, new PermissionUtils.PermissionCallback() {

            @Override
            public void gotPermissions() {
                // Any MIME type can be picked, limited to openable content; request code 3 routes
                // the result to the file branch.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(
                            Intent.createChooser(intent, getString(R.string.select_update_file)),
                            3);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                hideAddContent();
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(TAG, "onActivityResult");
        // Cancelled or failed results are ignored. Cases 1 and 2 handle gallery and camera results
        // in the same way, each inserting an "img" body.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    PhotoPicker.getInstance().handleResult(
                            requestCode,
                            160,
                            160,
                            this,
                            requestCode,
                            resultCode,
                            data,
                            new PhotoPicker.PhotoResultCallback() {

                                @Override
                                public void onResult(PhotoPicker.PhotoResult result) {
                                    String filePath = result.getPath();
                                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filePath,
                                            thumbWidth, thumbHeight);
                                    SpannableString spanStr = buildImageSpan(bitmap, filePath);
                                    BurnMsgPresenter.MessageBody messageBody = new BurnMsgPresenter.MessageBody();
                                    messageBody.setType("img");
                                    messageBody.setFilePath(filePath);
                                    insertMessage(spanStr, messageBody);
                                }
                            });
                    break;
                case 2:
                    PhotoPicker.getInstance().handleResult(requestCode, 160, 160, this, requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
                        @Override
                        public void onResult(PhotoPicker.PhotoResult result) {
                            String filePath = result.getPath();
                            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filePath,
                                    thumbWidth, thumbHeight);
                            SpannableString spanStr = buildImageSpan(bitmap, filePath);
                            BurnMsgPresenter.MessageBody messageBody = new BurnMsgPresenter.MessageBody();
                            messageBody.setType("img");
                            messageBody.setFilePath(filePath);
                            insertMessage(spanStr, messageBody);
                        }
                    });
                    break;
                case 3:
                    // A file result with no data intent is dropped. Otherwise the content URI is
                    // resolved to a path, and a generic file icon is shown in place of a preview.
                    if (data != null) {
                        Uri uri = data.getData();
                        String path;
                        LogUtils.i(TAG, "uri=" + uri.toString());
                        path = UriUtils.getPath(this, uri);
                        LogUtils.i(TAG, "file realPath=" + path);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file);
                        SpannableString spanStr = buildImageSpan(icon, path);
                        BurnMsgPresenter.MessageBody messageBody = new BurnMsgPresenter.MessageBody();
                        messageBody.setType("file");
                        messageBody.setFilePath(path);
                        insertMessage(spanStr, messageBody);
                    }
                    break;
            }
        }
    }

    /**
     * The span goes in at the cursor, and the caret is moved past it. For example, with the cursor
     * at 5 and a 20-character path, the selection ends at 25. The tag holds a single body, so a
     * second insertion replaces the first one as what will be sent.
     */
    private void insertMessage(SpannableString spanStr, BurnMsgPresenter.MessageBody messageBody) {
        Editable editText = inputEditText.getText();
        int cursor = inputEditText.getSelectionStart();
        editText.insert(cursor, spanStr);
        inputEditText.setText(editText);
        inputEditText.setSelection(cursor + spanStr.length());
        // Turning off further insertion keeps the edit text to the one attachment whose body is
        // stored in the tag.
        inputEditText.setEnableInsert(false);
        inputEditText.setTag(R.id.send_msg, messageBody);
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change. On a 1080×1920 screen the
     * limits are 756×384, so a 1000×300 bitmap gets a width scale of 0.756 and a height scale of
     * 1.0.
     */
    private SpannableString buildImageSpan(Bitmap bitmap, String filePath) {
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        final int maxBitmapW = (int) (ScreenUtils.getScreenWidth(this) * 0.7);
        final int maxBitmapH = ScreenUtils.getScreenHeight(this) / 5;
        float bitmapScaleW = 1.0f;
        float bitmapScaleH = 1.0f;
        if (bitmapW >= maxBitmapW) {
            bitmapScaleW = (float) maxBitmapW / bitmapW;
        }
        if (bitmapH >= maxBitmapH) {
            bitmapScaleH = (float) maxBitmapH / bitmapH;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(bitmapScaleW, bitmapScaleH);
        selectedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
        // The span's text is the file path itself, and the image covers the full path, so the
        // editable holds the path hidden behind the picture.
        SpannableString spanStr = new SpannableString(filePath);
        spanStr.setSpan(new ImageSpan(this, selectedBitmap),
                0, filePath.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * EventBus delivers this on the main thread whenever a RefreshUserListEvent is posted, and it
     * rebuilds the recipient grid.
     */
    public void onEventMainThread(RefreshUserListEvent event) {
        LogUtils.i(TAG, "onEventMainThread-->EBRefreshMassSendUserList");
        refreshUserList();
    }

    /**
     * Both the back key and the title-bar back go through this confirmation, and only its positive
     * button finishes the activity.
     */
    private void confirmExit() {
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this)
                    .withDefaults()
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.are_you_sure_to_exit_group_send))
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
        exitDialog.show();
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish on every finishing path: exit confirmation, successful
        // send, or any other caller. It clears the input, recycles the preview bitmap, stops and
        // releases audio, and empties GroupMemberManager.
        super.finish();
        if (inputEditText != null) {
            inputEditText.setText("");
        }
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
        AudioPlayer.stopPlayer();
        AudioPlayer.releasePlayer();
        GroupMemberManager.getInstance().clear();
        GroupMemberManager.getInstance().clearSelect();
    }

    /**
     * 更新被选中的用户列表展示
     */
    private void refreshUserList() {
        LogUtils.i(TAG, "showUserAdapter");
        // 向用户列表中添加所有选中用户的列表
        users.clear();
        final Map<String, User> selectedUserCodeMap = GroupSelectState.getSelectedMap();
        if (selectedUserCodeMap != null && selectedUserCodeMap.size() > 0) {
            for (Map.Entry<String, User> entry : selectedUserCodeMap.entrySet()) {
                users.add(entry.getValue());
            }
        }
        if (userAdapter == null) {
            userAdapter = new UserAdapter(this, users);
            userGridView.setAdapter(userAdapter);
        } else {
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 录音状态回调
     */
    @Override
    public void onRecordStateChanged(View view, int state) {
        // States 1 and 2 hide the input bar and show the slide-up-to-cancel hint. State 4 keeps
        // the bar hidden but blanks the hint text, and every other state restores the bar.
        switch (state) {
            case 1:
            case 2:
                inputBarWrap.setVisibility(View.GONE);
                slideToCancelText.setVisibility(View.VISIBLE);
                slideToCancelText.setText(getResources().getText(R.string.record_slide_up_to_cancel));
                break;
            case 4:
                inputBarWrap.setVisibility(View.GONE);
                slideToCancelText.setVisibility(View.VISIBLE);
                slideToCancelText.setText("");
                break;
            default:
                inputBarWrap.setVisibility(View.VISIBLE);
                slideToCancelText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRecordFinished(float seconds, String filePath, int status) {
        LogUtils.i(TAG, "record succ seconds=" + seconds + ",filePath=" + filePath);
        // An empty path inserts nothing and leaves the panel as it is. Otherwise a voice icon span
        // is inserted, the record panel closes, and the input bar returns.
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_voice_img);
            SpannableString spanStr = buildImageSpan(icon, filePath);
            BurnMsgPresenter.MessageBody messageBody = new BurnMsgPresenter.MessageBody();
            messageBody.setType("audio");
            messageBody.setFilePath(filePath);
            // The duration is cut to whole seconds, so 3.8 s is stored as 3.
            messageBody.setDuration((int) seconds);
            insertMessage(spanStr, messageBody);
            recordVoiceLayout.setVisibility(View.GONE);
            inputBarWrap.setVisibility(View.VISIBLE);
            slideToCancelText.setVisibility(View.GONE);
        }
    }

    /**
     * Normal and receipt modes share the initial circle colour, and only burn mode uses its own
     * colour. A missing record button is logged and skipped.
     */
    public void updateAudioButtonColor() {
        if (recordButton == null) {
            LogUtils.w(TAG, "setAudioButtonDefaultColor:mRecordImageView is null>error!");
            return;
        }
        switch (messageMode) {
            case ChatMsg.LEVEL_NORMAL:
                recordButton.setmCircleColor(getResources().getColor(R.color.color_audio_record_init));
                break;
            case ChatMsg.LEVEL_BURN:
                recordButton.setmCircleColor(getResources().getColor(R.color.color_audio_record_burn));
                break;
            case ChatMsg.LEVEL_RECEIPT:
                recordButton.setmCircleColor(getResources().getColor(R.color.color_audio_record_init));

                break;
        }
    }
}
