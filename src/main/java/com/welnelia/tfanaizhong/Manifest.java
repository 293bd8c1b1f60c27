/*
 * Exposes one custom permission name as a constant under the nested permission class.
 */
package com.welnelia.tfanaizhong;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.welnelia.tfanaizhong.permission.JPUSH_MESSAGE";
    }
}
