/*
 * Groups analytics event names as int constants; as interface fields they are implicitly public
 * static final, so callers read them as AnalyticsEvents.SHARE and so on.
 */
package com.obrono.gallery.Entity;

import com.obrono.glock.R;

public interface AnalyticsEvents
{
    /**
     * Each value is an R.string resource id, not the event text; the text comes from resolving
     * that id, for example with Context.getString. HIGHLIGHT, SIGNIN, SIGNUP, TAG and
     * DETAILS_PLACES also exist in AnalyticsScreens with other resources, so a class implementing
     * both interfaces must qualify those names to avoid an ambiguous reference.
     * OPEN_AUTOLOCK_ACTIVITY, SELECTED_AUTOLOCK_FOLDER and Opened_AUTOLOCK_TUTORIAL point at
     * resources outside the event_name_ naming used by the rest.
     */
    int DELETE = R.string.event_name_delete, SETTINGS = R.string.event_name_settings_drawer,
            EXPORT = R.string.event_name_EXPORT, HIDE = R.string.event_name_HIDE,
            HIGHLIGHT = R.string.event_name_highlight, IMPORT = R.string.event_name_IMPORT,
            SHARE = R.string.event_name_share, SIGNIN = R.string.event_name_SIGNIN,
            SIGNUP = R.string.event_name_SIGNUP, UNHIDE = R.string.event_name_UNHIDE,
            UPLOAD = R.string.event_name_UPLOAD, ADD_CLOUD_DRAWER = R.string.event_name_add_cloud,
            HELP = R.string.event_name_help_drawer, ADD_CLOUD_SCREEN_BUTTON = R.string.event_name_add_cloud_screen_button,
            RESTORE = R.string.event_name_RESTORE,OPEN_AUTOLOCK_ACTIVITY=R.string.openAutoLock,PRINT=R.string.event_name_print,
            SELECTED_AUTOLOCK_FOLDER=R.string.selectedAutoLock,
            Opened_AUTOLOCK_TUTORIAL=R.string.openedAutolockTutorialEvent,
            TAG = R.string.event_name_tag, WHAT_IS_GLOCK = R.string.event_name_what_is_glock, PLAY_VIDEO = R.string.event_name_play_video,
            DOWNLOAD_VIDEO = R.string.event_name_download_video, DOWNLOAD_ORIGINAL = R.string.event_name_download_original,
            MEDIA_DETAILS = R.string.event_name_general_details, CALENDAR = R.string.event_name_calendar, EDIT_TAG = R.string.event_name_edit_tag,
            DETAILS_PLACES = R.string.event_name_open_details_places, DELETE_TAG = R.string.event_name_delete_tag,
            OPEN_ALBUM = R.string.event_name_open_album, VIEW_IMAGE = R.string.event_name_view_image,
            OPEN_TAG_ALBUM = R.string.event_name_open_tag_album,ENABLE_SELECTION_MODE=R.string.event_name_enable_selection_mode,
            FACEBOOK_SIGN_IN_CHOSEN=R.string.event_name_signin_with_facebook,GOOGLE_SIGN_IN_CHOSEN=R.string.event_name_signin_with_google,
            FACEBOOK_SIGN_UP_CHOSEN=R.string.event_name_signup_with_facebook,GOOGLE_SIGN_UP_CHOSEN=R.string.event_name_signup_with_google,
            ROTATE_LEFT = R.string.event_name_rotate_left, ROTATE_RIGHT = R.string.event_name_rotate_right, PULL_REFRESH = R.string.event_name_pull_refresh;
}
