/*
 * Task whose a() passes d_3, the number 52 and the stored string unchanged to i.access$3700.
 */
package com.igexin.push.core.tasks;

class x extends com.igexin.push.b.d {
    final String a;
    final i b;

    x(i manager, String text) {
        b = manager;
        a = text;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 52, a);
    }
}
