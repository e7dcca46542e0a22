package com.ralmelin.qrcode;

public final class R {
    private R() {}

    public static final class color {
        public static int brand_primary   = 0x7f050021;
        public static int splash_background = 0x7f05005d;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background  = 0x7f070075;
        public static int ic_launcher_foreground  = 0x7f070076;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001e;

        private string() {}
    }

    public static final class style {
        public static int Theme_QRCode           = 0x7f0e0115;
        public static int Theme_QRCode_SplashScreen = 0x7f0e0116;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules           = 0x7f100000;
        public static int data_extraction_rules  = 0x7f100001;
        public static int file_paths             = 0x7f100002;

        private xml() {}
    }
}
