/*
 * Lists backup folders under "batteryleftbackups" on external storage and lets the user create one
 * or restore from one. The backup button checks the pro setting, then backupNow names a folder
 * after the current time, has BatteryDataFF copy its files into it and re-lists the folders.
 * Tapping an item turns its displayed text back into a folder name, stores it in
 * backupSetToRestore and asks for confirmation. restoreNow checks the pro setting again before
 * doRestoreNow restores the files, forces a UI refresh and broadcasts to the accuracy and
 * batteries screens. For non-pro users both actions instead offer to open the store listing.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.UiManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupActivity extends ListActivity
{
	private ArrayAdapter<String> adapter;
	/**
	 * Set by onListItemClick before the confirm dialog opens and read by doRestoreNow, so the
	 * restore uses the folder that was tapped.
	 */
	private String backupSetToRestore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backup);
		
		// Final alias so the anonymous listeners can reach the activity; inside them "this" is the
		// listener.
		final Activity activity = this;
		
		Button backup = (Button )findViewById(R.id.backup_button);
		backup.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
			// check for pro
			if(SettingsData.isPro(activity)) {
				backupNow();
			}
			else {
        		AlertDialog.Builder alert = new AlertDialog.Builder(activity); 
        		
        		alert.setTitle("Backup"); 
        		alert.setMessage("Backup and restore is only supported in the PRO version of Battery Left.  Do you want to install from the Android market now?"); 
        		
        		alert.setPositiveButton("Install", new DialogInterface.OnClickListener() { 
        			@Override
        			public void onClick(DialogInterface dialog, int whichButton) {  
        				Intent intent = new Intent();
        				intent.setAction(Intent.ACTION_VIEW);
        				intent.setData(Uri.parse("market://details?id=com.belvotor.batteryleftpro"));
        				// NO_HISTORY keeps the store screen out of the back stack once the user
        				// leaves it.
        				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        				activity.startActivity(intent);
    				} 
        		}); 
        		
        		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
				  	@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				}); 
        		
        		alert.show(); 
			}
		}});
		
		refreshBackupList();
	}
	
	private void backupNow() {
        // Gives 19-character names: date in characters 0 to 9, an underscore at 10, then hour,
        // minute and second separated by hyphens at 13 and 16; refreshBackupList and
        // onListItemClick depend on these fixed positions.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");         
        Date someDate = new Date();                
        String s = sf.format(someDate);
		
        File sdcard = Environment.getExternalStorageDirectory();
        File backupdir = new File(sdcard, "batteryleftbackups/" + s);
        // mkdirs also creates the parent "batteryleftbackups" folder on the first backup.
        backupdir.mkdirs();

		BatteryDataFF.getInstance(this).backupFiles(backupdir);
		
		Toast.makeText(this, "All settings, profiles and readings have been backed up to your SD card.", Toast.LENGTH_LONG).show();
		
		refreshBackupList();
	}
	
	private void refreshBackupList() {
        // get files
        File sdcard = Environment.getExternalStorageDirectory();
        File backupdir = new File(sdcard, "batteryleftbackups");
        
        // listFiles returns null when the folder does not exist yet or cannot be read; the check
        // below then yields an empty list.
        File[] files = backupdir.listFiles();
        List<String> strFiles = new ArrayList<String>();
        if(files != null) {
        	for(File file : files) {
        		String raw = file.getName();
        		// Backups follow the backupNow name format; a shorter entry, such as a stray file,
        		// is not one and is skipped.
        		if (raw.length() < 19) continue;
        		// Turns a folder name into display text by replacing the underscore with a space
        		// and the time hyphens with colons, e.g. "…_08-05-09" becomes "… 08:05:09".
        		String pretty = raw.substring(0, 10) + " " + raw.substring(11, 13) + ":" + raw.substring(14, 16) + ":" + raw.substring(17, 19);
        		
        		strFiles.add(pretty);
        	}
        }
        
        ((TextView )findViewById(R.id.no_backups_text)).setVisibility((strFiles.size() == 0) ? View.VISIBLE : View.GONE);
        
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strFiles));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// save backupsettorestore
		String pretty = (String )l.getItemAtPosition(position);
		// Inverse of the display conversion in refreshBackupList: space back to underscore and
		// colons back to hyphens, giving the folder name backupNow created.
		backupSetToRestore = pretty.substring(0, 10) + "_" + pretty.substring(11, 13) + "-" + pretty.substring(14, 16) + "-" + pretty.substring(17, 19);
		
		// ask for confirmation before restoring
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		
		alert.setTitle("Restore"); 
		alert.setMessage("Restoring from this backup will erase all current settings, profiles and calibration readings. Are you sure you want to do this?"); 
		
		alert.setPositiveButton("Restore", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {  
				// The pro check runs here, at restore time, so non-pro users still see the
				// confirmation first.
				restoreNow();
			} 
		}); 
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
		  	@Override
			public void onClick(DialogInterface dialog, int whichButton) {}
		}); 
		
		alert.show(); 
	}
	
	private void restoreNow() {
		// check for pro
		if(SettingsData.isPro(this)) {
			doRestoreNow();
		}
		else {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
    		
    		alert.setTitle("Restore"); 
    		alert.setMessage("Backup and restore is only supported in the PRO version of Battery Left.  Do you want to install from the Android market now?"); 
    		
    		alert.setPositiveButton("Install", new DialogInterface.OnClickListener() { 
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {  
    				Intent intent = new Intent();
    				intent.setAction(Intent.ACTION_VIEW);
    				intent.setData(Uri.parse("market://details?id=com.belvotor.batteryleftpro"));
    				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    				startActivity(intent);
				} 
    		}); 
    		
    		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
			  	@Override
				public void onClick(DialogInterface dialog, int whichButton) {}
			}); 
    		
    		alert.show(); 
		}
	}
	
	private void doRestoreNow() {
        File sdcard = Environment.getExternalStorageDirectory();
        File backupdir = new File(sdcard, "batteryleftbackups/" + backupSetToRestore);
        
        BatteryDataFF.getInstance(this).restoreFiles(backupdir);
        
        // Refreshes the UI through UiManager before telling the open screens to reload their
        // displays.
        UiManager.forceUiRefresh(this);
		
        // Send broadcast to update accuracy display
        Intent accuracyIntent = new Intent(AccuracyActivity.UPDATE_ACCURACY_DISPLAY);
        // AccuracyActivity refreshes its chart and texts on this action if its receiver is
        // registered.
        sendBroadcast(accuracyIntent);
        
        // Send broadcast to update batteries display
        Intent batteriesIntent = new Intent("batteriesUpdateAppDisplay");
        sendBroadcast(batteriesIntent);
        
		Toast.makeText(this, "All settings, profiles and readings have been restored from the selected SD card backup.", Toast.LENGTH_LONG).show();
	}
	

	@Override
	public void onStart()
	{
		super.onStart();
		
		EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override
	public void onStop()
	{
		super.onStop();
	  	
		EasyTracker.getInstance(this).activityStop(this);
	}
}
