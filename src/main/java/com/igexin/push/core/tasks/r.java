package com.igexin.push.core.tasks;

class r extends com.igexin.push.b.d {
    final String a;
    final i b;

    r(i manager, String param) {
        b = manager;
        a = param;
    }

    @Override
    public void a() throws Exception {
        i.access$3800(i.a(), d_3, 30, i.access$3900(b, a));
    }
}
