/*
 * Presenter for nickname editing: loadNickName hands the passed name to the view, and saveNickName
 * shows a loading dialog and sends the new name to the server. The result comes back through
 * SaveNickNameCallback, which reads this presenter's view.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import android.content.Context;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.net.api.user.UserRequests;

public class NickNamePresenter extends BasePresenter<NickNameModifyView> implements NickNameBaseView {


    public NickNamePresenter(NickNameModifyView view) {
        super(view);
    }

    public void saveNickName(Context context, String nickName) {
        // Opens the loading dialog with an empty message; the callback's view methods dismiss it.
        view.showMessage("");
        // The account code identifies the user; only the nickname argument is set, the third is
        // null, and the callback is built with both of its flags false.
        UserRequests.updateUserInfo(AccountMemory.getInstance().getCode(), nickName, null,
                new SaveNickNameCallback(this, context, false, false, nickName));
    }

    public void loadNickName(String nickName) {
        view.showNickName(nickName);
    }
}
