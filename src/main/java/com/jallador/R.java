package com.jallador;

public final class R {
	public static final class layout {
		public static final int layout_screen_ad = 0x7f0300d6;

		public static final int layout_flow_ad = 0x7f0300ca;

	}

	public static final class string {
		public static final int app_name = 0x7f090042;
	}
	public static final class drawable {

		public static final int ad_background = 0x7f020000;

		public static final int ad_inner_frame = 0x7f020006;

		public static final int ad_inner_header = 0x7f020007;

		public static final int ad_button = 0x7f020002;

		public static final int ad_bg2 = 0x7f020001;

		public static final int ad_header2 = 0x7f020005;

		public static final int ad_button2 = 0x7f020003;

		public static final int ad_frame2 = 0x7f020004;
	}

	public static final class id {
		public static final int layout_txkp_ad_header = 0x7f0c03d6;

		public static final int layout_txkp_ad_jump = 0x7f0c03d4;

		public static final int layout_txkp_ad_btn = 0x7f0c03d9;
		public static final int layout_txkp_ad_image = 0x7f0c03d7;

		public static final int layout_txkp_ad_title = 0x7f0c03d8;

		public static final int layout_txkp_ad_img_container = 0x7f0c03d5;

		public static final int layout_flow_ad_tip = 0x7f0c0399;

		public static final int layout_flow_ad_iv = 0x7f0c0396;

		public static final int layout_flow_ad_title = 0x7f0c0397;

		public static final int layout_flow_ad_desc = 0x7f0c0398;
	}

}
