package com.lorriza.flashlight;

public final class R {
    public static final class attr {
    }
    public static final class array {
        public static final int blink_options=0x7f060000;
        public static final int blink_values=0x7f060001;
    }
    public static final class drawable {
        public static final int closed=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int open=0x7f020002;
    }
    public static final class id {
        public static final int adView=0x7f090003;
        public static final int exit=0x7f090005;
        public static final int imageView1=0x7f090002;
        public static final int linearLayout1=0x7f090000;
        public static final int relativeLayout1=0x7f090001;
        public static final int settings=0x7f090004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int setmenu=0x7f080000;
    }
    public static final class raw {
        public static final int close=0x7f050000;
        public static final int open=0x7f050001;
    }
    public static final class string {
        public static final int animation=0x7f070004;
        public static final int animationdet=0x7f070008;
        public static final int app_name=0x7f070000;
        public static final int blink=0x7f07000b;
        public static final int blinkdet=0x7f07000c;
        public static final int blinktitle=0x7f07000d;
        public static final int exit=0x7f070002;
        public static final int settings=0x7f070001;
        public static final int shake=0x7f070006;
        public static final int shakedet=0x7f07000a;
        public static final int sound=0x7f070003;
        public static final int sounddet=0x7f070007;
        public static final int startup=0x7f070005;
        public static final int startupdet=0x7f070009;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
