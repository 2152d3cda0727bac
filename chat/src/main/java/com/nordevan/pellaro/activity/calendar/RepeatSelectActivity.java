/*
 * Shows the list of repeat options and returns the tapped one to the page that opened it. onCreate
 * sets up the list and adapter, reads the preselected position from the extras, then asks a
 * RepeatFormatter for the options. Its onRepeatsLoaded callback marks the preselected option,
 * fills the adapter and keeps the options in repeats. A tap moves the mark, posts a
 * RepeatSelectEvent with the option's content and position on the default EventBus and closes the
 * page.
 */
package com.nordevan.pellaro.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.calendar.RepeatAdapter;
import com.nordevan.pellaro.event.calendar.RepeatSelectEvent;
import com.nordevan.pellaro.model.Repeat;
import com.nordevan.pellaro.presenter.calendar.RepeatFormatter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择重复的页
 */

public class RepeatSelectActivity extends BaseActivity implements RepeatAdapter.RepeatItemListener, RepeatFormatter.RepeatPresenterCallback {

    private ListView repeatListView;
    private RepeatAdapter adapter;
    private RepeatFormatter presenter;
    private List<Repeat> repeats = new ArrayList<>();
    /**
     * Position in repeats of the marked option; taken from the repeat_index extra, and 0 without
     * one.
     */
    private int selectedIndex = 0;

    public static void startWithIndex(Context context, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("repeat_index", index);
        ActivityUtils.startActivity(context, RepeatSelectActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Extras are read before loading starts so onRepeatsLoaded marks the right option.
        readIntentExtras();
        initPresenter();
        loadRepeats();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void initViews() {
        setMidText(R.string.calendar_repeat);
        setContentView(R.layout.page_repeat);
        repeatListView = (ListView) findViewById(R.id.iv_repear_list);
        adapter = new RepeatAdapter(this);
        repeatListView.setAdapter(adapter);
        adapter.setRepeatItemListener(this);
    }

    private void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle == null) {
            LogUtils.info(TAG, "getbundle bundle->error");
            return;
        }
        selectedIndex = intentBundle.getInt("repeat_index");
    }

    private void initPresenter() {
        if (presenter == null) {
            presenter = new RepeatFormatter(this);
        }
    }

    private void loadRepeats() {
        presenter.getRepeatList();
    }

    @Override
    public void onRepeatsLoadFailed() {
        LogUtils.warn(TAG, "getRepeatListFail");
    }

    @Override
    public void onItemClick(int position, String repeatCode) {
        LogUtils.info(TAG, "position = " + position + " id = " + repeatCode + " last select = " + selectedIndex);
        // repeats must already hold the loaded list and selectedIndex must be a valid position in
        // it, or get throws IndexOutOfBoundsException. Example: with 0 marked, tapping 2 clears
        // option 0, marks option 2 and posts position 2.
        Repeat lastRepeat = repeats.get(selectedIndex);
        lastRepeat.setSelected(false);
        Repeat repeat = repeats.get(position);
        repeat.setSelected(true);
        selectedIndex = position;
        EventBus.getDefault().post(new RepeatSelectEvent(repeat.getContent(), position));
        adapter.notifyDataSetChanged();
        finish();
    }

    @Override
    public void onRepeatsLoaded(List<Repeat> repeats) {
        LogUtils.info(TAG, "getRepeatListSuccess");
        // selectedIndex comes straight from the caller's extra, so it must lie inside the loaded
        // list.
        Repeat selectRepeat = repeats.get(selectedIndex);
        selectRepeat.setSelected(true);
        adapter.setData(repeats);
        // addAll copies references, so this.repeats and the loaded list share the same Repeat
        // objects.
        this.repeats.addAll(repeats);
    }
}
