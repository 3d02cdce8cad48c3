package com.dalravex.dalravex;

public final class R {
    public static final class style {

        public static final int zt_open_all_button_style = 2131362251;
        public static final int zt_open_ccr_sdk_textview = 2131362253;
    	//checkIDInfo中赋值TextView
        public static final int zt_open_checkIDInfo_textView  = 2131362255;
    	//dialog
        public static final int zt_open_dialogstyle = 2131362256;
    	//进度条标题
        public static final int zt_open_progress_view_tv = 2131362257;
    	//视频认证中文本框的样式
        public static final int zt_open_videoapprove_editText = 2131362258;
        
	    public static final int dialog=2131362219;
	    
	    
    	
    }	
    
    public static final class string {
    	
        public static final int app_name=2131230832;
    	
    }
    
    public static final class raw {
    	
        public static final int beep=2131165187;
    	
    }
    
    public static final class layout {
    	
    	public static final int activity_main_of_zt = 2130968711;
        
    	public static final int zt_open_dialog = 2130969114;
    	public static final int zt_open_first_activity_layout = 2130969115;
        public static final int zt_open_headview = 2130969116;
        
        public static final int bankcardrstedit = 2130968837;
        public static final int idcardbackrstedit = 2130968885;
        public static final int idcarderrrstedit = 2130968886;
        public static final int idcardfrontrstedit = 2130968887;
        public static final int idcardpreview = 2130968888;
        public static final int idcardrstedit = 2130968889;
        public static final int popupview = 2130969040;
    	
    }
    
    public static final class id {
    	
        public static final int auto_focus=2131624017;
        public static final int decode=2131624021;

        public static final int decode_failed=2131624022;
        public static final int decode_succeeded=2131624023;
        public static final int encode_failed=2131624024;
        public static final int encode_succeeded=2131624025;
        public static final int imageView_FirstActivity_firstBackguound = 2131626791;
        public static final int img_bankCard=2131624939;
        public static final int iv_FirstActivity_GoCCR = 2131626792;
        public static final int iv_FirstActivity_GoOCR = 2131626793;
        public static final int launch_product_query=2131624032;

        public static final int quit=2131624057;
        public static final int restart_preview=2131624058;
        public static final int return_scan_result=2131624059;
        public static final int search_book_contents_failed=2131624061;
        public static final int search_book_contents_succeeded=2131624062;
        public static final int tv_headerView = 2131626794;
        
