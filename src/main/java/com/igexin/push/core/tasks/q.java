/*
 * Task that converts the stored string with i.access$3900 and passes the result under 31 to
 * i.access$3800.
 */
package com.igexin.push.core.tasks;

class q extends com.igexin.push.b.d {
    final String a;
    final i b;

    q(i manager, String field) {
        b = manager;
        a = field;
    }

    @Override
    public void a() throws Exception {
        i.access$3800(i.a(), d_3, 31, i.access$3900(b, a));
    }
}
