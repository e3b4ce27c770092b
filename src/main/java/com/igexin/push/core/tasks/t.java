/*
 * Task that converts the stored string with i.access$3900 and passes the result under 22 to
 * i.access$3800.
 */
package com.igexin.push.core.tasks;

class t extends com.igexin.push.b.d {
    final String a;
    final i b;

    t(i manager, String param) {
        b = manager;
        a = param;
    }

    @Override
    public void a() throws Exception {
        i.access$3800(i.a(), d_3, 22, i.access$3900(b, a));
    }
}
