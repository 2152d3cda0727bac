/*
 * Shows another member's profile and the teams that member shares with the current user. onCreate
 * reads a code, a friendship value and a User from the extras and binds the views. It then starts
 * two loads: the current user's own departments, and the member's record with its department list.
 * Each callback sets its own loaded flag and calls showTeamData, which acts only once both flags
 * are set. It then drops every team whose company id matches none of the user's own departments.
 * Contact-change and team-exit events rerun both loads.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.event.ContactChangedEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.model.CompanyInfo;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * [好友详情]
 *
 */
public class PersonDetailActivity extends BasePersonTeamInfoActivity {

    /**
     * The User passed in the extras supplies the account type, email and phone; it may be null.
     */
    private User user;
    /**
     * Last non-null record delivered by onUserLoaded.
     */
    private UserInDeptPojo userInDept;
    private DeptMemberPresenter personInfoPresenter;
    private DeptListPresenter deptListPresenter;
    private RelativeLayout logoLayout;
    /**
     * 部门列表
     */
    private List<DeptSelfPojo> selfDeptList;
    /**
     * 部门是否加载
     */
    private boolean deptListLoaded;
    /**
     * 用户信息是否加载
     */
    private boolean userInfoLoaded;
    /**
     * 编号
     */
    private String personCode;
    /**
     * 好友度
     */
    int friendship;
    /**
     * 头像
     */
    private AvatarImageView avatarView;
    /**
     * 名字
     */
    private TextView nameView;
    /**
     * 账号
     */
    private TextView accountIdView;
    /**
     * 邮件
     */
    private TextView emailView;
    /**
     * 手机号
     */
    private TextView phoneView;
    /**
     * 头像url
     */
    private String avatarUrl;
    /**
     * 用户名分隔线
     */
    private ImageView usernameDivider;
    /**
     * 分隔线3
     */
    private ImageView divider3;
    /**
     * 用户名布局
     */
    private RelativeLayout usernameLayout;
    /**
     * 邮件布局
     */
    private RelativeLayout emailLayout;
    /**
     * 手机布局
     */
    private RelativeLayout phoneLayout;

