/*
 * Stand-in for the Tapjoy SDK, which no registry here serves. Plain: it loads no native library.
 */
package com.tapjoy;

public class Tapjoy {
    public static void loadSharedLibrary() {
    }
}
