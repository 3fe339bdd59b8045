/*
 * Builds the app's settings screen in code and ties almost every change to a delayed refresh of
 * the widget and notification. onCreate points the preference manager at the BatteryLeftPrefs
 * file. createPreferenceHierarchy then assembles five categories of checkbox, list, color and
 * seek-bar preferences, each persisted under a fixed key. Most of them share
 * prefChangeUpdateWidget, which may show a warning about millivolt readings and then posts
 * updateUiCallback one second later on the shared handler. The notification checkbox has its own
 * listener: it enables or disables the notification-percentage list, and it either cancels the
 * notification or schedules the same refresh.
 */
package com.belvotor.batteryleft.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.prefs.ColorPreference;
import com.belvotor.batteryleft.prefs.SeekBarPreference;
import com.belvotor.batteryleft.ui.notification.NotificationUpdater;
import com.belvotor.batteryleft.ui.UiManager;

/**
 * Preference activity class; derived from PreferenceActivity
 * 
 */
public class Preferences extends PreferenceActivity {
  /**
   * Set to the activity itself in onCreate so the anonymous listeners and runnables can build
   * toasts and call UiManager; it is null until onCreate runs.
   */
  private Context context;
  /**
   * The discharging text lists are fields so prefChangeUpdateWidget can recognise them by
   * reference and check their new value for the millivolt choice.
   */
  private ListPreference listLarge;
  private ListPreference listMedium;
  private ListPreference listSmall;
  /**
   * The charging lists are kept as fields too, but prefChangeUpdateWidget makes no warning check
   * for them; changing them only posts the delayed refresh.
   */
  private ListPreference chargingListLarge;
  private ListPreference chargingListMedium;
  private ListPreference chargingListSmall;
  /**
   * Held as a field so the show_notifications listener can enable or disable it, and so
   * prefChangeUpdateWidget can identify it by reference.
   */
  private ListPreference sysNotPc;
  private ListPreference widgetPc;
  /**
   * Only calibrationPrefChange reads these: a change to calibratingPref enables or disables
   * stopCalibratingPref.
   */
  private CheckBoxPreference calibratingPref;
  private CheckBoxPreference stopCalibratingPref;
  
