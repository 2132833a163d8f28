package ru.alrero.plnb;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int file_provider_paths = 2131755008;

        private xml() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131034116;

        private color() {
        }
    }

    public static final class font {
        public static int marck_script = 2131230720;

        private font() {
        }
    }

    public static final class style {
        public static int Theme_Plnb = 2131623953;
        public static int Theme_Plnb_Splash = 2131623954;

        private style() {
        }
    }

    public static final class string {
        public static int action_add = 2131558400;
        public static int action_cancel = 2131558401;
        public static int action_close = 2131558402;
        public static int action_logout = 2131558403;
        public static int app_name = 2131558405;
        public static int auth_email = 2131558406;
        public static int auth_have_account = 2131558407;
        public static int auth_login = 2131558408;
        public static int auth_no_account = 2131558409;
        public static int auth_password = 2131558410;
        public static int auth_register = 2131558411;
        public static int auth_title = 2131558412;
        public static int backlog_empty = 2131558413;
        public static int backlog_hint = 2131558414;
        public static int backlog_placeholder = 2131558415;
        public static int backlog_title = 2131558416;
        public static int day_no_tasks = 2131558426;
        public static int download_notif_desc = 2131558429;
        public static int download_notif_title = 2131558430;
        public static int planner_title = 2131558493;
        public static int show_backlog = 2131558497;
        public static int tag_inbox = 2131558504;
        public static int task_for_day = 2131558505;
        public static int task_list_label = 2131558506;
        public static int task_title_label = 2131558507;
        public static int update_action = 2131558511;
        public static int update_available_body = 2131558512;
        public static int update_available_title = 2131558513;
        public static int update_downloading = 2131558514;
        public static int update_later = 2131558515;

        private string() {
        }
    }
}
