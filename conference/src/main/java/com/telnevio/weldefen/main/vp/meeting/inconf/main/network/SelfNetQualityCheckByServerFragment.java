/*
 * Bottom sheet showing an icon, a description, and lag, packet-loss and QoS values for network
 * quality. Once its views are found, it lazily builds a SelfNetQualityPresenter wired to a
 * NetQualityViewUpdater, which writes directly into these package-private widget fields. It then
 * starts the presenter and its check. The presenter is released in onDestroy, before the base
 * class tears down.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.network;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.base.bottomdialog.BaseBottomSheetDialogFragment;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己检测网络质量
 */
public class SelfNetQualityCheckByServerFragment extends BaseBottomSheetDialogFragment {
    private SelfNetQualityPresenter presenter;

    ImageView netIcon;
    TextView netDescription;
    TextView lagValue;
    TextView packetLossValue;
    TextView qosValue;

    public static SelfNetQualityCheckByServerFragment newInstance() {
        return new SelfNetQualityCheckByServerFragment();
    }

    private SelfNetQualityPresenter getPresenter() {
        // The presenter is created on first use so the updater is bound to this fragment. Later
        // calls, including the one in onDestroy, reuse the same instance.
        if (presenter == null) {
            presenter = new SelfNetQualityPresenter(new NetQualityViewUpdater(this));
        }
        return presenter;
    }

    private void startNetQualityCheck() {
        getPresenter().start();
        getPresenter().startCheck();
    }


    private void initViews() {
        setTitleBarVisibility(View.GONE);
        addContentView(R.layout.dialog_self_net_quality);

        netIcon = (ImageView) findView(R.id.iv_net);
        netDescription = (TextView) findView(R.id.tv_net_description);
        lagValue = (TextView) findView(R.id.tv_lag_value);
        packetLossValue = (TextView) findView(R.id.tv_packet_loss_rate_value);
        qosValue = (TextView) findView(R.id.tv_qos_value);
    }

    @Override
    public void onViewReady(View v, Bundle savedInstanceState) {
        // Views are looked up before the check starts because NetQualityViewUpdater dereferences
        // these fields on every update.
        initViews();
        startNetQualityCheck();
    }

    @Override
    protected int getThemeResId() {
        return com.telnevio.core.R.style.ConfInfoBottomSheetStyle;
    }

    @Override
    public int getPeekHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dimen_520_dip);
    }

    @Override
    protected List<BasePresenter> getReleasables() {
        List<BasePresenter> releasables = new ArrayList<>();
        releasables.add(presenter);
        return releasables;
    }

    @Override
    public void onDestroy() {
        // Release comes before super.onDestroy, so the presenter stops while the fragment is still
        // intact.
        getPresenter().release();
        super.onDestroy();
    }
}
