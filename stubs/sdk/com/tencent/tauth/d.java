/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): an error with its code and message.
 */
package com.tencent.tauth;

public class d {
    public final int a;
    public final String b;

    public d(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
