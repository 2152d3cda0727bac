/*
 * Settings screen for mail: a notification switch, a fetch-interval row, a show-in-conversation
 * switch and a list of mail accounts. onCreate builds the views, wires their listeners, fills in
 * the stored values, then loads the account list. A switch change updates the view at once and
 * stores the value on a background executor, but only while a mail account exists. Events from
 * other screens refresh the interval label, close this screen, or reload the account list,
 * depending on the event type.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.event.FetchIntervalChangedEvent;
import com.nordevan.pellaro.event.email.AccountDeleteEvent;
import com.nordevan.pellaro.event.email.ChangeOrUnbindEmailEvent;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.FetchTimeInterval;
import com.nordevan.pellaro.fragment.adapter.email.EmailSettingAccountAdapter;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.SwitchView;
import com.nordevan.pellaro.view.DividerItemDecoration;

import java.util.concurrent.Callable;

/**
 * 邮箱设置的activity
 */

public class EmailBoxSettingActivity extends BaseActivity {

    private SwitchView emailNoticeSwitch;
    private RelativeLayout fetchIntervalLayout;
    private TextView fetchIntervalText;
    private SwitchView showInConversationSwitch;
    private RecyclerView accountRecyclerView;
    /**
     * Created in initAccountList. AccountDeleteEvent type 2 refills it with setData.
     */
    private EmailSettingAccountAdapter accountAdapter;

