/*
 * Task whose a() passes d_3, the number 48 and d_2.A to i.access$3700 on i.a().
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;

class af extends com.igexin.push.b.d {
    final i a;

    af(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 48, d_2.A);
    }
}
