/*
 * Shows a summary screen of battery readings along with buttons that open related screens.
 * updateStatus fetches six text values from WidgetHelpers and writes them into the layout's
 * TextViews. It runs once in onCreate, then every 60 seconds through updateTask on the shared
 * handler, and again whenever an UPDATE_APP_DISPLAY broadcast reaches ActivityUpdateReceiver.
 * onPause stops the timed loop and unregisters the receiver, and onResume restarts both. The
 * buttons open an app-market upgrade page (hidden for pro installs), the BatteryInfo activity and
 * two system settings screens; when a launch throws, an apology dialog is shown instead.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.widget.WidgetHelpers;

public class SummaryActivity extends Activity {

	/**
	 * Intent action: a broadcast carrying this action makes the registered receiver call
	 * updateStatus on this activity.
	 */
	public static final String UPDATE_APP_DISPLAY = "updateAppDisplay";
	/**
	 * Set to the activity in onCreate; the button listeners use it to start activities and build
	 * dialogs.
	 */
	private Context context;
	private ActivityUpdateReceiver updateReceiver;
	private Handler handler = new Handler();
	/**
	 * 60 × 1000 = 60000 milliseconds, so updateTask reruns once a minute while it is posted.
	 */
	private int ACTIVITY_UPDATE_DELAY = 60 * 1000; // 60-second refresh
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before updateStatus, because updateStatus looks up its TextViews
        // by id.
        setContentView(R.layout.summary);
        
        this.context = this;
        this.updateStatus();
        // Starts the minute loop; its first run comes as soon as the main thread processes the
        // message, on top of the direct update just made.
        handler.post(updateTask);
      
        // TODO: Figure out a better way to do this.
        updateReceiver = new ActivityUpdateReceiver(this);
        registerReceiver(updateReceiver, new IntentFilter(UPDATE_APP_DISPLAY)); 
        
        // Upgrade button - goes to play store
        Button upgradeButton = (Button) findViewById(R.id.btn_upgrade);
        // GONE removes the button from the layout entirely when SettingsData reports a pro
        // install.
        upgradeButton.setVisibility(SettingsData.isPro(context) ? View.GONE : View.VISIBLE);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              Intent i = new Intent();
              i.setAction(Intent.ACTION_VIEW);
              i.setData(Uri.parse("market://details?id=com.belvotor.batteryleftpro"));
              // NO_HISTORY keeps the market screen out of the back stack once the user leaves it.
              i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              context.startActivity(i);
            }          
          });
        
        // Battery info button
        Button infoButton = (Button) findViewById(R.id.BatteryInfoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              Intent intent = new Intent(getBaseContext(), BatteryInfo.class);
              // Any exception from the launch is caught and replaced by a dialog, so a device that
              // cannot start BatteryInfo shows a message instead of crashing.
              try {
                context.startActivity(intent);
              } catch (Exception ex) {
                // Probably is 1.5
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle("Battery Information");
                b.setMessage("Sorry, looks like your version of Android " +
                          "doesn't support battery information");
                b.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }     
                });
                AlertDialog dlg = b.create();
                dlg.show();
              }    
            }          
          });
        
        
        // History button
        Button historyButton = (Button) findViewById(R.id.BatteryHistoryButton);
        historyButton.setOnClickListener(new View.OnClickListener() {

          public void onClick(View v) {
            // Explicit component in the system settings package; when the device has no such
            // activity, startActivity throws and the dialog below is shown.
            ComponentName toLaunch = new ComponentName("com.android.settings",
                "com.android.settings.battery_history.BatteryHistory");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(toLaunch);
            // NEW_TASK starts the screen in a task of its own, and RESET_TASK_IF_NEEDED resets
            // that task if it is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
              context.startActivity(intent);
            } catch (Exception ex) {
              // Probably is 1.5
              AlertDialog.Builder b = new AlertDialog.Builder(context);
              b.setTitle("Battery History");
              b.setMessage("Sorry, looks like your version of Android " +
                        "doesn't support battery history information");
              b.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }     
              });
              AlertDialog dlg = b.create();
              dlg.show();
            }
          }          
        });
        
        // Usage button -- not on 1.5
        Button usageButton = (Button) findViewById(R.id.BatteryUsageButton);
        // Exact string match on the release name. INVISIBLE hides the button but keeps its space
        // in the layout, unlike the GONE used for the upgrade button.
        if (Build.VERSION.RELEASE.equals("1.5")) {
          usageButton.setVisibility(View.INVISIBLE);
        } else {
          usageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              ComponentName toLaunch = new ComponentName("com.android.settings",
                  "com.android.settings.fuelgauge.PowerUsageSummary");
              Intent intent = new Intent(Intent.ACTION_MAIN);
              intent.addCategory(Intent.CATEGORY_LAUNCHER);
              intent.setComponent(toLaunch);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
              try {
                context.startActivity(intent);
              } catch (Exception ex) {
                // Probably is 1.5
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle("Battery Usage");
                b.setMessage("Sorry, looks like your version of Android " +
                          "doesn't support battery usage information");
                b.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }     
                });
                AlertDialog dlg = b.create();
                dlg.show();
              }
            }          
          });
        }
    }
    
    // TODO: Put this in a base class
    public void updateStatus() {
      // Every call passes the same second argument; only the third, a key such as "left" or
      // "accuracy", changes and selects which reading comes back as display text.
      String timeLeft = WidgetHelpers.getTextValue(context, "willnotfindthis", "left");
      String timeDead = WidgetHelpers.getTextValue(context, "willnotfindthis", "dead12");
      String estimated = WidgetHelpers.getTextValue(context, "willnotfindthis", "estimated");
      String system = WidgetHelpers.getTextValue(context, "willnotfindthis", "system");
      String fullLife = WidgetHelpers.getTextValue(context, "willnotfindthis", "fullcharge");
      String accuracy = WidgetHelpers.getTextValue(context, "willnotfindthis", "accuracy");
      
      // One TextView variable is reused for all six fields, each looked up by id in the summary
      // layout.
      TextView timeTv = (TextView) findViewById(R.id.TimeLeft);
      timeTv.setText(timeLeft);
      timeTv = (TextView) findViewById(R.id.TimeDead);
      timeTv.setText(timeDead);
      timeTv = (TextView) findViewById(R.id.EstimatedPercent);
      timeTv.setText(estimated);
      timeTv = (TextView) findViewById(R.id.SystemPercent);
      timeTv.setText(system);
      timeTv = (TextView) findViewById(R.id.FullBatteryLife);
      timeTv.setText(fullLife);
      timeTv = (TextView) findViewById(R.id.Accuracy);
      timeTv.setText(accuracy);
    }

    /**
     * Update callback
     * Used for updating display without passing info from activity
     */
    public static class ActivityUpdateReceiver extends BroadcastReceiver {

      private SummaryActivity _app;
      
      /**
       * Holds the activity so onReceive can refresh it; this is why the receiver is unregistered
       * in onPause and registered again in onResume.
       */
      public ActivityUpdateReceiver(SummaryActivity app) {
        _app = app;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
        // A receiver registered without a handler runs on the main thread, so updateStatus can
        // touch views directly.
        _app.updateStatus();
      }
      
    }
    
    // Periodically refreshes the display
    private Runnable updateTask = new Runnable() {
      public void run() {
        updateStatus();
        // Reposting itself keeps the loop running until onPause removes it with removeCallbacks.
        handler.postDelayed(this, ACTIVITY_UPDATE_DELAY);
      }      
    };
    
    @Override
    protected void onPause() {
      // Stops the minute loop while the screen is not in the foreground.
      handler.removeCallbacks(updateTask);
      // unregisterReceiver throws when the receiver is not registered; the empty catch lets
      // onPause still reach super.onPause.
      try {
        unregisterReceiver(updateReceiver);
      } catch (Exception ex) {}
      super.onPause();
    }
    
    @Override
    protected void onResume() {
      // Restarts the loop with an immediate refresh and registers the receiver that onPause
      // removed.
      handler.post(updateTask);
      registerReceiver(updateReceiver, new IntentFilter(UPDATE_APP_DISPLAY));
      super.onResume();
    }
    
    public void onStart() {
      super.onStart();
      // Paired with the activityStop call in onStop so the analytics tracker records each visible
      // period.
      EasyTracker.getInstance(this).activityStart(this);  // Google Analytics
    }
    
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);  // Google Analytics
    }
}
