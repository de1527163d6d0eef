package com.melrivel.wallpager;

public final class R {

  private R() {}

  public static final class mipmap {

    private mipmap() {}

    public static final int ali_pay = 0x7f0e0000;

    public static final int back_iconw = 0x7f0e0001;

    public static final int back_w = 0x7f0e0002;

    public static final int bd1_top = 0x7f0e0003;

    public static final int bd_footbg = 0x7f0e0004;

    public static final int bd_top2 = 0x7f0e0005;

    public static final int bg_pay_btn = 0x7f0e0006;

    public static final int bg_vip_dialog1 = 0x7f0e0007;

    public static final int bg_vip_dialog_bottom = 0x7f0e0008;

    public static final int bg_vip_dialog_discount = 0x7f0e0009;

    public static final int bg_vip_discount_desc = 0x7f0e000a;

    public static final int bg_vip_discount_desc1 = 0x7f0e000b;

    public static final int bg_vip_top = 0x7f0e000c;

    public static final int bt_1 = 0x7f0e000d;

    public static final int bt_2 = 0x7f0e000e;

    public static final int bt_3 = 0x7f0e000f;

    public static final int bt_4 = 0x7f0e0010;

    public static final int bt_5 = 0x7f0e0011;

    public static final int bz_tip_bg = 0x7f0e0012;

    public static final int cd_jc = 0x7f0e0013;

    public static final int cdbzjc_type = 0x7f0e0014;

    public static final int charge_set = 0x7f0e0015;

    public static final int close = 0x7f0e0016;

    public static final int de_cl_nor = 0x7f0e0017;

    public static final int de_cl_sel = 0x7f0e0018;

    public static final int de_down = 0x7f0e0019;

    public static final int de_ld = 0x7f0e001a;

    public static final int de_like_nor = 0x7f0e001b;

    public static final int de_like_sel = 0x7f0e001c;

    public static final int de_share = 0x7f0e001d;

    public static final int del_b = 0x7f0e001e;

    public static final int del_bg = 0x7f0e001f;

    public static final int del_sure = 0x7f0e0020;

    public static final int del_w = 0x7f0e0021;

    public static final int dianzan_nor = 0x7f0e0022;

    public static final int dt_01 = 0x7f0e0023;

    public static final int dt_02 = 0x7f0e0024;

    public static final int dt_03 = 0x7f0e0025;

    public static final int dt_04 = 0x7f0e0026;

    public static final int dt_05 = 0x7f0e0027;

    public static final int dt_06 = 0x7f0e0028;

    public static final int dt_07 = 0x7f0e0029;

    public static final int dt_08 = 0x7f0e002a;

    public static final int dt_09 = 0x7f0e002b;

    public static final int dt_10 = 0x7f0e002c;

    public static final int dt_11 = 0x7f0e002d;

    public static final int empty_collect = 0x7f0e002e;

    public static final int empty_qc = 0x7f0e002f;

    public static final int empty_search = 0x7f0e0030;

    public static final int fltype_nor = 0x7f0e0031;

    public static final int fltype_sel = 0x7f0e0032;

    public static final int gxh_bg = 0x7f0e0033;

    public static final int home_jp = 0x7f0e0034;

    public static final int home_mc = 0x7f0e0035;

    public static final int home_searchbg = 0x7f0e0036;

    public static final int home_searchic = 0x7f0e0037;

    public static final int home_type1 = 0x7f0e0038;

    public static final int home_typesel = 0x7f0e0039;

    public static final int ic_arrow_right = 0x7f0e003a;

    public static final int ic_call_show_default = 0x7f0e003b;

    public static final int ic_chargenor = 0x7f0e003c;

    public static final int ic_chargesel = 0x7f0e003d;

    public static final int ic_chargeseting = 0x7f0e003e;

    public static final int ic_collection = 0x7f0e003f;

    public static final int ic_collection_sel = 0x7f0e0040;

    public static final int ic_collectnor = 0x7f0e0041;

    public static final int ic_collectsel = 0x7f0e0042;

    public static final int ic_details_fun_bg = 0x7f0e0043;

    public static final int ic_down = 0x7f0e0044;

    public static final int ic_download = 0x7f0e0045;

    public static final int ic_dynamic_top = 0x7f0e0046;

    public static final int ic_ilauncher = 0x7f0e0047;

    public static final int ic_launcher = 0x7f0e0048;

    public static final int ic_launcher_hwxm = 0x7f0e0049;

