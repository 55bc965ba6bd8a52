/*
 * Stand-in for Sun's legacy JSSE provider class, which the JDK no longer
 * ships. It only carries the name of the JDK's own JSSE provider, so that
 * Security.addProvider(new Provider()) leaves TLS to the JDK, as before.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    /**
     * Registers no algorithms, unlike the real provider.
     */
    public Provider() {
	super("SunJSSE", "1.0", "Stand-in for the JDK's SunJSSE provider");
    }
}
