package com.google.android.gms.identity;

public final class R
{
	public static final class attr
	{
		public static final int ambientEnabled = 0x7f010024;
		public static final int buttonSize = 0x7f010081;
		public static final int cameraBearing = 0x7f010015;
		public static final int cameraTargetLat = 0x7f010016;
		public static final int cameraTargetLng = 0x7f010017;
		public static final int cameraTilt = 0x7f010018;
		public static final int cameraZoom = 0x7f010019;
		public static final int circleCrop = 0x7f010013;
		public static final int colorScheme = 0x7f010082;
		public static final int imageAspectRatio = 0x7f010012;
		public static final int imageAspectRatioAdjust = 0x7f010011;
		public static final int liteMode = 0x7f01001a;
		public static final int mapType = 0x7f010014;
		public static final int scopeUris = 0x7f010083;
		public static final int uiCompass = 0x7f01001b;
		public static final int uiMapToolbar = 0x7f010023;
		public static final int uiRotateGestures = 0x7f01001c;
		public static final int uiScrollGestures = 0x7f01001d;
		public static final int uiTiltGestures = 0x7f01001e;
		public static final int uiZoomControls = 0x7f01001f;
		public static final int uiZoomGestures = 0x7f010020;
		public static final int useViewLifecycle = 0x7f010021;
		public static final int zOrderOnTop = 0x7f010022;
	}
	public static final class color
	{
		public static final int common_action_bar_splitter = 0x7f08001b;
		public static final int common_google_signin_btn_text_dark = 0x7f080049;
		public static final int common_google_signin_btn_text_dark_default = 0x7f08001c;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f08001d;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f08001e;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f08001f;
		public static final int common_google_signin_btn_text_light = 0x7f08004a;
		public static final int common_google_signin_btn_text_light_default = 0x7f080020;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f080021;
		public static final int common_google_signin_btn_text_light_focused = 0x7f080022;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f080023;
		public static final int common_plus_signin_btn_text_dark = 0x7f08004b;
		public static final int common_plus_signin_btn_text_dark_default = 0x7f080024;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f080025;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f080026;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f080027;
		public static final int common_plus_signin_btn_text_light = 0x7f08004c;
		public static final int common_plus_signin_btn_text_light_default = 0x7f080028;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f080029;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f08002a;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f08002b;
	}
	public static final class drawable
	{
		public static final int common_full_open_on_phone = 0x7f02014d;
		public static final int common_google_signin_btn_icon_dark = 0x7f02014e;
		public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02014f;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020150;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020151;
		public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020152;
		public static final int common_google_signin_btn_icon_light = 0x7f020153;
		public static final int common_google_signin_btn_icon_light_disabled = 0x7f020154;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020155;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020156;
		public static final int common_google_signin_btn_icon_light_pressed = 0x7f020157;
		public static final int common_google_signin_btn_text_dark = 0x7f020158;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f020159;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02015a;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02015b;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f02015c;
		public static final int common_google_signin_btn_text_light = 0x7f02015d;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f02015e;
		public static final int common_google_signin_btn_text_light_focused = 0x7f02015f;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020160;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f020161;
		public static final int common_ic_googleplayservices = 0x7f020162;
		public static final int common_plus_signin_btn_icon_dark = 0x7f020163;
		public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020164;
		public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020165;
		public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020166;
		public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020167;
		public static final int common_plus_signin_btn_icon_light = 0x7f020168;
		public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020169;
		public static final int common_plus_signin_btn_icon_light_focused = 0x7f02016a;
		public static final int common_plus_signin_btn_icon_light_normal = 0x7f02016b;
		public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02016c;
		public static final int common_plus_signin_btn_text_dark = 0x7f02016d;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f02016e;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f02016f;
		public static final int common_plus_signin_btn_text_dark_normal = 0x7f020170;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020171;
		public static final int common_plus_signin_btn_text_light = 0x7f020172;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f020173;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f020174;
		public static final int common_plus_signin_btn_text_light_normal = 0x7f020175;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f020176;
	}
	public static final class id
	{
		public static final int adjust_height = 0x7f0e0007;
		public static final int adjust_width = 0x7f0e0008;
		public static final int auto = 0x7f0e001a;
		public static final int dark = 0x7f0e001b;
		public static final int hybrid = 0x7f0e000a;
		public static final int icon_only = 0x7f0e0017;
		public static final int light = 0x7f0e001c;
		public static final int none = 0x7f0e0009;
		public static final int normal = 0x7f0e000b;
		public static final int satellite = 0x7f0e000c;
		public static final int standard = 0x7f0e0018;
		public static final int terrain = 0x7f0e000d;
		public static final int wide = 0x7f0e0019;
		public static final int wrap_content = 0x7f0e0016;
	}
	public static final class integer
	{
		public static final int google_play_services_version = 0x7f0c0006;
	}
	public static final class raw
	{
		public static final int gtm_analytics = 0x7f060000;
	}
	public static final class string
	{
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f07003d;
		public static final int auth_google_play_services_client_google_display_name = 0x7f07003e;
		public static final int common_android_wear_notification_needs_update_text = 0x7f070000;
		public static final int common_android_wear_update_text = 0x7f070001;
		public static final int common_android_wear_update_title = 0x7f070002;
		public static final int common_google_play_services_api_unavailable_text = 0x7f070003;
		public static final int common_google_play_services_enable_button = 0x7f070004;
		public static final int common_google_play_services_enable_text = 0x7f070005;
		public static final int common_google_play_services_enable_title = 0x7f070006;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070007;
		public static final int common_google_play_services_install_button = 0x7f070008;
		public static final int common_google_play_services_install_text_phone = 0x7f070009;
		public static final int common_google_play_services_install_text_tablet = 0x7f07000a;
		public static final int common_google_play_services_install_title = 0x7f07000b;
		public static final int common_google_play_services_invalid_account_text = 0x7f07000c;
		public static final int common_google_play_services_invalid_account_title = 0x7f07000d;
		public static final int common_google_play_services_needs_enabling_title = 0x7f07000e;
		public static final int common_google_play_services_network_error_text = 0x7f07000f;
		public static final int common_google_play_services_network_error_title = 0x7f070010;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f070011;
		public static final int common_google_play_services_notification_ticker = 0x7f070012;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f070013;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f070014;
		public static final int common_google_play_services_unknown_issue = 0x7f070015;
		public static final int common_google_play_services_unsupported_text = 0x7f070016;
		public static final int common_google_play_services_unsupported_title = 0x7f070017;
		public static final int common_google_play_services_update_button = 0x7f070018;
		public static final int common_google_play_services_update_text = 0x7f070019;
		public static final int common_google_play_services_update_title = 0x7f07001a;
		public static final int common_google_play_services_updating_text = 0x7f07001b;
		public static final int common_google_play_services_updating_title = 0x7f07001c;
		public static final int common_open_on_phone = 0x7f07001d;
		public static final int common_signin_button_text = 0x7f07001e;
		public static final int common_signin_button_text_long = 0x7f07001f;
	}
	public static final class styleable
	{
		public static final int[] LoadingImageView;
		/**
		<p>This symbol is the offset where the {@link attr#imageAspectRatioAdjust}
		attribute's value can be found in the {@link #LoadingImageView} array.
		*/
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		/**
		<p>This symbol is the offset where the {@link attr#imageAspectRatio}
		attribute's value can be found in the {@link #LoadingImageView} array.
		*/
		public static final int LoadingImageView_imageAspectRatio = 1;
		/**
		<p>This symbol is the offset where the {@link attr#circleCrop}
		attribute's value can be found in the {@link #LoadingImageView} array.
		*/
		public static final int LoadingImageView_circleCrop = 2;
		public static final int[] MapAttrs;
		/**
		<p>This symbol is the offset where the {@link attr#mapType}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_mapType = 0;
		/**
		<p>This symbol is the offset where the {@link attr#cameraBearing}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraBearing = 1;
		/**
		<p>This symbol is the offset where the {@link attr#cameraTargetLat}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraTargetLat = 2;
		/**
		<p>This symbol is the offset where the {@link attr#cameraTargetLng}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraTargetLng = 3;
		/**
		<p>This symbol is the offset where the {@link attr#cameraTilt}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraTilt = 4;
		/**
		<p>This symbol is the offset where the {@link attr#cameraZoom}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraZoom = 5;
		/**
		<p>This symbol is the offset where the {@link attr#liteMode}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_liteMode = 6;
		/**
		<p>This symbol is the offset where the {@link attr#uiCompass}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiCompass = 7;
		/**
		<p>This symbol is the offset where the {@link attr#uiRotateGestures}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiRotateGestures = 8;
		/**
		<p>This symbol is the offset where the {@link attr#uiScrollGestures}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiScrollGestures = 9;
		/**
		<p>This symbol is the offset where the {@link attr#uiTiltGestures}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiTiltGestures = 10;
		/**
		<p>This symbol is the offset where the {@link attr#uiZoomControls}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiZoomControls = 11;
		/**
		<p>This symbol is the offset where the {@link attr#uiZoomGestures}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiZoomGestures = 12;
		/**
		<p>This symbol is the offset where the {@link attr#useViewLifecycle}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_useViewLifecycle = 13;
		/**
		<p>This symbol is the offset where the {@link attr#zOrderOnTop}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_zOrderOnTop = 14;
		/**
		<p>This symbol is the offset where the {@link attr#uiMapToolbar}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiMapToolbar = 15;
		/**
		<p>This symbol is the offset where the {@link attr#ambientEnabled}
		attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_ambientEnabled = 16;
		public static final int[] SignInButton;
		/**
		<p>This symbol is the offset where the {@link attr#buttonSize}
		attribute's value can be found in the {@link #SignInButton} array.
		*/
		public static final int SignInButton_buttonSize = 0;
		/**
		<p>This symbol is the offset where the {@link attr#colorScheme}
		attribute's value can be found in the {@link #SignInButton} array.
		*/
		public static final int SignInButton_colorScheme = 1;
		/**
		<p>This symbol is the offset where the {@link attr#scopeUris}
		attribute's value can be found in the {@link #SignInButton} array.
		*/
		public static final int SignInButton_scopeUris = 2;

		static
		{
			LoadingImageView = new int[] {
				0x7f010011, 0x7f010012, 0x7f010013
			};
			MapAttrs = new int[] {
				0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
				0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
				0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
				0x7f010024
			};
			SignInButton = new int[] {
				0x7f010081, 0x7f010082, 0x7f010083
			};
		}
	}
}
