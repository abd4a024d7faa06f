/*
 * Reads and writes the app's settings in the default SharedPreferences of the given Context. Every
 * accessor first resolves its preference key from a string resource, so the key text matches the
 * one the preference screens use, and each setter uses the same key resource as its getter.
 * Getters return a fixed default when a key is unset. Setters write through one shared editor and
 * commit at once. List choices such as connection type and theme are stored as strings and parsed
 * into int positions within matching string-array resources.
 */
package net.valvaren.lightcontrol.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.valvaren.lightcontrol.R;

/**
 * Class for managing application preferences. The key is to be defined in the string.xml:
 *  - resource bool for checkboxes
 *  - resource string for the main screen - the key should be the string value of the position when the
 *  elements are defined.
 */
public class LightControlSettings
{
    /**
     * Supplies both the resources used to resolve every key and the preferences file itself.
     */
    Context mContext;
    /**
     * All getters read from here, each with its own fallback value for keys that were never
     * written.
     */
    SharedPreferences mSettings;
    /**
     * Created once and reused by every setter. Each setter puts one value and commits straight
     * away, so no edit is left pending between calls.
     */
    SharedPreferences.Editor mEditor;

    public LightControlSettings( Context context )
    {
        mContext = context;
        // This is the default preferences file, the same one a PreferenceActivity's screens write
        // to, so values the user changes there are read back here.
        mSettings = PreferenceManager.getDefaultSharedPreferences( mContext );

        mEditor = mSettings.edit();
    }

    // General settings:
    //      Main screen settings:

    public String getDefaultMainScreen()
    {
        // Per the class note, the stored value is the position of the chosen screen, as text. An
        // empty string comes back until something is chosen, so it can't be parsed as a number as
        // it stands.
        String key = mContext.getResources().getString( R.string.pref_mainPagerDefScreenKey );
        return mSettings.getString( key, "" );
    }
    /**
     * Same pattern for the color selection pager: position text, or an empty string when unset.
     */
    public String getDefaultColorSelectScreen()
    {
        String key = mContext.getResources().getString( R.string.pref_lsPagerDefScreenKey );
        return mSettings.getString( key, "" );
    }
    /**
     * Same pattern for the mood creation pager: position text, or an empty string when unset.
     */
    public String getDefaultMoodCreateScreen()
    {
        String key = mContext.getResources().getString( R.string.pref_moodPagerDefScreenKey );
        return mSettings.getString( key, "" );
    }

    //      New lights section
    public boolean getBlinkLightOnRename()
    {
        // Defaults to true, so lights blink on rename until the user turns this off.
        String key = mContext.getResources().getString( R.string.pref_category_new_lights_blink_on_rename_key );
        return mSettings.getBoolean( key, true );
    }
    public void setBlinkLightOnRename( boolean setting )
    {
        String key = mContext.getResources().getString( R.string.pref_category_new_lights_blink_on_rename_key );
        // The key is written and commit stores it synchronously before returning, so a getter
        // called next sees the new value.
        mEditor.putBoolean( key, setting );
        mEditor.commit();
    }

    //      Notifications section
    public boolean getShowServiceStartedNotification()
    {
        String key = mContext.getResources().getString( R.string.pref_category_notifications_show_start_svc_ntf_key );
        // Defaults to false: there is no "service started" notification until it is enabled.
        return mSettings.getBoolean( key, false );
    }
    public void setShowServiceStartedNotification( boolean setting )
    {
        String key = mContext.getResources().getString( R.string.pref_category_notifications_show_start_svc_ntf_key );
        mEditor.putBoolean( key, setting );
        mEditor.commit();
    }
    public boolean getShowServiceRunningNotification()
    {
        // Unlike the started notification, the running notification defaults to true.
        String key = mContext.getResources().getString( R.string.pref_category_notifications_show_running_svc_ntf_key );
        return mSettings.getBoolean( key, true );
    }
    public void setShowServiceRunningNotification( boolean setting )
    {
        String key = mContext.getResources().getString( R.string.pref_category_notifications_show_running_svc_ntf_key );
        mEditor.putBoolean( key, setting );
        mEditor.commit();
    }

