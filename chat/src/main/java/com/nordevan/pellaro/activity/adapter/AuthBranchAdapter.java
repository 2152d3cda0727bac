/*
 * Lists a company's branches as check rows built through ListRow, reading each row's checked state
 * from a map keyed by branch id. The adapter never writes to that map. A tap asks the listener to
 * flip the value and then redraws, so the checkmark changes only if the listener updates the map
 * passed to setAuthMap.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.retorfit.entity.CompanyAllot;

import java.util.List;
import java.util.Map;

/**
 * The branches of a company the invited person may see (check boxes); a tap switches a branch and tells the
 * listener (key = branch id).
 */
public class AuthBranchAdapter extends BaseAdapter {

    private final Context context;
    private final String companyId;
    private final List<CompanyAllot.Data.Company.Branch> branches;
    private Map<String, Boolean> authMap;
    private AuthBranchListener listener;

    public AuthBranchAdapter(Context context, String companyId, List<CompanyAllot.Data.Company.Branch> branches) {
        this.context = context;
        this.companyId = companyId;
        this.branches = branches;
    }

    public void setAuthMap(Map<String, Boolean> authMap) {
        this.authMap = authMap;
    }

    public void setListener(AuthBranchListener listener) {
        this.listener = listener;
    }

    private boolean isSelected(String key) {
        // A branch counts as selected only when the map holds Boolean.TRUE for its id. A missing
        // key, a null value, a null map or a null id all read as unselected.
        return authMap != null && key != null && Boolean.TRUE.equals(authMap.get(key));
    }

    @Override
    public int getCount() {
        return branches == null ? 0 : branches.size();
    }

    @Override
    public CompanyAllot.Data.Company.Branch getItem(int position) {
        return branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CompanyAllot.Data.Company.Branch branch = branches.get(position);
        ListRow row = ListRow.of(context, convertView);
        // Clears the header and action and drops the avatar, so the row shows only the branch name
        // and its check.
        row.header(null).action(null).noAvatar();
        row.text(branch.getBranchName(), null).check(true, isSelected(branch.getBranchId()));
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the opposite of the current state; for example, a branch with no map
                    // entry is reported as true.
                    listener.setAuthSelected(branch.getBranchId(), !isSelected(branch.getBranchId()));
                }
                notifyDataSetChanged();
            }
        });
        return row.view();
    }

    public interface AuthBranchListener {
        void setAuthSelected(String key, boolean value);
    }
}
