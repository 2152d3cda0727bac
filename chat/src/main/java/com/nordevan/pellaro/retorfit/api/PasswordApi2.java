package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Password reset of a phone account, with the validate token of a verified SMS code.
 */
public class PasswordApi2 {

    public static void resetPassword(String validateToken, String password, String encryptedPhone, int type,
                                     ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().resetPasswordByPhone(ApiSupport.nz(validateToken), ApiSupport.nz(password),
                ApiSupport.nz(encryptedPhone), type), callback);
    }
}
