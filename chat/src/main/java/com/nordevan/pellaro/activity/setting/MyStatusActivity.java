/*
 * Lets the user pick, clear, delete or add a short status text. The list comes from
 * MyStatusPresenter; the list header shows the current status with a clear button, and the footer
 * opens MyStatusCustomActivity. currentStatus holds the selected entry, and statusList holds the
 * loaded entries, whose selected flags are rewritten after each select or clear. Select and clear
 * results update the header and post EBMyStatusEvent. A saved custom status arrives as
 * EBSaveMyStatusCustom and triggers a list refresh.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.MyStatusAdapter;
import com.nordevan.pellaro.event.EBMyStatusEvent;
import com.nordevan.pellaro.event.EBSaveMyStatusCustom;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.presenter.MyStatusPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyStatusActivity extends BaseActivity {

    private ListView listView;

    private TextView currentStateView;

    private ImageView clearView;

    private LinearLayout footerLayout;

    private MyStatusAdapter adapter;

    private MyStatusPresenter presenter;

    /**
     * Entry currently marked as selected. It is set from the loaded list or from a select result
     * and cleared by a status-0 result. The clear button and onSelect both read it.
     */
    private MyStatus currentStatus;

    /**
     * Entries received from the presenter. setListStatus flips their is_selected flags and then
     * tells the adapter to redraw.
     */
    private List<MyStatus> statusList = new ArrayList<>();

    private void initViews() {
        setContentView(R.layout.page_my_status);
        listView = (ListView) findViewById(R.id.lv_my_status);

        //set head view
        View headView = LayoutInflater.from(this).inflate(R.layout.my_status_list_head_view, null);
        currentStateView = (TextView) headView.findViewById(R.id.id_tv_my_status_current_state);
        clearView = (ImageView) headView.findViewById(R.id.iv_my_status_clear);
        // Header and footer are added before setAdapter, which ListView on older Android versions
        // requires.
        listView.addHeaderView(headView);

        // set foot view
        View footView = LayoutInflater.from(this).inflate(R.layout.my_status_list_foot_view, null);
        footerLayout = (LinearLayout) footView.findViewById(R.id.ly_foot_view);
        listView.addFooterView(footView);

        //init adapter
        adapter = new MyStatusAdapter(this);
        listView.setAdapter(adapter);

        setMidText(R.string.my_status_title);
        setRightTvText(R.string.my_status_edit);
    }

    /**
     * 设置列表中成员的选中状态
     */
    private void setListStatus(int status, MyStatus selectStatus) {
        // With an empty list it only logs, and the adapter is not notified.
        if(!ListUtils.isNotEmpty(statusList)){
            LogUtils.error(TAG,"setListStatus:mMyStatusList is null>error!");
            return;
        }
        for (MyStatus myStatus :
                statusList) {
            // Status 0 clears every flag. Status 1 marks only the entry whose id equals the id of
            // selectStatus: with ids a and b and selectStatus b, a becomes 0 and b becomes 1. A
            // null selectStatus clears all flags.
            switch (status) {
                case 0:
                    myStatus.setIs_selected(0);
                    break;
                case 1:
                    if (selectStatus != null) {
                        if (selectStatus.getId().equals(myStatus.getId())) {
                            myStatus.setIs_selected(1);
                        } else {
                            myStatus.setIs_selected(0);
                        }
                    } else {
                        myStatus.setIs_selected(0);
                    }
                    break;
                default:
                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, MyStatusActivity.class);
    }

    /**
     * 发送状态改变事件
     *
     * @param status 状态文字
     */
    private void postStatusEvent(String status) {
        EventBus.getDefault().post(new EBMyStatusEvent(status));
    }

    private void bindListeners() {
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyStatusCustomActivity.start(MyStatusActivity.this);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing needs the id of a selected entry; with none it only logs.
                if (currentStatus == null) {
                    LogUtils.error(TAG, "mIvClearState:clear->mCurrentStatus is null>error!");
                    return;
                }
                presenter.clearStatus(currentStatus.getId());
            }
        });
        // The title's right button toggles the adapter between edit mode and normal mode and swaps
        // its label between edit and done.
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adapter.isEditMode()) {
                    setRightTvText(R.string.my_status_edit);
                    adapter.setEditMode(false);
                } else {
                    setRightTvText(R.string.my_status_done);
                    adapter.setEditMode(true);
                }
            }
        });
        adapter.setOnStatusEditListener(new MyStatusAdapter.OnStatusEditListener() {
            @Override
            public void onSelect(String id, String content) {
                if (currentStatus != null) {
                    id = currentStatus.getId();
                }
                presenter.selectStatus(id, content);
            }

            @Override
            public void onDelete(String id) {
                presenter.deleteStatus(id);
            }
        });
    }

    private void initPresenter() {
        presenter = new MyStatusPresenter(new MyStatusPresenter.MyStatusCallback() {
            @Override
            public void onDeleteSuccess() {
                // After a delete or an add, the whole list is requested again rather than patched
                // locally.
                presenter.refreshStatusList();
            }

            @Override
            public void onDeleteFailed(String msg) {

            }

            @Override
            public void onStatusListLoaded(List<MyStatus> requestList) {
                if (requestList != null) {
                    statusList.addAll(requestList);
                }
                adapter.setData(requestList);
                if(requestList==null){
                    LogUtils.error(TAG,"getMyStatusList:requestList is null>error!");
                    return;
                }
                // The first entry with is_selected 1 becomes current and its text is shown. If no
                // entry is selected, the header text and currentStatus keep their previous values.
                for (MyStatus myStatus : requestList) {
                    if (myStatus.getIs_selected() == 1) {
                        currentStateView.setText(myStatus.getContent());
                        clearView.setVisibility(View.VISIBLE);
                        currentStatus = myStatus;
                        break;
                    }
                }
            }

            @Override
            public void onSelectResult(int status, MyStatus selectStatus) {
                // Status 0 empties the header, forgets the current entry and posts an empty status
                // text. Status 1 needs a non-null entry, makes it current and posts its content.
                // Other values are ignored.
                switch (status) {
                    case 0:
                        currentStateView.setText("");
                        currentStatus = null;
                        setListStatus(status, selectStatus);
                        postStatusEvent("");
                        break;
                    case 1:
                        if(selectStatus==null){
                            LogUtils.error(TAG,"selectStatus:mystatus is null>error!");
                            return;
                        }
                        currentStatus = selectStatus;
                        currentStateView.setText(selectStatus.getContent());
                        postStatusEvent(selectStatus.getContent());
                        setListStatus(status, selectStatus);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAddSuccess(MyStatus myStatus) {
                //add status success callback
                presenter.refreshStatusList();
            }

            @Override
            public void onAddFailed(String msg) {
            }

            @Override
            public void onUpdateSuccess(MyStatus myStatus) {
            }

            @Override
            public void onSelectFailed(String msg) {

            }
        });
    }

    private void loadStatus() {
        presenter.loadStatusList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        bindListeners();
        initPresenter();
        loadStatus();
    }

    /**
     * Posted by MyStatusCustomActivity after a save. An empty custom text is ignored; otherwise
     * the list is fetched again so the new entry appears.
     */
    public void onEventMainThread(EBSaveMyStatusCustom eb) {
        if (StringUtils.isEmpty(eb.getCustom())) {
            LogUtils.info(TAG, "EBSaveMyStatusCustom Custom ->error");
            return;
        }
        presenter.refreshStatusList();
    }
}
