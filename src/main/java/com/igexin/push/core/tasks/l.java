/*
 * Task whose a() passes d_3, the number 11 and d_2.J as text to i.access$3700.
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;

class l extends com.igexin.push.b.d {
    final i a;

    l(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 11, String.valueOf(d_2.J));
    }
}