    //      Lists
    //          Preset list section
    public boolean getShowPresetPlayIcon()
    {
        String key = mContext.getResources().getString( R.string.pref_category_presets_show_play_icon_key );
        // Defaults to false. There is no setter here, so this changes only through the preference
        // screen or other writers of the same key.
        return mSettings.getBoolean( key, false );
    }

    //          Groups list section
    public boolean getGroupsShowBothIcons()
    {
        String key = mContext.getResources().getString( R.string.pref_category_groups_show_both_icons_key );
        // Defaults to false, so only one icon shows until it is enabled.
        return mSettings.getBoolean( key, false );
    }
    public void setGroupsShowBothIcons( boolean setting )
    {
        String key = mContext.getResources().getString( R.string.pref_category_groups_show_both_icons_key );
        mEditor.putBoolean( key, setting );
        mEditor.commit();
    }

    public boolean getGroupsShowMergeDialog()
    {
        String key = mContext.getResources().getString( R.string.pref_category_groups_show_merge_dialog_key );
        // Defaults to false.
        return mSettings.getBoolean( key, false );
    }
    public void setGroupsShowMergeDialog( boolean setting )
    {
        String key = mContext.getResources().getString( R.string.pref_category_groups_show_merge_dialog_key );
        mEditor.putBoolean( key, setting );
        mEditor.commit();
    }

    //      Moods list section
    public boolean getRegenerateDefaultMoods()
    {
        String key = mContext.getResources().getString( R.string.pref_category_moods_regenerate_default_moods_key );
        // Defaults to false, so default moods are not regenerated unless this is set.
        return mSettings.getBoolean( key, false );
    }

    public void setRegenerateDefaultMoods( boolean setting )
    {
        String key = mContext.getResources().getString( R.string.pref_category_moods_regenerate_default_moods_key );
        mEditor.putBoolean( key, setting );
        mEditor.commit();
    }

    //      Connection settings section
    public int getConnectionType()
    {
        String key = mContext.getResources().getString( R.string.pref_category_connection_con_type_selector_key );
        // A list preference stores its choice as a string, so the default is the text "0" and the
        // result is parsed. An unset key gives connection type 0, and stored text that isn't a
        // number makes parseInt throw NumberFormatException.
        String type = mSettings.getString( key, "0" );

        return Integer.parseInt( type );
    }

    public String getConnectionTypeText()
    {
        // Uses the stored position to index the connection-type texts array: a stored "1" returns
        // texts[1]. A position at or beyond the array length throws
        // ArrayIndexOutOfBoundsException.
        final String[] texts = mContext.getResources().getStringArray( R.array.pref_category_connection_con_type_selector_texts );
        return texts[ getConnectionType() ];
    }

    /**
     * Takes the position as text, matching how the list preference stores it, so getConnectionType
     * can parse it back; pass, for example, "1" rather than a label.
     */
    public void setConnectionType( String connectionType )
    {
        String key = mContext.getResources().getString( R.string.pref_category_connection_con_type_selector_key );

        mEditor.putString( key, connectionType );
        mEditor.commit();
    }

