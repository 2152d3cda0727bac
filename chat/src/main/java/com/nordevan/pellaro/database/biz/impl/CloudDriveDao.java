/*
 * Builds CloudDrivePojo views of drive files by copying a stored CloudFile, then adding the sender
 * from the file's relation to the group and the local download state. queryByFileId and
 * queryByParent both go through toPojo, which makes two more lookups per file. A folder of n
 * related files therefore costs one relation query plus up to three lookups per file.
 * queryDownloadRecord builds its view from the download record alone, without reading the file
 * row.
 */
package com.nordevan.pellaro.database.biz.impl;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileDownload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudGroupFileRelate;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud drive files as the screens use them: the file (tb_file) in a group's drive (tb_group_file_relate) with its
 * local download record (tb_download).
 */
public class CloudDriveDao {

    /**
     * The copy comes first, so the explicit name, type and group values and the later relation and
     * download values win over copied fields.
     */
    private static CloudDrivePojo toPojo(CloudFile file, String groupId) {
        CloudDrivePojo pojo = DatabaseManager.copyFields(file, new CloudDrivePojo());
        pojo.setFile_name(file.getFilename());
        pojo.setFile_type(file.getFiletype());
        pojo.setGroup_id(groupId);
        // Matched on both file and group, so the same file in another group's drive gives that
        // group's sender. A null group matches only rows whose group id is empty.
        CloudGroupFileRelate relate = DatabaseManager.queryFirst(CloudGroupFileRelate.class, "file_id = ? AND group_id = ?",
                new String[]{file.getFile_id(), groupId == null ? "" : groupId}, null);
        if (relate != null) {
            pojo.setSender_code(relate.getSender_code());
        }
        // The download record is keyed by file id alone, so every group showing this file sees the
        // same download state.
        applyDownload(pojo, DatabaseManager.queryById(CloudFileDownload.class, file.getFile_id()));
        return pojo;
    }

    private static void applyDownload(CloudDrivePojo pojo, CloudFileDownload d) {
        // With no record the pojo keeps whatever the earlier copy set.
        if (d == null) {
            return;
        }
        pojo.setDownloadState(d.getDownload_state());
        pojo.setLocal_encrypt_uri(d.getLocal_encrypt_uri());
        pojo.setLocal_decrypt_uri(d.getLocal_decrypt_uri());
        pojo.setEncrypt_total_size(d.getEncrypt_total_size());
        pojo.setFinished_size(d.getFinished_size());
        pojo.setFile_key(d.getFile_key());
        pojo.setFile_url(d.getFile_url());
        pojo.setKtype(d.getKtype());
    }

    /** The file of this group's drive, with its download record; null when not stored. */
    public CloudDrivePojo queryByFileId(String fileId, String groupId) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        CloudFile file = DatabaseManager.queryById(CloudFile.class, fileId);
        return file == null ? null : toPojo(file, groupId);
    }

    public CloudDrivePojo getByFileId(String fileId, String groupId) {
        return queryByFileId(fileId, groupId);
    }

    /** The local download record of the file (state, encrypted and decrypted paths), or null. */
    public CloudDrivePojo queryDownloadRecord(String fileId, String groupId) {
        CloudFileDownload d = TextUtils.isEmpty(fileId) ? null : DatabaseManager.queryById(CloudFileDownload.class, fileId);
        if (d == null) {
            return null;
        }
        CloudDrivePojo pojo = new CloudDrivePojo();
        // The generic copy fills fields that share names with the record; applyDownload then sets
        // the download fields explicitly.
        DatabaseManager.copyFields(d, pojo);
        pojo.setGroup_id(groupId);
        applyDownload(pojo, d);
        return pojo;
    }

    /** The files of a folder of a group's drive, read in one transaction (an upload's swap of its rows seen whole). */
    public List<CloudDrivePojo> queryByParent(String groupId, String parentFileId) {
        List<CloudDrivePojo> list = new ArrayList<>();
        DatabaseManager.getDatabase().beginTransaction();
        try {
            for (CloudGroupFileRelate r : DatabaseManager.query(CloudGroupFileRelate.class, "group_id = ?",
                    new String[]{groupId == null ? "" : groupId}, null, null)) {
                // A relation whose file row is missing is skipped.
                CloudFile f = DatabaseManager.queryById(CloudFile.class, r.getFileid());
                // A null parentFileId lists every file related to the group regardless of folder.
                // Otherwise only files whose parent_file_id equals it are listed.
                if (f != null && (parentFileId == null || parentFileId.equals(f.getParent_file_id()))) {
                    list.add(toPojo(f, groupId));
                }
            }
            DatabaseManager.getDatabase().setTransactionSuccessful();
        } finally {
            // Runs even when a lookup throws, so the transaction never stays open on the shared
            // database.
            DatabaseManager.getDatabase().endTransaction();
        }
        return list;
    }

    public void saveDownload(CloudFileDownload download) {
        // Uses insertOrReplace, so saving again overwrites the stored row with the same key
        // instead of failing.
        DatabaseManager.insertOrReplace(download);
    }
}
