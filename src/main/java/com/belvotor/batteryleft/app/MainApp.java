package com.belvotor.batteryleft.app;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.BatteryBroadcastReceiver;
import com.belvotor.batteryleft.BootUpService;
import com.belvotor.batteryleft.DataPublisher;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.UiManager;

public class MainApp extends TabActivity {

	private Context context;
	private ProgressDialog progDialog = null;
	private ProgressThread progThread;
	
	/**
	 * These ids must stay distinct because onOptionsItemSelected tells the items apart by them
	 * alone.
	 */
	private final int MENU_SETTINGS = Menu.FIRST;
	private final int MENU_CLOSE = Menu.FIRST + 1;
	private final int MENU_RESET_VALS = Menu.FIRST + 3;
	private final int MENU_DEBUG = Menu.FIRST + 4;
	private final int MENU_SEND_DATA = Menu.FIRST + 5;
	private final int MENU_CAL_GRAPH = Menu.FIRST + 6;
	private final int MENU_HELP = Menu.FIRST + 7;
	private final int MENU_BACKUP = Menu.FIRST + 8;
	
	  // Dialogs
    private final int RESET_VALS_DIALOG = 1;
    /**
     * Dialog ids are the keys passed to showDialog and matched in onCreateDialog, so each must be
     * unique.
     */
    private final int RESET_COMPLETE_DIALOG = 2;
    private final int SEND_DATA_DIALOG = 3;
    private final int SHOW_SEND_DATA_PROG_DIALOG = 5;
    
