package com.example.autolayoutlib;

public final class R {
    public static final class attr {
        /**
         *<br> 这个layout design的width
         *<br> 可选
         */
        public static final int layout_auto_basewidth=0x7f010000;
        /**
         *<br> 这个layout design的height
         *<br> 可选
         */
        public static final int layout_auto_baseheight=0x7f010001;
        /**
         *<br> 这个layout的divider
         *<br> 可选
         */
        public static final int metro_divider=0x7f010002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020092;
    }
    public static final class id {
        /**
         *<br>用于设置layout的topipadding，leftpadding，rightpadding，bottompadding时候使用
         */
        public static final int padding=0x7f050003;
        /**
         *<br>用于设置textview的textsize使用
         */
        public static final int textSize=0x7f050002;
        /**
         *<br>用于设置view的width的使用
         */
        public static final int width=0x7f050000;
        /**
         *<br>用于设置view的height的使用
         */
        public static final int height=0x7f050001;
        /**
         *<br>用于设置layout的margin，topmargin，leftmargin，rightmargin，bottommargin时候使用
         */
        public static final int margin=0x7f050004;
        public static final int marginLeft=0x7f050005;
        public static final int marginTop=0x7f050006;
        public static final int marginRight=0x7f050007;
        public static final int marginBottom=0x7f050008;
        public static final int paddingLeft=0x7f050009;
        public static final int paddingTop=0x7f05000a;
        public static final int paddingRight=0x7f05000b;
        public static final int paddingBottom=0x7f05000c;
        public static final int minWidth=0x7f05000d;
        public static final int maxWidth=0x7f05000e;
        public static final int minHeight=0x7f05000f;
        public static final int maxHeight=0x7f050010;
        public static final int id_tag_autolayout_size=0x7f050011;
        public static final int id_tag_autolayout_padding=0x7f050012;
        public static final int id_tag_autolayout_margin=0x7f050013;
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
         *<br>这里是控制AutoLayout的
         */
        public static final int[] AutoLayout_Layout={
        0x7f010000,0x7f010001  };
        public static final int AutoLayout_Layout_layout_auto_basewidth=0;
        public static final int AutoLayout_Layout_layout_auto_baseheight=1;
        public static final int[] MetroLayout={
        0x7f010002  };
        public static final int MetroLayout_metro_divider=0;
    };
}
