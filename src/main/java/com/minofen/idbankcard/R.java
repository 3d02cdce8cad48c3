package com.minofen.idbankcard;

public final class R {
    public static final class drawable {
        public static final int bg_nothing = 0x7f020061;
        public static final int bg_return_p = 0x7f020062;
        public static final int bg_return_select = 0x7f020063;
        public static final int btn_backselect = 0x7f020091;
        public static final int btn_n = 0x7f0200a3;
        public static final int btn_p = 0x7f0200a5;
        public static final int edit_back = 0x7f02011d;
        public static final int ic_launcher = 0x7f0201de;
        public static final int loading_background = 0x7f020297;
        public static final int retunimage = 0x7f0203cd;
        public static final int za_id_cancel = 0x7f0204b0;
        public static final int za_logo = 0x7f0204b1;
    }
    public static final class id {
        public static final int action_settings = 0x7f0e0b37;
        public static final int bankcardscan_layout__indicator = 0x7f0e06f2;
        public static final int bankcardscan_layout_surface = 0x7f0e06f1;
        public static final int bankcardscan_layout_titleRel = 0x7f0e06f3;
        public static final int finish = 0x7f0e07de;
        public static final int idcardscan_layout_indicator = 0x7f0e07db;
        public static final int idcardscan_layout_surface = 0x7f0e07da;
        public static final int pbHeaderProgress = 0x7f0e07dd;
        public static final int progressBar_layout = 0x7f0e07dc;
        public static final int result_bankcard_confidencetext = 0x7f0e0548;
        public static final int result_bankcard_editText = 0x7f0e0546;
        public static final int result_bankcard_image = 0x7f0e0545;
        public static final int result_bankcard_text = 0x7f0e0547;
        public static final int result_bankcard_titleText = 0x7f0e0544;
        public static final int result_layout_sureBtn = 0x7f0e0549;
        public static final int resutl_layout_rootRel = 0x7f0e0542;
        public static final int resutl_layout_title = 0x7f0e0a32;
        public static final int resutl_layout_titleRel = 0x7f0e0543;
        public static final int title_layout_returnRel = 0x7f0e0a31;
    }
    public static final class layout {
        public static final int activity_resutl = 0x7f0400b5;
        public static final int bankcardscan_layout = 0x7f040106;
        public static final int idcardscan_layout = 0x7f04013a;
        public static final int title_layout = 0x7f0401e5;
    }
    public static final class menu {
        public static final int main = 0x7f110000;
    }
    public static final class raw {
        public static final int bankcardmodel = 0x7f070002;
        public static final int model = 0x7f07000a;
    }
    public static final class string {
        public static final int action_settings = 0x7f080034;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a000b;
        public static final int AppTheme = 0x7f0a00b1;
    }
}
