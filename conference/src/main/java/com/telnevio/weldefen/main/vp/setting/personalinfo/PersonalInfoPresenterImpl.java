/*
 * Drives the personal info screen by filling the view from AccountMemory and running the avatar
 * change flow. A tap opens a cached action sheet whose camera and album items request permissions,
 * record pickType and launch ImageChooser. The activity result is fed back to ImageChooser, the
 * bitmap it yields is saved on a background thread by BitmapSaveTask, and UploadContinuation
 * checks the file on the UI thread. uploadHeadToServer then sends it with UploadHeadCallback.
 * pickType is the state shared across these steps: the permission callbacks write it and
 * handleActivityResult reads it.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import bolts.Task;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.activity.ActivityStack;
import com.telnevio.core.utils.ImageChooser;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.DisplayTexts;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.net.api.user.UserRequests;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.setting.personalinfo.nickname.NickNameModifyActivity;

import java.io.File;
import java.util.concurrent.Callable;

public class PersonalInfoPresenterImpl extends BasePresenter<PersonalInfoView> implements PersonalInfoPresenter {
    /**
     * Built on the first showAvatarDialog call against that call's host activity and reused on
     * every later call.
     */
    private ActionSheetDialog actionSheetDialog;
    // Source of the picked image: 1 = album, 2 = camera.
    int pickType = 0;

    public PersonalInfoPresenterImpl(PersonalInfoView view) {
        super(view);
    }

    void dealHeadBitmap(final Bitmap selectBitmap) {
        Logger.d(tag, "dealHeadBitmap");
        // A null bitmap ends the flow here, before any loading dialog is opened.
        if (selectBitmap == null) {
            Logger.e(tag, "dealHeadBitmap:selectBitmap is null>error!");
            return;
        }
        if (isViewAttached()) {
            // The view shows this text in a loading dialog that stays open until hideLoading or
            // one of the avatar result callbacks dismisses it.
            view.showMessage(BaseApplication.getInstance().getResources().getString(R.string.uploading));
        }

        // Save the bitmap in the background, then upload it from the UI thread.
        Callable<String> saveImageTask = new BitmapSaveTask(this, selectBitmap);
        // continueWith runs even when the save throws, so UploadContinuation also gets control on
        // failure and can dismiss the loading dialog.
        Task.call(saveImageTask, Task.BACKGROUND_EXECUTOR).continueWith(new UploadContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    void uploadHeadToServer(String filePath) {
        Logger.d(tag, "uploadHeadToServer filePath=" + filePath);
        // The upload callback is bound to the topmost unfinished activity at upload time rather
        // than to the view's host activity.
        Activity topActivity = ActivityStack.getInstance().getTopUnfinished();
        UserRequests.changeAvatar(AccountMemory.getInstance().getCode(), new File(filePath),
                new UploadHeadCallback(this, topActivity, false, true));
    }

    private void showPhoneNumberLayout() {
        if (isViewAttached()) {
            view.setPhoneNumberLayoutVisible(true);
        }
    }

    private void loadPhoneNumber() {
        Logger.d(tag, "getPhoneNumber");
        String phone = AccountMemory.getInstance().getPhone();
        if (view != null) {
            view.showPhoneNumber(phone);
        }
    }

    private void showAvatarDialog() {
        if (actionSheetDialog == null) {
            String take_photo = view.getHostActivity().getString(R.string.take_photo);
            String get_pic_from_album = view.getHostActivity().getString(R.string.get_pic_from_album);

            actionSheetDialog = new ActionSheetDialog(view.getHostActivity());
            actionSheetDialog.build();
            actionSheetDialog.setCancelable(true);
            actionSheetDialog.setCanceledOnTouchOutside(true);
            actionSheetDialog.addItem(new ActionSheetDialog.ActionSheetItem(take_photo,
                    ActionSheetDialog.SheetItemColor.Red, new CameraItemClickListener(this)));
            actionSheetDialog.addItem(new ActionSheetDialog.ActionSheetItem(get_pic_from_album,
                    ActionSheetDialog.SheetItemColor.Red, new AlbumItemClickListener(this)));
        }

        actionSheetDialog.show();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // pickType is passed back as the permission callbacks recorded it: 1 after an album pick,
        // 2 after a camera pick, and still 0 if neither has run.
        ImageChooser.getInstance().onActivityResult(pickType, 320, 320,
                this.view.getFragment(), requestCode, resultCode, data, new ImagePickCallback(this));
    }

    public void onNicknameClicked(Activity activity) {
        Logger.d(tag, "doClickNicknameButton");
        // The nickname editor is seeded with the username from AccountMemory.
        NickNameModifyActivity.start(activity, AccountMemory.getInstance().getUsername());
    }

    public void onAvatarClicked(Context context) {
        Logger.d(tag, "doClickAvatarButton");
        showAvatarDialog();
    }

    public void onLoginStateChanged(boolean isLogined) {
        Logger.d(tag, "loginStateChanged isLogined=" + isLogined);
        if (isLogined) {
            loadAvatar();
            loadNickname();
            loadPhoneNumber();
        } else {
            // A logout closes the page instead of clearing the displayed fields.
            if (view != null) {
                view.finishPage();
            }
        }
    }

    public void loadAvatar() {
        Logger.d(tag, "getAvatar");
        if (view != null) {
            view.showAvatar(AccountMemory.getInstance().getAvatar());
        }
    }

    public void loadNickname() {
        Logger.d(tag, "getNickname");
        // Shows the default display name, not the getUsername value that nickname editing starts
        // from.
        String nickname = DisplayTexts.getDefaultDisplayName();
        if (view != null) {
            view.showNickname(nickname);
        }
    }

    /**
     * Called from initView; unlike onLoginStateChanged it also makes the phone row and the account
     * security label visible.
     */
    public void refreshAll() {
        loadAvatar();
        loadNickname();
        loadPhoneNumber();
        showPhoneNumberLayout();
    }
}
