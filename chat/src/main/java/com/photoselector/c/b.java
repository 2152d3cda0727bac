package com.photoselector.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具：a(activity, cls, bundle) 带参数打开页面.
 */
public class b {

    public static void a(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
