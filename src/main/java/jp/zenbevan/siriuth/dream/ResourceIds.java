/*
 * Holds int resource identifiers grouped by kind: layouts, integer values and view ids.
 * RainDreamService passes rain_of_char_dream to setContentView, wait to getResources().getInteger
 * as the default frame wait, and textureView to findViewById. Each value must match an id in the
 * app's packaged resources, or those lookups fail.
 */
package jp.zenbevan.siriuth.dream;

public final class ResourceIds {

    /**
     * Layout ids, for use with setContentView or a layout inflater; the nested class only groups
     * constants.
     */
    public static final class LayoutIds {
        public static final int notification_action = 2131230722;
        public static final int notification_action_tombstone = 2131230723;
        public static final int notification_media_action = 2131230724;
        public static final int notification_media_cancel_action = 2131230725;
        public static final int notification_template_big_media = 2131230726;
        public static final int notification_template_big_media_custom = 2131230727;
        public static final int notification_template_big_media_narrow = 2131230728;
        public static final int notification_template_big_media_narrow_custom = 2131230729;
        public static final int notification_template_custom_big = 2131230730;
        public static final int notification_template_icon_group = 2131230731;
        public static final int notification_template_lines_media = 2131230732;
        public static final int notification_template_media = 2131230733;
        public static final int notification_template_media_custom = 2131230734;
        public static final int notification_template_part_chronometer = 2131230735;
        public static final int notification_template_part_time = 2131230736;
        /**
         * Inflated by RainDreamService.onAttachedToWindow; that layout must contain a TextureView
         * with the id ViewIds.textureView, since the service casts findViewById's result to
         * TextureView.
         */
        public static final int rain_of_char_dream = 2131230737;
    }

    /**
     * Ids of integer resources, read through Resources.getInteger, which throws
     * Resources.NotFoundException when an id has no matching resource.
     */
    public static final class IntegerIds {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int change_ratio = 2131165185;
        public static final int drop_blue = 2131165186;
        public static final int drop_count = 2131165187;
        public static final int drop_depth = 2131165188;
        public static final int drop_green = 2131165189;
        public static final int drop_max_length = 2131165190;
        public static final int drop_red = 2131165191;
        public static final int drop_wake_ratio = 2131165192;
        public static final int font_blur = 2131165193;
        public static final int font_blur_type = 2131165194;
        public static final int font_padding = 2131165195;
        public static final int font_size = 2131165196;
        public static final int google_play_services_version = 2131165197;
        public static final int max_drop_per_line = 2131165198;
        public static final int overwrite_ratio = 2131165199;
        public static final int status_bar_notification_info_maxnum = 2131165200;
        public static final int trace_blue = 2131165201;
        public static final int trace_decline = 2131165202;
        public static final int trace_green = 2131165203;
        public static final int trace_light = 2131165204;
        public static final int trace_red = 2131165205;
        /**
         * Default for the "Wait" preference, the target milliseconds per render pass in
         * RainDreamService; a stored preference value takes priority over it.
         */
        public static final int wait = 2131165206;
    }

    /**
     * View ids, as returned by View.getId and accepted by findViewById, which returns null when no
     * view in the hierarchy has the id.
     */
    public static final class ViewIds {
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int adjust_height = 2131099655;
        public static final int adjust_width = 2131099656;
        public static final int async = 2131099657;
        public static final int auto = 2131099658;
        public static final int blocking = 2131099659;
        public static final int cancel_action = 2131099664;
        public static final int chronometer = 2131099666;
        public static final int dark = 2131099667;
        public static final int end_padder = 2131099668;
        public static final int forever = 2131099669;
        public static final int icon = 2131099670;
        public static final int icon_group = 2131099671;
        public static final int icon_only = 2131099672;
        public static final int info = 2131099673;
        public static final int italic = 2131099674;
        public static final int light = 2131099675;
        public static final int line1 = 2131099676;
        public static final int line3 = 2131099677;
        public static final int media_actions = 2131099679;
        public static final int none = 2131099680;
        public static final int normal = 2131099681;
        public static final int notification_background = 2131099682;
        public static final int notification_main_column = 2131099683;
        public static final int notification_main_column_container = 2131099684;
        public static final int right_icon = 2131099688;
        public static final int right_side = 2131099689;
        public static final int standard = 2131099713;
        public static final int status_bar_latest_event_content = 2131099714;
        public static final int text = 2131099720;
        public static final int text2 = 2131099721;
        /**
         * Looked up right after setContentView; if the layout lacks it, the null result reaches
         * setSurfaceTextureListener and throws NullPointerException, and a view of another type
         * fails the cast.
         */
        public static final int textureView = 2131099796;
        public static final int time = 2131099797;
        public static final int title = 2131099798;
        public static final int wide = 2131099804;
    }

}