    /**
     * Views must exist before initListeners and refreshViews use them.
     */
    private void initView() {
        setMidText(R.string.setting);
        // Every findViewById call below depends on this layout having been set first.
        setContentView(R.layout.page_emailbox_setting);
        emailNoticeSwitch = (SwitchView) findViewById(R.id.switchview_email_notice);
        fetchIntervalLayout = (RelativeLayout) findViewById(R.id.layout_fetch_time_interval);
        fetchIntervalText = (TextView) findViewById(R.id.tv_fetch_time_interval);
        showInConversationSwitch = (SwitchView) findViewById(R.id.switchview_email_show_in_conversation);
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, EmailBoxSettingActivity.class);
    }


    /**
     * The switch updates immediately. The setting is stored on a background thread, and only when
     * a mail account exists; without one, the change is not kept.
     */
    private void setEmailNotice(boolean open) {
        emailNoticeSwitch.setOpened(open);
        // Both the account check and the store run on the background executor. The returned Task
        // is not kept, so nothing waits on it or reads a failure from it.
        Task.call((Callable<Void>) () -> {
            if (!EmailManager.hasMailAccount()) {
                return null;
            }
            // The same manager is read back in showViewValues, so a stored value shows on the next
            // visit.
            EmailFetchManager.getInstance().setNoticeEnabled(open);
            return null;
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * The interval row only opens EmailFetchIntervalActivity. The new value comes back through
     * FetchIntervalChangedEvent rather than an activity result. Each switch sends both directions
     * into one setter, passing the new state.
     */
    private void initListeners() {
        //拉取间隔修改
        fetchIntervalLayout.setOnClickListener(v -> EmailFetchIntervalActivity.start(this));
        //通知开关
        emailNoticeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                setEmailNotice(false);
            }

            @Override
            public void toggleToOn(View view) {
                setEmailNotice(true);
            }
        });
        //邮件在Chatroom中展示开关
        showInConversationSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                setShowInConversation(false);
            }

            @Override
            public void toggleToOn(View view) {
                setShowInConversation(true);
            }
        });
    }

    /**
     * The toast shows whether or not an account exists; the setting is stored only when one does.
     */
    private void setShowInConversation(boolean open) {
        // The switch is set to the requested state before the text is chosen, so the view and the
        // toast always agree.
        showInConversationSwitch.setOpened(open);
        // Example: turning the switch on shows the open notice, and turning it off shows the close
        // notice.
        String hintMsg = open ? getResources().getString(R.string.email_show_in_conversation_open_notice)
                : getResources().getString(R.string.email_show_in_conversation_close_notice);
        ToastUtils.showToast(hintMsg);
        Task.call((Callable<Void>) () -> {
            if (!EmailManager.hasMailAccount()) {
                return null;
            }
            DebugConfig.setShowInConversation(open);
            return null;
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * The list is filled from the current account info. An AccountDeleteEvent of type 2 refills
     * it.
     */
    private void initAccountList() {
        accountRecyclerView = (RecyclerView) findViewById(R.id.email_setting_account);
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that changes to the adapter's contents never change the list's own
        // size, so it can skip a full relayout.
        accountRecyclerView.setHasFixedSize(true);
        accountRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, R.drawable.divider_recycler));
        accountAdapter = new EmailSettingAccountAdapter(this);
        accountRecyclerView.setAdapter(accountAdapter);
        // The same call is repeated for an AccountDeleteEvent of type 2, which keeps the list and
        // the stored account info in step.
        accountAdapter.setData(EmailManager.getMailAccountInfo());
    }

    /**
     * Only delegates to showViewValues and adds no work of its own.
     */
    private void refreshViews() {
        showViewValues();
    }

    /**
     * Without a mail account, the switches and interval text keep their layout defaults. A null
     * interval leaves the text unchanged.
     */
    private void showViewValues() {
        LogUtils.log(TAG, "showViewValue");
        if (!EmailManager.hasMailAccount()) {
            return;
        }
        // Each value is read from the same store that setEmailNotice and setShowInConversation
        // write to.
        emailNoticeSwitch.setOpened(EmailFetchManager.getInstance().isNoticeEnabled());
        FetchTimeInterval fetchTimeInterval = EmailFetchManager.getInstance().getFetchTimeInterval();
        if (fetchTimeInterval != null) {
            fetchIntervalText.setText(fetchTimeInterval.getFetchTimeIntervalDescrption());
        }
        showInConversationSwitch.setOpened(DebugConfig.isShowInConversation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views first, then listeners, then current values; the account list comes last.
        super.onCreate(savedInstanceState);
        initView();
        initListeners();
        refreshViews();
        initAccountList();
    }

    /**
     * Ignored without a mail account. Otherwise updates the label and tells MailManager the
     * interval changed.
     */
    public void onEventMainThread(FetchIntervalChangedEvent refreshEvent) {
        LogUtils.log(TAG, "onEventMainThread EBModifyFetchInterval");
        if (!EmailManager.hasMailAccount()) {
            return;
        }
        // The interval is read again from EmailFetchManager rather than taken from the event. A
        // null result leaves the current label in place.
        FetchTimeInterval fetchTtmeInterval = EmailFetchManager.getInstance().getFetchTimeInterval();
        if (fetchTtmeInterval != null) {
            fetchIntervalText.setText(fetchTtmeInterval.getFetchTimeIntervalDescrption());
        }
        // Runs even when the interval is null, as long as an account exists.
        MailManager.getInstance().onFetchIntervalChanged();


    }

    public void onEventMainThread(ChangeOrUnbindEmailEvent departureEvent) {
        LogUtils.log(TAG, "onEventMainThread EBChangeOrUnbindEmailExitBox");
        // Closes for any change or unbind, without looking at the event's contents.
        finish();
    }

    /**
     * Types 0 and 1 close settings, type 2 reloads the account list, and other types are ignored.
     */
    public void onEventMainThread(AccountDeleteEvent departureEvent) {
        LogUtils.log(TAG, "onEventMainThread EBChangeOrUnbindEmailExitBox");
        int deleteType = departureEvent.getDeleteType();
        if (deleteType == 0) {
            finish();
        } else if (deleteType == 1) {
            finish();
        } else if (deleteType == 2) {
            // Reads the account info again, so the list reflects the account set as it is after
            // the event.
            accountAdapter.setData(EmailManager.getMailAccountInfo());
        }
    }

}
