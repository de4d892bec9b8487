/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): the listener of a QQ request,
 * told of a reply, an error or a cancel.
 */
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void b();
}
