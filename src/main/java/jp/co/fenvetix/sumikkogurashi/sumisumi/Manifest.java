/*
 * Exposes the app's custom permission name as a string constant.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

public final class Manifest {
    public static final class permission {
        /**
         * Being a compile-time constant, this string is inlined wherever referenced.
         */
        public static final java.lang.String C2D_MESSAGE="jp.co.fenvetix.sumikkogurashi.sumisumi.permission.C2D_MESSAGE";
    }
}
