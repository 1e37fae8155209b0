package net.peltanex.jblapps.halma;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 0x7f050033;
        public static int colorBackground = 0x7f050034;
        public static int colorBoardBackground = 0x7f050035;
        public static int colorBoardHomeLine = 0x7f050036;
        public static int colorButtonBackground = 0x7f050037;
        public static int colorCellBckgrndDark = 0x7f050038;
        public static int colorCellBckgrndHomeDark = 0x7f050039;
        public static int colorCellBckgrndHomeLight = 0x7f05003a;
        public static int colorCellBckgrndLight = 0x7f05003b;
        public static int colorCellBckgrndMoved = 0x7f05003c;
        public static int colorMainTitle = 0x7f05003d;
        public static int colorMessageText = 0x7f05003e;
        public static int colorPlayer_a = 0x7f05003f;
        public static int colorPlayer_b = 0x7f050040;
        public static int colorPlayer_c = 0x7f050041;
        public static int colorPlayer_d = 0x7f050042;
        public static int colorPrimary = 0x7f050043;
        public static int colorPrimaryDark = 0x7f050044;
        public static int colorResultsBckgrnd = 0x7f050045;
        public static int colorTransparent = 0x7f050046;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;
        public static int fab_margin = 0x7f060094;

        private dimen() {}
    }

    public static final class drawable {
        public static int arrowe = 0x7f07007a;
        public static int arrown = 0x7f07007b;
        public static int arrowne = 0x7f07007c;
        public static int arrownw = 0x7f07007d;
        public static int arrows = 0x7f07007e;
        public static int arrowse = 0x7f07007f;
        public static int arrowsw = 0x7f070080;
        public static int arroww = 0x7f070081;
        public static int back = 0x7f070084;
        public static int black = 0x7f070085;
        public static int black_pointer = 0x7f070086;
        public static int blue = 0x7f070087;
        public static int blue_pointer = 0x7f070088;
        public static int halma = 0x7f0700ab;
        public static int home = 0x7f0700ac;
        public static int pointerne = 0x7f07010a;
        public static int pointernw = 0x7f07010b;
        public static int pointerse = 0x7f07010c;
        public static int pointersw = 0x7f07010d;
        public static int red = 0x7f07010e;
        public static int red_pointer = 0x7f07010f;
        public static int shadow_black = 0x7f070110;
        public static int shadow_blue = 0x7f070111;
        public static int shadow_red = 0x7f070112;
        public static int shadow_yellow = 0x7f070113;
        public static int wait = 0x7f070117;
        public static int winner = 0x7f070118;
        public static int yellow = 0x7f070119;
        public static int yellow_pointer = 0x7f07011a;

        private drawable() {}
    }

    public static final class id {
        public static int activity_main = 0x7f080044;
        public static int activity_play = 0x7f080045;
        public static int autoall = 0x7f080056;
        public static int black = 0x7f08005b;
        public static int blackimage = 0x7f08005c;
        public static int blue = 0x7f08005e;
        public static int blueimage = 0x7f08005f;
        public static int board12x12 = 0x7f080060;
        public static int board16x16 = 0x7f080061;
        public static int board8x8 = 0x7f080062;
        public static int boardgroup = 0x7f080063;
        public static int boardtitle = 0x7f080064;
        public static int centre = 0x7f080074;
        public static int centreA = 0x7f080075;
        public static int competent = 0x7f080081;
        public static int expert = 0x7f0800ba;
        public static int landscape_main = 0x7f0800e8;
        public static int leftright = 0x7f0800ec;
        public static int levelgroup = 0x7f0800ee;
        public static int leveltitle = 0x7f0800ef;
        public static int logo = 0x7f0800f6;
        public static int master = 0x7f0800fa;
        public static int myplayerslayout = 0x7f080134;
        public static int myplayerstitle = 0x7f080135;
        public static int novice = 0x7f080144;
        public static int opmode = 0x7f080158;
        public static int playbutton = 0x7f080167;
        public static int players_2 = 0x7f080168;
        public static int players_2x2 = 0x7f080169;
        public static int players_4 = 0x7f08016a;
        public static int playersgroup = 0x7f08016b;
        public static int playerstitle = 0x7f08016c;
        public static int portrait_main = 0x7f08016d;
        public static int privacy_policy = 0x7f080171;
        public static int quitbutton = 0x7f080174;
        public static int red = 0x7f080178;
        public static int redimage = 0x7f080179;
        public static int resultsbutton = 0x7f08017b;
        public static int rulesbutton = 0x7f080183;
        public static int screen_wait = 0x7f080189;
        public static int version_info = 0x7f0801f3;
        public static int yellow = 0x7f080201;
        public static int yellowimage = 0x7f080202;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_play = 0x7f0b001d;
        public static int landscape_main = 0x7f0b0033;
        public static int portrait_main = 0x7f0b0077;
        public static int wait = 0x7f0b007c;

        private layout() {}
    }

    public static final class menu {
        public static int play_settings = 0x7f0d0000;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        private mipmap() {}
    }

    public static final class string {
        public static int OK = 0x7f110000;
        public static int ads_warning = 0x7f11001c;
        public static int all_results_delete = 0x7f11001d;
        public static int app_name = 0x7f11001f;
        public static int av_move_time = 0x7f110021;
        public static int back_from_results = 0x7f110022;
        public static int back_halma = 0x7f110023;
        public static int black_piece = 0x7f110024;
        public static int blue_piece = 0x7f110025;
        public static int board = 0x7f110026;
        public static int board12by12 = 0x7f110027;
        public static int board16by16 = 0x7f110028;
        public static int board8by8 = 0x7f110029;
        public static int board_12x12 = 0x7f11002a;
        public static int board_16x16 = 0x7f11002b;
        public static int board_8x8 = 0x7f11002c;
        public static int competent = 0x7f110050;
        public static int continue_game = 0x7f110051;
        public static int crashed = 0x7f110053;
        public static int default_web_client_id = 0x7f110054;
        public static int drag_select_move_or_piece = 0x7f110055;
        public static int drag_select_piece = 0x7f110056;
        public static int dragexplantion = 0x7f110057;
        public static int dragtitle = 0x7f110058;
        public static int expert = 0x7f11005b;
        public static int fastest_av = 0x7f110062;
        public static int fewest = 0x7f110063;
        public static int firebase_database_url = 0x7f110064;
        public static int game_completed = 0x7f110065;
        public static int games = 0x7f110066;
        public static int games_since = 0x7f110067;
        public static int gcm_defaultSenderId = 0x7f110068;
        public static int google_api_key = 0x7f110069;
        public static int google_app_id = 0x7f11006a;
        public static int google_crash_reporting_api_key = 0x7f11006b;
        public static int google_storage_bucket = 0x7f11006c;
        public static int halma_logo = 0x7f11006d;
        public static int halma_rules = 0x7f11006e;
        public static int handedtitle = 0x7f11006f;
        public static int hidden = 0x7f110070;
        public static int invalid_move = 0x7f110073;
        public static int lefthanded = 0x7f110075;
        public static int level = 0x7f110076;
        public static int lost = 0x7f110077;
        public static int main_title = 0x7f110088;
        public static int master = 0x7f110089;
        public static int menuhanded = 0x7f1100a0;
        public static int menumode = 0x7f1100a1;
        public static int moves = 0x7f1100a2;
        public static int my_player_black = 0x7f1100e1;
        public static int my_player_blue = 0x7f1100e2;
        public static int my_player_red = 0x7f1100e3;
        public static int my_player_yellow = 0x7f1100e4;
        public static int myplayer = 0x7f1100e5;
        public static int n_2_players = 0x7f1100e6;
        public static int n_2x2_players = 0x7f1100e7;
        public static int n_4_players = 0x7f1100e8;
        public static int no = 0x7f1100ec;
        public static int no_results = 0x7f1100ed;
        public static int novice = 0x7f1100f1;
        public static int play_halma = 0x7f1100ff;
        public static int play_halma_2 = 0x7f110100;
        public static int play_halma_2x2 = 0x7f110101;
        public static int play_halma_4 = 0x7f110102;
        public static int players = 0x7f110103;
        public static int pointer_select_move_or_piece = 0x7f110104;
        public static int pointer_select_piece = 0x7f110105;
        public static int pointerexplanation = 0x7f110106;
        public static int pointertitle = 0x7f110107;
        public static int privacy_policy = 0x7f110108;
        public static int project_id = 0x7f110109;
        public static int quit_halma = 0x7f11010a;
        public static int red_piece = 0x7f11010b;
        public static int reset_results = 0x7f11010c;
        public static int results = 0x7f11010d;
        public static int righthanded = 0x7f11010e;
        public static int select = 0x7f11011a;
        public static int select_first_player = 0x7f11011b;
        public static int select_players = 0x7f11011c;
        public static int settings = 0x7f11011d;
        public static int skill = 0x7f110120;
        public static int skill_level = 0x7f110121;
        public static int started = 0x7f110122;
        public static int suggest_move = 0x7f110124;
        public static int tap_ok = 0x7f110125;
        public static int timepermove = 0x7f110126;
        public static int timepernmove = 0x7f110127;
        public static int undo = 0x7f110128;
        public static int unknown = 0x7f110129;
        public static int won = 0x7f11012b;
        public static int yellow_piece = 0x7f11012c;
        public static int yes = 0x7f11012d;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f12000b;
        public static int AppTheme_AppBarOverlay = 0x7f12000c;
        public static int AppTheme_NoActionBar = 0x7f12000d;
        public static int AppTheme_PopupOverlay = 0x7f12000e;

        private style() {}
    }
}
