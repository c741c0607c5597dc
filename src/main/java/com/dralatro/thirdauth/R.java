package com.dralatro.thirdauth;

public final class R {
    private R() { }

    public static final class drawable {
        public static final int sel_common_btn_bg = 2131230969;
        public static final int shape_common_btn_bg = 2131230970;
        public static final int shape_common_btn_bg_pressed = 2131230971;
        public static final int shape_common_dialog_bg = 2131230972;

        private drawable() { }
    }

    public static final class id {
        public static final int btn_negative = 2131296376;
        public static final int btn_ok = 2131296377;
        public static final int btn_positive = 2131296378;
        public static final int divider = 2131296452;
        public static final int ed_info_0 = 2131296468;
        public static final int ed_info_1 = 2131296469;
        public static final int ll_ed_info_0 = 2131296559;
        public static final int tv_ed_info_0 = 2131296844;
        public static final int tv_ed_info_1 = 2131296845;
        public static final int tv_message = 2131296847;
        public static final int tv_title = 2131296852;

        private id() { }
    }

    public static final class layout {
        public static final int layout_common_dialog_default = 2131492936;
        public static final int layout_common_dialog_input_info = 2131492937;

        private layout() { }
    }

}
