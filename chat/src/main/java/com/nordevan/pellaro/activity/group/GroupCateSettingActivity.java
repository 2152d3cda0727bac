/*
 * Lets the user pick a category for a group from a list loaded by GroupCatePresenter, and applies
 * the choice when the right title-bar button is tapped. The presenter callback fills a
 * GroupCateAdapter, which holds the current selection. Applying either saves the category through
 * the presenter and, on success, posts a GroupCateEvent and finishes, or only posts the event and
 * finishes at once.
 */
package com.nordevan.pellaro.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.GroupCateAdapter;
import com.nordevan.pellaro.event.GroupCateEvent;
import com.nordevan.pellaro.model.GroupCate;
import com.nordevan.pellaro.presenter.groupcate.GroupCatePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class GroupCateSettingActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private GroupCateAdapter groupCateAdapter;

    private String groupId;

    private GroupCatePresenter groupCatePresenter;

    /**
     * 其他界面带过来的分组选中项
     */
    private int selectedId;

    /**
     * 群组分类目前从哪个页面设置
     */
    private int fromType;

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            LogUtils.d(TAG, "getIntentBundle bundle is null>error!");
            return;
        }
        groupId = bundle.getString("group_id");
        fromType = bundle.getInt("group_cate_setting_from");
        selectedId = bundle.getInt("group_cate_selected_id");
    }

    public static void start(Context context, String groupId, int fromType, int selectedId) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putInt("group_cate_setting_from", fromType);
        bundle.putInt("group_cate_selected_id", selectedId);
        ActivityUtils.openActivity(context, GroupCateSettingActivity.class, bundle);
    }

    private void initView() {

        setContentView(R.layout.page_group_cate_setting);
        setLeftTvText(R.string.cancel);
        setRightTvText(R.string.group_cate_apply);

        initRecyclerView();
    }

    private void initData() {
        initPresenter();
        loadGroupCates();
    }

    /**
     * 初始化列表RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                R.drawable.divider_recycler));
    }

    private void initPresenter() {
        groupCatePresenter = new GroupCatePresenter(new GroupCatePresenter.Callback() {

            @Override
            public void onUpdateSuccess() {
                LogUtils.d(TAG, "updateGroupTypeSuccess");
                // Reads the selection from the adapter at callback time and posts it with groupId
                // on the default EventBus before the screen closes.
                dismissProgressDialog();
                int selectedId = groupCateAdapter.getSelectedId();
                EventBus.getDefault().post(new GroupCateEvent(groupId, selectedId));
                finish();
            }

            @Override
            public void onUpdateFailed(String errorMsg) {
                LogUtils.d(TAG, "updateGroupTypeFailed");
                // On failure only the dialog is dismissed. The screen stays open with the
                // selection kept, so the user can apply again.
                dismissProgressDialog();
            }

            @Override
            public void onGetListSuccess(List<GroupCate> groupCates) {
                LogUtils.d(TAG, "getGroupCateListSuccess");
                showGroupCates(groupCates);
            }
        });
    }


    private void loadGroupCates() {
        LogUtils.d(TAG, "getGroupCateList");
        groupCatePresenter.loadGroupCates();
    }

    private void showGroupCates(final List<GroupCate> groupCates) {
        // The preselected id is applied only when the adapter is created, so a later reload of the
        // list keeps the user's current choice.
        if (null == groupCateAdapter) {
            groupCateAdapter = new GroupCateAdapter(this);
            groupCateAdapter.setSelectedId(selectedId);
            recyclerView.setAdapter(groupCateAdapter);
        }
        // The listener is set on every call. It stores the tapped id in the adapter, which
        // applyGroupCate and onUpdateSuccess read later.
        groupCateAdapter.setOnSelectListener(new GroupCateAdapter.OnSelectListener() {
            @Override
            public void onSelected(int selectedId) {
                LogUtils.d(TAG, "mGroupCateAdapter onSelected selectedId=" + selectedId);
                groupCateAdapter.setSelectedId(selectedId);
            }
        });
        groupCateAdapter.setData(groupCates);
        groupCateAdapter.notifyDataSetChanged();
    }

    private void applyGroupCate() {
        LogUtils.d(TAG, "applyGroupCate");
        if (null == groupCateAdapter) {
            LogUtils.d(TAG, "applyGroupCate mGroupCateAdapter is null>error!");
            return;
        }
        int selectdId = groupCateAdapter.getSelectedId();

        // fromType 1 waits for the server update and finishes in onUpdateSuccess. fromType 0 hands
        // the id back through an event with a null group id. Any other value leaves the tap with
        // no effect.
        if (fromType == 1) {
            showProgressDialog(R.string.in_processing);
            groupCatePresenter.updateGroupCate(this, groupId, selectdId);
        } else if (fromType == 0) {
            EventBus.getDefault().post(new GroupCateEvent(null, selectdId));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.rightLayout == id) {
            // There is no adapter until the list has loaded, so a tap before then does nothing.
            if (null == groupCateAdapter) {
                LogUtils.d(TAG, "onClick rightLayout " +
                        "mGroupCateAdapter is null>error!");
                return;
            }
            applyGroupCate();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        // initView runs before initData so recyclerView exists when the presenter callback sets
        // the adapter.
        initView();
        initData();
    }
}