    //      Miscelaneous settings section
    public boolean getConnectionInfoDlgShowErrors()
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_connection_dlg_show_errors_key );
        // Defaults to true.
        return mSettings.getBoolean( key, true );
    }
    public void setConnectionInfoDlgShowErrors( boolean enabled )
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_connection_dlg_show_errors_key );
        mEditor.putBoolean( key, enabled );
        mEditor.commit();
    }
    public boolean getConnectionInfoDlgEnableErrors()
    {
        // Defaults to true.
        String key = mContext.getResources().getString( R.string.pref_category_misc_connection_dlg_enable_errors_key );
        return mSettings.getBoolean( key, true );
    }
    public void setConnectionInfoDlgEnableErrors( boolean enabled )
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_connection_dlg_enable_errors_key );
        mEditor.putBoolean( key, enabled );
        mEditor.commit();
    }

    public boolean getFileLogEnabled()
    {
        // Defaults to true, so file logging is on until it is disabled.
        String key = mContext.getResources().getString( R.string.pref_category_misc_file_log_enabled_key );
        return mSettings.getBoolean( key, true );
    }
    public void setFileLogEnabled( boolean enabled )
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_file_log_enabled_key );
        mEditor.putBoolean( key, enabled );
        mEditor.commit();
    }

    public boolean getFileLogClearOnStart()
    {
        // Defaults to true.
        String key = mContext.getResources().getString( R.string.pref_category_misc_file_log_clear_on_start_key );
        return mSettings.getBoolean( key, true );
    }
    public void setFileLogClearOnStart( boolean enabled )
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_file_log_clear_on_start_key );
        mEditor.putBoolean( key, enabled );
        mEditor.commit();
    }

    public boolean getBridgeUpdateDialogEnabled()
    {
        // Defaults to true.
        String key = mContext.getResources().getString( R.string.pref_category_misc_bridge_sw_update_dlg_enabled_key );
        return mSettings.getBoolean( key, true );
    }
    public void setBridgeUpdateDialogEnabled( boolean enabled )
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_bridge_sw_update_dlg_enabled_key );
        mEditor.putBoolean( key, enabled );
        mEditor.commit();
    }

    public boolean getColorsIconFrameEnabled()
    {
        // Defaults to false, so no frame is drawn around color icons unless it is enabled.
        String key = mContext.getResources().getString( R.string.pref_category_misc_show_colors_icon_frame_key );
        return mSettings.getBoolean( key, false );
    }
    public void setColorsIconFrameEnabled( boolean enabled )
    {
        String key = mContext.getResources().getString( R.string.pref_category_misc_show_colors_icon_frame_key );
        mEditor.putBoolean( key, enabled );
        mEditor.commit();
    }

    // Theme settings section
    public int getThemeSelected()
    {
        String key = mContext.getResources().getString( R.string.pref_category_theme_theme_selector_key );
        // Same string-to-int handling as the connection type: an unset key gives theme 0, and text
        // that isn't a number throws NumberFormatException.
        String type = mSettings.getString( key, "0" );
        return Integer.parseInt( type );
    }

    public String getThemeSelectedText()
    {
        // Uses the theme position to index the theme texts array, with the same bounds rule as the
        // connection type text.
        final String[] texts = mContext.getResources().getStringArray( R.array.pref_category_theme_theme_selector_texts );
        return texts[ getThemeSelected() ];
    }

    /**
     * Stores the theme position as text, for example "0", so getThemeSelected can parse it back.
     */
    public void setThemeSelected( String theme )
    {
        String key = mContext.getResources().getString( R.string.pref_category_theme_theme_selector_key );
        mEditor.putString( key, theme );
        mEditor.commit();
    }

    // Internal settings section
    public boolean getMoreBulbsEnabled()
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_more_bulbs_key );
        // All four flags in this internal section (more bulbs, extended presets, more widgets, NFC
        // tags) default to true.
        return mSettings.getBoolean( key, true );
    }
    public void setMoreBulbsEnabled( boolean value )
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_more_bulbs_key );
        mEditor.putBoolean( key, value );
        mEditor.commit();
    }

    public boolean getExtendedPresetsEnabled()
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_extended_presets_key );
        return mSettings.getBoolean( key, true );
    }
    public void setExtendedPresetsEnabled( boolean value )
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_extended_presets_key );
        mEditor.putBoolean( key, value );
        mEditor.commit();
    }

    public boolean getMoreWidgetsEnabled()
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_more_widgets_key );
        return mSettings.getBoolean( key, true );
    }
    public void setMoreWidgetsEnabled( boolean value )
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_more_widgets_key );
        mEditor.putBoolean( key, value );
        mEditor.commit();
    }

    public boolean getNfcTagsEnabled()
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_nfc_tags_key );
        return mSettings.getBoolean( key, true );
    }
    public void setNfcTagsEnabled( boolean value )
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_nfc_tags_key );
        mEditor.putBoolean( key, value );
        mEditor.commit();
    }

    public String getWhatIsNewShownForVersion()
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_new_shown_for_version_key );
        // Returns an empty string, not null, when no version has been recorded, so callers can
        // compare it without a null check.
        return mSettings.getString( key, "" );
    }
    /**
     * Stores the version text exactly as given, and getWhatIsNewShownForVersion returns it
     * unchanged.
     */
    public void setWhatIsNewShownForVersion( String version )
    {
        String key = mContext.getResources().getString( R.string.pref_category_internal_new_shown_for_version_key );
        mEditor.putString( key, version );
        mEditor.commit();
    }
}
