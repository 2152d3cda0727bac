// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: where it signals.
package org.zendanex.droid.lib;

/** The signalling server's address ("host[:port]/path") and whether it is reached over TLS. */
public interface SignalServer {
    String getServerAddress();

    boolean isSecure();
}
