package com.nordevan.pellaro.email.callback;

import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;

/**
 * The mailbox page as seen by its drawer (folders and accounts).
 */
public interface EmailDrawerCallback {

    void checkFolder(EmailFolderInfo folderInfo, boolean fromListView);

    void openDrawer();

    /** The drawer picked a folder. */
    default void onFolderSelected(EmailFolderInfo folderInfo, boolean fromListView) {
        checkFolder(folderInfo, fromListView);
    }

    /** The drawer started another page (settings, add account). */
    default void onDrawerAction() {
    }
}
