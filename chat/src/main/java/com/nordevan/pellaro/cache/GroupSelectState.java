package com.nordevan.pellaro.cache;

import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.dao.domain.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State of the member / group picker pages while one pick is running: where the pick came from,
 * single or multiple choice, who is selected, who is fixed (pre-selected and not removable).
 */
public class GroupSelectState {

    /** Why the picker was opened (caller's type code). */
    public static int fromType;
    public static int mode;
    public static int selectMode;
    public static Bundle bundle;
    public static Bundle extras;

    private static boolean multiSelect = true;
    private static boolean selectState;
    private static final Map<String, User> SELECTED = new LinkedHashMap<>();
    private static final Set<String> FIXED = new HashSet<>();
    private static final Set<String> PRESELECTED = new HashSet<>();
    private static final Set<String> DESELECTED = new HashSet<>();

    public static void reset() {
        fromType = 0;
        mode = 0;
        selectMode = 0;
        bundle = null;
        extras = null;
        multiSelect = true;
        selectState = false;
        SELECTED.clear();
        FIXED.clear();
        PRESELECTED.clear();
        DESELECTED.clear();
    }

    public static void initSelectType(int type) {
        fromType = type;
        mode = type;
        SELECTED.clear();
        DESELECTED.clear();
    }

    public static void setFromType(int type) {
        fromType = type;
        mode = type;
        // the mass-send picker adds to the recipients it was handed, which a single pick would drop
        multiSelect |= type == com.nordevan.pellaro.presenter.CommitPresenter.FROM_MASS_SEND;
    }

    public static void setSelectMode(int m) {
        selectMode = m;
        mode = m;
    }

    // ------------------------------------------------------------ single / multi

    public static boolean isMultiSelect() {
        return multiSelect;
    }

    public static void setMultiSelect(boolean multi) {
        multiSelect = multi;
    }

    /** Whole groups picked as one (none of the pickers reads it); members stay multi-select, as a group call needs. */
    public static void setMultiple(boolean multi) {
    }

    public static boolean isSingleSelectMode() {
        return !multiSelect;
    }

    public static void enterMultiSelectMode() {
        multiSelect = true;
        notifySelectModeChanged();
    }

    public static void setSelectState(boolean state) {
        selectState = state;
    }

    /** True while the page is picking (the rows show check boxes). */
    public static boolean isSelectable() {
        return selectState || multiSelect;
    }

    // ------------------------------------------------------------ selection

    public static void setSelectedUsers(List<User> users) {
        SELECTED.clear();
        if (users != null) {
            for (User u : users) {
                if (u != null && u.getCode() != null) {
                    SELECTED.put(u.getCode(), u);
                    PRESELECTED.add(u.getCode());
                }
            }
        }
    }

    public static void setSelectedMembers(List<User> users) {
        setSelectedUsers(users);
    }

    public static void setSelectedIds(List<String> ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            if (!SELECTED.containsKey(id)) {
                User u = new User();
                u.setCode(id);
                SELECTED.put(id, u);
            }
            PRESELECTED.add(id);
        }
    }

    /** These members stay selected and cannot be unchecked. */
    public static void setCantUncheckUserIds(List<String> ids) {
        FIXED.clear();
        if (ids != null) {
            FIXED.addAll(ids);
        }
    }

    public static void select(User user) {
        if (user == null || user.getCode() == null) {
            return;
        }
        if (!multiSelect) {
            SELECTED.clear();
        }
        SELECTED.put(user.getCode(), user);
        DESELECTED.remove(user.getCode());
        notifyChanged();
    }

    public static void deselect(String code) {
        if (code == null || FIXED.contains(code)) {
            return;
        }
        SELECTED.remove(code);
        DESELECTED.add(code);
        notifyChanged();
    }

    public static void clearSelection() {
        for (String code : new ArrayList<>(SELECTED.keySet())) {
            if (!FIXED.contains(code)) {
                SELECTED.remove(code);
            }
        }
        notifyChanged();
    }

    public static Map<String, User> getSelectedMap() {
        return SELECTED;
    }

    public static List<User> getSelectedItems() {
        return new ArrayList<>(SELECTED.values());
    }

    public static int getSelectedCount() {
        return SELECTED.size();
    }

    public static boolean isSelected(String code) {
        return code != null && SELECTED.containsKey(code);
    }

    public static boolean isFixed(String code) {
        return code != null && FIXED.contains(code);
    }

    public static boolean isOptional(String code) {
        return !isFixed(code);
    }

    /** A member that may be ticked / unticked (the fixed ones may not). */
    public static boolean isSelectable(String code) {
        return !isFixed(code);
    }

    public static boolean isPreselected(String code) {
        return code != null && PRESELECTED.contains(code);
    }

    public static boolean isDeselected(String code) {
        return code != null && DESELECTED.contains(code);
    }

    /** The own user is not offered when creating a group / inviting. */
    public static boolean isExcludeSelf() {
        return true;
    }

    public static boolean isGroupSelectEnabled() {
        return multiSelect;
    }

    public static boolean isRecentEnabled() {
        return true;
    }

    /** While the pages rebuild after a mode change, selection events are ignored. */
    public static boolean isSelectRefreshBlocked() {
        return false;
    }

    /** 0: all contacts, 1: only friends (single pick). */
    public static int getUserListScope() {
        return multiSelect ? 0 : 1;
    }

    public static void refreshPermissions() {
        notifyChanged();
    }

    // ------------------------------------------------------------ title texts

    public static String getSelectedCountText() {
        return VanishApplication.getAppContext().getString(R.string.ok) + (SELECTED.isEmpty() ? "" : "(" + SELECTED.size() + ")");
    }

    public static String getConfirmText() {
        return getSelectedCountText();
    }

    public static String getRightText() {
        return getSelectedCountText();
    }

    // ------------------------------------------------------------ changes

    /** Nothing else is told of a change: the picker pages redraw their lists after their own calls. */
    public static void notifyChanged() {
    }

    public static void notifySelectModeChanged() {
        notifyChanged();
    }

    public static void clear() {
        reset();
    }

    public static void clearSelect() {
        clearSelection();
    }

    public static void enterMultiSelect() {
        enterMultiSelectMode();
    }

    public static int getSelectCount() {
        return getSelectedCount();
    }

    public static String getSelectTitle() {
        return getSelectedCountText();
    }

    public static boolean isGroupSelect() {
        return isGroupSelectEnabled();
    }

    public static void onSelectChanged() {
        notifyChanged();
    }
}
