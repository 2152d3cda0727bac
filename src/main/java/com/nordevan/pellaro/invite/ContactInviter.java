package com.nordevan.pellaro.invite;

public class ContactInviter {
}
