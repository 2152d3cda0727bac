/*
 * Button handler that signs the user out, announces the change over EventBus and then trims the
 * activity stack, keeping HomeActivity.
 */
package com.telnevio.weldefen.main.session;

import android.view.View;

import com.telnevio.core.activity.ActivityStack;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.vp.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;

final class LogoutClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // logs out once the expired-login dialog is confirmed
        AccountManager.logout();
        // Posts a BooleanEvent carrying false to subscribers on the default EventBus.
        EventBus.getDefault().post(new BooleanEvent(false));
        ActivityStack.getInstance().finishOthers(HomeActivity.class);
    }

}