    public static final int ic_launcher_logo = 0x7f0e004a;

    public static final int ic_launcher_round = 0x7f0e004b;

    public static final int ic_launcher_vivo = 0x7f0e004c;

    public static final int ic_my_collection = 0x7f0e004d;

    public static final int ic_portrait_banner = 0x7f0e004e;

    public static final int ic_rs = 0x7f0e004f;

    public static final int ic_setbz = 0x7f0e0050;

    public static final int ic_share = 0x7f0e0051;

    public static final int ic_show_play = 0x7f0e0052;

    public static final int ic_show_preview01 = 0x7f0e0053;

    public static final int ic_show_preview02 = 0x7f0e0054;

    public static final int ic_splash = 0x7f0e0055;

    public static final int icon_back = 0x7f0e0056;

    public static final int icon_back_black = 0x7f0e0057;

    public static final int icon_charge_set = 0x7f0e0058;

    public static final int icon_close_white = 0x7f0e0059;

    public static final int icon_close_white_dialog = 0x7f0e005a;

    public static final int icon_dislike = 0x7f0e005b;

    public static final int icon_down_black = 0x7f0e005c;

    public static final int icon_pay_way_nor = 0x7f0e005d;

    public static final int icon_pay_way_sel = 0x7f0e005e;

    public static final int icon_privacy = 0x7f0e005f;

    public static final int icon_privacy_bg = 0x7f0e0060;

    public static final int icon_privacy_btn_agree = 0x7f0e0061;

    public static final int icon_privacy_content = 0x7f0e0062;

    public static final int icon_see_ad = 0x7f0e0063;

    public static final int icon_set_about_us = 0x7f0e0064;

    public static final int icon_set_charge = 0x7f0e0065;

    public static final int icon_set_close_ad = 0x7f0e0066;

    public static final int icon_set_feedback = 0x7f0e0067;

    public static final int icon_set_notice_close = 0x7f0e0068;

    public static final int icon_set_notice_open = 0x7f0e0069;

    public static final int icon_set_privacy_policy = 0x7f0e006a;

    public static final int icon_set_ringtone = 0x7f0e006b;

    public static final int icon_set_user_agreement = 0x7f0e006c;

    public static final int icon_set_wallpaper = 0x7f0e006d;

    public static final int icon_time_tips = 0x7f0e006e;

    public static final int icon_toast_error = 0x7f0e006f;

    public static final int icon_toast_info = 0x7f0e0070;

    public static final int icon_toast_success = 0x7f0e0071;

    public static final int icon_vip_alipay = 0x7f0e0072;

    public static final int icon_vip_alipay1 = 0x7f0e0073;

    public static final int icon_vip_buy_now = 0x7f0e0074;

    public static final int icon_vip_check_nor = 0x7f0e0075;

    public static final int icon_vip_check_sel = 0x7f0e0076;

    public static final int icon_vip_content = 0x7f0e0077;

    public static final int icon_vip_dialog_content = 0x7f0e0078;

    public static final int icon_vip_img1 = 0x7f0e0079;

    public static final int icon_vip_img2 = 0x7f0e007a;

    public static final int icon_vip_wechat = 0x7f0e007b;

    public static final int icon_vip_wechat1 = 0x7f0e007c;

    public static final int img = 0x7f0e007d;

    public static final int in_nor = 0x7f0e007e;

    public static final int in_sel = 0x7f0e007f;

    public static final int launcher_bg = 0x7f0e0080;

    public static final int launcher_foot = 0x7f0e0081;

    public static final int linse = 0x7f0e0082;

    public static final int login_back = 0x7f0e0083;

    public static final int login_bg = 0x7f0e0084;

    public static final int login_btn_change = 0x7f0e0085;

    public static final int login_btn_login = 0x7f0e0086;

    public static final int login_btn_register = 0x7f0e0087;

    public static final int login_btn_wechat = 0x7f0e0088;

    public static final int login_checkbox_nor = 0x7f0e0089;

    public static final int login_checkbox_nor_r = 0x7f0e008a;

    public static final int login_checkbox_sel = 0x7f0e008b;

    public static final int login_default_head = 0x7f0e008c;

    public static final int login_default_head_vip = 0x7f0e008d;

    public static final int login_edit_bg = 0x7f0e008e;

    public static final int login_head = 0x7f0e008f;

    public static final int login_icon_account = 0x7f0e0090;

    public static final int login_icon_code = 0x7f0e0091;

