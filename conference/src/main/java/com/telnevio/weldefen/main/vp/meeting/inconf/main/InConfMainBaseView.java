package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.core.base.BasePresenterContract;

/**
 * Calls of the in-conference presenter that the page and its listeners use.
 */
public interface InConfMainBaseView extends BasePresenterContract {

    void registerHeadSetPlugListener(android.app.Activity activity);

    void clickBackButton(android.content.Context context);

    void clickSwitchAudioButton(android.content.Context context, int oldMute);

    void clickConfInfoButton(android.content.Context context, androidx.fragment.app.FragmentManager fragmentManager);
}
