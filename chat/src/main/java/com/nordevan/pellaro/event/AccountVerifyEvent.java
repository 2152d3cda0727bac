package com.nordevan.pellaro.event;

/**
 * Posted when an account (phone / email) was verified, bound or unbound; subscribers reload the account views.
 */
public class AccountVerifyEvent {

    public String account;
    public int accountType;
    public int action;

    public AccountVerifyEvent(String account, int accountType, int action) {
        this.account = account;
        this.accountType = accountType;
        this.action = action;
    }

    public AccountVerifyEvent(int action, int accountType) {
        this.action = action;
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getAction() {
        return action;
    }

    public int getStatus() {
        return action;
    }

}
