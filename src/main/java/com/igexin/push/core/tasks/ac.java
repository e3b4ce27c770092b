/*
 * Task that sends the encrypted bytes of d_2.r under 1 and the converted d_2.s under 20 through
 * i.access$3800. It then passes d_2.e with d_2.s, and d_2.e with d_2.r, to
 * com.igexin.push.core.e.d.a().
 */
package com.igexin.push.core.tasks;

import com.igexin.push.core.d_2;
import com.igexin.push.util.EncryptUtils;

class ac extends com.igexin.push.b.d {
    final i a;

    ac(i manager) {
        a = manager;
    }

    @Override
    public void a() throws Exception {
        i.access$3800(i.a(), d_3, 1, EncryptUtils.getBytesEncrypted(String.valueOf(d_2.r).getBytes()));
        i.access$3800(i.a(), d_3, 20, i.access$3900(a, d_2.s));
        com.igexin.push.core.e.d.a().b(d_2.e, d_2.s);
        com.igexin.push.core.e.d.a().a(d_2.e, d_2.r);
    }
}
