/*
 * Renders a user's company and department memberships as rows inside companyListLayout, using the
 * groups in userCompanyInfoList. showCompanyList first calls filterRoles, which gives every entry
 * in a group the strongest role found in that group and drops entries that are not in a
 * department. It then inflates one row per shown entry, and may add a viewable-contacts row after
 * a group. Subclasses must decide in isUserShown whether inactive memberships appear. They may
 * also override the click hooks, isSelfHidden and canShowViewableContacts. companyListLayout and
 * userCompanyInfoList must be set before showCompanyList runs.
 */
package com.nordevan.pellaro.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.model.CompanyInfo;
import com.nordevan.pellaro.model.UserCompanyInfo;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户所属部门信息.
 */

public abstract class BasePersonTeamInfoActivity extends BaseActivity {

    //部门列表容器
    public LinearLayout companyListLayout;
    //部门列表
    public List<UserCompanyInfo> userCompanyInfoList;

    // 统一部门内的角色，并移除不在部门中的项
    protected void filterRoles(List<UserCompanyInfo> userCompanyInfoList) {
        // An empty or null outer list logs and changes nothing.
        if (!ListUtils.isNotEmpty(userCompanyInfoList)) {
            LogUtils.error(TAG, "filterRole:userCompanyInfoList is null>error!");
            return;
        }

        for (UserCompanyInfo userCompanyInfo : userCompanyInfoList) {
            List<CompanyInfo> companyInfoList = userCompanyInfo.getData();
            if (!ListUtils.isNotEmpty(companyInfoList)) {
                LogUtils.error(TAG, "filterRole:companyInfoList is null>error!");
                continue;
            }

            // role stays 0 unless an owner or team-admin entry is found. An owner ends the scan at
            // once, so it outranks a team admin found earlier or later.
            int role = 0;
            int role_depth = 0;
            for (CompanyInfo companyInfo : companyInfoList) {
                if (companyInfo.getRole() == UserDeptRelate.ROLE_OWNER) {
                    role = UserDeptRelate.ROLE_OWNER;
                    role_depth = 1;
                    break;
                }
                if (companyInfo.getRole() == UserDeptRelate.ROLE_TEAM_ADMIN) {
                    if (role < UserDeptRelate.ROLE_OWNER) {
                        role = UserDeptRelate.ROLE_TEAM_ADMIN;
                        role_depth = 1;
                    } else {
                        LogUtils.log(TAG, "filterRole:role is bigger : role->" + role);
                    }
                }

            }
            // Entries with in_dept 0 are removed from the list returned by getData, and j--
            // re-checks the entry that shifts into the same index. For example, roles [member,
            // TEAM_ADMIN, member] with in_dept [1, 1, 0] leave two entries, both set to TEAM_ADMIN
            // with depth 1. When role is 0, the roles of the remaining entries are left as they
            // were.
            for (int j = 0; j < companyInfoList.size(); j++) {
                if (companyInfoList.get(j).getIn_dept() == 0) {
                    companyInfoList.remove(j);
                    j--;
                } else if (role > 0) {
                    companyInfoList.get(j).setRole(role);
                    companyInfoList.get(j).setRole_depth(role_depth);
                }
            }
        }
    }

    /**
     * 获取指定部门的用户身份列表.
     * @param departmentId
     * @return
     */
    public List<CompanyInfo> findCompanyList(String departmentId) {
        // The result is the whole entry list of the first group that contains an entry with a
        // matching company_id, not that single entry. It is null when the outer list is empty or
        // when nothing matches, and groups with empty lists are skipped.
        List<UserCompanyInfo> departmentList = userCompanyInfoList;
        if (!ListUtils.isNotEmpty(departmentList)) {
            LogUtils.error(TAG, "getUserCompanyInfo:mUserDepartmentList is null>error!");
            return null;
        }

        for (int i = 0; i < departmentList.size(); i++) {
            List<CompanyInfo> companyInfoList = departmentList.get(i).getData();
            if (!ListUtils.isNotEmpty(companyInfoList)) {
                LogUtils.error(TAG, "getUserCompanyInfo:mUserDepartmentList is null>error!");
                continue;
            }

            for (int j = 0; j < companyInfoList.size(); j++) {
                if (companyInfoList.get(j).getCompany_id() != null
                        && companyInfoList.get(j).getCompany_id().equals(departmentId)) {
                    return companyInfoList;
                }
            }
        }

        return null;
    }

