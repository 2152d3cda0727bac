package com.weldefen.data.init;

public class DataInitializer {
}
