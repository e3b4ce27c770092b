package com.game.mylibrary;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int androidsplash = 2131230812;
        public static final int biaoqin = 2131230815;
        public static final int pic_shurukuang = 2131231106;
        public static final int pic_shurukuangditu = 2131231107;
        public static final int push = 2131231108;
        public static final int push_small = 2131231109;
        public static final int sendbtn = 2131231163;
        public static final int sendbtn1 = 2131231164;

        private drawable() {
        }
    }

    public static final class id {
        public static final int biaoqin = 2131296326;
        public static final int editText = 2131296415;
        public static final int imageView1 = 2131296461;
        public static final int send = 2131296665;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_splash = 2131492892;
        public static final int layout_keyboard = 2131492967;

        private layout() {
        }
    }

    public static final class string {
        public static final int default_web_client_id = 2131755132;
        public static final int gcm_defaultSenderId = 2131755265;
        public static final int google_api_key = 2131755266;
        public static final int google_app_id = 2131755267;
        public static final int google_crash_reporting_api_key = 2131755268;
        public static final int google_storage_bucket = 2131755270;

        private string() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131951620;

        private xml() {
        }
    }
}