    /**
     * 查看可见联系人的点击事件.
     * @param companyInfo
     */
    public void onViewableContactsClick(CompanyInfo companyInfo) {
    }
    /**
     * 公司部分 onClick 回调.
     * @param companyInfo
     * @param identify
     */
    public void onCompanyClick(CompanyInfo companyInfo, int identify) {
    }

    /**
     * 展示公司信息，如果可以跳转则展示箭头
     *
     * @param canClick 是否可点击
     */
    public void showCompanyList(boolean canClick) {
        // Old rows are cleared first, so calling this again rebuilds the list instead of adding
        // duplicates.
        companyListLayout.removeAllViews();

        List<UserCompanyInfo> departmentList = userCompanyInfoList;
        if (!ListUtils.isNotEmpty(departmentList)) {
            LogUtils.error(TAG, "showCompanyList:departmentList is null>error!");
            return;
        }
        // The outer size is read before filterRoles, which only edits the inner lists, so the
        // count is still correct.
        int departmentListSize = departmentList.size();

        // 统一部门内的角色
        filterRoles(departmentList);

        // i is the group index; it sets the top margin of a group's first row below.
        for (int i = 0; i < departmentListSize; i++) {
            List<CompanyInfo> companyInfoList = departmentList.get(i).getData();
            if (!ListUtils.isNotEmpty(companyInfoList)) {
                LogUtils.error(TAG, "showCompanyList:companyInfoList is null>error!");
                continue;
            }
            int size = companyInfoList.size();

            //对象所在部门是否显示可见联系人
            int departmentPermission = 0;

            for (int j = 0; j < size; j++) {
                final CompanyInfo companyInfo = companyInfoList.get(j);
                String name = companyInfo.getName();
                if (StringUtils.isEmpty(companyInfo.getCompany_id()) || StringUtils.isEmpty(name)) {
                    LogUtils.error(TAG, "showCompanyList:name or id is null index:" + i + ">error!");
                    continue;
                }
                // The manage bits are ORed in before the status check, so an entry whose row is
                // later skipped for status still allows the viewable-contacts row.
                departmentPermission |= companyInfo.getManage();

                RelativeLayout teamInfoLayout = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.item_my_profile_team, companyListLayout, false);
                TextView titleTv = (TextView) teamInfoLayout.findViewById(R.id.id_tv_item_team_name);
                View middleDividerIv = teamInfoLayout.findViewById(R.id.id_view_divider);
                TextView wroleTv = (TextView) teamInfoLayout.findViewById(R.id.id_tv_team_identity);
                View topDividerIv = teamInfoLayout.findViewById(R.id.id_v_top_divider);
                TextView isActivedTv = (TextView) teamInfoLayout.findViewById(R.id.id_tv_is_active);
                TextView waitActiveTv = (TextView) teamInfoLayout.findViewById(R.id.id_tv_wait);
                ImageView arrowIv = (ImageView) teamInfoLayout.findViewById(R.id.id_iv_arrow);

                // The role is read after filterRoles, so it is the group-wide role and is also
                // what the click passes on. Status 1 shows a role badge: 5 and 7 both use the
                // admin text, in blue and red, 10 uses the owner text, and any other role hides
                // the badge.
                int status = companyInfo.getStatus();
                final int role = companyInfo.getRole();
                if (status == 1) {
                    isActivedTv.setVisibility(View.GONE);
                    waitActiveTv.setVisibility(View.GONE);

                    if (5 == role) {
                        wroleTv.setText(getResources().getString(R.string.depart_setting_admin));
                        wroleTv.setTextColor(getResources().getColor(R.color.text_blue));
                        wroleTv.setBackgroundResource(R.drawable.shape_round_blue_edge);
                    } else if (7 == role) {
                        wroleTv.setText(getResources().getString(R.string.depart_setting_admin));
                        wroleTv.setTextColor(getResources().getColor(R.color.text_red));
                        wroleTv.setBackgroundResource(R.drawable.shape_round_red_edge);
                    } else if (10 == role) {
                        wroleTv.setText(getResources().getString(R.string.depart_setting_owner));
                    } else {
                        wroleTv.setVisibility(View.GONE);
                    }
                } else if (isUserShown()) {
                    // When isUserShown is true, status 0 shows the first marker and status 2 the
                    // waiting marker; any other status changes neither. When isUserShown is false,
                    // a non-1 status adds no row.
                    if (status == 0) {
                        isActivedTv.setVisibility(View.VISIBLE);
                        waitActiveTv.setVisibility(View.GONE);
                    } else if (status == 2) {
                        isActivedTv.setVisibility(View.GONE);
                        waitActiveTv.setVisibility(View.VISIBLE);
                    }
                    wroleTv.setVisibility(View.GONE);
                } else {
                    LogUtils.log(TAG, "showCompanyList:user not actived and not show!");
                    continue;
                }

                // canClick only changes the look, a pressed-state background plus an arrow; the
                // click listener below is attached either way.
                if (canClick) {
                    teamInfoLayout.setBackground(getResources().getDrawable(R.drawable.selector_item_white_gray_bg));
                    arrowIv.setVisibility(View.VISIBLE);
                } else {
                    teamInfoLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    arrowIv.setVisibility(View.GONE);
                }

                titleTv.setText(name);
                companyListLayout.addView(teamInfoLayout);

                //设置分割线
                if (size > 1) {
                    int topMargin;
                    if (j == 0) {
                        if (i == 0) {
                            topMargin = (int) getResources().getDimension(R.dimen.dimen_8_dip);
                        } else {
                            topMargin = (int) getResources().getDimension(R.dimen.dimen_20_dip);
                        }
                    } else {
                        topMargin = 0;
                    }
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) teamInfoLayout.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    teamInfoLayout.setLayoutParams(lp);

                    View dividerView;
                    int marginLeft;
                    if (j == 0) {
                        dividerView = middleDividerIv;
                        marginLeft = (int) getResources().getDimension(R.dimen.dimen_36_dip);
                    } else {
                        dividerView = topDividerIv;
                        marginLeft = (int) getResources().getDimension(R.dimen.dimen_36_dip);
                    }
                    if (dividerView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, 0);
                        dividerView.setLayoutParams(layoutParams);
                    }
                    if (middleDividerIv != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleDividerIv.getLayoutParams();
                        layoutParams.setMargins(marginLeft, 0, 0, 0);
                        middleDividerIv.setLayoutParams(layoutParams);
                    }
                }

                teamInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCompanyClick(companyInfo, role);
                    }
                });

                // 公司列表的最后一项，设置有查看可见联系人
                if (j == size - 1) {
                    if (isSelfHidden()) {
                        LogUtils.log(TAG, "showCompanyList:self not show!");
                        break;
                    }
                    if (!canShowViewableContacts()) {
                        LogUtils.log(TAG, "showCompanyList:not show viewable contacts!");
                        break;
                    }
                    // A non-zero manage value from any entry of the group adds a viewable row
                    // after the group's rows. Its click passes the group's last entry.
                    if (departmentPermission != 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleDividerIv.getLayoutParams();
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.dimen_36_dip), 0, 0, 0);
                        middleDividerIv.setLayoutParams(layoutParams);
                        RelativeLayout viewableLayout = (RelativeLayout) LayoutInflater.from(this)
                                .inflate(R.layout.item_my_profile_viewable, companyListLayout, false);
                        viewableLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onViewableContactsClick(companyInfo);
                            }
                        });
                        companyListLayout.addView(viewableLayout);
                    } else {
                        LogUtils.log(TAG, "showCompanyList:no permission to show view!");
                        break;
                    }
                }
            }
        }
    }

    /**
     * 是否对自己隐藏.
     * @return
     */
    public boolean isSelfHidden() {
        // With this default, the viewable row is never suppressed for self-hiding.
        return false;
    }

    /**
     * 是否显示可见联系人入口.
     * @return
     */
    public boolean canShowViewableContacts() {
        // With this default false, the viewable-contacts row is never added unless a subclass
        // returns true.
        return false;
    }

    /**
     * 是否显示该用户未激活的公司.
     * @return
     */
    public abstract boolean isUserShown();
}
