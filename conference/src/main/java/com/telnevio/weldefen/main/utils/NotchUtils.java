/*
 * Detects and requests display-cutout handling through a vendor-specific API that is reached only
 * by reflection, so the app still runs where those classes are absent. Both methods catch every
 * failure. hasNotch then returns false, and addNotchFlag logs an error message under the tag test
 * and returns.
 */
package com.telnevio.weldefen.main.utils;

import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * 判断是否是刘海屏
     */
    public static boolean hasNotch(Context context) {
        boolean hasNotch = false;
        try {
            // Loads the class through the context's class loader; where it is absent,
            // ClassNotFoundException leaves the result false.
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked with the class object as receiver, which Method.invoke ignores for a static
            // method; the cast unboxes the returned Boolean.
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable t) {
            // Also catches Errors that are not Exceptions, such as linkage failures, and keeps the
            // result false without logging.
            hasNotch = false;
        }

        return hasNotch;
    }

    /**
     * 设置为刘海屏
     */
    public static void addNotchFlag(Window window) {
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Default message kept for failures outside the listed reflection exceptions.
        String error = "other Exception";
        try {// 通过反射调用华为刘海屏接口，成功时不输出日志
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // Wraps the window's current LayoutParams object in the vendor class so the flag call
            // below acts on it.
            Object layoutParamsExObj = con.newInstance(params);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            // Success returns here, so the error log at the end runs only after a caught
            // exception.
            method.invoke(layoutParamsExObj, 0x00010000);
            return;
        }
        catch (ClassNotFoundException e) {
            error = "hw add notch screen flag api error";
        }
        catch (NoSuchMethodException e) {
            error = "hw add notch screen flag api error";
        }
        catch (IllegalAccessException e) {
            error = "hw add notch screen flag api error";
        }
        catch (InstantiationException e) {
            error = "hw add notch screen flag api error";
        }
        catch (InvocationTargetException e) {
            error = "hw add notch screen flag api error";
        }
        catch (Exception e) {
        }
        Log.e("test", error);
    }
}
