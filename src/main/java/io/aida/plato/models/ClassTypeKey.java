/*
 * Singleton that exposes the key string "class" through both the instance getter and the static
 * key method, which read the same shared field.
 */
package io.aida.plato.models;

public final class ClassTypeKey {
    public static final ClassTypeKey INSTANCE;
    private static String value;

    static {
        value = "class";
        INSTANCE = new ClassTypeKey();
        value = "class";
    }

    private ClassTypeKey() {
    }

    public final String getValue() {
        return value;
    }

    public static String key() {
        return value;
    }

}
