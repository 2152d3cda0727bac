package com.telnevio.weldefen.main.vp.meeting.inconf;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.weldefen.main.event.LogoutEvent;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseInConfFragment extends BaseFragment {
    /**
     * Logging out closes the activity that hosts any in-conference fragment.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        getActivity().finish();
    }
}
