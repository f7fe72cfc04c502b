package com.fendaro.RockAce3DBestGuitarSolo;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
        public static final int ui_margin = 0x7f060002;
    }
    public static final class drawable {
        public static final int app_banner = 0x7f020000;
        public static final int app_icon = 0x7f020001;
        public static final int btn_market = 0x7f020002;
        public static final int mute_button = 0x7f020003;
        public static final int no_internet = 0x7f020004;
        public static final int remove_ads_round = 0x7f020005;
        public static final int rounded_button = 0x7f020006;
        public static final int timer_back_1 = 0x7f020007;
        public static final int unmute_button = 0x7f020008;
    }
    public static final class id {
        public static final int activity_player = 0x7f070000;
        public static final int activity_start = 0x7f070007;
        public static final int close_cross_image = 0x7f070006;
        public static final int imageView = 0x7f070005;
        public static final int interstitial = 0x7f070004;
        public static final int progressBar = 0x7f070008;
        public static final int remove_ads_button = 0x7f07000a;
        public static final int removeadsbtn = 0x7f07000b;
        public static final int sound_button = 0x7f070002;
        public static final int start_activity_text = 0x7f070009;
        public static final int video_downcounter = 0x7f070003;
        public static final int video_view = 0x7f070001;
    }
    public static final class layout {
        public static final int activity_player = 0x7f030000;
        public static final int activity_start = 0x7f030001;
        public static final int interstitial_banner = 0x7f030002;
        public static final int video_banner = 0x7f030003;
    }
    public static final class raw {
        public static final int com_akademgp_babynightlight_30_1080x1916_2000 = 0x7f040000;
    }
    public static final class string {
        public static final int app_name = 0x7f050002;
        public static final int remove_ads_button = 0x7f050000;
        public static final int start_activity_text = 0x7f050001;
    }
}
