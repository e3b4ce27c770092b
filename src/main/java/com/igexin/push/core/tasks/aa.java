/*
 * Task whose a() passes d_3, the number 3 and the stored string to i.access$3700 on i.a().
 */
package com.igexin.push.core.tasks;

class aa extends com.igexin.push.b.d {
    final String a;
    final i b;

    aa(i manager, String signal) {
        b = manager;
        a = signal;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 3, a);
    }
}
