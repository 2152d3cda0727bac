package com.nordevan.pellaro.manager;

public class GroupSelectState {
}
