/*
 * Hub screen for one chat's background, keyed by the code and codeType that start packs and
 * readIntent unpacks. The built-in row passes both values on to SelectSysChatBackGroundActivity.
 * The gallery row first gets storage permission, then starts a photo pick; onActivityResult turns
 * the picked image into a custom ChatBackGround and opens the preview. The apply-all row asks for
 * confirmation, then has the presenter apply this chat's background everywhere and reports the
 * outcome with a toast. ChatBackGroundChangedEvent closes the screen unless the change was to the
 * global "all" background.
 */
package com.nordevan.pellaro.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;
import com.nordevan.pellaro.event.background.ChatBackGroundChangedEvent;
import com.nordevan.pellaro.presenter.setting.ChatBackGroundPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;

import java.util.List;

/**
 * Entry screen for a chat's background: pick a built-in one, pick from the gallery, or apply the
 * current one to all chats.
 */
public class SetChatBackGroundActivity extends BaseActivity {
    //设置聊天背景/选择聊天背景
    private RelativeLayout selectBgLayout;

    private RelativeLayout galleryLayout;

    private RelativeLayout applyAllLayout;

    private TextView applyAllNotice;

    private ChatBackGroundPresenter presenter;

    /**
     * Set only in readIntent. Both are copied into every ChatBackGround built here and into every
     * call to a child screen or the presenter. The code "all" stands for the global background
     * rather than one chat.
     */
    private String code;
    private int codeType;

    private void readIntent() {
        Intent intent = getIntent();
        code = intent.getStringExtra("key_code");
        // Reads the same keys that start writes, so a key renamed in one place must be renamed in
        // the other.
        codeType = intent.getIntExtra("key_code_type", 2);
    }

    /**
     * Static launcher. Callers give the chat code and type, and this screen passes them on
     * unchanged to the built-in picker, the preview and applyToAllChats.
     */
    public static void start(Context context, String code, int codeType) {
        Bundle bundle = new Bundle();
        bundle.putString("key_code", code);
        bundle.putInt("key_code_type", codeType);
        ActivityUtils.startActivityWithExtras(context, SetChatBackGroundActivity.class, bundle);
    }

    private void initView() {
        setMidText(R.string.set_chat_bg_title);
        setContentView(R.layout.page_set_chat_background);
        selectBgLayout = (RelativeLayout) findViewById(R.id.rl_select_background);
        galleryLayout = (RelativeLayout) findViewById(R.id.rl_select_from_gallery);
        applyAllLayout = (RelativeLayout) findViewById(R.id.rl_set_bg_to_other_chat);
        applyAllNotice = (TextView) findViewById(R.id.id_tv_set_bg_apply_to_all_notice);
    }

