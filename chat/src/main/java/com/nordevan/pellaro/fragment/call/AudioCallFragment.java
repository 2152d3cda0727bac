/*
 * Call fragment whose empty view-ready hook skips all of the base call setup.
 */
package com.nordevan.pellaro.fragment.call;

import android.os.Bundle;
import android.view.View;

public class AudioCallFragment extends BaseCallFragment {

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
    }
}
