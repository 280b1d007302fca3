package com.evneren.gugu.data;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 2131689800;
        public static final int chat_conversation_time_old_year = 2131689951;
        public static final int chat_conversation_time_same_year = 2131689952;
        public static final int chat_conversation_time_week = 2131689953;
        public static final int chat_conversation_time_yesterday = 2131689954;
        public static final int chat_default_group_add_member = 2131689955;
        public static final int chat_default_group_quit_member = 2131689956;
        public static final int chat_error_group_is_full = 2131689957;
        public static final int chat_format_group_add_member = 2131689958;
        public static final int chat_format_group_quit_member = 2131689959;
        public static final int chat_format_time_old_year = 2131689960;
        public static final int chat_format_time_same_year = 2131689961;
        public static final int chat_format_time_today = 2131689962;
        public static final int chat_format_time_week = 2131689963;
        public static final int chat_format_time_yesterday = 2131689964;
        public static final int chat_msg_summary_audio = 2131689967;
        public static final int chat_msg_summary_file = 2131689968;
        public static final int chat_msg_summary_image = 2131689969;
        public static final int chat_msg_summary_link = 2131689970;
        public static final int chat_msg_summary_location = 2131689971;
        public static final int chat_msg_summary_sys = 2131689972;
        public static final int chat_msg_summary_unknown = 2131689973;
        public static final int chat_receiver_group_msg = 2131689974;
        public static final int chat_receiver_user_msg = 2131689975;
        public static final int chat_room_search_chat_record = 2131689976;
        public static final int chat_room_silent = 2131689977;
        public static final int choose_video = 2131689986;
        public static final int comic_club_chat_init_loading = 2131690036;
        public static final int comic_club_chat_room = 2131690037;
        public static final int error_group_id_illegal = 2131690489;
        public static final int error_group_member_update_fail = 2131690490;
        public static final int error_im_init_fail = 2131690491;
        public static final int error_max_text_msg_length = 2131690492;
        public static final int error_no_found_user = 2131690496;
        public static final int error_no_support_msg_check = 2131690498;
        public static final int error_send_fail = 2131690501;
        public static final int error_unknown_chat_type = 2131690502;
        public static final int new_shop_free = 2131691054;
        public static final int search_type_all = 2131691449;
        public static final int search_type_author = 2131691450;
        public static final int search_type_channel = 2131691451;
        public static final int search_type_club = 2131691452;
        public static final int search_type_comic = 2131691453;
        public static final int search_type_comic_play = 2131691454;
        public static final int search_type_comic_play_serials = 2131691455;
        public static final int search_type_comic_serials = 2131691456;
        public static final int search_type_movie = 2131691457;
        public static final int search_type_movie_serials = 2131691458;
        public static final int search_type_post = 2131691459;
        public static final int search_type_simple_author = 2131691460;
        public static final int search_type_single_works = 2131691461;
        public static final int search_type_topic = 2131691462;
        public static final int search_type_unit_author = 2131691463;
        public static final int search_type_unit_channel = 2131691464;
        public static final int search_type_unit_club = 2131691465;
        public static final int search_type_unit_comic_play_serials = 2131691466;
        public static final int search_type_unit_comic_serials = 2131691467;
        public static final int search_type_unit_movie_serials = 2131691468;
        public static final int search_type_unit_post = 2131691469;
        public static final int search_type_unit_single_works = 2131691470;
        public static final int search_type_unit_topic = 2131691471;
        public static final int search_type_unit_unknown = 2131691472;
        public static final int search_type_unknown = 2131691473;
        public static final int storage_format_gb = 2131691619;
        public static final int storage_format_mb = 2131691620;
    }
}
