package com.nordevan.pellaro.manager;

public class GroupMemberManager {
}