        public static final int BANKCardContainer=2131625695;
        public static final int BankCardBarLabel=2131625693;
        public static final int FullImageBGE=2131625846;
        public static final int FullImageViewE=2131625847;
        public static final int IDCardAddressBG=2131625926;
        public static final int IDCardAddressBGE=2131625860;
        public static final int IDCardAddressBGF=2131625891;
        public static final int IDCardAddressEditText=2131625928;
        public static final int IDCardAddressEditTextE=2131625862;
        public static final int IDCardAddressEditTextF=2131625893;
        public static final int IDCardAddressLabel=2131625927;
        public static final int IDCardAddressLabelE=2131625861;
        public static final int IDCardAddressLabelF=2131625892;
        public static final int IDCardBarLabel=2131625906;
        public static final int IDCardBarLabelB=2131625829;
        public static final int IDCardBarLabelE=2131625843;
        public static final int IDCardBarLabelF=2131625874;
        public static final int IDCardBirthBG=2131625923;
        public static final int IDCardBirthBGE=2131625857;
        public static final int IDCardBirthBGF=2131625888;
        public static final int IDCardBirthdayEditText=2131625925;
        public static final int IDCardBirthdayEditTextE=2131625859;
        public static final int IDCardBirthdayEditTextF=2131625890;
        public static final int IDCardBirthdayLabel=2131625924;
        public static final int IDCardBirthdayLabelE=2131625858;
        public static final int IDCardBirthdayLabelF=2131625889;
        public static final int IDCardCodeBG=2131625929;
        public static final int IDCardCodeBGE=2131625863;
        public static final int IDCardCodeBGF=2131625894;
        public static final int IDCardCodeEditText=2131625931;
        public static final int IDCardCodeEditTextE=2131625865;
        public static final int IDCardCodeEditTextF=2131625896;
        public static final int IDCardCodeLabel=2131625930;
        public static final int IDCardCodeLabelE=2131625864;
        public static final int IDCardCodeLabelF=2131625895;
        public static final int IDCardContainer=2131625908;
        public static final int IDCardContainerB=2131625831;
        public static final int IDCardContainerE=2131625845;
        public static final int IDCardContainerF=2131625876;
        public static final int IDCardDoneBtnBG=2131625944;
        public static final int IDCardDoneBtnBGE=2131625840;
        public static final int IDCardNameBG=2131625914;
        public static final int IDCardNameBGE=2131625848;
        public static final int IDCardNameBGF=2131625879;
        public static final int IDCardNameEditText=2131625916;
        public static final int IDCardNameEditTextE=2131625850;
        public static final int IDCardNameEditTextF=2131625881;
        public static final int IDCardNameLabel=2131625915;
        public static final int IDCardNameLabelE=2131625849;
        public static final int IDCardNameLabelF=2131625880;
        public static final int IDCardNationBG=2131625920;
        public static final int IDCardNationBGE=2131625854;
        public static final int IDCardNationBGF=2131625885;
        public static final int IDCardNationEditText=2131625922;
        public static final int IDCardNationEditTextE=2131625856;
        public static final int IDCardNationEditTextF=2131625887;
        public static final int IDCardNationLabel=2131625921;
        public static final int IDCardNationLabelE=2131625855;
        public static final int IDCardNationLabelF=2131625886;
        public static final int IDCardOfficeBG=2131625936;
        public static final int IDCardOfficeBGB=2131625834;
        public static final int IDCardOfficeBGE=2131625866;
        public static final int IDCardOfficeEditText=2131625938;
        public static final int IDCardOfficeEditTextB=2131625836;
        public static final int IDCardOfficeEditTextE=2131625868;
        public static final int IDCardOfficeLabel=2131625937;
        public static final int IDCardOfficeLabelB=2131625835;
        public static final int IDCardOfficeLabelE=2131625867;
        public static final int IDCardRootContainer=2131625905;
        public static final int IDCardRootContainerB=2131625828;
        public static final int IDCardRootContainerE=2131625842;
        public static final int IDCardRootContainerF=2131625873;
        public static final int IDCardScrollView=2131625907;
        public static final int IDCardScrollViewB=2131625830;
        public static final int IDCardScrollViewE=2131625844;
        public static final int IDCardScrollViewF=2131625875;
        public static final int IDCardSexBG=2131625917;
        public static final int IDCardSexBGE=2131625851;
        public static final int IDCardSexBGF=2131625882;
        public static final int IDCardSexEditText=2131625919;
        public static final int IDCardSexEditTextE=2131625853;
        public static final int IDCardSexEditTextF=2131625884;
        public static final int IDCardSexLabel=2131625918;
        public static final int IDCardSexLabelE=2131625852;
        public static final int IDCardSexLabelF=2131625883;
        public static final int IDCardValidDateBG=2131625939;
        public static final int IDCardValidDateBGB=2131625837;
        public static final int IDCardValidDateBGE=2131625869;
        public static final int IDCardValidDateEditText=2131625941;
        public static final int IDCardValidDateEditTextB=2131625839;
        public static final int IDCardValidDateEditTextE=2131625871;
        public static final int IDCardValidDateLabel=2131625940;
        public static final int IDCardValidDateLabelB=2131625838;
        public static final int IDCardValidDateLabelE=2131625870;
        public static final int IDpreview_view=2131625898;
        public static final int backBtn=2131625935;
        public static final int backBtnBG=2131625934;
        public static final int backFullImageBG=2131625942;
        public static final int backFullImageBGB=2131625832;
        public static final int backFullImageView=2131625943;
        public static final int backFullImageViewB=2131625833;
    	
        public static final int bankCardIV=2131624937;
        public static final int bankNameBG=2131625699;
        public static final int bankNameEditText=2131625701;
        public static final int bankNameLabel=2131625700;
        public static final int bankcardImageView=2131625697;
        public static final int bankcardImageViewBG=2131625696;
        public static final int bankcardNameBG=2131625702;
        public static final int bankcardNameEditText=2131625704;
        public static final int bankcardNameLabel=2131625703;
        public static final int bankcardNumBG=2131625698;
        public static final int bankcardReturn=2131625712;
        public static final int bankcardReturnBG=2131625711;
        public static final int bankcardTypeBG=2131625705;
        public static final int bankcardTypeEditText=2131625707;
        public static final int bankcardTypeLabel=2131625706;
        public static final int bankcardValidBG=2131625708;
        public static final int bankcardValidEditText=2131625710;
        public static final int bankcardValidLabel=2131625709;
        public static final int btn_next_step=2131624282;

        public static final int btn_re_take_photos=2131625901;
        public static final int contentLabel=2131626480;
		public static final int faceAndFbtnBG=2131625909;
        public static final int faceImageView=2131625911;
        public static final int faceImageViewBG=2131625910;
        public static final int frontBtn=2131625913;
        public static final int frontBtnBG=2131625912;
        public static final int frontFullImageBG=2131625932;
        public static final int frontFullImageBGF=2131625877;
        public static final int frontFullImageView=2131625933;
        public static final int frontFullImageViewF=2131625878;
        public static final int idCardIV=2131624938;
        public static final int idcardReturn=2131625945;
        public static final int idcardReturnB=2131625841;
        public static final int idcardReturnE=2131625872;
        public static final int idcardReturnF=2131625897;
        public static final int iv_back=2131624779;
        public static final int iv_id_hint_frame=2131625904;
        