    /**
     * Packs the code, friendship and user under the keys readIntentExtras expects. A null userInfo
     * leaves the email and phone empty.
     */
    public static void start(Context mContext, String personCode,
                             int friendship, User userInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("person_code", personCode);
        bundle.putInt("person_friendship", friendship);
        bundle.putSerializable("user_info", userInfo);
        ActivityUtils.startActivity(mContext,
                PersonDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because the loads started below use personCode and user. Views are
        // bound before the presenters so that the callbacks find them set.
        readIntentExtras();
        initViews();
        onPreLoad();
        initPresenters();
        loadData();
    }

    /**
     * 读取其他Activity或者Fragment传过来的数据
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            personCode = bundle.getString("person_code");
            friendship = bundle.getInt("person_friendship");
            user = (User) bundle.getSerializable("user_info");
        }
    }

    private void initPresenters() {
        DeptMemberPresenter.DeptMemberCallback callback = new
                DeptMemberPresenter.DeptMemberCallback() {

                    @Override
                    public void onUserLoaded(UserInDeptPojo userInDept) {
                        // A null record returns before userInfoLoaded is set, so showTeamData
                        // stays blocked for this load.
                        if (userInDept == null) {
                            return;
                        }
                        PersonDetailActivity.this.userInDept = userInDept;
                        //设置头像
                        int holderId = AvatarLoader.getPlaceholderResId(PersonDetailActivity.this,
                                userInDept.getCode());
                        AvatarLoader.loadAvatar(PersonDetailActivity.this, avatarView,
                                userInDept.getAvatar(), userInDept.getUsername(), holderId);
                        // Kept for the logo click, which opens the full-size image only when this
                        // is non-empty.
                        avatarUrl = userInDept.getAvatar();

                        nameView.setText(userInDept.getUsername());

                        //账号类型为3时，不显示用户名、邮箱和手机号
                        String accountType =  user==null?"":user.getAccountType();
                        // The account type comes from the intent's User, not from the loaded
                        // record, so a null user falls through to the visible branch. INVISIBLE
                        // keeps the rows' space in the layout, unlike GONE.
                        if ("3".equals(accountType)){
                            usernameLayout.setVisibility(View.INVISIBLE);
                            usernameDivider.setVisibility(View.INVISIBLE);
                            emailLayout.setVisibility(View.INVISIBLE);
                            phoneLayout.setVisibility(View.INVISIBLE);
                            //间隔线也要隐藏
                            divider3.setVisibility(View.INVISIBLE);
                        }else{
                            //显示用户名
                            if (!StringUtils.isEmpty(userInDept.getAccountid())) {
                                // The username row is removed entirely when the account id is
                                // empty. The email and phone rows always show, and they are empty
                                // when there is no intent user.
                                usernameLayout.setVisibility(View.VISIBLE);
                                usernameDivider.setVisibility(View.VISIBLE);
                                accountIdView.setText(userInDept.getAccountid());
                            } else {
                                usernameLayout.setVisibility(View.GONE);
                                usernameDivider.setVisibility(View.GONE);
                            }
                            //显示邮箱
                            emailLayout.setVisibility(View.VISIBLE);
                            emailView.setText(user == null ? "" : user.getShowEmail(PersonDetailActivity.this));
                            //显示手机号
                            phoneLayout.setVisibility(View.VISIBLE);
                            //显示间隔线
                            divider3.setVisibility(View.VISIBLE);
                            phoneView.setText(user == null ? "" : user.getShowPhone(PersonDetailActivity.this));

                        }

                        // The flag is set only after the views are filled. The member's department
                        // list is then handed to the inherited team list.
                        userInfoLoaded = true;
                        //设置团队信息
                        userCompanyInfoList =
                                userInDept.getDept_array();
                        showTeamData();

                    }

                    @Override
                    public void onProgress(String msg) {
                        // The progress dialog opened here is closed in onFinish.
                        showProgressDialog(msg);
                    }

                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onFinish() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onInfo(String msg) {

                    }

                    @Override
                    public void onWarning(String msg) {

                    }

                    @Override
                    public void onDeptInfo(String msg) {

                    }

                    @Override
                    public void onDeptError(String msg) {

                    }

                    @Override
                    public void onStart() {

                    }
                };
        personInfoPresenter = new DeptMemberPresenter(callback);

        //部门列表
        DeptListPresenter.DeptListCallback deptListCallback =
                new DeptListPresenter.DeptListCallback() {
                    @Override
                    public void onDeptListLoaded(List<DeptSelfPojo> departmentList,
                                                 int total) {
                        // Both fields are set before showTeamData, which reads them.
                        deptListLoaded = true;
                        selfDeptList = departmentList;
                        showTeamData();
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtils.info(TAG, "showGetTeamListError:callback msg:" + msg);
                        // A failed load clears the flag, so the team list is not rebuilt until a
                        // later load succeeds.
                        deptListLoaded = false;
                    }

                    @Override
                    public void onStateChanged(boolean enable) {

                    }

                };
        deptListPresenter = new DeptListPresenter(deptListCallback);

    }

    /**
     * Starts both loads. Their callbacks may arrive in either order, which is why showTeamData
     * checks both flags. The flags are not reset here, so on a reload the first callback to return
     * renders against the other load's earlier data.
     */
    private void loadData() {
        //获取部门信息
        deptListPresenter.loadDeptList();
        //获取用户信息
        personInfoPresenter.loadUserInDept(this, null, personCode);

    }

    private void onPreLoad() {

    }

    private void initViews() {
        setMidText(R.string.person_detail_other);
        setContentView(R.layout.page_person_detail);
        logoLayout = findViewById(R.id.id_rl_set_logo);
        avatarView = findViewById(R.id.id_rv_user_head);
        nameView = findViewById(R.id.id_tv_person_detail_name);
        emailView = findViewById(R.id.id_tv_create_member_email);
        phoneView = findViewById(R.id.id_tv_create_member_phone);
        accountIdView = findViewById(R.id.id_tv_create_member_username);
        //用户名、邮箱、手机布局
        usernameLayout = findViewById(R.id.rl_create_member_username);
        emailLayout = findViewById(R.id.rl_create_member_email);
        phoneLayout = findViewById(R.id.rl_create_member_phone);
        //两个下划线
        usernameDivider = findViewById(R.id.iv_divider_username);
        divider3 = findViewById(R.id.iv_divider_3);
        companyListLayout = findViewById(R.id.ll_my_profile_team_list);
        // Opening the image needs avatarUrl, which is only set once the member record has loaded;
        // before that, a tap does nothing.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(avatarUrl)) {
                    ShowHeadImageActivity.start(PersonDetailActivity.this, avatarUrl,
                            avatarView);
                }
            }
        });
    }

    private void showTeamData() {
        // Returns until both loads have delivered and both lists are non-empty.
        if (!deptListLoaded || !userInfoLoaded) {
            LogUtils.error(TAG,
                    "showTeamData:departmentList  data not return both>error!");
            return;
        }
        if (!ListUtils.isNotEmpty(userCompanyInfoList)) {
            LogUtils.error(TAG, "showTeamData:departmentList is null>error!");
            return;
        }
        if (!ListUtils.isNotEmpty(selfDeptList)) {
            LogUtils.error(TAG, "showTeamData: mSelfdepartmentList is null>error!");
            return;
        }
        // Filters userCompanyInfoList in place. An entry stays when its first data item's company
        // id equals some own department id, and it is removed when that id is empty or unmatched.
        // The index steps back after each removal so the next entry is not skipped. Example:
        // entries c1, c2, c3 with own ids c1, c3. c1 stays at 0; c2 is removed at 1 and i returns
        // to 0; then c3, now at 1, stays, leaving c1, c3.
        for (int i = 0; i < userCompanyInfoList.size(); i++) {//不是自己的团队则移除
            boolean isOwnTeam = false;
            // Entries with null or empty data or a null first item are kept, not filtered.
            if (userCompanyInfoList.get(i).getData() == null ||
                    userCompanyInfoList.get(i).getData().isEmpty() ||
                    userCompanyInfoList.get(i).getData().get(0) == null) {
                continue;
            }
            if (!StringUtils.isEmpty(userCompanyInfoList.get(i).getData().get(0).getCompany_id())) {
                // The scan does not stop at a match; the flag only records whether any department
                // matched.
                for (int j = 0; j < selfDeptList.size(); j++) {
                    if (!StringUtils.isEmpty(selfDeptList.get(j).getDeptId()) && selfDeptList.get(j).getDeptId()
                            .equals(userCompanyInfoList.get(i).getData().get(0).getCompany_id())) {//是自己的团队
                        isOwnTeam = true;
                    }
                }
                if (isOwnTeam) {
                    continue;
                }
            }
            userCompanyInfoList.remove(i);
            i--;
        }
        showCompanyList(false);
    }

    /**
     * Tapping a team row does nothing on this screen.
     */
    @Override
    public void onCompanyClick(CompanyInfo company, int position) {

    }

    @Override
    public boolean isUserShown() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter is released only if it was created.
        if (personInfoPresenter != null) {
            personInfoPresenter.destroy();
        }
        if (deptListPresenter != null) {
            deptListPresenter.destroy();
        }
    }

    /**
     * A contact change reloads both the member record and the department list.
     */
    public void onEventMainThread(ContactChangedEvent event) {
        //通讯录变更
        loadData();
    }

    /**
     * Leaving a team reloads both, so the shared-team filter is rebuilt against the new department
     * list.
     */
    public void onEventMainThread(DeptExitEvent event) {
        //团队变更，退出团队
        loadData();
    }
}
