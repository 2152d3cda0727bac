package com.nordevan.pellaro.cache.model;

public class CacheCleaner {
}
