package com.nordevan.pellaro.cache;

public class CompanyDataManager {
}
