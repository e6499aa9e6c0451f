package com.google.vr.widgets.common;

public final class R {

    public static final class style {
        public static final int ControlButton = 2131427518;
    }

    public static final class layout {
        public static final int ui_view_embed = 2130968671;
    }

    public static final class id {
        public static final int control_layout = 2131558648;
        public static final int fullscreen_back_button = 2131558646;
        public static final int fullscreen_button = 2131558650;
        public static final int info_button = 2131558647;
        public static final int vr_mode_button = 2131558649;
        public static final int vrwidget_inner_view = 2131558412;
    }

    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 2130837664;
        public static final int quantum_ic_close_white_24 = 2130837665;
        public static final int quantum_ic_fullscreen_white_24 = 2130837666;
        public static final int quantum_ic_info_white_24 = 2130837667;
    }

    public static final class dimen {
        public static final int button_padding = 2131296336;
    }
}
