package com.tjeannin.apprate;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class string {
		public static final int app_name = 0x7f060030;
		public static final int application_name_unknown = 0x7f060031;
		public static final int dialog_message = 0x7f060033;
		public static final int dialog_negative_button = 0x7f060034;
		public static final int dialog_neutral_button = 0x7f060035;
		public static final int dialog_positive_button = 0x7f060036;
		public static final int dialog_title = 0x7f060037;
		public static final int email_heading_android_device = 0x7f060038;
		public static final int email_heading_android_version = 0x7f060039;
		public static final int email_heading_app_version = 0x7f06003a;
		public static final int feedback_email_header = 0x7f06003b;
		public static final int feedback_email_subject_line = 0x7f06003c;
		public static final int like_app_dialog_message = 0x7f060044;
		public static final int like_app_dialog_negative_button = 0x7f060045;
		public static final int like_app_dialog_positive_button = 0x7f060046;
		public static final int like_app_dialog_title = 0x7f060047;
		public static final int send_email = 0x7f060048;
		public static final int send_feedback_dialog_message = 0x7f060049;
		public static final int send_feedback_dialog_negative_button = 0x7f06004a;
		public static final int send_feedback_dialog_positive_button = 0x7f06004b;
		public static final int send_feedback_dialog_title = 0x7f06004c;
		public static final int toast_play_store_missing_error = 0x7f06004e;
	}
}
