/*
 * Subclass of the company package's CompanyDataManager that adds no members.
 */
package com.nordevan.pellaro.cache;

public class CompanyDataManager extends com.nordevan.pellaro.company.CompanyDataManager {
}
