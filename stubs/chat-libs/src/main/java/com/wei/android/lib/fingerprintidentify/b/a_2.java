// Stand-in for com.wei.android.lib.fingerprintidentify.b.a_2 (FingerprintIdentify's base, not
// served): holds the identify listener type the chat code implements.
package com.wei.android.lib.fingerprintidentify.b;

public abstract class a_2 {

    /** Identify listener: a() matched, a(left) not matched with tries left, b() failed for good. */
    public interface b {
        void a();

        void a(int availableTimes);

        void b();
    }
}
