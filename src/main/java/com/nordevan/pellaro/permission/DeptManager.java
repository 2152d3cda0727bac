package com.nordevan.pellaro.permission;

public class DeptManager {
}
