/*
 * Shows the device's auto-start setting entries, which a caller passes in as a list of
 * IntentWrapper objects, and opens the matching system screen when one is tapped. start() puts the
 * list into the extras under "key_exist_intent_wrapper". onCreate() reads it back, builds the
 * views, then shows or hides the list. Opening the page always clears the auto-start tip flag and
 * posts a badge event. A help row opens a browser page on how to set notifications.
 */
package com.nordevan.pellaro.activity.autostart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.AutoStartAdapter;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.autostart.AutoStartHelper;
import com.nordevan.pellaro.autostart.IntentWrapper;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.event.autostart.EBAutoStartBadgeEvent;
import com.nordevan.pellaro.retorfit.url.ApiUrls;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AutoStartJumpActivity extends BaseActivity {

    /**
     * Stays null when the activity has no extras or the key is missing; updateContentVisibility
     * treats null and empty the same way.
     */
    private List<IntentWrapper> intentWrappers;

    private LinearLayout settingTipLayout;
    private RecyclerView recyclerView;
    private View lineAboveRecyclerView;
    private AutoStartAdapter adapter;
    private RelativeLayout howToSetLayout;


    private void loadIntentWrappers() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "getIntentBundle bundle is null>error!");
            return;
        }
        // getParcelableArrayList returns null when the key is absent, so a missing list does not
        // throw here.
        intentWrappers = bundle.getParcelableArrayList("key_exist_intent_wrapper");

    }


    public static void start(Context context, List<IntentWrapper> intentWrappers) {
        Bundle params = new Bundle();
        // The cast needs the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException before the activity starts.
        params.putParcelableArrayList("key_exist_intent_wrapper", (ArrayList<? extends Parcelable>) intentWrappers);
        ActivityUtils.startActivity(context, AutoStartJumpActivity.class, params);
    }

    /**
     * 显示当前设备存在的Intent。这里会直接绑定跳转行为。
     */
    private void showIntentWrappers(List<IntentWrapper> intentWrappers) {
        // The adapter and its click listener are created only on the first call; later calls reuse
        // them and only swap the data.
        if (adapter == null) {
            adapter = new AutoStartAdapter(this);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new AutoStartAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(IntentWrapper intentWrapper, int position) {
                    // Each row opens the intent wrapped by that item, through AutoStartHelper.
                    AutoStartHelper.openIntent(AutoStartJumpActivity.this, intentWrapper.getIntent());
                }
            });
        }
        adapter.setData(intentWrappers);
        adapter.refresh();
    }

    private void initViews() {
        setMidText(R.string.setting_notification);
        setContentView(R.layout.page_auto_start_jump);
        lineAboveRecyclerView = findViewById(R.id.line_above_recyclerview);
        settingTipLayout = (LinearLayout) findViewById(R.id.layout_setting_tip);
        // Must come after setContentView, since initRecyclerView looks the RecyclerView up by id
        // in the inflated layout.
        initRecyclerView();
        howToSetLayout = (RelativeLayout) findViewById(R.id.layout_how_to_set);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider_recycler));
    }

    private void updateContentVisibility() {
        // For an empty or null list the tip, the list and its divider are hidden, and only the
        // how-to-set row is left. Otherwise they are shown and filled.
        if (intentWrappers == null || intentWrappers.size() == 0) {
            settingTipLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            lineAboveRecyclerView.setVisibility(View.GONE);
        } else {
            settingTipLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            lineAboveRecyclerView.setVisibility(View.VISIBLE);
            showIntentWrappers(intentWrappers);
        }
        // Runs in both branches, so the tip flag is cleared and a badge-off event is posted even
        // when there is nothing to list.
        DebugConfig.setAutoStartTipShown(false);
        EventBus.getDefault().post(new EBAutoStartBadgeEvent(false));
    }

    private void bindListeners() {
        howToSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BrowserWithVideoActivity.getIntent(AutoStartJumpActivity.this, getString(R.string.notification_settings_help), ApiUrls.getNotificationSettingsHelpUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the list must be loaded before updateContentVisibility reads it. The
        // views must exist before visibility is set or listeners are bound.
        loadIntentWrappers();
        initViews();
        updateContentVisibility();
        bindListeners();
    }

}