    public static final int login_icon_mobile = 0x7f0e0092;

    public static final int login_icon_password = 0x7f0e0093;

    public static final int login_icon_wechat = 0x7f0e0094;

    public static final int login_info_bg = 0x7f0e0095;

    public static final int login_mc = 0x7f0e0096;

    public static final int login_mine_bg = 0x7f0e0097;

    public static final int login_mine_personal = 0x7f0e0098;

    public static final int login_mine_vip = 0x7f0e0099;

    public static final int login_passfootbg = 0x7f0e009a;

    public static final int login_password_hide = 0x7f0e009b;

    public static final int login_password_show = 0x7f0e009c;

    public static final int login_vip_ali_pay_nor = 0x7f0e009d;

    public static final int login_vip_ali_pay_sel = 0x7f0e009e;

    public static final int login_vip_bg = 0x7f0e009f;

    public static final int login_vip_dialog_bg = 0x7f0e00a0;

    public static final int login_vip_dialog_close = 0x7f0e00a1;

    public static final int login_vip_dialog_free = 0x7f0e00a2;

    public static final int login_vip_dialog_open = 0x7f0e00a3;

    public static final int login_vip_feedback_add = 0x7f0e00a4;

    public static final int login_vip_feedback_back = 0x7f0e00a5;

    public static final int login_vip_feedback_btn = 0x7f0e00a6;

    public static final int login_vip_feedback_del = 0x7f0e00a7;

    public static final int login_vip_feedback_send = 0x7f0e00a8;

    public static final int login_vip_price_check = 0x7f0e00a9;

    public static final int login_vip_price_check1 = 0x7f0e00aa;

    public static final int login_vip_price_normal = 0x7f0e00ab;

    public static final int login_vip_price_normal1 = 0x7f0e00ac;

    public static final int login_vip_privilege = 0x7f0e00ad;

    public static final int login_vip_submit = 0x7f0e00ae;

    public static final int login_vip_top_bg = 0x7f0e00af;

    public static final int login_vip_wechat_pay = 0x7f0e00b0;

    public static final int login_vip_wechat_pay_nor = 0x7f0e00b1;

    public static final int login_vip_wechat_pay_sel = 0x7f0e00b2;

    public static final int mc = 0x7f0e00b3;

    public static final int media_picker_back = 0x7f0e00b4;

    public static final int mine_bg = 0x7f0e00b5;

    public static final int mine_bg2 = 0x7f0e00b6;

    public static final int mine_bg3 = 0x7f0e00b7;

    public static final int mine_bt1 = 0x7f0e00b8;

    public static final int mine_bt2 = 0x7f0e00b9;

    public static final int mine_bt3 = 0x7f0e00ba;

    public static final int mine_bt4 = 0x7f0e00bb;

    public static final int mine_bt5 = 0x7f0e00bc;

    public static final int mine_bt6 = 0x7f0e00bd;

    public static final int mine_bt7 = 0x7f0e00be;

    public static final int mine_bt8 = 0x7f0e00bf;

    public static final int mine_bt9 = 0x7f0e00c0;

    public static final int pay_bg = 0x7f0e00c1;

    public static final int right = 0x7f0e00c2;

    public static final int sd_ic = 0x7f0e00c3;

    public static final int search_bg = 0x7f0e00c4;

    public static final int search_del = 0x7f0e00c5;

    public static final int search_icon = 0x7f0e00c6;

    public static final int search_rs = 0x7f0e00c7;

    public static final int set_1 = 0x7f0e00c8;

    public static final int set_2 = 0x7f0e00c9;

    public static final int set_3 = 0x7f0e00ca;

    public static final int set_4 = 0x7f0e00cb;

    public static final int set_5 = 0x7f0e00cc;

    public static final int set_6 = 0x7f0e00cd;

    public static final int set_7 = 0x7f0e00ce;

    public static final int set_8 = 0x7f0e00cf;

    public static final int set_9 = 0x7f0e00d0;

    public static final int set_bz = 0x7f0e00d1;

    public static final int set_line = 0x7f0e00d2;

    public static final int set_right = 0x7f0e00d3;

    public static final int setbg = 0x7f0e00d4;

    public static final int setbt_1 = 0x7f0e00d5;

    public static final int setsure_bg = 0x7f0e00d6;

    public static final int setting_off = 0x7f0e00d7;

    public static final int setting_off_track = 0x7f0e00d8;

