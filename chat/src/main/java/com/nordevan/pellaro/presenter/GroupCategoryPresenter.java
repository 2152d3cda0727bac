/*
 * Loads the items under a parent category from GroupApi and keeps them in two static maps that all
 * instances share: the last list per parent id, and each category object by id. Create, rename and
 * remove go to the server, then adjust these maps so a later cached load does not show stale
 * entries. Every outcome reaches the callback, often through several synonymous methods, so a
 * screen can implement whichever name it uses. Both maps are guarded by the lock on sListCache.
 */
package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群分类：分类列表（分类和分类中的群）、新建、重命名、删除。结果经服务器，列表按父分类缓存在内存中.
 */
public class GroupCategoryPresenter {

    /** 根分类 id. */
    public static final String ROOT_ID = "0";
    /** 分类名称的最大长度（与输入框的限制一致）. */
    public static final int MAX_NAME_LENGTH = 30;

    /** parent id -> 最近一次取得的列表. */
    private static final Map<String, List<GroupCategoryCommonPojo>> sListCache = new HashMap<>();
    /** category id -> 分类. */
    private static final Map<String, GroupCategoryCommonPojo> sCategoryCache = new HashMap<>();

    /**
     * Receives every result; it may be null, and release and destroy set it to null.
     */
    private GroupCategoryCallback callback;
    /** 最近一次请求的父分类，refresh 时重新请求. */
    private String lastParentId = ROOT_ID;

    /**
     * 各界面只实现自己用到的回调.
     */
    public interface GroupCategoryCallback {
        default void onLoadCategoriesSuccess(List<GroupCategoryCommonPojo> data) {
        }

        default void onLoadCategoriesFailed() {
        }

        default void onCreateCategorySuccess(GroupCategoryCommonPojo pojo) {
        }

        default void onCreateCategoryFailed(String errmsg) {
        }

        default void onCreateCategoryFail(String error) {
        }

        default void onRenameCategorySuccess(GroupCategoryCommonPojo pojo) {
        }

        default void onRenameCategoryFailed() {
        }

        default void onRenameCategoryFail() {
        }

        default void onDeleteCategorySuccess(GroupCategoryCommonPojo pojo) {
        }

        default void onDeleteCategoryFailed() {
        }

        default void onRemoveCategorySuccess() {
        }

        default void onRemoveCategoryFail() {
        }

        default void onGetCategoryListSuccess(List<GroupCategoryCommonPojo> list) {
        }

        default void onCategoryUpdated(GroupCategoryCommonPojo pojo) {
        }

        default void onListLoaded(List<GroupCategoryCommonPojo> list) {
        }

        default void onEmpty() {
        }

        default void onError() {
        }

        default void onItemAdded(GroupCategoryCommonPojo pojo) {
        }

        default void onRefresh() {
        }

        default void onItemUpdate(GroupCategoryCommonPojo pojo) {
        }

        default void onItemRemoved(GroupCategoryCommonPojo pojo) {
        }

        default void onLocalUpdate(String id) {
        }
    }

    public GroupCategoryPresenter(GroupCategoryCallback callback) {
        this.callback = callback;
    }

    /**
     * 分类名称不能为空，不能超过 {@link #MAX_NAME_LENGTH} 个字符.
     */
    public static boolean isCategoryNameValid(String name) {
        // A null or whitespace-only name shows a toast and fails. A name that is too long fails
        // silently. Length is measured after trimming, so "  abc  " counts as 3 characters, and a
        // 31-character name fails.
        if (name == null || TextUtils.isEmpty(name.trim())) {
            ToastUtils.show(VanishApplication.getAppContext().getString(R.string.please_enter_category_name));
            return false;
        }
        return name.trim().length() <= MAX_NAME_LENGTH;
    }

    /**
     * 根分类列表（GroupListActivity）.
     *
     * @param refresh  从服务器获取
     * @param useCache 先回调内存中的列表（有的话）
     */
    public void loadCategories(boolean refresh, boolean useCache) {
        // Loading the root always resets lastParentId, so a later refresh() reloads the root.
        lastParentId = ROOT_ID;
        List<GroupCategoryCommonPojo> cached = getCached(ROOT_ID);
        // Four cases. With refresh false and a cached list, the cached list is delivered and no
        // request is made. With refresh false and no cache, a request is made. With refresh and
        // useCache both true and a cached list, the cache is delivered and then a request is made,
        // so the callback receives the list twice. With refresh true and useCache false, only a
        // request is made.
        if ((useCache || !refresh) && cached != null) {
            deliverList(ROOT_ID, cached);
            if (!refresh) {
                return;
            }
        }
        requestList(ROOT_ID);
    }

