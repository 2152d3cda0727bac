package com.telnevio.weldefen.main.vp.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.event.payload.LeaveEvent;
import com.telnevio.weldefen.main.vp.home.logged.LoggedHomeFragment;
import com.telnevio.weldefen.main.vp.home.visitor.VisitorHomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts either LoggedHomeFragment or VisitorHomeFragment and switches between them on login-state
 * events. Meeting-over and kick-out events are held as flags and shown as dialogs on the next
 * onResume.
 */
public class HomeActivity extends BaseActivity {
    private LoggedHomeFragment loggedFragment;
    private VisitorHomeFragment visitorFragment;
    /**
     * Fragment shown by the last addOrShowFragment call; BooleanEvent and onNewIntent rely on it.
     */
    private BaseHomeFragment currentHomeFragment;
    /**
     * Package-visible because FragmentAddCallback passes these extras as the fragment arguments.
     */
    Bundle intentExtras = null;
    private AlertDialog meetingOverDialog;
    private AlertDialog kickOutDialog;
    /**
     * Set by event handlers and cleared when the dialog is shown, so several events before one
     * resume produce a single dialog.
     */
    private boolean meetingOverPending = false;
    private boolean kickOutPending = false;

    public interface FragmentSelectListener {
        void onFragmentSelected(int fragmentType);
    }

    /**
     * The params are stored under "go_main_page_entity", the key BaseHomeFragment reads back.
     */
    public static void start(Context context, GoHomePageParams goPageParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("go_main_page_entity", goPageParams);
        ActivityNavigator.open(context, HomeActivity.class, bundle);
    }

    /**
     * A null bundle keeps whatever arguments the fragment already had.
     */
    void addOrShowFragment(BaseHomeFragment fragment, Bundle bundle) {
        if (null == fragment) {
            Logger.error(TAG, "addOrShowFragment fragment is null>error!");
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null != visitorFragment && visitorFragment.isAdded()) {
            transaction.hide(visitorFragment);
        }
        if (null != loggedFragment && loggedFragment.isAdded()) {
            transaction.hide(loggedFragment);
        }

        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.contentLayout, fragment);
        }
        transaction.commitAllowingStateLoss();
        // Recorded only after the transaction is set up, so the BooleanEvent check compares
        // against what is actually shown.
        currentHomeFragment = fragment;
    }

    private void requestFragment(FragmentSelectListener listener) {
        HomeLogicHandler.getInstance().resolveFragmentType(this, listener);
    }

    private void requestLoginState() {
        // HomeLogicHandler.checkLogin calls this back synchronously, and both outcomes lead to
        // refreshLoginState().
        final AccountManager.LoginCallback callback = new HomeLoginCallback(this);
        HomeLogicHandler.getInstance().checkLogin(this, callback);
    }

    final void refreshLoginState() {
        requestFragment(new FragmentAddCallback(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The guard prevents a second register(), which EventBus rejects for an already registered
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(bundle);
        setBackAction(1);
        // Must run before requestLoginState(): the callback chain runs synchronously and hands
        // intentExtras to the fragment.
        readIntentExtras();
        requestLoginState();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventMainThread(CallEvent event) {
        //电话会议已结束
        Logger.info(TAG, "onEventMainThread EBConfDismiss");
        // Only flagged here; the dialog appears on the next onResume.
        meetingOverPending = true;
    }

    @Subscribe
    public void onEventMainThread(LeaveEvent event) {
        Logger.info(TAG, "onEventMainThread EBShowKickoutTip");
        kickOutPending = true;
    }

    @Subscribe
    public void onEventMainThread(BooleanEvent event) {
        Logger.info(TAG, "onEventMainThread EBPhoneNumberLoginStateChanged");
        // true selects the logged fragment, false the visitor fragment.
        Class<? extends BaseHomeFragment> clsFragment = event.getFlag() ? LoggedHomeFragment.class : VisitorHomeFragment.class;
        //只有当交换fragment时才进行实际操作
        if (currentHomeFragment != null && currentHomeFragment.getClass() == clsFragment) {
            Logger.info(TAG, "onEventMainThread EBPhoneNumberLoginStateChanged no need to switch");
            return;
        }

        BaseHomeFragment baseHomeFragment = null;
        if (clsFragment == LoggedHomeFragment.class) {
            // Reuses the existing instance, so a switch back shows the same fragment instead of
            // adding a new one.
            baseHomeFragment = getLoggedFragment();
        } else if (clsFragment == VisitorHomeFragment.class) {
            baseHomeFragment = getVisitorFragment();
        }

        if (baseHomeFragment != null) {
            addOrShowFragment(baseHomeFragment, null);
        }
    }

    final LoggedHomeFragment getLoggedFragment() {
        if (loggedFragment == null) {
            loggedFragment = LoggedHomeFragment.newInstance();
        }
        return loggedFragment;
    }

    final VisitorHomeFragment getVisitorFragment() {
        if (visitorFragment == null) {
            visitorFragment = VisitorHomeFragment.newInstance();
        }
        return visitorFragment;
    }

    private void readIntentExtras() {
        intentExtras = getIntent().getExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls return the new extras.
        setIntent(intent);
        readIntentExtras();
        currentHomeFragment.refresh(intentExtras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMeetingOverDialog();
        showKickOutDialog();
    }

    private void showMeetingOverDialog() {
        if (meetingOverPending) {
            // Cleared before showing, so a later resume without a new event shows nothing.
            meetingOverPending = false;
            // The dialog is built once and reused for later events.
            if (meetingOverDialog == null) {
                AlertDialog dialog = new AlertDialog(this);
                dialog.build();
                meetingOverDialog = dialog;
                meetingOverDialog.setTitle(getString(R.string.meeting_is_over));
                meetingOverDialog.setPositiveButton(getString(R.string.ok),
                        Color.parseColor(AlertDialog.AlertDialogColor.BLACK.getName()), new MeetingOverClickListener(this));
                meetingOverDialog.setMessage(getString(R.string.the_meeting_has_been_forced_to_end_by_the_host));
            }
            meetingOverDialog.show();
        }
    }

    private void showKickOutDialog() {
        if (kickOutPending) {
            // Same one-shot rule as the meeting-over dialog.
            kickOutPending = false;
            if (kickOutDialog == null) {
                AlertDialog dialog = new AlertDialog(this);
                dialog.build();
                kickOutDialog = dialog;
                kickOutDialog.setTitle(getString(R.string.kick_out_of_conf));
                kickOutDialog.setPositiveButton(getString(R.string.ok),
                        Color.parseColor(AlertDialog.AlertDialogColor.BLACK.getName()), new KickOutClickListener(this));
                kickOutDialog.setMessage(getString(R.string.you_are_kicked_out_by_host));
            }
            kickOutDialog.show();
        }
    }
}
