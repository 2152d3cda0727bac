package com.nordevan.pellaro.core.sync;

public class DataSyncHelper {
}
