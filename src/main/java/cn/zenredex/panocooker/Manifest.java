/*
 * Holds the name string of the app's custom message permission.
 */
package cn.zenredex.panocooker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "cn.zenredex.panocooker.permission.JPUSH_MESSAGE";
    }
}
