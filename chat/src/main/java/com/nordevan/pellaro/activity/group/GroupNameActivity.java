/*
 * Screen for editing a group's name and returning the new name to the caller. A caller launches it
 * with start, passing the current name under the "group_name" extra. onCreate cuts that name to 20
 * characters and pre-fills the edit box, whose input filter also limits typing to 20. Tapping the
 * right title-bar layout trims the text and, if it is not empty, sends it back under the same key
 * with RESULT_OK.
 */
package com.nordevan.pellaro.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.ClearEditText;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述:修改群名称的页面
 *
 */
public class GroupNameActivity extends BaseActivity {

    private TextView tvGroupNameShow;
    private ClearEditText editGroupName;
    private TextView tvGroupName;
    private LinearLayout groupNameLayout;
    private String groupName = "";

    private void initView() {
        tvGroupNameShow = (TextView) findViewById(R.id.tv_group_name_show);
        editGroupName = (ClearEditText) findViewById(R.id.edit_group_name);
        tvGroupName= (TextView) findViewById(R.id.tv_group_name);
        groupNameLayout = (LinearLayout) findViewById(R.id.group_name_layout);

        //输入群名称文字长度限制最多20个字符
        editGroupName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_group_name_activity);
        initView();

        setMidText(R.string.modify_group_name);
        setRightTvText(R.string.save);
        //打开页面就可以保存，即使群名称不改
        setRightLayoutEnable(true);

        // This is null when the caller passed no extra; TextUtils.isEmpty below treats null as
        // empty, so substring is never called on it.
        groupName = this.getIntent().getStringExtra("group_name");
        //群名称超过20个字符时截断
        if (!TextUtils.isEmpty(groupName) && groupName.length() > 20) {
            // For example, a 25-character name keeps only characters 0 to 19.
            groupName = groupName.substring(0,20);
        }
        editGroupName.setText(groupName);
    }

    /**
     * 保存新群名
     */
    private void saveGroupName() {
        // Because of trim, a name made only of spaces counts as empty and is rejected.
        String newGroupName = editGroupName.getText().toString().trim();
        if (StringUtils.isEmpty(newGroupName)) {
            // The hint text is reused as the warning, and nothing is shown when the layout sets no
            // hint.
            if (editGroupName.getHint() != null) {
                toast(editGroupName.getHint().toString());
            }
            return;
        }

        Intent intent = new Intent();
        // The key matches the one start uses, so the caller reads the result back with the same
        // name.
        intent.putExtra("group_name", newGroupName);
        setResult(RESULT_OK, intent);
        hideSoftKeyBoard();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // rightLayout is the title-bar action that onCreate labels as save.
        if (v.getId() == R.id.rightLayout) {
            saveGroupName();
        }
    }

    /**
     * 打开修改群名称的页面
     *
     * @param activity
     * @param groupName
     * @param changeGroupNameCode
     */
    public static void start(Activity activity, String groupName, int changeGroupNameCode) {
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        // changeGroupNameCode is the request code the caller uses to recognize this screen's
        // result.
        ActivityUtils.startActivityForResult(activity, GroupNameActivity.class,changeGroupNameCode,
                bundle);
    }
}
