package com.att.preference.colorpicker;

public final class R {
	public static final class id {
		public static final int color_picker_view = 2131427329;
		public static final int new_color_panel = 2131427331;
		public static final int old_color_panel = 2131427330;
	}
	public static final class layout {
		public static final int dialog_color_picker = 2130903041;
	}
	public static final class string {
		public static final int app_name = 2131034113;
		public static final int dialog_color_picker = 2131034114;
		public static final int hello = 2131034112;
		public static final int press_color_to_apply = 2131034115;
	}
}
