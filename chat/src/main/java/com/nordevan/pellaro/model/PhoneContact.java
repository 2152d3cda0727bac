/*
 * Models an address-book entry identified by a phone number or an email, with parsed number parts
 * and the server-side relation of that contact to the current user. Two families of int codes are
 * declared, one for company registration and one for user registration and friendship. The
 * contact's relation is held in the nested Relation type.
 */
package com.nordevan.pellaro.model;

public class PhoneContact extends BaseSortData {

    /**
     * Company codes: 0 not registered, 1 registered but outside the company, 2 registered and
     * inside it.
     */
    public static final int COMPANY_REGISTED_IN_COMPANY = 2;
    public static final int COMPANY_REGISTED_NOT_IN_COMPANY = 1;
    public static final int COMPANY_UN_REGISTED = 0;

    /**
     * User codes: 0 not registered, 1 registered but not a friend, 2 registered and a friend, 3
     * for re-invite.
     */
    public static final int REGISTED_AND_FRIEND = 2;
    public static final int REGISTED_NOT_FRIEND = 1;
    public static final int UN_REGISTED = 0;
    public static final int RE_INVITE = 3;

    /**
     * The country code and national number are stored as separate longs next to the raw phone
     * string and its formatted form.
     */
    private long countryCode;
    private String email;
    private boolean isEmail;
    private long nationalNumber;
    private String phone;
    private String phone16Md5;
    private String phoneFormat;
    private Relation relation;
    private String username;

    public long getCountryCode() {
        return countryCode;
    }

    public String getEmail() {
        return email;
    }

    public long getNationalNumber() {
        return nationalNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone16Md5() {
        return phone16Md5;
    }

    public String getPhoneFormat() {
        return phoneFormat;
    }

    public Relation getRelation() {
        return relation;
    }

    public String getUsername() {
        return username;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public void setCountryCode(long countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Overloads the String setter: a boolean argument sets the isEmail flag, while a String
     * argument sets the address.
     */
    public void setEmail(boolean email) {
        isEmail = email;
    }

    public void setNationalNumber(long nationalNumber) {
        this.nationalNumber = nationalNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone16Md5(String phone16Md5) {
        this.phone16Md5 = phone16Md5;
    }

    public void setPhoneFormat(String phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Relation details for a contact: a code string and two int fields, isPhone and type, held as
     * plain ints with no checks on their values.
     */
    public static class Relation {
        private String code;
        private int isPhone;
        private int type;

        public String getCode() {
            return code;
        }

        public int getIsPhone() {
            return isPhone;
        }

        public int getType() {
            return type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIsPhone(int isPhone) {
            this.isPhone = isPhone;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
