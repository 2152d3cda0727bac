package com.nordevan.pellaro.manager;

/**
 * Exposes the utils AvatarLoader under the manager package unchanged.
 */
public class AvatarLoader extends com.nordevan.pellaro.utils.AvatarLoader {
}
