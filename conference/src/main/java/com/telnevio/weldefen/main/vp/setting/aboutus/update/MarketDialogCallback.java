/*
 * Handles the answer from the market update dialog. Confirming passes the update's market package
 * name to the market helper, and cancelling does nothing.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.content.Context;

import com.hithink.scannerhd.update.UpdateVersionInfo;
import com.telnevio.core.utils.MarketUtils;

class MarketDialogCallback implements MarketUpdateDialog.DialogCallback {
    final UpdatePresenter presenter;
    final Context context;
    final UpdateVersionInfo updateInfo;

    MarketDialogCallback(UpdatePresenter presenter, Context context, UpdateVersionInfo updateInfo) {
        this.presenter = presenter;
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onConfirm() {
        // Uses the context that was given to showMarketDialog, not the activity that hosts the
        // dialog.
        MarketUtils.gotoMarket(context, updateInfo.getMarketPackageName());
    }

    @Override
    public void onCancel() {
    }
}
