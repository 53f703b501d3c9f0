/*
 * Groups analytics screen names as implicitly public static final int constants, the screen
 * counterpart of AnalyticsEvents.
 */
package com.obrono.gallery.Entity;

import com.obrono.glock.R;

public interface AnalyticsScreens
{
    /**
     * Values are R.string resource ids that must be resolved to get the screen name. INSTALL_APP,
     * UPDATE_APP, DATA_SELECTION_NOT_SET, DATABASE_NOT_RESTORED and USER_NOT_LOGIN all point at
     * screen_name_login_action_ resources, alongside LOGIN_SCREEN. AUTOLOCK_FEATURE is the only
     * one without the screen_name_ prefix.
     */
    int ALL_MEDIA = R.string.screen_name_All, PHOTOS = R.string.screen_name_photos,
            VIDEOS = R.string.screen_name_videos, PLACES = R.string.screen_name_places,
            ALBUMS = R.string.screen_name_albums, HIDDEN = R.string.screen_name_hidden,
            HIGHLIGHT = R.string.screen_name_highlight, SIGNIN = R.string.screen_name_sign_in,
            SIGNUP = R.string.screen_name_sign_up, FORGOT_PATTERN = R.string.screen_name_forgot_pattern,
            SECURITY_CHANGE = R.string.screen_name_security_question_change, APP_DRAWER = R.string.screen_name_app_drawer,
            TAG = R.string.screen_name_tag, ADD_CLOUD = R.string.screen_name_add_cloud, CLOUD = R.string.screen_name_cloud,
            LARGE_THUMB = R.string.screen_name_large_thumb, DETAILS_PLACES = R.string.screen_name_details_places,
            DETAILS_ALBUMS = R.string.screen_name_details_albums, DETAILS_TAGS = R.string.screen_name_details_tags,
            AUTOLOCK_FEATURE=R.string.autolockOp,
            LOGIN_SCREEN = R.string.screen_name_login_screen, INSTALL_APP = R.string.screen_name_login_action_install_app,
            UPDATE_APP = R.string.screen_name_login_action_update_app, DATA_SELECTION_NOT_SET = R.string.screen_name_login_action_user_data_selection_not_set,
            DATABASE_NOT_RESTORED = R.string.screen_name_login_action_user_database_not_restored, LOCAL = R.string.screen_name_local,
            USER_NOT_LOGIN = R.string.screen_name_login_action_user_not_login;
}
