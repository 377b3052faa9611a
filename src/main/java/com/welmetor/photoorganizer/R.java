package com.welmetor.photoorganizer;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background_gray = 2131034143;
        public static int card_white = 2131034156;
        public static int coral_dark = 2131034161;
        public static int coral_vibrant = 2131034162;
        public static int green_dark = 2131034209;
        public static int green_primary = 2131034210;
        public static int success_bg = 2131034880;
        public static int success_text = 2131034881;
        public static int teal_accent = 2131034888;
        public static int text_primary = 2131034889;
        public static int text_secondary = 2131034890;
        public static int today_bg = 2131034891;
        public static int today_text = 2131034892;
        public static int warning_bg = 2131034895;
        public static int warning_text = 2131034896;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_circle_white = 2131165305;
        public static int bg_input_field = 2131165306;
        public static int ic_header_camera = 2131165329;
        public static int ic_launcher = 2131165331;
        public static int logo = 2131165340;

        private drawable() {
        }
    }

    public static final class id {
        public static int activeFolderCard = 2131230789;
        public static int activeFolderLabel = 2131230790;
        public static int apoieButton = 2131230802;
        public static int counterText = 2131230854;
        public static int createFolderButton = 2131230857;
        public static int folderActiveBadge = 2131230920;
        public static int folderCount = 2131230921;
        public static int folderIcon = 2131230922;
        public static int folderListContainer = 2131230923;
        public static int folderMenuButton = 2131230924;
        public static int folderName = 2131230925;
        public static int folderOpenIcon = 2131230926;
        public static int folderRootCard = 2131230927;
        public static int folderUseButton = 2131230928;
        public static int grantPermissionButton = 2131230936;
        public static int headerLogo = 2131230942;
        public static int newFolderEditText = 2131231046;
        public static int permissionStatusBox = 2131231086;
        public static int permissionStatusIcon = 2131231087;
        public static int permissionStatusText = 2131231088;
        public static int screenshotSwitch = 2131231111;
        public static int statusText = 2131231163;
        public static int todayCard = 2131231203;
        public static int todayCounterText = 2131231204;
        public static int toggleServiceButton = 2131231206;
        public static int undoButton = 2131231219;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int item_folder = 2131427375;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PhotoOrganizer = 2131690097;

        private style() {
        }
    }
}
