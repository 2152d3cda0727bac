/*
 * Pairs a contact's user code with the new memo name. Both are set once in the constructor and
 * exposed only through getters.
 */
package com.nordevan.pellaro.event;

/**
 * A contact's memo (remark) name changed.
 */
public class PersonMemoNameEvent {

    private String userCode;
    private String memoName;

    public PersonMemoNameEvent(String userCode, String memoName) {
        this.userCode = userCode;
        this.memoName = memoName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getMemoName() {
        return memoName;
    }
}
