/*
 * Task that sends the stored flag under 40 through i.access$3700 as the text "true" or "false".
 */
package com.igexin.push.core.tasks;

class w extends com.igexin.push.b.d {
    final boolean a;
    final i b;

    w(i manager, boolean value) {
        b = manager;
        a = value;
    }

    @Override
    public void a() throws Exception {
        i.access$3700(i.a(), d_3, 40, String.valueOf(a));
    }
}
