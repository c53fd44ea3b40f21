package com.dalraria.callinformer.library;

public final class R {
    public static final class array {
        public static final int FontSizeStrings = 2131296257;
        public static final int FontSizes = 2131296256;
    }

    public static final class bool {
        public static final int defaultprefAllowTouches = 2131230744;
        public static final int defaultprefDismissOnAnswer = 2131230740;
        public static final int defaultprefEnableDebugging = 2131230742;
        public static final int defaultprefFillScreenWidth = 2131230745;
        public static final int defaultprefIncludeDefaultGroups = 2131230735;
        public static final int defaultprefLimitNotesLength = 2131230737;
        public static final int defaultprefOpaque = 2131230743;
        public static final int defaultprefShowCity = 2131230730;
        public static final int defaultprefShowContactGroups = 2131230734;
        public static final int defaultprefShowCountry = 2131230732;
        public static final int defaultprefShowCountryIfNoState = 2131230733;
        public static final int defaultprefShowEmail = 2131230727;
        public static final int defaultprefShowEmailDomainOnly = 2131230728;
        public static final int defaultprefShowFullAddress = 2131230729;
        public static final int defaultprefShowName = 2131230720;
        public static final int defaultprefShowNickname = 2131230721;
        public static final int defaultprefShowNoInfoMsg = 2131230739;
        public static final int defaultprefShowNotes = 2131230736;
        public static final int defaultprefShowNumber = 2131230723;
        public static final int defaultprefShowNumberType = 2131230724;
        public static final int defaultprefShowOnOutgoing = 2131230741;
        public static final int defaultprefShowOrganization = 2131230725;
        public static final int defaultprefShowPhoneticName = 2131230722;
        public static final int defaultprefShowState = 2131230731;
        public static final int defaultprefShowTitle = 2131230726;
        public static final int defaultprefViewContactPage = 2131230738;
    }

    public static final class color {
        public static final int defaultBGColor = 2131099649;
        public static final int defaultFontColor = 2131099648;
    }

    public static final class drawable {
        public static final int android_incomingcall_classic = 2130837504;
        public static final int android_incomingcall_galaxys = 2130837505;
        public static final int android_incomingcall_ics = 2130837506;
        public static final int android_incomingcall_sense = 2130837507;
        public static final int android_incomingcall_standard = 2130837508;
        public static final int callerdetailsbox = 2130837509;
        public static final int icon = 2130837510;
        public static final int icon_gointo = 2130837511;
    }

    public static final class id {
        public static final int FS_SeekBar = 2131427333;
        public static final int FS_SeekBarValue = 2131427334;
        public static final int FS_TextPreview = 2131427332;
        public static final int VPMenuDone = 2131427337;
        public static final int VPMenuGroupType = 2131427340;
        public static final int VPMenuResetX = 2131427346;
        public static final int VPMenuResetY = 2131427347;
        public static final int VPMenuRevert = 2131427338;
        public static final int VPMenuType = 2131427339;
        public static final int VPMenuTypeAndroid = 2131427341;
        public static final int VPMenuTypeClassic = 2131427342;
        public static final int VPMenuTypeGalaxyS = 2131427344;
        public static final int VPMenuTypeICS = 2131427345;
        public static final int VPMenuTypeSense = 2131427343;
        public static final int VP_Root = 2131427336;
        public static final int callerDetails = 2131427328;
        public static final int color_picker_view = 2131427329;
        public static final int new_color_panel = 2131427331;
        public static final int old_color_panel = 2131427330;
        public static final int pref_icon = 2131427335;
    }

    public static final class integer {
        public static final int defaultFontSize = 2131165185;
        public static final int defaultHorizOffset = 2131165186;
        public static final int defaultVertOffset = 2131165184;
    }

    public static final class layout {
        public static final int callerdetails_layout = 2130903040;
        public static final int dialog_color_picker = 2130903041;
        public static final int fontsizer_layout = 2130903042;
        public static final int preficon_gointo_layout = 2130903044;
        public static final int verticalpositioner_layout = 2130903045;
    }

    public static final class menu {
        public static final int vp_menu = 2131361792;
    }

