/*
 * Task whose a() passes d_3, the number 46 and d_2.z to i.access$3700 on i.a().
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;

class ae extends com.igexin.push.b.d {
    final i a;

    ae(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 46, d_2.z);
    }
}
