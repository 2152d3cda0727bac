/*
 * Personal info page showing the user's avatar, nickname and phone number. The avatar and nickname
 * rows forward clicks to a lazily created presenter. The presenter reports what to show through
 * the PersonalInfoView callbacks and can close the page through finishPage. onCreate finds the
 * views, binds listeners and loads the info, in that order. Later events for a changed user name,
 * a new avatar or a login-state change are all routed back to the presenter to refresh the
 * matching parts.
 */
package com.weldefen.vp.setting.personalinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.event.EBModifyUserInfo;
import com.nordevan.pellaro.event.EBRefreshAvatar;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.event.EventPhoneLoginStateChanged;

import io.github.rockerhieu.emojicon.EmojiconTextView;

/**
 * 个人信息页面
 *
 */
public class PersonalInfoActivity extends BaseActivity {

    private RelativeLayout avatarLayout;
    private AvatarImageView avatarImage;
    private RelativeLayout nicknameLayout;
    private EmojiconTextView nicknameText;

    private RelativeLayout phoneLayout;
    private TextView phoneText;

    /**
     * Created on the first getPresenter call. Its callbacks write into the view fields, so those
     * must be found before the presenter reports anything.
     */
    private PersonalInfoPresenter presenter;

    private void initViews() {
        setMidText(R.string.personal_info);
        setContentView(R.layout.page_personal_info);
        avatarLayout = findViewById(R.id.avatar_layout);
        avatarImage = findViewById(R.id.iv_avatar);
        nicknameLayout = findViewById(R.id.nickname_layout);
        nicknameText = findViewById(R.id.tv_nickname);
        phoneLayout = findViewById(R.id.phone_number_layout);
        phoneText = findViewById(R.id.tv_phonenumber);
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, PersonalInfoActivity.class);
    }

    private void bindListeners() {
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onAvatarClick((Context) PersonalInfoActivity.this);
            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onNicknameClick(PersonalInfoActivity.this);
            }
        });
    }

    private void loadData() {
        getPresenter().loadInfo();
    }

    private PersonalInfoPresenter getPresenter() {
        if (presenter == null) {
            presenter = new PersonalInfoPresenter(new PersonalInfoPresenter.PersonalInfoView() {
                @Override
                public void showNickname(String nickname) {
                    LogUtils.log(TAG, "showNickname nickname=" + nickname);
                    nicknameText.setText(nickname);
                }

                @Override
                public void showPhoneNumber(String phoneNumber) {
                    LogUtils.log(TAG, "showPhoneNumber phoneNumber=" + phoneNumber);
                    phoneText.setText(phoneNumber);
                }

                @Override
                public void showAvatar(String selfCode, String selfName, String head) {
                    LogUtils.log(TAG, "showAvatar selfCode=" + selfCode + ",selfName=" + selfName + ",head=" + head);
                    // A null or empty selfCode falls back to the default head. Otherwise
                    // AvatarLoader gives a size for that code before the head image is loaded with
                    // selfName.
                    if (TextUtils.isEmpty(selfCode)) {
                        avatarImage.setImageResource(R.drawable.ic_account_default_head);
                    } else {
                        int avatarSize = AvatarLoader.getAvatarSize(PersonalInfoActivity.this, selfCode);
                        AvatarLoader.loadAvatar(PersonalInfoActivity.this, avatarImage, head,
                                selfName, avatarSize);
                    }
                }

                @Override
                public void finishPage() {
                    LogUtils.log(TAG, "finishPage");
                    finish();
                }
            });
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to come first because both bindListeners and the presenter's callbacks use
        // the fields it fills.
        initViews();
        bindListeners();
        loadData();
    }

    /**
     * 修改用户信息
     * @param ebModifyUserInfo 修改用户信息
     */
    public void onEventMainThread(EBModifyUserInfo ebModifyUserInfo) {
        LogUtils.log(TAG, "onEventMainThread EBRefreshAvatar");
        // The event's name field is not read here; the presenter is asked to refresh the nickname
        // on its own.
        getPresenter().refreshNickname();
    }

    public void onEventMainThread(EBRefreshAvatar ebRefreshAvatar) {
        LogUtils.log(TAG, "onEventMainThread EBRefreshAvatar");
        // The presenter is asked to refresh the avatar; nothing in the event is read.
        getPresenter().refreshAvatar();
    }

    /**
     * 登陆状态变更
     * @param eventPhoneLoginStateChanged 登陆状态变更
     */
    public void onEventMainThread(EventPhoneLoginStateChanged eventPhoneLoginStateChanged) {
        LogUtils.log(TAG, "onEventMainThread EBPhoneNumberLoginStateChanged");
        // Unlike the other handlers here, this one passes the event's login state on to the
        // presenter.
        getPresenter().onLoginStateChanged(eventPhoneLoginStateChanged.getLoginState());
    }
}
