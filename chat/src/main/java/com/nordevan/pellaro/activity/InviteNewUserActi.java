/*
 * Collects a new user's name and email, a home company and branch picked on two linked wheels, and
 * a set of authorized branches picked in per-company grids, then sends an invite request. Company
 * data comes from CompanyDataManager's cache at creation. Choosing a company refills the branch
 * wheel and selects its first branch, and each branch change rewrites the department label and
 * resets the authorization map to just that branch. All grid adapters share that one map, so their
 * marks and the map stay in step. Tapping OK validates the inputs, joins the authorized branch ids
 * with commas and calls InviteApi; on success the returned contact is stored locally and the
 * screen closes.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.AuthBranchAdapter;
import com.nordevan.pellaro.activity.adapter.ListWheelAdapter;
import com.nordevan.pellaro.cache.CompanyDataManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.db.ContactDao;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.manager.SessionManager;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.CompanyAllot;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.User;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新用户邀请界面
 */
public class InviteNewUserActi extends KeyBoardControlActi
        implements AuthBranchAdapter.AuthBranchListener, OnWheelChangedListener {
    private EditText nameEdit;
    private EditText emailEdit;
    private TextView deptText;
    private View deptLine;
    private LinearLayout deptLayout;
    private LinearLayout branchLayout;

    /**
     * Holds one inflated row per authorized company, each with its own branch grid.
     */
    private LinearLayout authLayout;
    private WheelView companyWheel;
    private WheelView branchWheel;
    /**
     * Backs the company wheel; position i on the wheel is element i here.
     */
    private List<CompanyAllot.Data.Company> companyList;
    /**
     * Current selection, set by updateBranches and onChanged; curBranchCode is what the invite
     * sends as the branch id.
     */
    private String curCompanyCode;
    private String curCompanyName;
    private String curBranchCode;
    private String curBranchName;
    /**
     * Branches of the currently chosen company, backing the branch wheel; replaced whenever the
     * company changes.
     */
    private List<CompanyAllot.Data.Company.Branch> branchList;
    /**
     * Branch id to selected flag, shared by reference with every AuthBranchAdapter and read on
     * submit to build the authorization string.
     */
    private Map<String, Boolean> authMap = new HashMap<>();
    /**
     * Kept so selectBranch can redraw every grid after changing authMap.
     */
    private List<AuthBranchAdapter> authAdapters = new ArrayList<>();

    /**
     * 初始化界面
     */
    private void initViews() {
        setMidText(R.string.invite_new_user);
        setRightTvText(R.string.ok);
        setContentView(R.layout.page_invite_new_user);
        nameEdit = (EditText) findViewById(R.id.et_name);
        emailEdit = (EditText) findViewById(R.id.et_email);
        deptText = (TextView) findViewById(R.id.tv_dept);
        deptLine = findViewById(R.id.line_dept);
        deptLayout = (LinearLayout) findViewById(R.id.layout_dept);
        authLayout = (LinearLayout) findViewById(R.id.layout_auth);
        branchLayout = (LinearLayout) findViewById(R.id.layout_belong_company_branch);
        companyWheel = (WheelView) findViewById(R.id.wheelview_company);
        branchWheel = (WheelView) findViewById(R.id.wheelview_branch);
        // The department row toggles the wheel panel through onClick.
        deptLayout.setOnClickListener(this);
    }

    /**
     * 显示公司信息
     * @param companyAllot 公司分配信息
     */
    private void showCompanies(CompanyAllot companyAllot) {
        CompanyAllot.Data data = companyAllot.getData();
        // Without data nothing is shown and both wheels stay empty.
        if (data == null) {
            return;
        }
        companyList = data.getBelongCompanyList();
        if (companyList != null && companyList.size() > 0) {
            // The company wheel gets its adapter first, because updateBranches reads its current
            // position to pick the company whose branches fill the second wheel.
            companyWheel.setViewAdapter(new ListWheelAdapter<>(InviteNewUserActi.this, companyList));
            updateBranches();
        }
    }

    /**
     * 加入联系人信息
     * @param localContact 联系人信息
     */
    private void addContact(User localContact) {
        String userCode = localContact.getCode();
        String userName = localContact.getUsername();
        // Contacts lacking a code or username are not stored; the values are only logged.
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(userName)) {
            LogUtils.info(TAG, "inviteCode=" + userCode + ",inivteName=" + userName);
            return;
        }
        // Duplicate check by user code: a contact already present triggers a toast instead of a
        // second insert.
        boolean hasContact = ContactDao.hasContact(userCode);
        LogUtils.info(TAG, "hasContact=" + hasContact);
        if (!hasContact) {
            ContactDao.insert(localContact);
            // Posted right after the database insert so listeners can reload the contact list with
            // the new entry.
            EventBus.getDefault().post(new ContactListChangedEvent());
            try {
                // 保存新的本地联系人信息
                JSONArray contacts = new JSONArray();
                JSONObject user = localContact.parseLocalContactToJSON();
                contacts.put(user);
                SessionConfig.saveLocalContacts(InviteNewUserActi.this, contacts.toString());
                // 更新Session状态
                SessionManager.getInstance().setSessionState(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            toast(R.string.contact_has_added);
        }
    }

    /**
     * 请求邀请新用户接口
     * @param inviteName 邀请的名称
     * @param inviteEmail 邀请的Email
     * @param branchId 分支机构编号
     * @param company 授权的分支机构
     */
    private void requestInviteNewUser(String inviteName, String inviteEmail, String branchId, String company) {
        LogUtils.info(TAG,
                "requestInviteNewUser-->inviteName=" + inviteName + ",inviteEmail=" + inviteEmail + ",branchCode="
                        + branchId + ",auth=" + company);
        showProgressDialog(R.string.invite_user_ing);
        // The progress dialog opened above is closed on both the success and the failure path.
        InviteApi.inviteNewUser(inviteName, inviteEmail, branchId, company, new ApiCallback(
                InviteNewUserActi.this, true, false) {
            // Passes the entity to the base onSuccess, closes the dialog, stores the returned
            // contact if present, and closes the screen even when the payload is null.
            public void handleSuccess(BaseEntity<LocalContact> data) {
                super.onSuccess(data);
                dismissProgressDialog();
                LocalContact localContact = data.getPayload();
                if (localContact != null) {
                    addContact(localContact);
                }
                finish();
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object data) {
                // The base callback delivers a plain Object; it is cast to the entity type
                // expected here and handed to handleSuccess.
                handleSuccess((BaseEntity<LocalContact>) data);
            }
        });
    }

    /**
     * 判断名称是否合法
     * @param name 名称
     * @return true 合法
     */
    private boolean checkName(String name) {
        // Only emptiness is checked; the caller passes trimmed text, so a name made only of spaces
        // fails.
        if (TextUtils.isEmpty(name)) {
            toast(R.string.invite_name_empty);
            return false;
        }
        return true;
    }

    /**
     * 绑定wheel滑动的监听器
     */
    private void bindWheels() {
        companyWheel.addChangingListener(this);
        branchWheel.addChangingListener(this);
    }

    /**
     * 显示某个地址簿下的授权分支机构
     * @param companyAllot 授权分支机构数据
     */
    private void showAuthCompanies(CompanyAllot companyAllot) {
        if (companyAllot == null) {
            return;
        }
        CompanyAllot.Data data = companyAllot.getData();
        if (data == null) {
            return;
        }
        List<CompanyAllot.Data.Company> authCompanies = data.getAuthCompanyList();
        if (authCompanies == null || authCompanies.size() <= 0) {
            return;
        }
        // The address-book section is made visible only when at least one authorized company
        // exists.
        findViewById(R.id.layout_search_address_book).setVisibility(View.VISIBLE);
        // Null companies and companies with no branches get no row.
        for (CompanyAllot.Data.Company authCompany : authCompanies) {
            if (authCompany == null) {
                continue;
            }
            String authCompanyId = authCompany.getCompanyId();
            String authCompanyName = authCompany.getCompanyName();
            List<CompanyAllot.Data.Company.Branch> authBranchList = authCompany.getBranchList();
            if (authBranchList == null || authBranchList.size() <= 0) {
                continue;
            }
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_invite_new_user_auth, null);
            authLayout.addView(itemView);
            //赋值公司名称
            ((TextView) itemView.findViewById(R.id.tv_company_name)).setText(authCompanyName);
            GridView authBranchGridView = (GridView) itemView.findViewById(R.id.gridview_branch);
            //适配器
            AuthBranchAdapter authBranchAdapter = new AuthBranchAdapter(this, authCompanyId, authBranchList);
            authBranchAdapter.setAuthMap(authMap);
            if (authAdapters != null) {
                authAdapters.add(authBranchAdapter);
            }
            authBranchAdapter.setListener(this);
            authBranchGridView.setAdapter(authBranchAdapter);
        }
    }

    /**
     * 判断email是否合法
     * @param email email
     * @return true 合法
     */
    private boolean checkEmail(String email) {
        // Emptiness is reported before format, so only one toast appears; the format test is
        // EmailUtils.isEmail.
        if (TextUtils.isEmpty(email)) {
            toast(R.string.email_empty);
            return false;
        }
        if (!EmailUtils.isEmail(email)) {
            toast(R.string.email_format_is_not_correct);
            return false;
        }
        return true;
    }

    /**
     * 加载公司和共享公司信息
     */
    private void loadCompanies() {
        // Each wheel shows three items at a time.
        companyWheel.setVisibleItems(3);
        branchWheel.setVisibleItems(3);
        // If the cache holds nothing, neither wheel nor the authorization section is populated.
        CompanyAllot companyAllot = CompanyDataManager.getInstance().getCompanyAllot();
        if (companyAllot != null) {
            showCompanies(companyAllot);
            showAuthCompanies(companyAllot);
        }
    }

    /**
     * 选中某个分支机构
     * @param selectedBranch 选中的分支机构
     */
    private void selectBranch(String selectedBranch) {
        // Clears every earlier choice, including toggles made in the grids, so after a branch
        // change only the new home branch is authorized; e.g. {b1:true, b2:true} becomes {b7:true}
        // when b7 is chosen.
        if (authMap != null) {
            authMap.clear();
        }
        authMap.put(selectedBranch, true);
        if (authAdapters != null && authAdapters.size() > 0) {
            for (AuthBranchAdapter authAdapter : authAdapters) {
                if (authAdapter != null) {
                    authAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 更新分支机构列表
     */
    private void updateBranches() {
        int curCompanyIndex = companyWheel.getCurrentItem();
        if (companyList != null) {
            // The wheel position is used directly as the list index.
            CompanyAllot.Data.Company curCompany = companyList.get(curCompanyIndex);
            if (curCompany != null) {
                curCompanyCode = curCompany.getCompanyId();
                curCompanyName = curCompany.getCompanyName();
                branchList = curCompany.getBranchList();
                // A company with branches selects its first branch and goes through
                // updateDeptText, which also resets authMap to that branch.
                if (branchList != null && branchList.size() > 0) {
                    branchWheel.setViewAdapter(new ListWheelAdapter<>(InviteNewUserActi.this, branchList));
                    branchWheel.setCurrentItem(0);
                    //更新分支机构id
                    CompanyAllot.Data.Company.Branch branch = branchList.get(0);
                    curBranchCode = branch.getBranchId();
                    curBranchName = branch.getBranchName();
                    updateDeptText();
                } else {
                    // A company with no branches gets an empty branch wheel, a null branch code
                    // and name, and a label showing only the company name; authMap is left as it
                    // was.
                    branchWheel.setViewAdapter(new ListWheelAdapter<>(InviteNewUserActi.this,
                            new ArrayList<CompanyAllot.Data.Company.Branch>()));
                    curBranchCode = null;
                    curBranchName = null;
                    deptText.setText(curCompanyName);
                }
            }
        }
    }

    /**
     * 更新部门界面
     */
    private void updateDeptText() {
        LogUtils.info(TAG, "mCurCompanyCode=" + curCompanyCode + ",mCurCompanyName=" + curCompanyName + ",mCurBranchCode="
                + curBranchCode + ",mCurBranchName=" + curBranchName);
        // The department row and its divider are shown once either name is non-empty; nothing here
        // hides them again.
        if (!(TextUtils.isEmpty(curCompanyName) && TextUtils.isEmpty(curBranchName))) {
            deptLine.setVisibility(View.VISIBLE);
            deptLayout.setVisibility(View.VISIBLE);
        }
        // The label joins company and branch with a hyphen, e.g. "East-Sales".
        deptText.setText(curCompanyName + "-" + curBranchName);
        selectBranch(curBranchCode);
    }

    /**
     * 设置授权信息
     * @param key 键值
     * @param value 值
     */
    @Override
    public void setAuthSelected(String key, boolean value) { authMap.put(key, value); }

    /**
     * 每个wheel滑动后的监听器
     * @param wheel 滑动的wheel
     * @param oldValue 旧值
     * @param newValue 新值
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A company scroll refills the branch wheel; a branch scroll takes the branch at the new
        // position and updates the label and the authorization map.
        if (wheel == companyWheel) {
            updateBranches();
        } else if (wheel == branchWheel) {
            if (branchList != null) {
                CompanyAllot.Data.Company.Branch branch = branchList.get(newValue);
                curBranchCode = branch.getBranchId();
                curBranchName = branch.getBranchName();
                updateDeptText();
            }
        }
    }

    /**
     * 按键回调
     * @param v 传入的参数
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.layout_dept) {
            LogUtils.info(TAG, "click branch layout");
            // Toggles between VISIBLE and INVISIBLE, so the wheel panel keeps its space while
            // hidden.
            branchLayout.setVisibility(branchLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (id == R.id.rightLayout) {
            LogUtils.info(TAG, "click rightLayout");
            String name = nameEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            // The email is checked only after the name passes.
            if (checkName(name) && checkEmail(email)) {
                String authSelected = null;
                StringBuffer stringBuffer = new StringBuffer();
                // Only branches flagged true are joined; e.g. {b1:true, b2:false, b3:true} gives
                // "b1,b3," and then "b1,b3", in HashMap iteration order. With an empty map
                // authSelected stays null.
                if (authMap != null && authMap.size() > 0) {
                    Iterator<Map.Entry<String, Boolean>> iterator = authMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = iterator.next();
                        String key = (String) entry.getKey();
                        boolean value = (Boolean) entry.getValue();
                        System.out.println("key= " + key + " and value= " + value);
                        if (value) {
                            stringBuffer.append(key + ",");
                        }
                    }
                    authSelected = stringBuffer.toString();
                    if (!TextUtils.isEmpty(authSelected) && authSelected.length() > 0
                            && authSelected.endsWith(",")) {
                        // Drops the trailing comma left by the loop.
                        authSelected = authSelected.substring(0, authSelected.length() - 1);
                    }
                }
                // Sends the current home branch code, which is null when the chosen company has no
                // branches.
                requestInviteNewUser(name, email, curBranchCode, authSelected);
            }
        }
    }

    /**
     * 界面的创建
     * @param savedInstanceState 绑定的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found first, then wheel listeners are attached, then the cached company data
        // fills the wheels.
        initViews();
        bindWheels();
        loadCompanies();
    }
}
