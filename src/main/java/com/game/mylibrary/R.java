package com.game.mylibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int androidsplash = 2131230805;
        public static final int biaoqin = 2131230808;
        public static final int pic_shurukuang = 2131231117;
        public static final int pic_shurukuangditu = 2131231118;
        public static final int push = 2131231119;
        public static final int push_small = 2131231120;
        public static final int sendbtn = 2131231174;
        public static final int sendbtn1 = 2131231175;

        private drawable() {}
    }

    public static final class id {
        public static final int biaoqin = 2131361883;
        public static final int editText = 2131362015;
        public static final int imageView1 = 2131362089;
        public static final int send = 2131362328;

        private id() {}
    }

    public static final class layout {
        public static final int activity_splash = 2131558428;
        public static final int layout_keyboard = 2131558509;

        private layout() {}
    }

    public static final class string {
        public static final int default_web_client_id = 2131820682;
        public static final int gcm_defaultSenderId = 2131820830;
        public static final int google_api_key = 2131820834;
        public static final int google_app_id = 2131820835;
        public static final int google_crash_reporting_api_key = 2131820836;
        public static final int google_storage_bucket = 2131820838;

        private string() {}
    }

    public static final class xml {
        public static final int file_paths = 2132017156;

        private xml() {}
    }

}
