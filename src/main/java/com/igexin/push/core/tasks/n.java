/*
 * Task whose a() passes d_3, the number 15 and d_2.M as text to i.access$3700.
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;

class n extends com.igexin.push.b.d {
    final i a;

    n(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 15, String.valueOf(d_2.M));
    }
}
