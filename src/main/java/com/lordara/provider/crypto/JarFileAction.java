/*
 * Privileged action that opens the verifier's current url as a jar connection and returns its
 * JarFile.
 */
package com.lordara.provider.crypto;

import java.io.IOException;
import java.net.JarURLConnection;
import java.security.PrivilegedExceptionAction;

class JarFileAction
        implements PrivilegedExceptionAction
{

    public Object run()
            throws IOException
    {
        JarURLConnection connection = (JarURLConnection)verifier.url.openConnection();
        // Turns off caching so the connection opens its own JarFile rather than a cached, shared
        // one.
        connection.setUseCaches(false);
        return connection.getJarFile();
    }

    JarFileAction(SelfTest.JarVerifier verifier)
    {
        this.verifier = verifier;
    }

    private final SelfTest.JarVerifier verifier;
}
