/*
 * Saves the chosen server environment. It maps the checked radio button to an environment number,
 * lets the presenter switch and finish the screen, then starts ServerIpLoader's loop.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.view.View;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.module.net.api.config.ServerIpLoader;

class ServerSelectClickListener implements View.OnClickListener {
    private final DebugFragment fragment;

    ServerSelectClickListener(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Environment: 0 = main, 1 = pre, 2 = test
        int i = 0;
        // getCheckedRadioButtonId returns -1 when nothing is checked. That matches no branch, so
        // environment 0 is kept.
        int id = fragment.serverRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.id_main) {
            i = 0;
        } else if (id == R.id.id_test) {
            i = 2;
        } else if (id == R.id.id_pre) {
            i = 1;
        }
        fragment.getPresenter().switchServerAndRestart(fragment.getActivity(), i);

        ServerIpLoader.startLoop();
    }
}
