package com.nordevan.pellaro.manager;

/**
 * The picker state of {@link com.nordevan.pellaro.cache.GroupSelectState}, under the manager package.
 */
public class GroupSelectState extends com.nordevan.pellaro.cache.GroupSelectState {
}
