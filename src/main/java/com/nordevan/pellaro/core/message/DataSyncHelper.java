package com.nordevan.pellaro.core.message;

public class DataSyncHelper {
}
