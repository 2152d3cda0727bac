/*
 * Contact subclass that adds the member's comma-separated branch ids, kept both as the raw string
 * and as a split list. JSON initialization and cursor reading both store the raw string first and
 * then derive the list from it. The list is therefore rebuilt from the last string loaded, unless
 * that string is empty.
 */
package com.nordevan.pellaro.model.member;

import android.database.Cursor;
import android.text.TextUtils;

import com.nordevan.pellaro.db.tableEnity.Contact;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CompanyMember extends Contact {
    private String branchIds;
    private List<String > branchIdList;

    @Override
    public void initizlize(JSONObject json) {
        super.initizlize(json);
        branchIds=json.optString("branch");
        analysisBranchIds(branchIds);
    }


    /**
     * Splits the field, not the parameter, so the field must be assigned before this call; for
     * example "3,7" gives ["3","7"]. An empty or null string leaves the earlier list as it was.
     * The result is a fixed-size list backed by the array.
     */
    private void analysisBranchIds(String branchIds) {
        if (!TextUtils.isEmpty(this.branchIds)) {
            String[] branchArray = this.branchIds.split(",");
            if (branchArray != null) {
                branchIdList = Arrays.asList(branchArray);
            }
        }
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // Unlike initizlize, this does not call the superclass version; only these five named
        // columns are loaded.
        setCode(cursor.getString(cursor.getColumnIndex("code")));
        setContactName(cursor.getString(cursor.getColumnIndex("member_name")));
        setSortLetters(cursor.getString(cursor.getColumnIndex("sort_letter")));
        setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        branchIds = cursor.getString(cursor.getColumnIndex("branch_ids"));
        setBranchIds(branchIds);
        analysisBranchIds(branchIds);
    }

    public List<String> getBranchIdList() {
        return branchIdList;
    }

    public void setBranchIdList(List<String> branchIdList) {
        this.branchIdList = branchIdList;
    }

    public String getBranchIds() {
        return branchIds;
    }

    public void setBranchIds(String branchIds) {
        this.branchIds = branchIds;
    }

}
