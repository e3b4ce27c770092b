/*
 * Task that converts the stored string with i.access$3900 and passes the result under 23 to
 * i.access$3800.
 */
package com.igexin.push.core.tasks;

class s extends com.igexin.push.b.d {
    final String a;
    final i b;

    s(i manager, String param) {
        b = manager;
        a = param;
    }

    @Override
    public void a() throws Exception {
        i.access$3800(i.a(), d_3, 23, i.access$3900(b, a));
    }
}
