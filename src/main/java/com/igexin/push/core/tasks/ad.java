/*
 * Task that sends d_2.y under 2 through i.access$3700, then calls com.igexin.push.util.d.e() when
 * d.c() gives null or at most five characters, so "abcde" triggers it.
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;

class ad extends com.igexin.push.b.d {
    final i a;

    ad(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 2, d_2.y);
        String clientId = com.igexin.push.util.d.c();
        if (clientId == null || clientId.length() <= 5) {
            com.igexin.push.util.d.e();
        }
    }
}