    public static final int setting_on = 0x7f0e00d9;

    public static final int setting_on_track = 0x7f0e00da;

    public static final int settinggx_off = 0x7f0e00db;

    public static final int settinggx_off_track = 0x7f0e00dc;

    public static final int settinggx_on = 0x7f0e00dd;

    public static final int settinggx_on_track = 0x7f0e00de;

    public static final int seture_g = 0x7f0e00df;

    public static final int star_ic = 0x7f0e00e0;

    public static final int tab1_nor = 0x7f0e00e1;

    public static final int tab1_sel = 0x7f0e00e2;

    public static final int tab2_ic = 0x7f0e00e3;

    public static final int tab2_nor = 0x7f0e00e4;

    public static final int tab2_searchbg = 0x7f0e00e5;

    public static final int tab2_sel = 0x7f0e00e6;

    public static final int tab3_bt1 = 0x7f0e00e7;

    public static final int tab3_bt2 = 0x7f0e00e8;

    public static final int tab3_bt3 = 0x7f0e00e9;

    public static final int tab3_ic1 = 0x7f0e00ea;

    public static final int tab3_ic10 = 0x7f0e00eb;

    public static final int tab3_ic11 = 0x7f0e00ec;

    public static final int tab3_ic12 = 0x7f0e00ed;

    public static final int tab3_ic13 = 0x7f0e00ee;

    public static final int tab3_ic14 = 0x7f0e00ef;

    public static final int tab3_ic15 = 0x7f0e00f0;

    public static final int tab3_ic16 = 0x7f0e00f1;

    public static final int tab3_ic2 = 0x7f0e00f2;

    public static final int tab3_ic3 = 0x7f0e00f3;

    public static final int tab3_ic4 = 0x7f0e00f4;

    public static final int tab3_ic5 = 0x7f0e00f5;

    public static final int tab3_ic6 = 0x7f0e00f6;

    public static final int tab3_ic7 = 0x7f0e00f7;

    public static final int tab3_ic8 = 0x7f0e00f8;

    public static final int tab3_ic9 = 0x7f0e00f9;

    public static final int tab3_nor = 0x7f0e00fa;

    public static final int tab3_rqbg = 0x7f0e00fb;

    public static final int tab3_sel = 0x7f0e00fc;

    public static final int tab4_nor = 0x7f0e00fd;

    public static final int tab4_sel = 0x7f0e00fe;

    public static final int tabs_bg = 0x7f0e00ff;

    public static final int tagbg = 0x7f0e0100;

    public static final int tj_right = 0x7f0e0101;

    public static final int type_sel = 0x7f0e0102;

    public static final int vip_bg = 0x7f0e0103;

    public static final int vip_bt = 0x7f0e0104;

    public static final int vip_icpon = 0x7f0e0105;

    public static final int vip_logo = 0x7f0e0106;

    public static final int vip_periceallbg = 0x7f0e0107;

    public static final int vip_title = 0x7f0e0108;

    public static final int vip_tq1 = 0x7f0e0109;

    public static final int vip_tq2 = 0x7f0e010a;

    public static final int vip_tq3 = 0x7f0e010b;

    public static final int vip_tq4 = 0x7f0e010c;

    public static final int vip_tq_bg = 0x7f0e010d;

    public static final int wchat_pay = 0x7f0e010e;
  }

  public static final class plurals {

    private plurals() {}

    public static final int mtrl_badge_content_description = 0x7f0f0000;
  }

  public static final class raw {

    private raw() {}

    public static final int zeus_keep_res_live = 0x7f100000;
  }

  public static final class xml {

    private xml() {}

    public static final int file_paths = 0x7f140000;

    public static final int jz_network_security_config = 0x7f140001;

    public static final int media_picker_file_paths = 0x7f140002;

    public static final int network_security_config = 0x7f140003;

    public static final int standalone_badge = 0x7f140004;

    public static final int standalone_badge_gravity_bottom_end = 0x7f140005;

    public static final int standalone_badge_gravity_bottom_start = 0x7f140006;

    public static final int standalone_badge_gravity_top_start = 0x7f140007;

    public static final int standalone_badge_offset = 0x7f140008;

    public static final int videowallpaper = 0x7f140009;

    public static final int ykfsdk_file_paths = 0x7f14000a;

    public static final int ykfsdk_mimetypes = 0x7f14000b;

    public static final int ykfsdk_network_security_config = 0x7f14000c;
  }
}
