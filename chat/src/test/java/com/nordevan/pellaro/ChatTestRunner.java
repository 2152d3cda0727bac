package com.nordevan.pellaro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric with one thing a phone has: Retrofit picks its platform once, from the VM's name,
 * and only on Android ("Dalvik") does it hand callbacks to the main thread. The platform is made
 * while the name says so; OkHttp, which reads the same name, keeps the JVM's TLS.
 */
public class ChatTestRunner extends RobolectricTestRunner {

    public ChatTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, sandbox.getRobolectricClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
