package com.nordevan.pellaro.manager;

/**
 * The image loader of {@link com.nordevan.pellaro.utils.AvatarLoader}, under the manager package.
 */
public class AvatarLoader extends com.nordevan.pellaro.utils.AvatarLoader {
}
