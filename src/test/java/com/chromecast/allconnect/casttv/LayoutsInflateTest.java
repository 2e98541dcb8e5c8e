/*
 * Checks in one Robolectric test that each app layout inflates under the app theme and holds every
 * view id the code binding it expects. LAYOUT_IDS has one row per layout: element 0 is the layout
 * resource and the rest are ids to find, so a row with only a layout, like spinner_item, checks
 * inflation alone. @Config swaps in the plain android.app.Application, so the app's own
 * Application start-up does not run first. Failures from all rows are gathered and reported
 * together in a single assertion at the end.
 */
package com.chromecast.allconnect.casttv;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of the app with its theme and checks that each view id its class looks up
 * or binds (ButterKnife injectors, findViewById, @OnClick) is in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    /** layout, then the ids its screen, fragment, dialog, adapter or view looks up in it */
    private static final int[][] LAYOUT_IDS = {
            {R.layout.activity_browser, R.id.coordinatorLayout, R.id.tool_bar, R.id.webview_addr,
                    R.id.webview_addr_clear, R.id.progress_browser, R.id.webview, R.id.webview_back,
                    R.id.webview_forward, R.id.webview_refresh, R.id.webview_stream, R.id.battery_save_mode_frame},
            {R.layout.activity_change_device, R.id.coordinatorLayout, R.id.tool_bar, R.id.devices_list,
                    R.id.content_frame, R.id.loading_animation},
            {R.layout.activity_device, R.id.coordinatorLayout, R.id.tool_bar, R.id.device_image,
                    R.id.sources_container, R.id.content_frame, R.id.miniplayer_placeholder_audiovideo,
                    R.id.miniplayer_frame, R.id.close_audio_video, R.id.miniplayer_placeholder_photo,
                    R.id.miniplayer_frame_photo, R.id.close_photo, R.id.loading_animation,
                    R.id.battery_save_mode_frame},
            {R.layout.activity_devices, R.id.coordinatorLayout, R.id.tool_bar, R.id.devices_pager,
                    R.id.devices_indicator, R.id.content_frame, R.id.loading_animation,
                    R.id.battery_save_mode_frame},
            {R.layout.activity_facebook_media_content, R.id.coordinatorLayout, R.id.tool_bar, R.id.content_frame},
            {R.layout.activity_feedback, R.id.coordinatorLayout, R.id.tool_bar, R.id.radio_feature_request,
                    R.id.radio_error_report, R.id.feedback_device, R.id.feedback_desc, R.id.feedback_send},
            {R.layout.activity_file_browser, R.id.coordinatorLayout, R.id.tool_bar, R.id.content_frame},
            {R.layout.activity_full_screen_player, R.id.coordinatorLayout, R.id.tool_bar, R.id.content_frame,
                    R.id.thumbnail, R.id.title, R.id.subtitle, R.id.player_seek_bar, R.id.previous, R.id.play_pause,
                    R.id.next, R.id.queue_list, R.id.battery_save_mode_frame},
            {R.layout.activity_local_video, R.id.coordinatorLayout, R.id.toolbar, R.id.root_view,
                    R.id.loading_animation},
            {R.layout.activity_mediacontent, R.id.coordinatorLayout, R.id.tool_bar, R.id.content_frame,
                    R.id.miniplayer_placeholder_audiovideo, R.id.miniplayer_frame, R.id.close_audio_video,
                    R.id.battery_save_mode_frame},
            {R.layout.activity_photo_player, R.id.coordinatorLayout, R.id.toolbar, R.id.photo_pager,
                    R.id.photo_scroller, R.id.slideShowProgress, R.id.play_pause, R.id.change_interval,
                    R.id.change_device, R.id.stop_streaming, R.id.battery_save_mode_frame},
            {R.layout.activity_purchase_options, R.id.coordinatorLayout, R.id.tool_bar, R.id.purchaseList},
            {R.layout.activity_settings, R.id.coordinatorLayout, R.id.tool_bar, R.id.content_frame},
            {R.layout.activity_subtitles, R.id.coordinatorLayout, R.id.tool_bar, R.id.content_frame},
            {R.layout.activity_tutorial, R.id.coordinatorLayout, R.id.tool_bar, R.id.tutorial_pager,
                    R.id.content_frame},
            {R.layout.cast_expanded_controller_activity, R.id.expanded_controller_layout,
                    R.id.background_place_holder_image_view, R.id.background_image_view,
                    R.id.blurred_background_image_view, R.id.toolbar, R.id.ad_container, R.id.ad_image_view,
                    R.id.ad_label, R.id.ad_in_progress_label, R.id.status_text, R.id.loading_indicator,
                    R.id.seek_bar_controls, R.id.start_text, R.id.end_text, R.id.live_stream_indicator,
                    R.id.seek_bar, R.id.live_stream_seek_bar, R.id.button_0, R.id.button_1,
                    R.id.button_play_pause_toggle, R.id.button_2, R.id.button_3},
            {R.layout.device_devices_two_columns, R.id.devices_column},
            {R.layout.device_column_item, R.id.device_image, R.id.devices_active, R.id.device_name},
            {R.layout.dialog_blocking_ui, R.id.loading_animation, R.id.parse_url, R.id.cancel},
            {R.layout.dialog_disconnecting, R.id.parse_url, R.id.cancel},
            {R.layout.dialog_play_or_queue, R.id.play_shared_media, R.id.queue_shared_media},
            {R.layout.dialog_slideshow_settings, R.id.seconds_textview, R.id.speed_selector, R.id.start_slideshow},
            {R.layout.dialog_source_selection, R.id.bottom_sheet_title, R.id.loading_animation_container,
                    R.id.loading_animation, R.id.refresh_sources_img, R.id.listRecyclerView},
            {R.layout.fragment_album_music_list, R.id.header_icon, R.id.title, R.id.subtitle, R.id.total_songs,
                    R.id.songsList, R.id.fab_playall},
            {R.layout.fragment_battery_save_mode, R.id.noti_text},
            {R.layout.fragment_choose_subtitles, R.id.tv_no_subtitles_found, R.id.available_subtitles,
                    R.id.add_subtitles},
            {R.layout.fragment_content, R.id.sliding_tabs, R.id.media_content_pager},
            {R.layout.fragment_file_browser, R.id.pathsRecyclerView, R.id.filesRecyclerView},
            {R.layout.fragment_grid, R.id.gridRecyclerView},
            {R.layout.fragment_grid_slideshow, R.id.gridRecyclerView, R.id.float_button_slideshow},
            {R.layout.fragment_mini_player, R.id.miniplayer, R.id.thumbnail, R.id.title, R.id.subtitle,
                    R.id.mini_loading_animation, R.id.previous, R.id.play_pause, R.id.next},
            {R.layout.fragment_music_list, R.id.total_songs, R.id.songsList, R.id.indexBar, R.id.fab_playall},
            {R.layout.fragment_no_device_discovered, R.id.no_device_discovered_text, R.id.refresh_button},
            {R.layout.fragment_open_subtitle_login, R.id.open_subtitle_username, R.id.open_subtitle_password,
                    R.id.login_open_subtitle, R.id.open_subtitle_sign_up},
            {R.layout.fragment_playlist_music_list, R.id.header_icon, R.id.playlist_icon_left_top,
                    R.id.playlist_icon_right_top, R.id.playlist_icon_left_bottom, R.id.playlist_icon_right_bottom,
                    R.id.title, R.id.subtitle, R.id.total_songs, R.id.songsList, R.id.fab_playall},
            {R.layout.fragment_quick_suggest, R.id.subtitle_title, R.id.languages_spinner, R.id.search_subtitle,
                    R.id.quick_suggests},
            {R.layout.fragment_search, R.id.search_text, R.id.search_list},
            {R.layout.fragment_select_subtitle, R.id.found_subtitles},
            {R.layout.fragment_wifi_settings, R.id.text, R.id.wifi_settings},
            {R.layout.fragment_wifi_settings_dark, R.id.text, R.id.wifi_settings},
            {R.layout.file_icon_extension, R.id.grid_icon, R.id.mime_type},
            {R.layout.grid_item_album, R.id.thumb, R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.grid_item_artist, R.id.container, R.id.artist_thumbnail, R.id.title, R.id.subtitle,
                    R.id.queue_btn},
            {R.layout.grid_item_file_browser, R.id.icon, R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.grid_item_photo, R.id.image},
            {R.layout.grid_item_playlist, R.id.container, R.id.thumbs_container, R.id.playlist_icon_left_top,
                    R.id.playlist_icon_right_top, R.id.playlist_icon_left_bottom, R.id.playlist_icon_right_bottom,
                    R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.grid_item_timeline, R.id.title, R.id.subtitle, R.id.queue_btn, R.id.timeline_grid},
            {R.layout.grid_item_video, R.id.thumb, R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.list_item_cloud, R.id.icon, R.id.name, R.id.subtitle, R.id.channel_info, R.id.logout_btn},
            {R.layout.list_item_current_device, R.id.icon, R.id.name},
            {R.layout.list_item_file_browser, R.id.icon, R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.list_item_file_browser_path, R.id.path_name, R.id.path_separator},
            {R.layout.list_item_one_line_left_img, R.id.icon, R.id.name},
            {R.layout.list_item_one_line_two_img, R.id.icon, R.id.name},
            {R.layout.list_item_one_line_txt, R.id.title},
            {R.layout.list_item_online, R.id.icon, R.id.name, R.id.subtitle, R.id.channel_info, R.id.logout_btn},
            {R.layout.list_item_radio_button_text, R.id.rd_downloaded_sub, R.id.subtitle_name},
            {R.layout.list_item_two_line_img, R.id.thumb, R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.list_item_two_line_left_img, R.id.icon, R.id.title, R.id.subtitle},
            {R.layout.list_item_two_line_right_img, R.id.title, R.id.subtitle, R.id.queue_btn},
            {R.layout.list_item_two_line_txt, R.id.title, R.id.subtitle},
            {R.layout.purchase_option_done, R.id.purcharse_icon, R.id.purchase_title, R.id.purchase_desc},
            {R.layout.purchase_option_undone, R.id.purcharse_icon, R.id.purchase_title, R.id.purchase_desc},
            {R.layout.search_item, R.id.item_type_image, R.id.title, R.id.subtitle},
            {R.layout.spinner_item},
            {R.layout.square_image, R.id.image},
            {R.layout.square_image_player, R.id.image, R.id.overlay_image},
            {R.layout.square_image_with_overlay, R.id.image, R.id.overlay_text},
            {R.layout.tutorial_page, R.id.tut_image, R.id.tut_text},
    };

    /**
     * Only what LAYOUT_IDS lists is checked; a layout or id a class starts using is covered once
     * its row is added or edited.
     */
    @Test
    public void eachLayoutInflatesWithTheIdsItsClassUses() {
        // Wrapping the application context in R.style.AppTheme lets attributes the layouts take
        // from that theme resolve during inflation; without it, views that depend on them could
        // fail to build.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The inflater takes its context, and with it the theme, from the wrapper, so every view
        // it creates sees AppTheme.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Problems are collected instead of asserted one by one, so a single run lists every
        // broken layout and missing id rather than stopping at the first.
        List<String> failures = new ArrayList<>();
        // Rows are checked in table order, which is also the order of the lines in the final
        // message.
        for (int[] row : LAYOUT_IDS) {
            // The entry name, e.g. "activity_browser" for R.layout.activity_browser, keeps the
            // messages readable instead of showing raw resource numbers.
            String layout = context.getResources().getResourceEntryName(row[0]);
            // Inflated into a parent so that <merge> layouts (file_icon_extension) work too.
            FrameLayout parent = new FrameLayout(context);
            // A fresh parent for each row keeps views from an earlier layout from satisfying a
            // later row's ids.
            try {
                // With attachToRoot true the inflated views become children of parent, so
                // parent.findViewById below searches the whole inflated tree, the layout's own
                // root view included.
                inflater.inflate(row[0], parent, true);
            } catch (RuntimeException e) {
                // RuntimeException covers InflateException and Resources.NotFoundException, so a
                // layout that fails, for instance on an attribute the theme lacks or a view class
                // that cannot be built, is reported with the exception text without ending the
                // loop.
                failures.add(layout + " does not inflate: " + e);
                // Its ids are not checked, since the parent may hold only part of the tree.
                continue;
            }
            // Starts at 1 because element 0 is the layout itself.
            for (int i = 1; i < row.length; i++) {
                // findViewById returns the first view with that id or null; an id used more than
                // once in one layout passes as long as one view carries it.
                if (parent.findViewById(row[i]) == null) {
                    // Gives lines such as "activity_feedback lacks id feedback_send", one for each
                    // missing id.
                    failures.add(layout + " lacks id " + context.getResources().getResourceEntryName(row[i]));
                }
            }
        }
        // The message is the failures joined by newlines; with an empty list the assertion passes
        // and the message is not shown.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