    public static final class string {
        public static final int CrashReport_MailBody = 2131034144;
        public static final int CrashReport_MailSubject = 2131034143;
        public static final int FS_PreviewString = 2131034193;
        public static final int VPHelp = 2131034160;
        public static final int VPMenuDoneTitle = 2131034159;
        public static final int VPMenuResetXTitle = 2131034214;
        public static final int VPMenuResetYTitle = 2131034215;
        public static final int VPMenuRevertTitle = 2131034157;
        public static final int VPMenuTypeTitle = 2131034158;
        public static final int aboutBuyStandardButtonSummary = 2131034199;
        public static final int aboutBuyStandardButtonTitle = 2131034198;
        public static final int aboutMoreAppsButtonSummary = 2131034203;
        public static final int aboutMoreAppsButtonTitle = 2131034202;
        public static final int aboutVersionTitle = 2131034211;
        public static final int app_name = 2131034113;
        public static final int btnCancel = 2131034129;
        public static final int btnOK = 2131034130;
        public static final int ciPref_Actions = 2131034181;
        public static final int ciPref_Appearance = 2131034124;
        public static final int ciPref_Behavior = 2131034148;
        public static final int ciPref_Cat_Address = 2131034175;
        public static final int ciPref_Cat_Email = 2131034178;
        public static final int ciPref_Cat_Name = 2131034177;
        public static final int ciPref_Cat_Number = 2131034188;
        public static final int ciPref_Cat_Organization = 2131034174;
        public static final int ciPref_Cat_Other = 2131034176;
        public static final int ciPref_ChooseItemsSummary = 2131034196;
        public static final int ciPref_ChooseItemsTitle = 2131034195;
        public static final int ciPref_Debugging = 2131034194;
        public static final int ciPref_Selections = 2131034165;
        public static final int colorDlg_title = 2131034147;
        public static final int dialog_color_picker = 2131034114;
        public static final int errMarketAppNotFound1 = 2131034200;
        public static final int errMarketAppNotFound2 = 2131034201;
        public static final int hello = 2131034112;
        public static final int notDebuggingCompleteDesc = 2131034208;
        public static final int notDebuggingCompleteTitle = 2131034209;
        public static final int notFirstUseCheckPrefsDesc = 2131034207;
        public static final int notFirstUseCheckPrefsTitle = 2131034206;
        public static final int prefAllowTouchesSummary = 2131034179;
        public static final int prefAllowTouchesTitle = 2131034180;
        public static final int prefBGColorTitle = 2131034210;
        public static final int prefCatAboutTitle = 2131034197;
        public static final int prefDismissOnAnswerSummary = 2131034150;
        public static final int prefDismissOnAnswerTitle = 2131034149;
        public static final int prefEnableDebuggingSummary = 2131034183;
        public static final int prefEnableDebuggingTitle = 2131034182;
        public static final int prefEnabledSummary = 2131034205;
        public static final int prefEnabledTitle = 2131034204;
        public static final int prefFillScreenWidthSummary = 2131034213;
        public static final int prefFillScreenWidthTitle = 2131034212;
        public static final int prefFontColorSummary = 2131034134;
        public static final int prefFontColorTitle = 2131034133;
        public static final int prefFontSizeSummary = 2131034125;
        public static final int prefFontSizeTitle = 2131034126;
        public static final int prefIncludeDefaultGroupsSummary = 2131034164;
        public static final int prefIncludeDefaultGroupsTitle = 2131034163;
        public static final int prefLimitNotesLengthSummary = 2131034140;
        public static final int prefLimitNotesLengthTitle = 2131034139;
        public static final int prefOpaqueSummary = 2131034153;
        public static final int prefOpaqueTitle = 2131034154;
        public static final int prefSendDebugLogSummary = 2131034184;
        public static final int prefSendDebugLogTitle = 2131034185;
        public static final int prefShowAddressSummary = 2131034142;
        public static final int prefShowAddressTitle = 2131034141;
        public static final int prefShowCitySummary = 2131034119;
        public static final int prefShowCityTitle = 2131034118;
        public static final int prefShowContactGroupsSummary = 2131034162;
        public static final int prefShowContactGroupsTitle = 2131034161;
        public static final int prefShowCountryIfNoStateSummary = 2131034132;
        public static final int prefShowCountryIfNoStateTitle = 2131034131;
        public static final int prefShowCountrySummary = 2131034123;
        public static final int prefShowCountryTitle = 2131034122;
        public static final int prefShowEmailDomainOnlySummary = 2131034169;
        public static final int prefShowEmailDomainOnlyTitle = 2131034168;
        public static final int prefShowEmailSummary = 2131034166;
        public static final int prefShowEmailTitle = 2131034167;
        public static final int prefShowFullAddressSummary = 2131034172;
        public static final int prefShowFullAddressTitle = 2131034173;
        public static final int prefShowNameSummary = 2131034187;
        public static final int prefShowNameTitle = 2131034186;
        public static final int prefShowNicknameSummary = 2131034145;
        public static final int prefShowNicknameTitle = 2131034146;
        public static final int prefShowNoInfoMsgSummary = 2131034155;
        public static final int prefShowNoInfoMsgTitle = 2131034156;
        public static final int prefShowNotesSummary = 2131034137;
        public static final int prefShowNotesTitle = 2131034138;
        public static final int prefShowNumberSummary = 2131034189;
        public static final int prefShowNumberTitle = 2131034190;
        public static final int prefShowNumberTypeSummary = 2131034191;
        public static final int prefShowNumberTypeTitle = 2131034192;
        public static final int prefShowOnOutgoingSummary = 2131034152;
        public static final int prefShowOnOutgoingTitle = 2131034151;
        public static final int prefShowOrganizationSummary = 2131034116;
        public static final int prefShowOrganizationTitle = 2131034117;
        public static final int prefShowPhoneticNameSummary = 2131034217;
        public static final int prefShowPhoneticNameTitle = 2131034216;
        public static final int prefShowStateSummary = 2131034121;
        public static final int prefShowStateTitle = 2131034120;
        public static final int prefShowTitleSummary = 2131034136;
        public static final int prefShowTitleTitle = 2131034135;
        public static final int prefVerticalOffsetSummary = 2131034127;
        public static final int prefVerticalOffsetTitle = 2131034128;
        public static final int prefViewContactPageSummary = 2131034171;
        public static final int prefViewContactPageTitle = 2131034170;
        public static final int press_color_to_apply = 2131034115;
    }

    public static final class xml {
        public static final int preferences = 2130968576;
    }
}
