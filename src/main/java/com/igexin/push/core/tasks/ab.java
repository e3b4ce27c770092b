/*
 * Task that sends d_2.y under 2, then d_2.r as text and d_2.s, both converted by i.access$3900,
 * under 1 and 20, and last calls g() on the stored manager.
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;

class ab extends com.igexin.push.b.d {
    final i a;

    ab(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i master = i.a();
        i.access$3700(master, d_3, 2, d_2.y);
        i.access$3800(master, d_3, 1, i.access$3900(a, String.valueOf(d_2.r)));
        i.access$3800(master, d_3, 20, i.access$3900(a, d_2.s));
        a.g();
    }
}
