package com.nordevan.pellaro.database;

public class DatabaseManager2 extends DatabaseManager {
}
