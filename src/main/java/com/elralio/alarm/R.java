package com.elralio.alarm;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int chip_bg_checked = 2131034159;
        public static int chip_bg_selector = 2131034160;
        public static int chip_bg_unchecked = 2131034161;
        public static int chip_stroke_color = 2131034162;
        public static int chip_stroke_selector = 2131034163;
        public static int ic_launcher_background = 2131034213;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_blue_circle = 2131165305;
        public static int bg_chip_danger = 2131165306;
        public static int bg_chip_selected = 2131165307;
        public static int bg_chip_unselected = 2131165308;
        public static int bg_guide_btn = 2131165309;
        public static int bg_guide_bubble = 2131165310;
        public static int bg_guide_highlight = 2131165311;
        public static int bg_guide_indicator = 2131165312;
        public static int bg_guide_indicator_active = 2131165313;
        public static int bg_guide_next_btn = 2131165314;
        public static int bg_purple_btn = 2131165315;
        public static int edit_text_bg = 2131165329;
        public static int ic_launcher_foreground = 2131165340;
        public static int ic_user_circle = 2131165349;
        public static int thumb_circle = 2131165425;
        public static int track_rounded = 2131165428;
        public static int track_rounded_on = 2131165429;
    }

    public static final class id {
        private id() {}
        public static int adContainer = 2131230790;
        public static int btnAdd = 2131230819;
        public static int btnAgree = 2131230820;
        public static int btnCancel = 2131230821;
        public static int btnConfirm = 2131230822;
        public static int btnDeleteAccount = 2131230823;
        public static int btnDismiss = 2131230824;
        public static int btnEditNickname = 2131230825;
        public static int btnLogin = 2131230826;
        public static int btnLogout = 2131230827;
        public static int btnMonthBack = 2131230828;
        public static int btnMonthConfirm = 2131230829;
        public static int btnNext = 2131230830;
        public static int btnPeriodicTask = 2131230831;
        public static int btnRecharge10 = 2131230832;
        public static int btnRecharge50 = 2131230833;
        public static int btnReject = 2131230834;
        public static int btnSave = 2131230835;
        public static int btnSnooze = 2131230836;
        public static int btnTimeBack = 2131230837;
        public static int btnTimeConfirm = 2131230838;
        public static int btnToggle = 2131230839;
        public static int cardContacts = 2131230844;
        public static int cardInvite = 2131230845;
        public static int cardSmsSettings = 2131230846;
        public static int cardUser = 2131230847;
        public static int cbNoMore = 2131230849;
        public static int chip12h = 2131230860;
        public static int chip24h = 2131230861;
        public static int chipAM = 2131230862;
        public static int chipDaily = 2131230863;
        public static int chipFri = 2131230864;
        public static int chipInterval1 = 2131230865;
        public static int chipInterval1min = 2131230866;
        public static int chipInterval2 = 2131230867;
        public static int chipInterval4 = 2131230868;
        public static int chipModeFixed = 2131230869;
        public static int chipModeInterval = 2131230870;
        public static int chipMon = 2131230871;
        public static int chipMonthly = 2131230872;
        public static int chipOnce = 2131230873;
        public static int chipPM = 2131230874;
        public static int chipSat = 2131230875;
        public static int chipSpecificDate = 2131230876;
        public static int chipSun = 2131230877;
        public static int chipThu = 2131230878;
        public static int chipTue = 2131230879;
        public static int chipWed = 2131230880;
        public static int chipWeekly = 2131230881;
        public static int chipYearly = 2131230882;
        public static int etContactName1 = 2131230951;
        public static int etContactName2 = 2131230952;
        public static int etContactPhone1 = 2131230953;
        public static int etContactPhone2 = 2131230954;
        public static int etName = 2131230955;
        public static int flexMonthDays = 2131230970;
        public static int guideArrow = 2131230987;
        public static int guideBubble = 2131230988;
        public static int guideDesc = 2131230989;
        public static int guideNextBtn = 2131230990;
        public static int guideSkipBtn = 2131230991;
        public static int guideTitle = 2131230992;
        public static int indicatorContainer = 2131231009;
        public static int itemAbout = 2131231014;
        public static int itemCheckUpdate = 2131231015;
        public static int itemFeedback = 2131231016;
        public static int itemPrivacy = 2131231017;
        public static int itemUpdate = 2131231018;
        public static int itemUserAgreement = 2131231019;
        public static int layoutAmPm = 2131231025;
        public static int layoutCard = 2131231026;
        public static int layoutContactSection = 2131231027;
        public static int layoutEmpty = 2131231028;
        public static int layoutFixedMode = 2131231029;
        public static int layoutIntervalMode = 2131231030;
        public static int layoutLoggedIn = 2131231031;
        public static int layoutMonthDays = 2131231032;
        public static int layoutNoMore = 2131231033;
        public static int layoutNormal = 2131231034;
        public static int layoutNotLoggedIn = 2131231035;
        public static int layoutPeriodic = 2131231036;
        public static int layoutSection = 2131231037;
        public static int layoutSmsSection = 2131231038;
        public static int layoutSpecificDate = 2131231039;
        public static int layoutTags = 2131231040;
        public static int layoutTimeOptions = 2131231041;
        public static int layoutWeekDays = 2131231042;
        public static int layoutYearly = 2131231043;
        public static int npDay = 2131231132;
        public static int npEndHour = 2131231133;
        public static int npEndMin = 2131231134;
        public static int npHour = 2131231135;
        public static int npMin = 2131231136;
        public static int npMonth = 2131231137;
        public static int npStartHour = 2131231138;
        public static int npStartMin = 2131231139;
        public static int npYear = 2131231140;
        public static int rootLayout = 2131231188;
        public static int rvAlarms = 2131231193;
        public static int scrollView = 2131231202;
        public static int swAutoSms = 2131231258;
        public static int swLocation = 2131231259;
        public static int swLunarMonthly = 2131231260;
        public static int swLunarYearly = 2131231261;
        public static int swPersonalizedAd = 2131231262;
        public static int switchEnabled = 2131231263;
        public static int tabAlarm = 2131231264;
        public static int tabMine = 2131231265;
        public static int toolbar = 2131231301;
        public static int tvAlarmName = 2131231337;
        public static int tvBonusCount = 2131231338;
        public static int tvContactSummary = 2131231339;
        public static int tvContent = 2131231340;
        public static int tvExpandLabel = 2131231341;
        public static int tvFixedTimes = 2131231342;
        public static int tvGiftCount = 2131231343;
        public static int tvGuideDesc = 2131231344;
        public static int tvGuideIcon = 2131231345;
        public static int tvGuideTitle = 2131231346;
        public static int tvInviteInfo = 2131231347;
        public static int tvLunarHint = 2131231348;
        public static int tvLunarPreview = 2131231349;
        public static int tvMainTime = 2131231350;
        public static int tvMemberCount = 2131231351;
        public static int tvMonthDays = 2131231352;
        public static int tvMonthTitle = 2131231353;
        public static int tvName = 2131231354;
        public static int tvPhoneDisplay = 2131231355;
        public static int tvSectionCount = 2131231356;
        public static int tvSectionIcon = 2131231357;
        public static int tvSectionTitle = 2131231358;
        public static int tvSkip = 2131231359;
        public static int tvSmsHint = 2131231360;
        public static int tvSmsRemaining = 2131231361;
        public static int tvSpecificDate = 2131231362;
        public static int tvSubInfo = 2131231363;
        public static int tvSubtitle = 2131231364;
        public static int tvTagLocation = 2131231365;
        public static int tvTagRepeat = 2131231366;
        public static int tvTagSms = 2131231367;
        public static int tvTitle = 2131231368;
        public static int tvVersion = 2131231369;
        public static int tvYearlyDays = 2131231370;
        public static int tvYearlyMonths = 2131231371;
        public static int viewPagerGuide = 2131231378;
    }

    public static final class layout {
        private layout() {}
        public static int activity_alarm_alert = 2131427356;
        public static int activity_alarm_edit = 2131427357;
        public static int activity_contact_edit = 2131427358;
        public static int activity_guide = 2131427359;
        public static int activity_main = 2131427360;
        public static int activity_month_picker = 2131427361;
        public static int activity_profile = 2131427362;
        public static int activity_splash = 2131427363;
        public static int activity_time_picker = 2131427364;
        public static int dialog_date_picker = 2131427381;
        public static int dialog_privacy_policy = 2131427382;
        public static int dialog_scroll_text = 2131427383;
        public static int item_alarm_plan = 2131427386;
        public static int item_expand_arrow = 2131427387;
        public static int item_guide_page = 2131427388;
        public static int item_section_header = 2131427389;
        public static int view_guide_overlay = 2131427454;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755036;
    }

    public static final class style {
        private style() {}
        public static int NumberPickerStyle = 2131820867;
        public static int Theme_AlarmAlert = 2131821085;
        public static int Theme_Splash = 2131821188;
        public static int Theme_ElralioAlarm = 2131821189;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131951616;
    }
}
