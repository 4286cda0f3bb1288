package com.selbeza.klddx;

public final class R {

    private R() {}

    public final static class string {
            
        public static int AppLogKey = 0x7f120001;

        public static int DouYinClientId = 0x7f120002;

        public static int GDTAppSecretKey = 0x7f12008e;

        public static int GDTUserActionSetID = 0x7f12008f;

        public static int TTAppId = 0x7f120090;

        public static int TapAppid = 0x7f120091;

        public static int TapTapClientID = 0x7f120092;

        public static int TapTapClientToken = 0x7f120093;

        public static int app_name = 0x7f1200b1;

        public static int app_name_cn = 0x7f1200b2;

        public static int channel = 0x7f1200b7;

        public static int companyName = 0x7f1200bd;

        public static int gameId = 0x7f1200f6;

        public static int isShowSpashVideo = 0x7f120105;

        public static int umAppKey = 0x7f120181;

        public static int wx_appid = 0x7f120183;

        private string() {}
    }

    public final static class bool {
        public static int debug = 0x7f050002;

        private bool() {}
    }

    public final static class color {
        public static int ic_launcher_background = 0x7f060070;

        private color() {}
    }

    public final static class drawable {
        public static int launch = 0x7f0800d6;

        public static int launch_company = 0x7f0800d7;

        public static int launch_studio = 0x7f0800d8;

        public static int logo_new = 0x7f0800de;

        private drawable() {}
    }

    public final static class mipmap {
        public static int ic_launcher = 0x7f0f0000;

        public static int ic_launcher_foreground = 0x7f0f0001;

        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {}
    }
}
