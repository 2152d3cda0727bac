package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;

import java.io.File;

/**
 * Team / department calls.
 */
public class DeptApi {

    /**
     * Checks an e-mail before inviting it into a team: status 0 = in no company (invite), 1 = already in this
     * company, 2 = in another company; payload = the user when known.
     */
    public static void checkEmail(String email, String parentId, ApiCallback<BaseEntity<User>> callback) {
        ApiSupport.send(ApiSupport.main().checkEmail(ApiSupport.nz(email), ApiSupport.nz(parentId)), callback);
    }

    /** Logo of a department (from an image file path). */
    public static void uploadDeptLogo(String imagePath, String deptId, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        File file = imagePath == null ? null : new File(imagePath);
        ApiSupport.send(ApiSupport.file().uploadDeptLogo(ApiSupport.text(deptId), ApiSupport.filePart("file", file)), callback);
    }

    /** Logo of a team. */
    public static void modifyDeptLogo(String imagePath, String teamId, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        uploadDeptLogo(imagePath, teamId, callback);
    }
}
