package com.weibo.android;

public final class R {

    public static final class color {
        public static final int dialog_title_blue = 2131689602;
        public static final int text_num_gray = 2131689644;
        public static final int transparent = 2131689645;
    }

    public static final class dimen {
        public static final int dialog_btn_close_right_margin = 2131296495;
        public static final int dialog_btn_close_top_margin = 2131296496;
        public static final int dialog_title_height = 2131296499;
        public static final int dialog_title_logo_left_margin = 2131296500;
        public static final int dialog_top_margin = 2131296501;
        public static final int dialog_bottom_margin = 2131296494;
        public static final int dialog_left_margin = 2131296497;
        public static final int dialog_right_margin = 2131296498;
    }

    public static final class drawable {
        public static final int dota = 2130837921;
        public static final int title_logo = 2130837964;
        public static final int bg_delwords_sel = 2130837783;

        public static final int del_pic = 2130837916;
        public static final int bg_delwords_nor = 2130837782;

        public static final int image_background = 2130837938;
        public static final int icon = 2130837927;
        public static final int icon_delwords = 2130837931;
        public static final int bg_delwords = 2130837781;
        public static final int bg_content = 2130837780;
        public static final int bg_title = 2130837803;
        public static final int bg_btn = 2130837778;
        public static final int close_normal = 2130837912;
        public static final int close_press = 2130837913;
        public static final int close_selector = 2130837914;
        public static final int dialog_bg = 2130837919;
    }

    public static final class id {
        public static final int btnSend = 2131755372;
        public static final int ll_text_limit_unit = 2131755375;
        public static final int tv_text_limit = 2131755376;
        public static final int flPic = 2131755377;
        public static final int ivImage = 2131755378;
        public static final int ivDelPic = 2131755379;
        public static final int etEdit = 2131755380;
        public static final int llImage = 2131755373;
        public static final int rlTotal = 2131755374;
        public static final int rlTitle = 2131755370;
        public static final int btnClose = 2131755371;
    }

    public static final class layout {
        public static final int share_mblog_view = 2130903194;
    }

    public static final class string {
        public static final int app_name = 2131230941;
        public static final int delete_all = 2131230966;
        public static final int del_pic = 2131230965;
        public static final int hello = 2131230971;
        public static final int send = 2131230983;
        public static final int close = 2131230963;
        public static final int share_dialog_title = 2131230986;
        public static final int attention = 2131230943;
        public static final int cancel = 2131230962;
        public static final int ok = 2131230981;
        public static final int please_login = 2131230982;
        public static final int send_failed = 2131230984;
        public static final int send_sucess = 2131230985;
    }

    public static final class style {
        public static final int ContentOverlay = 2131427683;
    }
}
