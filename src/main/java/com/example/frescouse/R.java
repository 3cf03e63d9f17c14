package com.example.frescouse;

public final class R {
    public static final class attr {
        public static final int num=0x7f010000;
        public static final int titleSize=0x7f010001;
        public static final int titleColor=0x7f010002;
        public static final int titleIcon=0x7f010003;
        public static final int fadeDuration=0x7f010004;
        public static final int viewAspectRatio=0x7f010005;
        public static final int placeholderImage=0x7f010006;
        public static final int placeholderImageScaleType=0x7f010007;
        public static final int retryImage=0x7f010008;
        public static final int retryImageScaleType=0x7f010009;
        public static final int failureImage=0x7f01000a;
        public static final int failureImageScaleType=0x7f01000b;
        public static final int progressBarImage=0x7f01000c;
        public static final int progressBarImageScaleType=0x7f01000d;
        public static final int progressBarAutoRotateInterval=0x7f01000e;
        public static final int actualImageScaleType=0x7f01000f;
        public static final int backgroundImage=0x7f010010;
        public static final int overlayImage=0x7f010011;
        public static final int pressedStateOverlayImage=0x7f010012;
        public static final int roundAsCircle=0x7f010013;
        public static final int roundedCornerRadius=0x7f010014;
        public static final int roundTopLeft=0x7f010015;
        public static final int roundTopRight=0x7f010016;
        public static final int roundBottomRight=0x7f010017;
        public static final int roundBottomLeft=0x7f010018;
        public static final int roundWithOverlayColor=0x7f010019;
        public static final int roundingBorderWidth=0x7f01001a;
        public static final int roundingBorderColor=0x7f01001b;
    }
    public static final class dimen {
        public static final int ldrawer_barSize=0x7f070001;
        public static final int ldrawer_drawableSize=0x7f070000;
        public static final int ldrawer_topBottomBarArrowSize=0x7f070002;
        public static final int ldrawer_middleBarArrowSize=0x7f070005;
        public static final int ldrawer_thickness=0x7f070003;
        public static final int ldrawer_gapBetweenBars=0x7f070004;
    }
    public static final class drawable {
        public static final int ic_btn_title_back=0x7f0200e7;
        public static final int ic_drawer=0x7f0200f2;
        public static final int loading=0x7f020179;
        public static final int overlay_image=0x7f020185;
        public static final int retry=0x7f0201af;
        public static final int error=0x7f020069;
        public static final int ic_launcher=0x7f020104;
        public static final int menu=0x7f02017a;
        public static final int menu2=0x7f02017b;
        public static final int progress=0x7f02018a;
    }
    public static final class color {
        public static final int ldrawer_color=0x7f060006;
        public static final int drawer_arrow_second_color=0x7f060008;
        public static final int actionbar_color=0x7f060007;
        public static final int red=0x7f060003;
        public static final int corner_color=0x7f060004;
        public static final int border_color=0x7f060005;
        public static final int colorAccent=0x7f060002;
        public static final int colorPrimary=0x7f060000;
        public static final int colorPrimaryDark=0x7f060001;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0000;
        public static final int myActionBarStyle=0x7f0a0001;
        public static final int AcBar_titleStyle=0x7f0a0002;
    }
    public static final class id {
        public static final int view0=0x7f080000;
        public static final int view1=0x7f080001;
        public static final int view2=0x7f080002;
        public static final int view3=0x7f080003;
        public static final int view4=0x7f080004;
        public static final int cl_menu=0x7f080005;
        public static final int cl_title=0x7f080006;
        public static final int five=0x7f08001a;
        public static final int four=0x7f08001b;
        public static final int one=0x7f08001c;
        public static final int three=0x7f08001d;
        public static final int two=0x7f08001e;
        public static final int center=0x7f08001f;
        public static final int centerCrop=0x7f080020;
        public static final int centerInside=0x7f080021;
        public static final int fitCenter=0x7f080022;
        public static final int fitEnd=0x7f080023;
        public static final int fitStart=0x7f080024;
        public static final int fitXY=0x7f080025;
        public static final int focusCrop=0x7f080026;
        public static final int none=0x7f080027;
        public static final int btn_change=0x7f080040;
        public static final int btn_load=0x7f08003f;
        public static final int btn_load2=0x7f080042;
        public static final int btn_load3=0x7f080044;
        public static final int btn_load4=0x7f080046;
        public static final int btn_load5=0x7f080048;
        public static final int btn_start_anim=0x7f08004a;
        public static final int gridview=0x7f080013;
        public static final int listview=0x7f08004b;
        public static final int my_image_view=0x7f080041;
        public static final int my_image_view1=0x7f0800b0;
        public static final int my_image_view2=0x7f080043;
        public static final int my_image_view3=0x7f080045;
        public static final int my_image_view4=0x7f080047;
        public static final int my_image_view5=0x7f080049;
        public static final int my_image_view6=0x7f0800b1;
        public static final int my_image_view7=0x7f0800b2;
        public static final int my_image_view8=0x7f0800b3;
        public static final int my_image_view9=0x7f0800b4;
        public static final int my_image_view10=0x7f0800b5;
        public static final int drawer_layout=0x7f0800b6;
        public static final int navdrawer=0x7f0800b7;
        public static final int rl_main=0x7f08010c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030015;
        public static final int content_main=0x7f030035;
        public static final int adapter_image_grid=0x7f03001b;
        public static final int adapter_image_list=0x7f03001c;
        public static final int act_code_config=0x7f030001;
        public static final int act_gif=0x7f030002;
        public static final int act_gridview=0x7f030003;
        public static final int act_jpeg_progressive=0x7f030004;
        public static final int act_listview=0x7f030005;
        public static final int act_load_listener=0x7f030006;
        public static final int act_xml_config=0x7f030014;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int hello_world=0x7f090001;
        public static final int app_description=0x7f090002;
        public static final int drawer_close=0x7f090004;
        public static final int drawer_open=0x7f090003;
    }
    public static final class styleable {
        public static final int[] CoolMenuFrameLayout;
        public static final int CoolMenuFrameLayout_num=0;
        public static final int CoolMenuFrameLayout_titleSize=1;
        public static final int CoolMenuFrameLayout_titleColor=2;
        public static final int CoolMenuFrameLayout_titleIcon=3;
        public static final int[] GenericDraweeView;
        public static final int GenericDraweeView_fadeDuration=0;
        public static final int GenericDraweeView_viewAspectRatio=1;
        public static final int GenericDraweeView_placeholderImage=2;
        public static final int GenericDraweeView_placeholderImageScaleType=3;
        public static final int GenericDraweeView_retryImage=4;
        public static final int GenericDraweeView_retryImageScaleType=5;
        public static final int GenericDraweeView_failureImage=6;
        public static final int GenericDraweeView_failureImageScaleType=7;
        public static final int GenericDraweeView_progressBarImage=8;
        public static final int GenericDraweeView_progressBarImageScaleType=9;
        public static final int GenericDraweeView_progressBarAutoRotateInterval=10;
        public static final int GenericDraweeView_actualImageScaleType=11;
        public static final int GenericDraweeView_backgroundImage=12;
        public static final int GenericDraweeView_overlayImage=13;
        public static final int GenericDraweeView_pressedStateOverlayImage=14;
        public static final int GenericDraweeView_roundAsCircle=15;
        public static final int GenericDraweeView_roundedCornerRadius=16;
        public static final int GenericDraweeView_roundTopLeft=17;
        public static final int GenericDraweeView_roundTopRight=18;
        public static final int GenericDraweeView_roundBottomRight=19;
        public static final int GenericDraweeView_roundBottomLeft=20;
        public static final int GenericDraweeView_roundWithOverlayColor=21;
        public static final int GenericDraweeView_roundingBorderWidth=22;
        public static final int GenericDraweeView_roundingBorderColor=23;
        static {
            int[] COOL = {
                    R.attr.num, R.attr.titleSize, R.attr.titleColor, R.attr.titleIcon
            };
            CoolMenuFrameLayout = COOL;
            int[] GEN = {
            R.attr.fadeDuration,
            R.attr.viewAspectRatio,
            R.attr.placeholderImage,
            R.attr.placeholderImageScaleType,
            R.attr.retryImage,
            R.attr.retryImageScaleType,
            R.attr.failureImage,
            R.attr.failureImageScaleType,
            R.attr.progressBarImage,
            R.attr.progressBarImageScaleType,
            R.attr.progressBarAutoRotateInterval,
            R.attr.actualImageScaleType,
            R.attr.backgroundImage,
            R.attr.overlayImage,
            R.attr.pressedStateOverlayImage,
            R.attr.roundAsCircle,
            R.attr.roundedCornerRadius,
            R.attr.roundTopLeft,
            R.attr.roundTopRight,
            R.attr.roundBottomRight,
            R.attr.roundBottomLeft,
            R.attr.roundWithOverlayColor,
            R.attr.roundingBorderWidth,
            R.attr.roundingBorderColor
            };
            GenericDraweeView = GEN;
        }
    }
}
