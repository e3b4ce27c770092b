/*
 * Task that sends the first stored string under 53 and the second under 54 through i.access$3700.
 * Each is checked separately and sent only when it is non-empty, so either can go alone.
 */
package com.igexin.push.core.tasks;

import android.text.TextUtils;

class z extends com.igexin.push.b.d {
    final String a;
    final i c;
    final String b;

    z(i manager, String url, String payload) {
        c = manager;
        a = url;
        b = payload;
    }

    @Override
    public void a() throws Exception {
        // TextUtils.isEmpty is true for null as well as "", so a null string is skipped too.
        if (!TextUtils.isEmpty(a)) {
            i.access$3700(i.a(), d_3, 53, a);
        }

        if (!TextUtils.isEmpty(b)) {
            i.access$3700(i.a(), d_3, 54, b);
        }
    }
}
