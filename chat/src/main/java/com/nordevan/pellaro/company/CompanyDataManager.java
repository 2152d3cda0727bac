/*
 * Keeps one in-memory cache per process of the account's companies, each company's members and
 * branches, and the user's own contacts, filled from server calls or the local friend table.
 * loadCompanies fills the company list and seeds branchMap. requestMembers stores members and
 * branches per company id and is reached through many entry points that either use the cache or
 * force a reload. Writes happen inside callbacks that lock the instance, and every listener is
 * told the result, including cache hits and failures. clear drops everything, so the next load
 * goes to the server again.
 */
package com.nordevan.pellaro.company;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.UserListPresenter;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Branch;
import com.nordevan.pellaro.retorfit.entity.Company;
import com.nordevan.pellaro.retorfit.entity.CompanyAllot;
import com.nordevan.pellaro.retorfit.entity.CompanyMemPayload;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.retorfit.entity.CompanyPayload;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.entity.UserListPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The companies (organisations) of the account and their members, for the older directory screens and the share /
 * forward pickers: the company list (api/company/list), each company's branches and members (api/company/members,
 * kept per company id) and the own contacts as {@link LocalContact}s (api/friend/list). Kept in memory for the session.
 */
public class CompanyDataManager {

    /**
     * Created lazily in getInstance under the class lock and never replaced, so clear resets it
     * instead of creating a new one.
     */
    private static CompanyDataManager sInstance;

    /**
     * Null means not loaded yet; loadCompanies treats null as a cache miss and getCompanyAllot
     * returns null while it is null.
     */
    private List<Company> companies;
    /**
     * May stay null after a load when the payload carries no self list; getCompanyAllot then uses
     * companies in its place.
     */
    private List<Company> selfCompanies;
    /**
     * A key being present counts as loaded for loadCompanyMembers, even when its list is empty.
     */
    private final Map<String, List<CompanyMember>> memberMap = new HashMap<String, List<CompanyMember>>();
    /**
     * Filled from two sources: loadCompanies only adds ids that are missing, and requestMembers
     * always overwrites its id.
     */
    private final Map<String, List<Branch>> branchMap = new HashMap<String, List<Branch>>();
    /**
     * Stays null until setLocalContacts runs once.
     */
    private List<LocalContact> localContacts;

    /**
     * Not private, so a subclass can be created, but getInstance always hands out a plain
     * CompanyDataManager.
     */
    protected CompanyDataManager() {
    }

