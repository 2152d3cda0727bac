/*
 * Offers this package a singleton that forwards to the company package's CompanyDataManager: the
 * member and branch maps come straight from it, and its load and refresh calls are passed on with
 * this package's callback adapted to its callback type.
 */
package com.nordevan.pellaro.data;

import android.content.Context;

import com.nordevan.pellaro.retorfit.entity.Branch;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;

import java.util.List;
import java.util.Map;

/**
 * 公司成员和部门（分支）的缓存，数据由 {@link com.nordevan.pellaro.company.CompanyDataManager} 从服务器取得.
 */
public class CompanyDataManager {

    private static CompanyDataManager sInstance;

    public interface CompanyDataCallback {
        void onResult(String companyId, boolean result);
    }

    /**
     * Created lazily; synchronized so two first calls at once share one object.
     */
    public static synchronized CompanyDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new CompanyDataManager();
        }
        return sInstance;
    }

    /**
     * Looked up on every call instead of kept in a field, so each call goes to whatever the
     * company manager's getInstance returns at that moment.
     */
    private com.nordevan.pellaro.company.CompanyDataManager source() {
        return com.nordevan.pellaro.company.CompanyDataManager.getInstance();
    }

    /** company id -> 成员. */
    public Map<String, List<CompanyMember>> getMemberCache() {
        return source().getMemberMap();
    }

    /** company id -> 分支. */
    public Map<String, List<Branch>> getBranchCache() {
        return source().getBranchMap();
    }

    /** 有缓存时直接回调，否则从服务器取. */
    public void loadMembers(Context context, String companyId, CompanyDataCallback callback, boolean silent) {
        source().loadCompanyMembers(context, companyId, wrap(callback), silent);
    }

    /** 总是从服务器取. */
    public void refreshMembers(Context context, String companyId, CompanyDataCallback callback, boolean silent) {
        source().refreshCompanyMembers(context, companyId, wrap(callback), silent);
    }

    /**
     * Passes the company id and success flag on unchanged as onResult's arguments; a null callback
     * gives an adapter that does nothing, so callers may pass null.
     */
    private static com.nordevan.pellaro.company.CompanyDataManager.CompanyDataCallback wrap(final CompanyDataCallback callback) {
        return new com.nordevan.pellaro.company.CompanyDataManager.CompanyDataCallback() {
            @Override
            public void onLoaded(String companyId, boolean success) {
                if (callback != null) {
                    callback.onResult(companyId, success);
                }
            }
        };
    }
}
