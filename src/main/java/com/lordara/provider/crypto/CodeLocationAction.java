/*
 * Privileged action that returns the location URL of the code source from which the given class
 * was loaded.
 */
package com.lordara.provider.crypto;

import java.security.PrivilegedAction;

final class CodeLocationAction
        implements PrivilegedAction
{

    CodeLocationAction(Class class1)
    {
        clazz = class1;
    }

    public Object run()
    {
        return clazz.getProtectionDomain().getCodeSource().getLocation();
    }

    private final Class clazz;
}
