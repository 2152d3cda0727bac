package com.nordevan.pellaro.core;

/**
 * SIP registration of the logged-in account on the core of {@link CoreHolder}.
 */
public class RegisterManager {

    private static final RegisterManager INSTANCE = new RegisterManager();

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public void register() {
        CoreHolder.getInstance().start();
    }

    public void unregister() {
        CoreHolder.getInstance().unregister();
    }

    /** Drops the registration and the core (logging out / app lock reset). */
    public void disconnect() {
        CoreHolder h = CoreHolder.getInstance();
        h.unregister();
        h.destroy();
    }
}
