/*
 * Task that converts the stored string with i.access$3900 and sends it through i.access$3800 under
 * 50 when the flag is true and under 49 when it is false.
 */
package com.igexin.push.core.tasks;

class y extends com.igexin.push.b.d {
    final boolean a;
    final i c;
    final String b;

    y(i manager, boolean flag, String containerId) {
        c = manager;
        a = flag;
        b = containerId;
    }

    @Override
    public void a() throws Exception {
        i.access$3800(i.a(), d_3, a ? 50 : 49, i.access$3900(c, b));
    }
}