 // Keep track of what response the publish call returned
    private int publishDataResponseId = -1;	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbedapp);
		
		context = this;
    	// The service is started on every create, including re-creation after a configuration
    	// change.
    	BootUpService.startMe(context);
		
		TabHost tabHost = getTabHost();

		// Summary tab
		Intent intent = new Intent().setClass(this, SummaryActivity.class);
		TabSpec spec = tabHost.newTabSpec("summary").setIndicator("Summary").setContent(intent);
		tabHost.addTab(spec);
		
		// Accuracy tab
		intent = new Intent().setClass(this, AccuracyActivity.class);
		spec = tabHost.newTabSpec("accuracy").setIndicator("Accuracy").setContent(intent);
		tabHost.addTab(spec);

		// Batteries tab
		intent = new Intent().setClass(this, BatteriesActivity.class);
		spec = tabHost.newTabSpec("batteries").setIndicator("Batteries").setContent(intent);
		tabHost.addTab(spec);
		
		boolean gotoBatteriesTab = false;

		Intent startIntent = this.getIntent();

		if (startIntent != null) {
			// A missing extra yields false, so the Summary tab is the default.
			gotoBatteriesTab = startIntent.getBooleanExtra("gotobatteriestab", false);
		}

		// Index 2 is the Batteries tab because it is the third tab added above. Reordering the
		// addTab calls changes which tab the extra selects.
		int currTabIndex = (gotoBatteriesTab ? 2 : 0);		
		tabHost.setCurrentTab(currTabIndex);

		// if we are using the PRO version then change the app name
		boolean isPro = SettingsData.isPro(context);
		if (isPro) {
			this.setTitle("Battery Left PRO");
		}
	}

    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	menu.add(0, MENU_SETTINGS, 0, "Settings")
        .setIcon(android.R.drawable.ic_menu_preferences);

    	// The fourth argument sets the display order: Settings, Backups, Recalibrate, Send data,
    	// Help.
    	menu.add(MENU_BACKUP, MENU_BACKUP, 1, "Backups")
        .setIcon(android.R.drawable.ic_menu_save);

    	menu.add(1, MENU_RESET_VALS, 2, "Recalibrate")
    	.setIcon(android.R.drawable.ic_menu_revert);

    	menu.add(4, MENU_SEND_DATA, 4, "Send data")
    	.setIcon(android.R.drawable.ic_menu_upload);
    	
    	menu.add(8, MENU_HELP, 5, "Help")
    	.setIcon(android.R.drawable.ic_menu_help);
    	
    	return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		
		case MENU_SETTINGS:
			Intent settingsActivity = new Intent(Intent.ACTION_VIEW); 
			settingsActivity.setClassName( context, Preferences.class.getName() ); 
			startActivity( settingsActivity );
			break;
		
		case MENU_BACKUP:
			Intent backupActivity = new Intent(Intent.ACTION_VIEW); 
			backupActivity.setClassName( context, BackupActivity.class.getName() ); 
			startActivity( backupActivity );
			break;
			
		case MENU_DEBUG:
			Intent debugActivity = new Intent(Intent.ACTION_VIEW); 
			debugActivity.setClassName( context, DebugInfoActivity.class.getName() ); 
			startActivity( debugActivity );
			break;
		
		case MENU_HELP:
			Intent helpActivity = new Intent(Intent.ACTION_VIEW); 
			helpActivity.setClassName( context, HelpActivity.class.getName() ); 
			startActivity( helpActivity );
			break;
			
		case MENU_CAL_GRAPH:
			Intent graphActivity = new Intent(Intent.ACTION_VIEW); 
			graphActivity.setClassName( context, CalibrationGraph.class.getName() ); 
			startActivity( graphActivity );			
			break;

		case MENU_RESET_VALS:
			showDialog(RESET_VALS_DIALOG);
			// Items that only open a dialog return false, the same as the default branch.
			retVal = false;
			break;

		case MENU_CLOSE:
			this.finish();
			break;
		
		case MENU_SEND_DATA:
			showDialog(SEND_DATA_DIALOG);
			retVal = false;
			break;

		default:
			retVal = false;
			break;
		}
		return retVal;
	}
    
    @Override
	protected Dialog onCreateDialog(int id) {
    	AlertDialog dlg;
    	
    	// Android keeps the dialog returned for each id and reuses it on later showDialog calls.
    	// Each builder below therefore runs only once per id for the life of this activity.
    	switch (id) {
    	
    	case RESET_VALS_DIALOG:
			// ask the user if they are sure
    		Builder confirmBuilder = new AlertDialog.Builder(context);
    		confirmBuilder.setTitle("Recalibrate");
    		confirmBuilder.setMessage("This will reset all current estimated readings.  Are you sure?");
    		confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int whichButton) {
      		    
      		    // if the user answers yes to the confirmation reset the readings
      		    BatteryDataFF.getInstance(context).resetReadings();
      		    
      		    // and force a ui refresh
      		    UiManager.forceUiRefresh(context);
      		    
      		    // mark that a new calibration has been started
      		    BatteryDataFF.getInstance(context).setIsCalibrating(true);
      		    
      		    // force a first display update for the accuracy screen
      		    Intent intent = new Intent("accuracyUpdateAppDisplay");
      		    // Both broadcasts are sent after the readings are reset and the calibrating flag
      		    // is set, so anything they trigger sees the new calibration state.
      		    context.sendBroadcast(intent);
      		    // and send an intent to let the broadcast receiver know that we have reset readings
      		    intent = new Intent(BatteryBroadcastReceiver.RESET_READINGS);
      		    context.sendBroadcast(intent);
      		    
      		    // fire up the 'success' dialog
      		    showDialog(RESET_COMPLETE_DIALOG);
      		    }
      		});
    		confirmBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int whichButton) {
      		    // Canceled.
      		    dialog.dismiss();
      		  }
      		});
    		
    		dlg = confirmBuilder.create();

			break;

    	case RESET_COMPLETE_DIALOG:
			// tell the user that the calibration has started
			Builder successBuilder = new AlertDialog.Builder(context);
    		successBuilder.setTitle("Recalibration started");
    		successBuilder.setMessage("Recalibration has begun.  It can take several days to get accurate readings so just use your phone as usual.");
    		successBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int whichButton) {
      		    dialog.dismiss();
      		    }
      		});
    		
    		dlg = successBuilder.create();
			
			break;
			
    	case SEND_DATA_DIALOG:
			// ask the user if they really want to send data
    		Builder sendDataBuilder = new AlertDialog.Builder(context);
    		sendDataBuilder.setTitle("Send data");
    		sendDataBuilder.setMessage("This will send anonymous usage data to the developer.  Do this is you're getting odd readings so I can look into it.");
    		sendDataBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int whichButton) {
      		    // if the user answers yes then send 
      			  progDialog = ProgressDialog.show(context,    
      		              "", "Sending data...");
      			  
      			progThread = new ProgressThread(progHandler);
                progThread.start();
      		    }
      		});
    		sendDataBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int whichButton) {
      		    // Canceled.
      		    dialog.dismiss();
      		  }
      		});
    		
    		dlg = sendDataBuilder.create();

			break;
			
			case SHOW_SEND_DATA_PROG_DIALOG:
				// this is the progress dialog
				progDialog = new ProgressDialog(context);
				progDialog.setMessage("Sending data...");
				dlg = progDialog;
				break;

    	default:
    		// default Android dialog
    		dlg = null;
    		break;
    	}
    	
    	return dlg;
    	
	}
    
    
    // Handler on the main (UI) thread that will receive the message from the 
    // second thread and dismiss the progress dialog.
    final Handler progHandler = new Handler() {
        // The handler is created while the activity is built on the main thread, so this runs
        // there and may safely dismiss and show dialogs. progDialog is assigned in the Yes click
        // before the worker thread starts, so it is set by the time this message arrives.
        public void handleMessage(Message msg) {
            // Once the activity is destroyed (closed or rotated), its dialogs have no window
            // left to dismiss or show in.
            if (isDestroyed()) return;
            // Dismiss the progress bar
        	progDialog.dismiss();
        	// Show completion dialog
        	showCompleteDialog();
        }                
    };
    
    private class ProgressThread extends Thread {             
        Handler msgHandler;

        // Class constructor
        ProgressThread(Handler h) {
            msgHandler = h;
        }

        /**
         * This runs off the UI thread so the publish call does not block the screen. It never
         * touches the dialogs itself; it only posts a message to the handler.
         */
        public void run() {
            // Publish the data
        	DataPublisher publisher = new DataPublisher(context, 
        			   		(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        	// The result is stored in a field that showCompleteDialog reads after the handler
        	// message arrives. -1 is both the starting value and what that dialog treats as a
        	// failed send; any other value is shown to the user as a reference id.
        	publishDataResponseId = publisher.publish();
        	
        	// Send an (empty) message to mark that we are done
            msgHandler.sendEmptyMessage(0);
        }
    }
    
    // Show the dialog saying that the send completed or failed
    private void showCompleteDialog() {
    	Builder sendBuilder = new AlertDialog.Builder(context);
    	
    	if (publishDataResponseId == -1) {
    		sendBuilder.setTitle("Data send failed");
    		sendBuilder.setMessage("Could not send calibration data at this time, please try again later.");
    	} else {
    		sendBuilder.setTitle("Data sent");
    		sendBuilder.setMessage("Thanks for sending the calibration data! " + 
    				   "Please quote id " + publishDataResponseId + " in any communication with the developer.");
    	}
    	sendBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int whichButton) {
      			dialog.dismiss();
      		    }
      		});

    	AlertDialog dlg = sendBuilder.create();
    	// This dialog is built and shown directly rather than through showDialog. A fresh dialog
    	// is made on every send, so the title and message match the latest result instead of a
    	// cached copy.
    	dlg.show();    	
    }
    
    /**
     * Analytics tracking starts here and stops in onStop, so the two calls always come in pairs.
     */
    public void onStart() {
    	super.onStart();
    	// enable Google analytics
		EasyTracker.getInstance(this).activityStart(this);  
    }	
    
    public void onStop() {
    	super.onStop();
    	// stop Google analytics tracking for this activity
		EasyTracker.getInstance(this).activityStop(this);  
    }
}