    public void getRootGroupCategoryList(boolean refresh, boolean useCache) {
        loadCategories(refresh, useCache);
    }

    /**
     * 某分类下的列表.
     *
     * @param refresh true 从服务器获取，false 有缓存时用缓存
     */
    public void getGroupCategoryList(String cateId, boolean refresh) {
        // A null or empty id means the root category.
        String parentId = TextUtils.isEmpty(cateId) ? ROOT_ID : cateId;
        lastParentId = parentId;
        List<GroupCategoryCommonPojo> cached = getCached(parentId);
        if (!refresh && cached != null) {
            deliverList(parentId, cached);
            return;
        }
        requestList(parentId);
    }

    public void getCategoryList(String cateId) {
        getGroupCategoryList(cateId, true);
    }

    /**
     * Ignores the cache and reloads whichever parent was requested last; onRefresh fires before
     * the request starts.
     */
    public void refresh() {
        if (callback != null) {
            callback.onRefresh();
        }
        requestList(lastParentId);
    }

    public void createCategory(final String name, String parentId) {
        final String parent = TextUtils.isEmpty(parentId) ? ROOT_ID : parentId;
        // name must not be null, since it is trimmed here; isCategoryNameValid is the check the
        // callers can run first.
        GroupApi.createGroupCategory(name.trim(), parent,
                new ApiCallback<BaseEntity<GroupCategoryCommonPojo>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<GroupCategoryCommonPojo> entity) {
                        super.onSuccess(entity);
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
                            GroupCategoryCommonPojo pojo = entity.getPayload();
                            // If the payload has no parent id, the requested parent is filled in,
                            // so later cache updates and removals find the right list.
                            if (TextUtils.isEmpty(pojo.getParentId())) {
                                pojo.setParentId(parent);
                            }
                            // The new category is stored in the category cache so
                            // getCachedCategory can return it at once.
                            remember(pojo);
                            synchronized (sListCache) {
                                // The parent's cached list is dropped so that the next non-refresh
                                // load fetches it again, including the new category.
                                sListCache.remove(parent);
                            }
                            if (callback != null) {
                                callback.onCreateCategorySuccess(pojo);
                                callback.onItemAdded(pojo);
                            }
                        } else {
                            // A null entity is reported with an empty message.
                            createFailed(entity == null ? "" : entity.getMsg());
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        createFailed("");
                    }
                });
    }

    public void renameCategory(String name, final GroupCategoryCommonPojo categoryPojo) {
        // A null category is ignored and no callback fires.
        if (categoryPojo == null) {
            return;
        }
        // name must not be null, since it is trimmed here.
        GroupApi.renameGroupCategory(categoryPojo.getId(), name.trim(),
                new ApiCallback<BaseEntity<GroupCategoryCommonPojo>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<GroupCategoryCommonPojo> entity) {
                        super.onSuccess(entity);
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            GroupCategoryCommonPojo pojo = entity.getPayload();
                            // If the server returns no payload, the object passed in is reported
                            // as it is.
                            if (pojo == null) {
                                pojo = categoryPojo;
                            } else {
                                // The group count from the object passed in replaces the payload's
                                // count, and a missing parent id is filled in from it as well.
                                pojo.setContainsGroupNumber(categoryPojo.getContainsGroupNumber());
                                if (TextUtils.isEmpty(pojo.getParentId())) {
                                    pojo.setParentId(categoryPojo.getParentId());
                                }
                            }
                            remember(pojo);
                            if (callback != null) {
                                callback.onRenameCategorySuccess(pojo);
                                callback.onItemUpdate(pojo);
                            }
                        } else {
                            renameFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        renameFailed();
                    }
                });
    }

    public void removeCategory(final String cateId, final String parentId) {
        GroupApi.removeGroupCategory(cateId, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    GroupCategoryCommonPojo removed;
                    synchronized (sListCache) {
                        // removed is null if this category was never cached, and the callbacks
                        // then receive null.
                        removed = sCategoryCache.remove(cateId);
                        // Both the removed category's own child list and its parent's list are
                        // dropped, so neither is served from cache again.
                        sListCache.remove(cateId);
                        sListCache.remove(TextUtils.isEmpty(parentId) ? ROOT_ID : parentId);
                    }
                    if (callback != null) {
                        callback.onRemoveCategorySuccess();
                        callback.onDeleteCategorySuccess(removed);
                        callback.onItemRemoved(removed);
                    }
                } else {
                    removeFailed();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                removeFailed();
            }
        });
    }

    /**
     * Only the callback is cleared; the static caches remain for other instances.
     */
    public void release() {
        callback = null;
    }

    public void destroy() {
        release();
    }

    /** 内存中某分类的信息（列表加载过才有）. */
    public static GroupCategoryCommonPojo getCachedCategory(String cateId) {
        // sCategoryCache is read under the sListCache lock, because that one lock guards both
        // maps.
        synchronized (sListCache) {
            return sCategoryCache.get(cateId);
        }
    }

    /** 清空缓存（例如群或分类在别处有变化时）. */
    public static void clearCache() {
        // Only the lists are cleared; category objects stay in sCategoryCache, so
        // getCachedCategory still returns them.
        synchronized (sListCache) {
            sListCache.clear();
        }
    }

    private void requestList(final String parentId) {
        GroupApi.getGroupCategoryList(parentId,
                new ApiCallback<BaseEntity<List<GroupCategoryCommonPojo>>>(VanishApplication.getAppContext(), false, true) {
                    @Override
                    public void onSuccess(BaseEntity<List<GroupCategoryCommonPojo>> entity) {
                        super.onSuccess(entity);
                        // On a failed status the cache is left as it was, and only the failure
                        // callbacks fire.
                        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                            listFailed();
                            return;
                        }
                        // A null payload becomes an empty list, which is cached and delivered, so
                        // onEmpty fires.
                        List<GroupCategoryCommonPojo> list = entity.getPayload() != null
                                ? entity.getPayload() : new ArrayList<GroupCategoryCommonPojo>();
                        for (GroupCategoryCommonPojo pojo : list) {
                            // Items without a parent id are given the requested parent.
                            if (TextUtils.isEmpty(pojo.getParentId())) {
                                pojo.setParentId(parentId);
                            }
                            // Items that are not groups are categories and go into the category
                            // cache. Group items are marked as able to send messages.
                            if (!pojo.isGroup()) {
                                remember(pojo);
                            } else {
                                pojo.setCanSendMsg(true);
                            }
                        }
                        synchronized (sListCache) {
                            // The server's list object itself is cached; deliverList hands
                            // callbacks a copy, so changes made by a screen do not alter the
                            // cache.
                            sListCache.put(parentId, list);
                        }
                        deliverList(parentId, list);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        listFailed();
                    }
                });
    }

    private void deliverList(String parentId, List<GroupCategoryCommonPojo> list) {
        if (callback == null) {
            return;
        }
        // Every callback receives the same copy, not the cached list.
        List<GroupCategoryCommonPojo> copy = new ArrayList<>(list);
        callback.onLoadCategoriesSuccess(copy);
        callback.onGetCategoryListSuccess(copy);
        callback.onListLoaded(copy);
        if (copy.isEmpty()) {
            callback.onEmpty();
        }
        // For a non-root parent, the cached category's group count is recomputed from the list.
        // For example, a list of two groups and one subcategory sets the count to 2. Because the
        // cached object itself is changed, every holder of that object sees the new count.
        if (!ROOT_ID.equals(parentId)) {
            GroupCategoryCommonPojo category = getCachedCategory(parentId);
            if (category != null) {
                int groups = 0;
                for (GroupCategoryCommonPojo pojo : copy) {
                    if (pojo.isGroup()) {
                        groups++;
                    }
                }
                category.setContainsGroupNumber(groups);
                callback.onCategoryUpdated(category);
            }
        }
        // Fires last on every delivery, both cached and fetched, with the parent id the list
        // belongs to.
        callback.onLocalUpdate(parentId);
    }

    private static List<GroupCategoryCommonPojo> getCached(String parentId) {
        synchronized (sListCache) {
            return sListCache.get(parentId);
        }
    }

    private static void remember(GroupCategoryCommonPojo pojo) {
        // Items without an id are not cached, because the id is the map key.
        if (pojo == null || TextUtils.isEmpty(pojo.getId())) {
            return;
        }
        synchronized (sListCache) {
            sCategoryCache.put(pojo.getId(), pojo);
        }
    }

    /**
     * Each failure helper fires both synonymous callbacks so that either name is served.
     */
    private void listFailed() {
        if (callback != null) {
            callback.onLoadCategoriesFailed();
            callback.onError();
        }
    }

    private void createFailed(String msg) {
        if (callback != null) {
            callback.onCreateCategoryFailed(msg);
            callback.onCreateCategoryFail(msg);
        }
    }

    private void renameFailed() {
        if (callback != null) {
            callback.onRenameCategoryFailed();
            callback.onRenameCategoryFail();
        }
    }

    private void removeFailed() {
        if (callback != null) {
            callback.onRemoveCategoryFail();
            callback.onDeleteCategoryFailed();
        }
    }
}