    public static synchronized CompanyDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new CompanyDataManager();
        }
        return sInstance;
    }

    /** Forgets everything (log out). */
    public synchronized void clear() {
        // Putting the fields back to null makes the next loadCompanies and getCompanyAllot behave
        // as on first start.
        companies = null;
        selfCompanies = null;
        memberMap.clear();
        branchMap.clear();
        localContacts = null;
    }

    // ------------------------------------------------------------------ read

    public List<Company> getCompanies() {
        return companies;
    }

    /** Members per company id. */
    public Map<String, List<CompanyMember>> getMemberMap() {
        // Returns the live map and not a copy, so callers see later loads and clear.
        return memberMap;
    }

    /**
     * Same map instance as getMemberMap.
     */
    public Map<String, List<CompanyMember>> getCompanyMemberMap() {
        return memberMap;
    }

    /**
     * Same map instance as getMemberMap.
     */
    public Map<String, List<CompanyMember>> getCompanyMembersMap() {
        return memberMap;
    }

    /** Branches per company id. */
    public Map<String, List<Branch>> getBranchMap() {
        return branchMap;
    }

    /** The own contacts; null until loaded once. */
    public List<LocalContact> getLocalContacts() {
        return localContacts;
    }

    /** The companies the account belongs to and those it may invite into (for the invite screen). */
    public CompanyAllot getCompanyAllot() {
        // Returns null until the first successful loadCompanies.
        if (companies == null) {
            return null;
        }
        // Builds the JSON shape of a server reply (is_admin plus data.branch and data.auth) and
        // lets Gson bind it, so CompanyAllot is filled by its own field mapping.
        Gson gson = new Gson();
        JsonObject data = new JsonObject();
        // Example: when selfCompanies is null and companies holds three entries, both branch and
        // auth get those three.
        data.add("branch", gson.toJsonTree(selfCompanies == null ? companies : selfCompanies));
        data.add("auth", gson.toJsonTree(companies));
        JsonObject root = new JsonObject();
        Self self = UserManager.getInstance().getSelf();
        // An authority above zero counts as admin. A missing Self counts as a normal user.
        root.addProperty("is_admin", self != null && self.getAuthority() > 0 ? CompanyAllot.IS_ADMIN : CompanyAllot.IS_NORMAL);
        root.add("data", data);
        return gson.fromJson(root, CompanyAllot.class);
    }

    // ------------------------------------------------------------------ companies

    /** Loads the company list (from memory unless refresh is set or nothing is loaded yet). */
    public void loadCompanies(Context context, final OnCompanyLoadListener listener, boolean refresh) {
        // On a cache hit both listener methods are called with true at once, before this method
        // returns.
        if (!refresh && companies != null) {
            if (listener != null) {
                listener.onResult(true);
                listener.onCompaniesLoaded(true);
            }
            return;
        }
        DeptApi.getCompanyList(new ApiCallback<BaseEntity<CompanyPayload>>(context, false, true) {
            @Override
            public void onSuccess(BaseEntity<CompanyPayload> entity) {
                // Success needs both the success status and a payload. A success status with no
                // payload counts as failure.
                boolean ok = entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null;
                if (ok) {
                    synchronized (CompanyDataManager.this) {
                        // A fresh list is used so that a reply without a visible list still sets
                        // companies to a non-null, empty list, and the next call without refresh
                        // is then a cache hit.
                        List<Company> list = new ArrayList<Company>();
                        if (entity.getPayload().getVisibleCompanyList() != null) {
                            list.addAll(entity.getPayload().getVisibleCompanyList());
                        }
                        companies = list;
                        selfCompanies = entity.getPayload().getSelfCompanyList();
                        for (Company company : list) {
                            // Branches already stored for an id are left in place, so lists that
                            // came with a member load are not replaced by the company list's copy.
                            if (company.getCompanyId() != null && company.getBranchList() != null
                                    && !branchMap.containsKey(company.getCompanyId())) {
                                branchMap.put(company.getCompanyId(), company.getBranchList());
                            }
                        }
                    }
                }
                // Runs on failure too, with false; on failure the cached companies stay as they
                // were.
                if (listener != null) {
                    listener.onResult(ok);
                    listener.onCompaniesLoaded(ok);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onResult(false);
                    listener.onCompaniesLoaded(false);
                }
            }
        });
    }

    // ------------------------------------------------------------------ members

    /** The members of a company, from memory when loaded, else from the server. */
    public void loadCompanyMembers(Context context, String companyId, CompanyDataCallback callback, boolean silent) {
        // A null id never hits the cache and goes on to requestMembers, which reports failure. A
        // cache hit calls the callback at once.
        if (companyId != null && memberMap.containsKey(companyId)) {
            deliver(callback, companyId, true);
            return;
        }
        requestMembers(context, companyId, callback);
    }

    public void refreshCompanyMembers(Context context, String companyId, CompanyDataCallback callback) {
        requestMembers(context, companyId, callback);
    }

    public void refreshCompanyMembers(Context context, String companyId, CompanyDataCallback callback, boolean silent) {
        requestMembers(context, companyId, callback);
    }

    public void loadCompanyData(Context context, String companyId, CompanyDataCallback callback, boolean silent) {
        loadCompanyMembers(context, companyId, callback, silent);
    }

    public void loadCompanyData(Context context, String companyId, CompanyDataCallback callback) {
        loadCompanyMembers(context, companyId, callback, false);
    }

    public void refreshCompanyData(Context context, String companyId, CompanyDataCallback callback, boolean silent) {
        requestMembers(context, companyId, callback);
    }

    public void refreshCompanyData(Context context, String companyId, CompanyDataCallback callback) {
        requestMembers(context, companyId, callback);
    }

    /** Loads (or reloads, when show is set) the members of one company; the callback may be null. */
    public void loadCompanyContacts(Context context, String companyId, CompanyDataCallback callback, boolean show) {
        // When show is set, the request always goes to the server; otherwise a cached entry is
        // used.
        if (show) {
            requestMembers(context, companyId, callback);
        } else {
            loadCompanyMembers(context, companyId, callback, true);
        }
    }

    private void requestMembers(Context context, final String companyId, final CompanyDataCallback callback) {
        // A null or empty id reports failure at once and sends no request, so no map entry is
        // created for it.
        if (TextUtils.isEmpty(companyId)) {
            deliver(callback, companyId, false);
            return;
        }
        DeptApi.getCompanyMembers(companyId, new ApiCallback<BaseEntity<CompanyMemPayload>>(
                context == null ? VanishApplication.getAppContext() : context, false, true) {
            @Override
            public void onSuccess(BaseEntity<CompanyMemPayload> entity) {
                boolean ok = entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null;
                if (ok) {
                    synchronized (CompanyDataManager.this) {
                        List<CompanyMember> members = entity.getPayload().getCompanyMemberList();
                        // A null member list is stored as empty, so the key now exists and later
                        // loadCompanyMembers calls are cache hits.
                        memberMap.put(companyId, members == null ? new ArrayList<CompanyMember>() : members);
                        List<Branch> branches = entity.getPayload().getBranchList();
                        // Unlike loadCompanies, this always replaces the branch entry for the id.
                        branchMap.put(companyId, branches == null ? new ArrayList<Branch>() : branches);
                    }
                }
                // Called after the lock is released, so callbacks that read the maps do not run
                // while the instance is locked.
                deliver(callback, companyId, ok);
            }

            @Override
            public void onFail() {
                deliver(callback, companyId, false);
            }
        });
    }

    /**
     * Calls onLoaded and then onCompanyDataLoaded; a null callback is skipped.
     */
    private static void deliver(CompanyDataCallback callback, String companyId, boolean success) {
        if (callback != null) {
            callback.onLoaded(companyId, success);
            callback.onCompanyDataLoaded(companyId, success);
        }
    }

    // ------------------------------------------------------------------ own contacts

    /** The own contacts from the server (the friend list), kept as LocalContacts. */
    public void refreshContacts(final OnContactRefreshListener listener) {
        // Always uses the application context, so it can run with no screen.
        InviteApi.getFriendList(new ApiCallback<BaseEntity<UserListPayload>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<UserListPayload> entity) {
                boolean ok = entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null;
                if (ok) {
                    List<User> users = entity.getPayload().getContactsList();
                    // A missing contact list becomes an empty one, so localContacts is non-null
                    // after any successful reply.
                    setLocalContacts(users == null ? new ArrayList<User>() : users);
                }
                if (listener != null) {
                    listener.onResult(ok);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /** The own contacts: the stored friends, or the server's list when none are stored. */
    public void loadLocalContacts(final LoadLocalContactCallback callback) {
        // A non-empty stored friend list is used with no request; only an empty one makes this ask
        // the server.
        List<User> stored = UserListPresenter.queryFriends();
        if (!stored.isEmpty()) {
            setLocalContacts(stored);
            if (callback != null) {
                callback.onLocalContactsLoaded(true);
            }
            return;
        }
        // On failure the callback gets false and localContacts keeps its old value.
        refreshContacts(new OnContactRefreshListener() {
            @Override
            public void onResult(boolean success) {
                if (callback != null) {
                    callback.onLocalContactsLoaded(success);
                }
            }
        });
    }

    /**
     * Holds the instance lock while it replaces the list. It passes a copy to sortUsers so the
     * caller's list is not reordered.
     */
    private synchronized void setLocalContacts(List<User> users) {
        List<LocalContact> contacts = new ArrayList<LocalContact>();
        // The user code is read once and put into every contact built below.
        String selfCode = SessionConfig.getUserCode();
        for (User user : UserListPresenter.sortUsers(new ArrayList<User>(users))) {
            LocalContact contact = DatabaseManager.copyFields(user, new LocalContact());
            contact.setSelfCode(selfCode);
            contacts.add(contact);
        }
        localContacts = contacts;
    }

    // ------------------------------------------------------------------ callbacks

    /** A company's data loaded; both names are called (screens override the one they use). */
    public interface CompanyDataCallback {
        /**
         * Both methods are empty defaults, so a screen overrides the one it wants and still gets
         * called through deliver.
         */
        default void onLoaded(String companyId, boolean success) {
        }

        default void onCompanyDataLoaded(String companyId, boolean success) {
        }
    }

    /**
     * Adds no methods; any implementation can be passed where a CompanyDataCallback is expected.
     */
    public interface LoadCompanyDataCallback extends CompanyDataCallback {
    }

    /** The company list loaded; both names are called. */
    public interface OnCompanyLoadListener {
        default void onResult(boolean success) {
        }

        /**
         * Empty by default like onResult; loadCompanies always calls onResult first and then this.
         */
        default void onCompaniesLoaded(boolean success) {
        }
    }

    /**
     * Adds no methods; it is accepted wherever OnCompanyLoadListener is.
     */
    public interface LoadCompaniesCallback extends OnCompanyLoadListener {
    }

    public interface OnContactRefreshListener {
        void onResult(boolean success);
    }

    public interface LoadLocalContactCallback {
        void onLocalContactsLoaded(boolean success);
    }
}
