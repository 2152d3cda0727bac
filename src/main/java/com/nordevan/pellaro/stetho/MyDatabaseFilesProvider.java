package com.nordevan.pellaro.stetho;

public class MyDatabaseFilesProvider {
}
