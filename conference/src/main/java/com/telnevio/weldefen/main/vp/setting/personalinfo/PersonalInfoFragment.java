/*
 * Shows the signed-in user's avatar, nickname and phone number, and routes taps, activity results
 * and event bus events to a lazily built PersonalInfoPresenterImpl. initView finds the widgets,
 * binds the click listeners, then asks the presenter to fill everything. PersonalInfoViewImpl
 * writes back into the package-visible widget fields. Results from the image chooser arrive
 * through onActivityResult, and the subscribers reload the nickname or avatar or react to a login
 * state change.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.event.ModifyUserInfoEvent;
import com.telnevio.weldefen.main.event.RefreshEvent;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoFragment extends BaseFragment {
    private PersonalInfoPresenterImpl presenter;

    private RelativeLayout avatarLayout;

    /**
     * Package-visible so PersonalInfoViewImpl can load images into it and AvatarImageClickListener
     * can hand it to the preview screen.
     */
    AvatarImageView avatarImage;

    private RelativeLayout nicknameLayout;

    EmojiconTextView nicknameText;

    /**
     * Shown and hidden together with phoneNumberLayout by setPhoneNumberLayoutVisible.
     */
    TextView accountSecurityText;

    RelativeLayout phoneNumberLayout;

    TextView phoneNumberText;

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenterList = new ArrayList<>();
        presenterList.add(presenter);

        return presenterList;
    }

    public static PersonalInfoFragment newInstance() {
        return new PersonalInfoFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker was launched from this fragment, so its result lands here and must be
        // forwarded for the chosen image to be processed and uploaded.
        getPresenter().handleActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(ModifyUserInfoEvent e) {
        Logger.d(tag, "onEventMainThread EBRefreshAvatar");
        getPresenter().loadNickname();
    }

    @Subscribe
    public void onEventMainThread(BooleanEvent event) {
        Logger.d(tag, "onEventMainThread EBPhoneNumberLoginStateChanged");
        // A true flag reloads avatar, nickname and phone number; a false flag closes the host
        // activity.
        getPresenter().onLoginStateChanged(event.getFlag());
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        Logger.d(tag, "onEventMainThread EBRefreshAvatar");
        getPresenter().loadAvatar();
    }

    /**
     * Creates the view adapter and presenter together on first use and returns the same instance
     * afterwards, so listeners, events and activity results all share one presenter and its
     * pickType.
     */
    final PersonalInfoPresenterImpl getPresenter() {
        if (presenter == null) {
            PersonalInfoViewImpl view = new PersonalInfoViewImpl(this);
            presenter = new PersonalInfoPresenterImpl(view);
        }

        return presenter;
    }

    private void refreshData() {
        getPresenter().refreshAll();
    }

    private void bindListeners() {
        avatarImage.setOnClickListener(new AvatarImageClickListener(this));
        avatarLayout.setOnClickListener(new AvatarLayoutClickListener(this));
        nicknameLayout.setOnClickListener(new NicknameClickListener(this));
    }

    private void initViews() {
        setMidTitleRes(R.string.personal_info);
        addContentView(R.layout.page_personal_info);
        avatarLayout = (RelativeLayout) findView(R.id.avatar_layout);
        avatarImage = (AvatarImageView) findView(R.id.iv_avatar);
        nicknameLayout = (RelativeLayout) findView(R.id.nickname_layout);
        nicknameText = (EmojiconTextView) findView(R.id.tv_nickname);
        accountSecurityText = (TextView) findView(R.id.tv_account_security);
        phoneNumberLayout = (RelativeLayout) findView(R.id.phone_number_layout);
        phoneNumberText = (TextView) findView(R.id.tv_phonenumber);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // Widgets are looked up first because bindListeners and refreshData dereference those
        // fields; running either earlier would throw a NullPointerException.
        initViews();
        bindListeners();
        refreshData();
    }
}
