package com.weibo.android;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
	public static final class color {
		public static final int dialog_title_blue=0x7f080002;
		public static final int transparent=0x7f080000;
		public static final int text_num_gray=0x7f080001;
	}
	public static final class dimen {
		public static final int dialog_left_margin=0x7f090000;
		public static final int dialog_right_margin=0x7f090002;
		public static final int dialog_top_margin=0x7f090001;
		public static final int dialog_bottom_margin=0x7f090003;
		public static final int dialog_btn_close_right_margin=0x7f090004;
		public static final int dialog_btn_close_top_margin=0x7f090005;
		public static final int dialog_title_logo_left_margin=0x7f090006;
		public static final int dialog_title_height=0x7f090007;
	}
	public static final class drawable {
		public static final int icon=0x7f02033c;
		public static final int bg_content=0x7f0202d4;
		public static final int image_background=0x7f02034b;
		public static final int dota=0x7f02030f;
		public static final int del_pic=0x7f02030b;
		public static final int title_logo=0x7f02043f;
		public static final int close_selector=0x7f020306;
		public static final int bg_delwords_nor=0x7f0202d6;
		public static final int bg_delwords_sel=0x7f0202d7;
		public static final int bg_delwords=0x7f0202d5;
		public static final int bg_btn=0x7f0202d3;
		public static final int bg_title=0x7f0202d9;
		public static final int dialog_bg = 0x7f02030c;
		public static final int icon_delwords = 0x7f02033e;
		public static final int close_normal = 0x7f020304;
		public static final int close_press = 0x7f020305;
	}
	public static final class id {
		public static final int rlTitle=0x7f0a058d;
		public static final int btnClose=0x7f0a058e;
		public static final int btnSend=0x7f0a058f;
		public static final int llImage=0x7f0a0590;
		public static final int rlTotal=0x7f0a0591;
		public static final int ll_text_limit_unit=0x7f0a0592;
		public static final int tv_text_limit=0x7f0a0593;
		public static final int flPic=0x7f0a0594;
		public static final int ivImage=0x7f0a0595;
		public static final int ivDelPic=0x7f0a0596;
		public static final int etEdit=0x7f0a0597;
	}
	public static final class layout {
		public static final int share_mblog_view=0x7f030123;
	}
	public static final class string {
		public static final int app_name=0x7f060012;
		public static final int hello=0x7f060011;
		public static final int attention=0x7f06000d;
		public static final int delete_all=0x7f06000e;
		public static final int ok=0x7f06000f;
		public static final int cancel=0x7f060010;
		public static final int close=0x7f060014;
		public static final int send=0x7f060013;
		public static final int share_dialog_title=0x7f060015;
		public static final int please_login = 0x7f060016;
		public static final int send_sucess = 0x7f060017;
		public static final int send_failed = 0x7f060018;
		public static final int del_pic = 0x7f060019;
	}
	public static final class style {
		public static final int ContentOverlay=0x7f070002;
	}
}