        public static final int okButton=2131626481;

        public static final int rl_left=2131625899;
        public static final int rl_right=2131625900;
        public static final int rootContainerBank=2131625692;
        public static final int scrollViewBank=2131625694;
	    public static final int titleLabel=2131626479;
        public static final int tv_bottom_hint=2131625903;
        public static final int tv_take_photos_hint=2131625902;
       
        public static final int tv_dialog_message = 2131626787;
        public static final int tv_dialog_message1 = 2131626788;
        public static final int tv_dialog_message2 = 2131626789;
        public static final int tv_dialog_right = 2131626790;
        public static final int tv_dialog_title = 2131626786;
        public static final int btn_commit = 2131624744;
        public static final int cb_flash_light = 2131624781;
        public static final int tv_flash_light_name = 2131624780;

    	
    }
    
    public static final class drawable {
    	
        public static final int about=2130837587;
        public static final int bank=2130837600;
        public static final int border=2130837641;
        public static final int camera=2130837693;
        public static final int click_camera_btn=2130837718;
        public static final int com_icon_return_clicked=2130837756;
        public static final int com_icon_return_nor=2130837757;
        public static final int credit_cards=2130837775;
        public static final int flash=2130837816;
        public static final int logo_calvonix=2130838177;
        public static final int ocr_btn_bg=2130838395;
        public static final int ocr_frash_light_btn_bg=2130838396;
        public static final int photo_btn=2130838420;
        public static final int photo_import=2130838421;
        public static final int safety_certification_iconlight_off=2130838504;
        public static final int safety_certification_iconlight_on=2130838505;
        public static final int safety_certification_ssff=2130838520;
        public static final int safety_certification_ssfz=2130838521;
        public static final int scan_line_landscape=2130838522;
        public static final int scan_line_portrait=2130838523;
        public static final int title_back_btn=2130838568;
        
        public static final int zt_open_empty_back=2130838722;
        public static final int zt_open_first_activity_background=2130838725;
                
        public static final int zt_open_back_button=2130838707;
        public static final int zt_open_bankcard_no=2130838708;
        public static final int zt_open_bankcard_yes=2130838709;
        public static final int zt_open_button=2130838710;
        public static final int zt_open_dialog=2130838720;
        public static final int zt_open_dialog_button_selector=2130838721;
        public static final int zt_open_ccr_card_error=2130838711;
        public static final int zt_open_ccr_card_gt_nopress=2130838712;
        public static final int zt_open_ccr_card_gt_press=2130838713;
        public static final int zt_open_ccr_card_gt_selector=2130838714;
        public static final int zt_open_ccr_card_nopress=2130838715;
        public static final int zt_open_ccr_card_press=2130838716;
        public static final int zt_open_ccr_card_selector=2130838717;
        public static final int zt_open_ccr_sdk_security_blue=2130838718;
        public static final int zt_open_ccr_sdk_security_code_gray=2130838719;
        public static final int zt_open_first_activity_ccr=2130838726;
        public static final int zt_open_over_sign_background=2130838756;
        
    }
    
    
    
    public static final class dimen {
        public static final int activity_horizontal_margin=2131296277;
        public static final int activity_vertical_margin=2131296335;
        public static final int zt_open_linewidth=2131296465;
    }
    
    
    public static final class color {
    	
        public static final int black=2131492902;
        public static final int contents_text=2131492931;
        public static final int encode_view=2131492948;
        
        public static final int help_button_view=2131492964;
        public static final int help_view=2131492965;

        public static final int possible_result_points=2131493013;
        public static final int red=2131493029;
        public static final int result_image_border=2131493036;
        public static final int result_minor_text=2131493037;
        public static final int result_points=2131493038;
        public static final int result_text=2131493039;
        public static final int result_view=2131493040;
        
        public static final int sbc_header_text=2131493043;
        public static final int sbc_header_view=2131493044;
        public static final int sbc_layout_view=2131493045;
        public static final int sbc_list_item=2131493046;
        public static final int sbc_page_number_text=2131493047;
        public static final int sbc_snippet_text=2131493048;

        public static final int share_text=2131493053;
        public static final int share_view=2131493054;
        public static final int status_text=2131493056;
        public static final int status_view=2131493057;
        public static final int transparent=2131493070;
        public static final int viewfinder_box=2131493093;
        public static final int viewfinder_frame=2131493094;
        public static final int viewfinder_laser=2131493095;
        public static final int viewfinder_mask=2131493096;
        
	    public static final int white=2131493105;
        public static final int white_hint = 2131493107;
    	
    	
    	public static final int zt_open_transparent=2131493122;
        public static final int zt_open_red_headview_background=2131493121;
        public static final int zt_open_gray_progress=2131493120;
        public static final int zt_open_checkIDInfo_background_line_gray=2131493119;
        public static final int zt_open_button_press=2131493118;

    }
    
    
}
