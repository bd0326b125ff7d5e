package com.welmelin.fci.qcloud;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int backId = 0x7f070022;
        public static final int item_list = 0x7f07006b;
        public static final int noId = 0x7f0700ab;
        public static final int pathId = 0x7f0700b4;
        public static final int titleId = 0x7f0700eb;
        public static final int titleLayoutId = 0x7f0700ec;
        public static final int yesId = 0x7f070119;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_log = 0x7f09001a;
        public static final int dialog_log = 0x7f090020;
        public static final int item_log = 0x7f090038;
    }

    public static final class string {
        private string() {
        }

        public static final int dialog_title = 0x7f0b006a;
        public static final int no = 0x7f0b00ad;
        public static final int yes = 0x7f0b00e6;
    }

    public static final class color {
        private color() {
        }

        public static final int burlywood = 0x7f040024;
        public static final int translucent_background = 0x7f0400b2;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_keyboard_arrow_left_white_36dp = 0x7f060100;
        public static final int ic_share_black_24dp = 0x7f060101;
    }
}
