package net.duohuo.dhroid;

public final class R {
    public static final class anim {
        public static final int progress_round = 0x7f040010;
    }
    public static final class attr {
        /**  adapterview中view的背景  */
        public static final int adapterViewBackground = 0x7f010000;
        /**  pullrefresh的背景  */
        public static final int headerBackground = 0x7f010001;
        public static final int headerTextColor = 0x7f010002;
        /**  模式  */
        public static final int model = 0x7f010003;
        public static final int shape = 0x7f010004;
        /**  定制加载的资源  */
        public static final int svg_raw_resource = 0x7f010005;
        /**  头部的view  */
        public static final int header = 0x7f010006;
        /**  头部的高度  */
        public static final int headerHeight = 0x7f010007;
        /**  可滑动的可视高度  */
        public static final int headerVisibleHeight = 0x7f010008;
        public static final int cropImageStyle = 0x7f010009;
        /**  圈圈的颜色  */
        public static final int highlightColor = 0x7f01000a;
        public static final int showThirds = 0x7f01000b;
        /**  显示圈  */
        public static final int showCircle = 0x7f01000c;
        /**  显示边框  */
        public static final int showHandles = 0x7f01000d;
    }
    public static final class color {
        public static final int crop__button_bar = 0x7f060000;
        public static final int crop__button_text = 0x7f060001;
        public static final int crop__selector_focused = 0x7f060003;
        public static final int crop__selector_pressed = 0x7f060002;
    }
    public static final class dimen {
        public static final int crop__bar_height = 0x7f070000;
    }
    public static final class drawable {
        public static final int crop__divider = 0x7f020062;
        public static final int crop__ic_cancel = 0x7f020063;
        public static final int crop__ic_done = 0x7f020064;
        public static final int crop__selectable_background = 0x7f020065;
        public static final int crop__texture = 0x7f020066;
        public static final int crop__tile = 0x7f020067;
        public static final int ic_launcher = 0x7f020070;
        public static final int loading_1 = 0x7f02007c;
        public static final int loading_2 = 0x7f02007d;
        public static final int loading_3 = 0x7f02007e;
        public static final int loading_4 = 0x7f02007f;
        public static final int loading_5 = 0x7f020080;
        public static final int loading_6 = 0x7f020081;
        public static final int loading_7 = 0x7f020082;
        public static final int loading_8 = 0x7f020083;
        public static final int pulltorefresh_down_arrow = 0x7f020087;
        public static final int pulltorefresh_up_arrow = 0x7f020088;
    }
    public static final class id {
        public static final int always = 0x7f080012;
        public static final int both = 0x7f08000c;
        public static final int btn_cancel = 0x7f080155;
        public static final int btn_done = 0x7f080156;
        public static final int changing = 0x7f080013;
        public static final int circle = 0x7f08000f;
        public static final int crop_image = 0x7f080154;
        public static final int done_cancel_bar = 0x7f080153;
        public static final int gridview = 0x7f080000;
        public static final int id_tv_loadingmsg = 0x7f0801da;
        public static final int loadingImageView = 0x7f0801d9;
        public static final int never = 0x7f080014;
        public static final int pull_to_refresh_image = 0x7f08024d;
        public static final int pull_to_refresh_load_progress = 0x7f0801db;
        public static final int pull_to_refresh_loadmore_text = 0x7f0801dc;
        public static final int pull_to_refresh_progress = 0x7f08024c;
        public static final int pull_to_refresh_text = 0x7f08024b;
        public static final int pullDownFromTop = 0x7f08000d;
        public static final int pullUpFromBottom = 0x7f08000e;
        public static final int rectangle = 0x7f080010;
        public static final int svg = 0x7f080011;
        public static final int webview = 0x7f080001;
    }
    public static final class layout {
        public static final int crop__activity_crop = 0x7f030041;
        public static final int crop__layout_done_cancel = 0x7f030042;
        public static final int layout_progressdialog = 0x7f030069;
        public static final int listview_footer = 0x7f03006a;
        public static final int pull_to_refresh_header = 0x7f030085;
    }
    public static final class string {
        public static final int crop__cancel = 0x7f09000a;
        public static final int crop__done = 0x7f090009;
        public static final int crop__pick_error = 0x7f090008;
        public static final int crop__saving = 0x7f090006;
        public static final int crop__wait = 0x7f090007;
        public static final int pull_to_loadmore_loading_label = 0x7f090005;
        public static final int pull_to_loadmore_pull_label = 0x7f090003;
        public static final int pull_to_loadmore_release_label = 0x7f090004;
        public static final int pull_to_refresh_pull_label = 0x7f090000;
        public static final int pull_to_refresh_refreshing_label = 0x7f090002;
        public static final int pull_to_refresh_release_label = 0x7f090001;
    }
    public static final class style {
        public static final int Crop = 0x7f0a0002;
        public static final int Crop_ActionButton = 0x7f0a0004;
        public static final int Crop_ActionButtonText = 0x7f0a0005;
        public static final int Crop_ActionButtonText_Cancel = 0x7f0a0007;
        public static final int Crop_ActionButtonText_Done = 0x7f0a0006;
        public static final int Crop_DoneCancelBar = 0x7f0a0003;
        public static final int CustomDialog = 0x7f0a0000;
        public static final int CustomProgressDialog = 0x7f0a0001;
    }
    public static final class styleable {
        public static final int CustomShapeImageView_shape = 0;
        /**  定制加载的资源  */
        public static final int CustomShapeImageView_svg_raw_resource = 1;
        /**  头部的view  */
        public static final int PullScrollView_header = 0;
        /**  头部的高度  */
        public static final int PullScrollView_headerHeight = 1;
        /**  可滑动的可视高度  */
        public static final int PullScrollView_headerVisibleHeight = 2;
        public static final int PullToRefresh_adapterViewBackground = 0;
        /**  pullrefresh的背景  */
        public static final int PullToRefresh_headerBackground = 1;
        public static final int PullToRefresh_headerTextColor = 2;
        /**  模式  */
        public static final int PullToRefresh_model = 3;
        /**  圈圈的颜色  */
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showThirds = 1;
        /**  显示圈  */
        public static final int CropImageView_showCircle = 2;
        /**  显示边框  */
        public static final int CropImageView_showHandles = 3;
        public static final int[] CropImageView = {
            0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d
        };
        public static final int[] CustomShapeImageView = {
            0x7f010004, 0x7f010005
        };
        public static final int[] PullScrollView = {
            0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002,
            0x7f010003
        };
    }
}
