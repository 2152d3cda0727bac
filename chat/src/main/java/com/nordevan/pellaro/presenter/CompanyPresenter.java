package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.company.CompanyDataManager;
import com.nordevan.pellaro.event.RefreshTeamListEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A company (team) joined or changed: reloads its members and the team list.
 */
public class CompanyPresenter {

    private SingleTeamMemberCallback callback;

    public CompanyPresenter(SingleTeamMemberCallback callback) {
        this.callback = callback;
    }

    /** After joining a company: loads its members and refreshes the team list. */
    public void syncCompany(String companyId) {
        refreshCompany(companyId);
    }

    /** Reloads the company list and the members of this company, and refreshes the team list. */
    public void refreshCompany(final String companyId) {
        CompanyDataManager.getInstance().loadCompanies(VanishApplication.getAppContext(), null, true);
        checkTeamMember(companyId);
        EventBus.getDefault().post(new RefreshTeamListEvent());
    }

    /** Reloads the members of a team from the server; reports them to the callback. */
    public void checkTeamMember(final String teamId) {
        CompanyDataManager.getInstance().refreshCompanyData(VanishApplication.getAppContext(), teamId,
                new CompanyDataManager.CompanyDataCallback() {
                    @Override
                    public void onLoaded(String companyId, boolean success) {
                        if (callback == null) {
                            return;
                        }
                        callback.onTeamLoaded(companyId);
                        List<Object> members = new ArrayList<Object>();
                        if (success && CompanyDataManager.getInstance().getMemberMap().get(companyId) != null) {
                            members.addAll(CompanyDataManager.getInstance().getMemberMap().get(companyId));
                        }
                        callback.onTeamMembersLoaded(members);
                    }
                });
    }

    public void release() {
        callback = null;
    }

    public interface SingleTeamMemberCallback {
        void onTeamLoaded(String companyId);

        void onTeamMembersLoaded(List<Object> memberList);
    }
}