  /**
   * Created along with the activity on the main thread, so every callback posted here runs on the
   * UI thread; listeners use it to defer work by one second.
   */
  private Handler handler = new Handler();
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // Must run before the hierarchy is built so every persistent preference reads and writes
    // BatteryLeftPrefs, the same file opened by name when sysNotPc's initial enabled state is
    // computed.
    getPreferenceManager().setSharedPreferencesName("BatteryLeftPrefs");
    setPreferenceScreen(createPreferenceHierarchy());
  }
  
  /** Creates preference hierarchy programatically in order to have controls enable/disable
   *    based on other control values
   */
  private PreferenceScreen createPreferenceHierarchy() {
    // Root
    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

    // Inline preferences
    PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
    inlinePrefCat.setTitle("Widget/notification settings");
    root.addPreference(inlinePrefCat);

    // Show notifications
    CheckBoxPreference togglePref = new CheckBoxPreference(this);
    togglePref.setPersistent(true);
    togglePref.setKey("show_notifications");
    togglePref.setTitle("Show notifications");
    togglePref.setSummary("Display ongoing notifications");
    // Checked by default, so notifications count as on until the user clears the box.
    togglePref.setDefaultValue(true);
    togglePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A CheckBoxPreference passes its new state as a Boolean, and it arrives before the value
        // is saved.
        boolean update = (Boolean) newValue;
        // The notification percentage list is usable only while notifications are shown.
        sysNotPc.setEnabled(update);
        // On false the notification is cancelled right away. On true a refresh is posted one
        // second later, after the new value has been saved, so the notification is redrawn from
        // the stored setting.
        if (update == false) {
          // Cancel the notification
          NotificationManager mNotificationManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          // Removes the ongoing notification posted under this id without waiting for the next
          // scheduled update.
          mNotificationManager.cancel(NotificationUpdater.BATTERY_LEFT_ID);
        } else {
          // Force update so that notification will refresh
          handler.postDelayed(updateUiCallback, 1000);
        }
        // Returning true lets the preference save the new value.
        return true;
      }      
    });    
    inlinePrefCat.addPreference(togglePref);

    // Notification percentage
    sysNotPc = new ListPreference(this);
    sysNotPc.setPersistent(true);
    sysNotPc.setEntries(R.array.percentage_names);
    sysNotPc.setEntryValues(R.array.percentage_ids);
    sysNotPc.setDialogTitle("Notification %");
    // The stored value is one of the percentage_ids entries, with "system" used when nothing is
    // stored yet.
    sysNotPc.setDefaultValue("system");
    sysNotPc.setKey("notification_pc");
    sysNotPc.setTitle("Notification %");
    sysNotPc.setSummary("Which reading to use for notification");
    sysNotPc.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    // The initial enabled state comes from the stored show_notifications flag, which keeps the
    // list in step with the checkbox when the screen opens; with no stored value the fallback is
    // false, so the list starts disabled.
    sysNotPc.setEnabled(context.getSharedPreferences("BatteryLeftPrefs", 
        Context.MODE_PRIVATE).getBoolean("show_notifications", false));
    inlinePrefCat.addPreference(sysNotPc);
    
    // List preference for update frequency
    ListPreference listPref = new ListPreference(this);
    listPref.setPersistent(true);
    listPref.setEntries(R.array.update_freq_names);
    listPref.setEntryValues(R.array.update_freq_ids);
    listPref.setDialogTitle("Update frequency");
    // No default value is set, so update_frequency stays absent from the file until the user picks
    // an entry.
    listPref.setKey("update_frequency");
    listPref.setTitle("Update frequency");
    listPref.setSummary("Time between notification and widget updates");
    // The delayed refresh resets the cached settings and re-arms the update at the new frequency.
    listPref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    inlinePrefCat.addPreference(listPref);
    
    // Instant update preference
    CheckBoxPreference instantUpdatePref = new CheckBoxPreference(this);
    instantUpdatePref.setPersistent(true);
    instantUpdatePref.setKey("instant_update");
    instantUpdatePref.setTitle("Instant update");
    instantUpdatePref.setSummary("Update as soon as battery level changes.  May drain battery.");
    // Changing this posts the same delayed refresh as the other settings, so the next update is
    // scheduled from the new value.
    instantUpdatePref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    inlinePrefCat.addPreference(instantUpdatePref);
    
    // Widget text area
    PreferenceCategory widgetTextCat = new PreferenceCategory(this);
    widgetTextCat.setTitle("Discharging widget text");
    root.addPreference(widgetTextCat);
    
    // List preference for large text
    listLarge = new ListPreference(this);
    listLarge.setPersistent(true);
    // All three discharging lists share the widget_display arrays, so any text area can show any
    // of the same readings; each choice is stored under its own key.
    listLarge.setEntries(R.array.widget_display_names);
    listLarge.setEntryValues(R.array.widget_display_ids);
    listLarge.setDialogTitle("Main text");
    listLarge.setKey("main_text");
    listLarge.setTitle("Main text");
    listLarge.setSummary("Info to show in main text area");
    // Setting this list, the secondary list or the bottom list to "estimatedmv" raises the
    // millivolt warning toast before the refresh.
    listLarge.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetTextCat.addPreference(listLarge);

    // List preference for medium text
    listMedium = new ListPreference(this);
    listMedium.setPersistent(true);
    listMedium.setEntries(R.array.widget_display_names);
    listMedium.setEntryValues(R.array.widget_display_ids);
    listMedium.setDialogTitle("Secondary text");
    listMedium.setKey("secondary_text");
    listMedium.setTitle("Secondary text");
    listMedium.setSummary("Info to show in secondary text area");
    listMedium.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetTextCat.addPreference(listMedium);
    
    // List preference for small text
    listSmall = new ListPreference(this);
    listSmall.setPersistent(true);
    listSmall.setEntries(R.array.widget_display_names);
    listSmall.setEntryValues(R.array.widget_display_ids);
    listSmall.setDialogTitle("Bottom text");
    listSmall.setKey("bottom_text");
    listSmall.setTitle("Bottom text");
    listSmall.setSummary("Info to show in bottom text area");
    listSmall.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetTextCat.addPreference(listSmall);

    // Widget text area - charging
    PreferenceCategory chargingWidgetTextCat = new PreferenceCategory(this);
    chargingWidgetTextCat.setTitle("Charging widget text");
    root.addPreference(chargingWidgetTextCat);

    chargingListLarge = new ListPreference(this);
    chargingListLarge.setPersistent(true);
    // The charging lists use their own widget_charging_display arrays and keys ending in
    // _charging, so the charging and discharging layouts are stored separately.
    chargingListLarge.setEntries(R.array.widget_charging_display_names);
    chargingListLarge.setEntryValues(R.array.widget_charging_display_ids);
    chargingListLarge.setDialogTitle("Main text (charging)");
    chargingListLarge.setKey("main_text_charging");
    chargingListLarge.setTitle("Main text (charging)");
    chargingListLarge.setSummary("Info to show in main text area");
    chargingListLarge.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    chargingWidgetTextCat.addPreference(chargingListLarge);

    chargingListMedium = new ListPreference(this);
    chargingListMedium.setPersistent(true);
    chargingListMedium.setEntries(R.array.widget_charging_display_names);
    chargingListMedium.setEntryValues(R.array.widget_charging_display_ids);
    chargingListMedium.setDialogTitle("Secondary text (charging)");
    chargingListMedium.setKey("secondary_text_charging");
    chargingListMedium.setTitle("Secondary text (charging)");
    chargingListMedium.setSummary("Info to show in secondary text area");
    chargingListMedium.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    chargingWidgetTextCat.addPreference(chargingListMedium);

    chargingListSmall = new ListPreference(this);
    chargingListSmall.setPersistent(true);
    chargingListSmall.setEntries(R.array.widget_charging_display_names);
    chargingListSmall.setEntryValues(R.array.widget_charging_display_ids);
    chargingListSmall.setDialogTitle("Bottom text (charging)");
    chargingListSmall.setKey("bottom_text_charging");
    chargingListSmall.setTitle("Bottom text (charging)");
    chargingListSmall.setSummary("Info to show in bottom text area");
    chargingListSmall.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    chargingWidgetTextCat.addPreference(chargingListSmall);

    // Fuel section
    PreferenceCategory widgetFuelCat = new PreferenceCategory(this);
    widgetFuelCat.setTitle("Widget fuel");
    root.addPreference(widgetFuelCat);
    
    // High battery color
    ColorPreference highPref = new ColorPreference(this);
    highPref.setPersistent(true);
    highPref.setKey("high_color_full");
    highPref.setTitle("High level color");
    highPref.setSummary("Color of high level battery");
    highPref.setDialogTitle("High level color");
    highPref.setDialogMessage("Color of high level battery");
    // The default comes from SettingsData, as do the defaults of the medium and low colors and of
    // both level sliders below.
    highPref.setDefaultValue(SettingsData.DEFAULT_HIGH_BATTERY_COLOR_FULL);
    highPref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetFuelCat.addPreference(highPref);
    
    // Medium battery color
    ColorPreference medPref = new ColorPreference(this);
    medPref.setPersistent(true);
    medPref.setKey("med_color_full");
    medPref.setTitle("Medium level color");
    medPref.setSummary("Color of medium level battery");
    medPref.setDialogTitle("Medium level color");
    medPref.setDialogMessage("Color of medium level battery");
    medPref.setDefaultValue(SettingsData.DEFAULT_MEDIUM_BATTERY_COLOR_FULL);
    medPref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetFuelCat.addPreference(medPref);
    
    // Low battery color
    ColorPreference lowPref = new ColorPreference(this);
    lowPref.setPersistent(true);
    lowPref.setKey("low_color_full");
    lowPref.setTitle("Low level color");
    lowPref.setSummary("Color of low level battery");
    lowPref.setDialogTitle("Low level color");
    lowPref.setDialogMessage("Color of low level battery");
    lowPref.setDefaultValue(SettingsData.DEFAULT_LOW_BATTERY_COLOR_FULL);
    lowPref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetFuelCat.addPreference(lowPref);
    
    // Gradient colors
    CheckBoxPreference gradientPref = new CheckBoxPreference(this);
    gradientPref.setPersistent(true);
    gradientPref.setKey("gradient_colors");
    gradientPref.setTitle("Gradual color change");
    gradientPref.setSummary("Fuel gradually changes color as battery depletes");
    gradientPref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    // Both gradient_colors and solid_color default to checked; they are separate checkboxes and
    // nothing here links their states.
    gradientPref.setDefaultValue(true);
    widgetFuelCat.addPreference(gradientPref);
    
    // Solid colors
    CheckBoxPreference solidPref = new CheckBoxPreference(this);
    solidPref.setPersistent(true);
    solidPref.setKey("solid_color");
    solidPref.setTitle("Solid battery color");
    solidPref.setSummary("Show all fuel as same color instead of gradiated");
    solidPref.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    solidPref.setDefaultValue(true);
    widgetFuelCat.addPreference(solidPref);

    // Widget fuel preference
    widgetPc = new ListPreference(this);
    widgetPc.setPersistent(true);
    widgetPc.setEntries(R.array.percentage_names);
    widgetPc.setEntryValues(R.array.percentage_ids);
    widgetPc.setDialogTitle("Widget Fuel %");
    // Uses the same percentage arrays and default as the notification list but is stored under
    // widget_pc, so the widget and the notification can each use a different reading.
    widgetPc.setDefaultValue("system");
    widgetPc.setKey("widget_pc");
    widgetPc.setTitle("Widget Fuel %");
    widgetPc.setSummary("Which reading to use for widget fuel level");
    widgetPc.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetFuelCat.addPreference(widgetPc);
    
    // Medium color level
    SeekBarPreference medLevel = new SeekBarPreference(this);
    medLevel.setPersistent(true);
    medLevel.setKey("med_level");
    medLevel.setTitle("Medium level");
    medLevel.setSummary("Battery level point where color changes to medium color");
    // The stored value is a battery percentage in the range 0 to 100.
    medLevel.setMax(100);
    medLevel.setDialogTitle("Medium level");
    medLevel.setSuffix("%");
    medLevel.setDialogMessage("Battery level point where color changes to medium color");
    medLevel.setDefaultValue(SettingsData.DEFAULT_MEDIUM_BATTERY_LEVEL);
    medLevel.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetFuelCat.addPreference(medLevel);
    
    // Low color level
    SeekBarPreference lowLevel = new SeekBarPreference(this);
    lowLevel.setPersistent(true);
    lowLevel.setKey("low_level");
    lowLevel.setTitle("Low level");
    lowLevel.setSummary("Battery level point where color changes to low color");
    // Same 0 to 100 percentage range as the medium level.
    lowLevel.setMax(100);
    lowLevel.setDialogTitle("Low level");
    lowLevel.setSuffix("%");
    lowLevel.setDialogMessage("Battery level point where color changes to low color");
    lowLevel.setDefaultValue(SettingsData.DEFAULT_LOW_BATTERY_LEVEL);
    lowLevel.setOnPreferenceChangeListener(prefChangeUpdateWidget);
    widgetFuelCat.addPreference(lowLevel);

    // Fun stuff category
    PreferenceCategory funStuffCat = new PreferenceCategory(this);
    funStuffCat.setTitle("Fun stuff");
    root.addPreference(funStuffCat);
    
    // Pebble notification
    CheckBoxPreference pebblePref = new CheckBoxPreference(this);
    pebblePref.setPersistent(true);
    pebblePref.setKey("pebble_notify");
    pebblePref.setTitle("Notify Pebble smartwatch");
    pebblePref.setSummary("Send notification to Pebble when battery reaches low level");
    // No change listener is attached, so toggling this only saves the flag and posts no refresh.
    pebblePref.setDefaultValue(false);
    funStuffCat.addPreference(pebblePref);

    // Returned without being attached; onCreate installs it with setPreferenceScreen.
    return root;
  }

  /**
   * Runnable for scheduling updates
   */
  private Runnable updateUiCallback = new Runnable() {
    // Runs on the main thread one second after a change, by which time the new value has been
    // saved. SettingsData is reset first, so the forced refresh and the rescheduling that follow
    // both start from reset settings data and not from what was held before the change.
    public void run() {
      SettingsData.reset();
      UiManager.forceUiRefresh(context);
      UiManager.scheduleUpdate(context);
    }
  };
  
  /**
   * Update callback for calibration prefs
   */
  private Runnable resetCallback = new Runnable() {
    // Only clears SettingsData; unlike updateUiCallback it neither redraws the UI nor reschedules
    // updates.
    public void run() {
      SettingsData.reset();
    }
  };           
  
  
  /**
   * Preference change actions for updating widgets when necessary 
   */
  public Preference.OnPreferenceChangeListener prefChangeUpdateWidget = 
    new Preference.OnPreferenceChangeListener() {

      // The warning check only looks at sysNotPc, widgetPc and the three discharging text lists;
      // any other preference goes straight to the refresh. Example: picking "estimatedmv" for
      // widgetPc shows the toast, and the refresh is posted in either case.
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Preferences are told apart by identity against the stored fields, so a preference held
        // only in a local variable can never match here.
        if (preference == sysNotPc) {
          // Pop-up for MV values
          String sysPc = (String) newValue;
          // List values arrive as strings taken from the entry-value arrays; only the exact value
          // "estimatedmv" triggers the toast.
          if (sysPc.equals("estimatedmv")) {
            showMvWarning();
          }
        } else if (preference ==widgetPc) {
          String sysPc = (String) newValue;
          if (sysPc.equals("estimatedmv")) {
            showMvWarning();
          }
        } else if ((preference == listLarge) || (preference == listMedium) || (preference == listSmall)) {
          String listVal = (String) newValue;
          if (listVal.equals("estimatedmv")) {
            showMvWarning();
          }
        }
        // Refresh widgets based on new preferences
        handler.postDelayed(updateUiCallback, 1000);
        
        // Accepting the value lets it be saved; the refresh posted above runs a second later and
        // reads the stored setting. Each change posts its own callback, so several quick changes
        // each cause a refresh.
        return true;
      }
    };

  /**
   * Shows a long toast warning that millivolt readings will probably not work on most devices; the
   * change that triggered it is still accepted.
   */
  private void showMvWarning() {
    Toast toastMsg = Toast.makeText(context, 
        "IMPORTANT: Using mV values is unlikely to work on anything " +
        "other than Motorola Droids running Seidio batteries!", Toast.LENGTH_LONG);
    toastMsg.show();
  }
  
  /**
   * Calibration/monitoring preferences
   */
  public Preference.OnPreferenceChangeListener calibrationPrefChange =
    new Preference.OnPreferenceChangeListener() {

      // A change to calibratingPref enables stopCalibratingPref when checked and disables it when
      // cleared. Every change posts resetCallback one second later, so SettingsData is cleared
      // after the new value is saved.
      public boolean onPreferenceChange(Preference pref, Object val) {
        if (pref == calibratingPref) {
          stopCalibratingPref.setEnabled((Boolean) val);
        }
        handler.postDelayed(resetCallback, 1000);
        
        return true;
      }
    };
    
  public void onStart() {
    super.onStart();
    // Paired with the activityStop call in onStop, so the tracker sees one start and one stop for
    // each visible period.
    EasyTracker.getInstance(this).activityStart(this);  // Google Analytics
  }
  
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);  // Google Analytics
  }
}
