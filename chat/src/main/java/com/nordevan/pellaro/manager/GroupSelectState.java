/*
 * Makes the cache GroupSelectState available under the manager package unchanged.
 */
package com.nordevan.pellaro.manager;

public class GroupSelectState extends com.nordevan.pellaro.cache.GroupSelectState {
}