    /**
     * Must run after initView, because every listener is attached to a view that initView finds.
     */
    private void setListeners() {
        selectBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择聊天背景
                SelectSysChatBackGroundActivity.start(SetChatBackGroundActivity.this, code, codeType);
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is denied, only a toast is shown and no pick starts.
                PermissionUtils.requestStoragePermission(SetChatBackGroundActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void gotPermissions() {
                        // The pick is posted on a Handler with a 10 ms delay rather than started
                        // directly inside the permission callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A new request code is drawn for every pick, in the range
                                // 5..65524, which fits in 16 bits. onActivityResult only accepts a
                                // result carrying the most recent code.
                                requestCode = (int) (Math.random() * 0xFFF0) + 5;
                                PhotoPicker.getInstance().pickFromGallery(SetChatBackGroundActivity.this, requestCode, false);
                            }
                        }, 10L);
                    }

                    @Override
                    public void rejectPermissions(List<String> rejectedPermissions) {
                        toast(R.string.no_sdcard_read_write_permission);
                    }

                    @Override
                    public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                        return false;
                    }
                });
            }
        });

        applyAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //应用到所有聊天
                if (ClickUtils.isFastDoubleClick(1000)) {
                    LogUtils.error(TAG, "mRlApplyToAllChat:click too false!");
                    return;
                }
                // The sheet has a single OK item. Dismissing it by back or by touching outside
                // does nothing.
                new ActionSheetDialog(SetChatBackGroundActivity.this).build()
                        .setCancelable(true).setCanceledOnTouchOutside(true)
                        .setTitle(getResources().getString(R.string.apply_this_bg_to_other_chat))
                        .addItem(getResources().getString(R.string.ok), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The presenter is created lazily, only once the user
                                        // confirms applying to all. Its listener reports success
                                        // or failure with a toast.
                                        initPresenter();
                                        // The call returns before the work is done. The result
                                        // comes back later through onApplied or onFailed on the
                                        // listener set in initPresenter.
                                        presenter.applyToAllChats(code, codeType);
                                        AnalyticsUtils.trackEvent("cBackgroundapplyall");
                                    }
                                }).show();
            }
        });
    }

    /**
     * Depends on code, so it must run after readIntent, and after initView for the two views.
     */
    private void updateVisibility() {
        // The code "all" means this screen edits the global background, so applying to all is
        // replaced by a notice.
        if ("all".equals(code)) {
            applyAllLayout.setVisibility(View.GONE);
            applyAllNotice.setVisibility(View.VISIBLE);
        } else {
            applyAllLayout.setVisibility(View.VISIBLE);
            applyAllNotice.setVisibility(View.GONE);
        }
    }

    /**
     * The null check makes repeated confirmations reuse one presenter. onLoaded is left empty
     * because this screen never calls loadChatBackGround.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new ChatBackGroundPresenter(new ChatBackGroundPresenter.ChatBackGroundLoadListener() {
                @Override
                public void onLoaded(ChatBackGround result) {
                }

                @Override
                public void onFailed() {
                    toast(R.string.apply_this_bg_to_all_failed);
                }

                @Override
                public void onApplied(ChatBackGround chatBackGround) {
                    toast(R.string.apply_this_bg_to_all_success);
                }
            });
        }
    }

    /**
     * Stays 0 until the first pick. Drawn codes start at 5, so a result that arrives before any
     * pick here can never match it.
     */
    private int requestCode = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        // Only successful results for the pick started here are handled. Cancelled results and
        // stale codes are ignored.
        if (RESULT_OK == resultCode && this.requestCode == requestCode) {
            // The callback receives the picked image's file path, and the request code is passed
            // through unchanged.
            PhotoPicker.getInstance().handleActivityResult(requestCode, 160, 160, this, requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
                @Override
                public void onResult(PhotoPicker.PhotoResult photoResult) {
                    String path = photoResult.getPath();
                    LogUtils.debug(TAG, "onActivityResult:imagePath=" + path);
                    // GIFs are rejected. Other images go to the preview as a custom background
                    // (bg_type 1) identified by file path.
                    if (AvatarLoader.isGif(path)) {
                        toast(R.string.set_chat_bg_not_support_gif);
                    } else {
                        ChatBackGround bg = new ChatBackGround();
                        bg.setCode(code);
                        bg.setCode_type(codeType);
                        bg.setBg_path(path);
                        bg.setBg_type(1);
                        // Nothing is applied here; the preview screen takes over. If a change
                        // event follows, onEventMainThread closes this screen.
                        PreviewChatBackGroundActivity.start(SetChatBackGroundActivity.this, bg);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must come first, because updateVisibility and the listeners read code and
        // codeType. initView must come before setListeners and updateVisibility.
        readIntent();
        initView();
        setListeners();
        updateVisibility();
    }

    public void onEventMainThread(ChatBackGroundChangedEvent event) {
        LogUtils.debug(TAG, "onEventMainThread EBChatBackGroundChange");
        // A change to the global "all" background keeps this screen open. Any other change closes
        // it.
        if (event.getChatBackGround() != null && "all".equals(event.getChatBackGround().getCode())) {
            return;
        }
        // Also reached when the event carries no background, so a null background closes the
        // screen too.
        finish();
    }
}
