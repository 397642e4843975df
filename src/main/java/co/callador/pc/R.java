package co.callador.pc;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2131165328;
        public static int ic_launcher_legacy = 2131165329;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher            = 2131558400;
        public static int ic_launcher_round      = 2131558401;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths             = 2131886080;
        public static int network_security_config= 2131886081;
    }

    public static final class id {
        private id() {}
        public static int root      = 2131231053;
        public static int swipe     = 2131231111;
        public static int webView   = 2131231173;
        public static int offline   = 2131231008;
        public static int progress  = 2131231041;
        public static int btnRetry  = 2131230808;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
    }

    public static final class string {
        private string() {}
        public static int app_name           = 2131689500;
        public static int developer_name     = 2131689521;
        public static int publisher          = 2131689638;
        public static int base_url           = 2131689502;
        public static int retry              = 2131689639;
        public static int offline_title      = 2131689632;
        public static int offline_message    = 2131689631;
        public static int loading            = 2131689530;
        public static int camera_permission  = 2131689516;
    }

    public static final class color {
        private color() {}
        public static int gold        = 2131034205;
        public static int gold2       = 2131034206;
        public static int navy        = 2131034865;
        public static int navy2       = 2131034866;
        public static int text        = 2131034889;
        public static int mute        = 2131034864;
        public static int ic_launcher_background = 2131034209;
    }

    public static final class style {
        private style() {}
        public static int Theme_CalladorPC = 2131755559;
    }
}
