/*
 * Task that sends the stored long as text under 21 through i.access$3700, so 42 is passed as "42".
 */
package com.igexin.push.core.tasks;

class k extends com.igexin.push.b.d {
    final long a;
    final i b;

    k(i manager, long number) {
        b = manager;
        a = number;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 21, String.valueOf(a));
    }
}
