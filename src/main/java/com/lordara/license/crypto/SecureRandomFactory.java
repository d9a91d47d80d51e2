/*
 * Picks the default generator class once, during static initialization, by loading SHA1Random by
 * name, and returns a fresh instance of it on each ensureDelegate call.
 */
package com.lordara.license.crypto;

abstract class SecureRandomFactory extends SecureRandom
{
    private static Class sha1Class;
    private static Class defaultClass;

    static {
        sha1Class = SecureRandomFactory.sha1Class == null
                    ? loadClass("com.lordara.license.crypto.SHA1Random")
                    : SecureRandomFactory.sha1Class;

        defaultClass = sha1Class;
    }

    /**
     * Creates a new instance of the default SecureRandom implementation.
     *
     * @return the new instance
     */
    public static final SecureRandom ensureDelegate()
    {
        return instantiate(defaultClass);
    }

    private static SecureRandom instantiate(Class clazz)
    {
        try {
            // Uses the public no-argument constructor; any failure is printed and rethrown
            // unchecked.
            return (SecureRandom) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();

            throw new RuntimeException("SecureRandom 인스턴스 생성 중 내부 오류 발생: "
                + e.getMessage());
        }
    }

    private static Class loadClass(String clsName)
    {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes an Error, so this class's static initialization fails with
            // it.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
