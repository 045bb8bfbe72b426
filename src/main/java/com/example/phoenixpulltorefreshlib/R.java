package com.example.phoenixpulltorefreshlib;

public final class R {
    public static final class attr {
        public static final int type=0x7f010036;
    }
    public static final class drawable {
        public static final int buildings=0x7f020073;
        public static final int f1=0x7f02008b;
        public static final int f2=0x7f02008c;
        public static final int f3=0x7f02008d;
        public static final int f4=0x7f02008e;
        public static final int ic_launcher=0x7f020092;
        public static final int sky=0x7f0200cf;
        public static final int sun=0x7f0200d0;
        public static final int sun2=0x7f0200d1;
        public static final int sun3=0x7f0200d2;
        public static final int sun4=0x7f0200d3;
    }
    public static final class id {
        public static final int sun=0x7f050019;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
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
    public static final class styleable {
        /**
         *<br>head view type
         */
        public static final int[] RefreshView={
        0x7f010036  };
        public static final int RefreshView_type=0;
    };
}
