package com.nordevan.pellaro.core.push;

public class DataSyncHelper {
}
