/*
 * Opens the activity class from the given activity and passes the bundle as extras when it is not
 * null.
 */
package com.photoselector.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具：start(activity, cls, bundle) 带参数打开页面.
 */
public class ActivityStarter {

    public static void start(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
