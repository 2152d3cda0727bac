/*
 * Lets the user mark members of one group, read from the GroupMemberManager cache, and sends the
 * chosen set to the server. onCreate builds the views, reads the group id from the intent, and
 * loads members on a background task. The UI-thread continuation then hands a code-to-level map to
 * GroupMemberAdapter. Pressing the right title button takes the adapter's level map and, off the
 * UI thread, joins the codes whose level is 5 into a comma string. That string goes to
 * GroupApi.setGroupAdmins, and on success an EBUpdateEvent is posted and the screen closes.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.GroupMemberAdapter;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.event.EBUpdateEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 设置群管理员
 * 
 */
public class SetGroupAdminActi extends BaseActivity {
    private ListView memberListView ;
    private SideBar sideBar ;
    private TextView pinyinText ;
    /**
     * Built once in bindMembers and null until the first member load finishes; onClick and the
     * side-bar listener skip their work while it is null.
     */
    private GroupMemberAdapter adminAdapter ;
    /**
     * Read from the "group_id" extra; the cache lookups and the server call all use it, so it must
     * be set before loadMembers runs.
     */
    private String groupId ;
    private String groupName ;

    //更新群管理员
    private void updateAdmins(String strAdmins) {
        // Both callbacks dismiss the progress dialog opened by submitAdmins. Only success posts
        // the update event for groupId and closes the screen, so a failure leaves the user here to
        // press OK again.
        GroupApi.setGroupAdmins(groupId,strAdmins,new ApiCallback<BaseEntity<Object>>(this,true,false) {
            @Override
            public void onSuccess(BaseEntity<Object> pBaseEntity) {
                super.onSuccess(pBaseEntity);
                SetGroupAdminActi.this.dismissProgressDialog();
                EventBus.getDefault().post(new EBUpdateEvent(13, groupId, "")) ;
                SetGroupAdminActi.this.finish() ;
            }

            @Override
            public void onFail() {
                super.onFail();
                SetGroupAdminActi.this.dismissProgressDialog();
            }

        });
    }

    /**
     * Creates the adapter on the first call with the cached member list and the given map. Later
     * calls only refresh the existing adapter, so a map passed then is not handed to it. A null
     * member list leaves the list view empty.
     */
    private void bindMembers(Map<String,Integer> _adminMap) {
        List<GroupMember> members= GroupMemberManager.getInstance().getGroup(groupId).getMembers() ;
        if (members!=null) {
            if (adminAdapter==null ) {
                adminAdapter= new GroupMemberAdapter(this, members,_adminMap );
                memberListView.setAdapter(adminAdapter);
            } else {
                adminAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadMembers() {
        showProgressDialog("");
        // Builds the code-to-level map from cached members on a background executor, then
        // dismisses the dialog and binds the list on the UI thread, where adapter and view work
        // must run.
        Task.call(new Callable<Map<String,Integer>>() {
            @Override
            public Map<String,Integer> call() {
                Map<String,Integer> adminMaps= new HashMap<>();
                List<GroupMember> members= GroupMemberManager.getInstance().getGroup(groupId).getMembers() ;
                if (members!=null) {
                    for (GroupMember tmpMember:members) {
                        // If two members share a code, the map keeps the level of the later one.
                        adminMaps.put(tmpMember.getCode(), tmpMember.getLevel());
                    }
                }
                return adminMaps ;
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Map<String,Integer>, Void>() {
            @Override
            public Void then(Task<Map<String,Integer>> pTask) {
                dismissProgressDialog();
                Map<String,Integer> adminMaps=pTask.getResult();
                bindMembers(adminMaps);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void readIntent() {
        Intent tmpIntent=getIntent() ;
        if (tmpIntent!=null){
            Bundle bundle= tmpIntent.getExtras();
            if (bundle!=null){
                groupId= bundle.getString("group_id");
                groupName=bundle.getString("group_name");
            }
        }
    }

    private void initViews() {
        setMidText(R.string.set_group_admin);
        setLeftTvText(R.string.cancel);
        setRightTvText(R.string.ok);
        setRightTvColor(getResources().getColor(R.color.text_light_gray));
        setContentView(R.layout.page_set_group_admin);
        memberListView= findViewById(R.id.lv_group_member);
        pinyinText=findViewById(R.id.tv_pinyin);
        sideBar= findViewById(R.id.sidrbar);
        sideBar.setTextView(pinyinText);
        //设置索引栏触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adminAdapter!=null) {
                    // A result of -1 means no row starts with that letter, so the list is not
                    // moved.
                    int position = adminAdapter.getFirstPositionOf(s.charAt(0));
                    if (position != -1) {
                        memberListView.setSelection(position);
                    }
                }
            }

        });
    }

    //ok操作，提交管理员
    private void submitAdmins(final Map<String,Integer> admins) {
        showProgressDialog(R.string.upload_administrators_ing);
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                if (admins!=null ) {
                    StringBuffer sb = new StringBuffer();
                    Set<Map.Entry<String,Integer>> admSet=admins.entrySet() ;
                    for (Map.Entry<String,Integer> entity:admSet) {
                        String tmpCode = entity.getKey();
                        int tmpLevel=entity.getValue();
                        // Only entries whose level is 5 go into the string; for {a=5, b=1, c=5}
                        // the buffer becomes "a,c," with order following the map's iteration.
                        if (tmpLevel==5){
                            sb.append(tmpCode);
                            sb.append(",");
                        }
                    }
                    // Drops the trailing comma, so the example yields "a,c". With no level-5 entry
                    // the result is "", which is still sent.
                    return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                }
                return "" ;
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                String isAdminStr =task.getResult();
                LogUtils.log(TAG,"isAdminStr=" +isAdminStr+",groupId="+groupId);
                // Runs on the UI thread, where updateAdmins's callbacks close the dialog opened at
                // the start of submitAdmins.
                updateAdmins(isAdminStr);
                return null;
            }

        },Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View pView) {
        super.onClick(pView);
        int id=pView.getId() ;
        // Only the right title button submits, and a press before the member list has loaded does
        // nothing.
        if (id==R.id.rightLayout) {
            LogUtils.log(TAG,"click ok btn");
            if (adminAdapter!=null){
                Map<String,Integer> admins= adminAdapter.getLevelMap();
                submitAdmins(admins);
            }
        }
    }

    private void initData(){
        readIntent();
        loadMembers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initData, because the load's continuation sets the adapter on
        // memberListView.
        initViews();
        initData();
    }

}
