package com.zhy.view;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b000d;
        public static final int activity_vertical_margin=0x7f0b000e;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020092;
    }
    public static final class id {
        public static final int id_stickynavlayout_indicator=0x7f05001c;
        public static final int id_stickynavlayout_innerscrollview=0x7f05001d;
        public static final int id_stickynavlayout_topview=0x7f05001a;
        public static final int id_stickynavlayout_viewpager=0x7f05001b;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        /**
         * Base application theme.
         */
        public static final int AppBaseTheme=0x7f070000;
        /**
         * Application theme.
         */
        public static final int AppTheme=0x7f070001;
    }
}
