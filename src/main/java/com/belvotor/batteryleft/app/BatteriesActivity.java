/*
 * Shows the battery profiles kept by BatteryDataFF in a spinner, with details for the selected
 * one: whether it is active, its estimated life, calibration state, capacity, accuracy and reading
 * count. onCreate loads the list through refreshListView and then fills the details through
 * refreshInfo. refreshInfo reads the spinner's current selection, so the list must be loaded
 * first. Buttons add a profile (only when SettingsData.isPro holds), edit or delete one through
 * the edit dialog, and activate one; each change writes through data and then reloads the list.
 * The items field holds the last loaded list and backs both the profile-count checks and the
 * position lookup, and a registered receiver redraws everything when UPDATE_BATTERIES_DISPLAY is
 * broadcast.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.BatteryBroadcastReceiver;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.BatteryProfile;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.notification.NotificationUpdater;
import com.belvotor.batteryleft.ui.widget.WidgetHelpers;

import java.util.List;

public class BatteriesActivity extends Activity {
	/**
	 * Broadcast action that makes this screen reload its list and details; the same string is the
	 * filter registered in onCreate.
	 */
	public static final String UPDATE_BATTERIES_DISPLAY = "batteriesUpdateAppDisplay";
	private BatteryDataFF data;
	/**
	 * Profiles as last returned by data.getProfiles(); replaced on each refreshListView and used
	 * as the spinner adapter's backing list.
	 */
	private List<BatteryProfile> items;
	/**
	 * Profile picked when the edit button was pressed; editProfile reads this object and changes
	 * it in place before passing it to updateProfile.
	 */
	private BatteryProfile selectedProfile;
	private Context context;
	private BatteriesActivityUpdateReceiver updateReceiver;
	/**
	 * Holds the activity it redraws; onReceive reloads the list before the details so refreshInfo
	 * sees the rebuilt spinner.
	 */
	public static class BatteriesActivityUpdateReceiver extends BroadcastReceiver {
		private BatteriesActivity _app;
		public BatteriesActivityUpdateReceiver(BatteriesActivity app)
		{
			this._app = app;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			_app.refreshListView();
			_app.refreshInfo();
		}		
	};	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.context = this;
		this.data = BatteryDataFF.getInstance(context);
		this.updateReceiver = new BatteriesActivityUpdateReceiver(this);
		// Registered before the layout exists, but broadcasts to a receiver registered this way
		// are delivered on the main thread, so onReceive cannot run until onCreate has returned
		// and the views are in place.
		registerReceiver(updateReceiver, new IntentFilter(UPDATE_BATTERIES_DISPLAY));     
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batteries_list);
		
		// refreshListView must come first: it sets the spinner adapter and selects the active
		// profile, and refreshInfo reads that selection.
		this.refreshListView();
		this.refreshInfo();
		
		Button addNewButton = (Button)findViewById(R.id.btn_add_profile);
		addNewButton.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.ic_btn_add), null, null, null);
		addNewButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				// Only pro installs can add profiles; otherwise a dialog offers to open the store
				// listing, and Cancel does nothing.
				if(SettingsData.isPro(BatteriesActivity.this.context)) {
					BatteriesActivity.this.addNewProfile();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("Add Battery Profile");
					alert.setMessage("Multiple battery profiles are only supported in the PRO version of Battery Left.  Do you want to install from the Android market now?");
					alert.setPositiveButton("Install", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id=com.belvotor.batteryleftpro"));
							// NO_HISTORY keeps the store activity out of the back stack once the
							// user leaves it.
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							BatteriesActivity.this.context.startActivity(i);
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					alert.show();					
				}
			}
		});		
		
		Button editButton = (Button)findViewById(R.id.btn_edit_profile);
		editButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				Spinner s = (Spinner)findViewById(R.id.batteriesList);
				// Captured here because editProfile works on selectedProfile, not on the spinner.
				selectedProfile = (BatteryProfile)s.getSelectedItem();
				editProfile();
			}
		});		
		
		Button activateButton = (Button)findViewById(R.id.btn_activate_profile);
		activateButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				Spinner s = (Spinner)findViewById(R.id.batteriesList);
				BatteryProfile activeProfile = (BatteryProfile)s.getSelectedItem();
				// Makes the spinner's selected profile the current one; only the details are
				// redrawn, not the list, which turns Active to Yes and disables this button.
				data.setCurrentBatteryProfile(activeProfile);
				
				// Broadcast messages to force battery levels and notification updates
				Intent i3 = new Intent(BatteryBroadcastReceiver.RESET_READINGS);				
				context.sendBroadcast(i3);
				Intent i4 = new Intent("accuracyUpdateAppDisplay");
				context.sendBroadcast(i4);
				NotificationUpdater.updateNotification(context);
				
				BatteriesActivity.this.refreshInfo();
			}
		});		
		
		Spinner s = (Spinner)findViewById(R.id.batteriesList);
		// Any change of selection, including losing it, redraws the details.
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				BatteriesActivity.this.refreshInfo();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				BatteriesActivity.this.refreshInfo();
			}
		});
	}
	
	/**
	 * Reads the spinner selection itself, not selectedProfile, and refuses when only one profile
	 * is left or when the selection is the active profile, compared by id. Otherwise it asks for
	 * confirmation, and only OK deletes through data and reloads the list. The reloaded list then
	 * selects the active profile.
	 */
	private void deleteProfile()
	{
		Spinner s = (Spinner)findViewById(R.id.batteriesList);
		final BatteryProfile delProfile = (BatteryProfile)s.getSelectedItem();		
		int currentBatteryId = data.getCurrentBatteryId();				
		
		if(items.size() == 1) {
			showAlert("Delete Battery Profile", "Unable to delete - there must always be at least one battery profile.");
		} else if(delProfile.id == currentBatteryId) {
			showAlert("Delete Battery Profile", "Unable to delete - you can not delete the active profile.");
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Delete Battery Profile");
			alert.setMessage("Deleting this profile will remove all readings for this battery.  Are you sure you want to continue?");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BatteriesActivity.this.data.deleteProfile(delProfile);
					BatteriesActivity.this.refreshListView();
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			alert.show();
		}
	}
	
	private void addNewProfile()
	{
		// Checked against items as last loaded by refreshListView.
		if(items.size() >= BatteryDataFF.MAX_BATTERY_PROFILES) {
			showAlert("Add Battery Profile", "Cannot add new profile - only 10 profiles can be configured");
		} else {					
			// Builds the add form in code: a name field, a digits-only mAh field and a
			// calibrate-until-accurate box that starts checked.
			final EditText nameText = new EditText(this);			
			final EditText mahText = new EditText(this);			
			// Accepts only the ten digits, so the text never holds a sign or decimal point, though
			// it can still be empty or too long for an int.
			mahText.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER; 
				} 
                @Override
				protected char[] getAcceptedChars() {
					return new char [] { '0','1','2','3','4','5','6','7','8','9' }; 
				}
			});
			final CheckBox stopWhenAccurate = new CheckBox(this);
			stopWhenAccurate.setChecked(true);
			stopWhenAccurate.setText("Calibrate until accurate");
			
			final TextView nameLabel = new TextView(this);
			nameLabel.setText("Name:");			
			final TextView mAhLabel = new TextView(this);
			mAhLabel.setText("Power (mAh):");			
							
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);		
			layout.addView(nameLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(nameText, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));	
			layout.addView(mAhLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(mahText, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(stopWhenAccurate, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Edit profile");
			alert.setView(layout);			
			
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only an exactly empty name is refused, and by then the form has closed, so
					// the user must open it again; a name made of spaces passes.
					if(nameText.getText().toString().equals("")) {
						BatteriesActivity.this.showAlert("Add Battery Profile", "Please enter a name for this new battery profile.");
					} else {
						BatteryProfile prof = new BatteryProfile();
						prof.name = nameText.getText().toString();
						prof.stopWhenAccurate = stopWhenAccurate.isChecked();
						// The id is asked from data for each new profile rather than derived from
						// items.
						prof.id = BatteriesActivity.this.data.getNextAvailableBatteryProfileId();
						// An empty or overlong mAh field throws NumberFormatException, which is
						// swallowed, leaving mAh at whatever a new BatteryProfile holds; "2600"
						// stores 2600.
						try { prof.mAh = Integer.parseInt(mahText.getText().toString()); } catch(NumberFormatException ex) {};
						BatteriesActivity.this.data.addProfile(prof);
						BatteriesActivity.this.refreshListView();
					}
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			alert.show();
		}
	}
	
	/**
	 * Precondition: selectedProfile is set, as the edit button does just before calling this. The
	 * form is prefilled from that profile. OK copies every field back onto the same object, saves
	 * it through updateProfile, reloads the list and sends the two display-refresh broadcasts,
	 * while Delete hands off to deleteProfile.
	 */
	private void editProfile()
	{	
		final EditText nameText = new EditText(this);
		nameText.setText(selectedProfile.name);
		final EditText mahText = new EditText(this);
		// A capacity of zero or below leaves the field blank instead of showing a number.
		if(selectedProfile.mAh > 0) {
			mahText.setText("" + selectedProfile.mAh);
		}		
		mahText.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER; 
			} 
            @Override
			protected char[] getAcceptedChars() {
				return new char [] { '0','1','2','3','4','5','6','7','8','9' }; 
			}
		});
		final CheckBox calibrating = new CheckBox(this);
		calibrating.setChecked(selectedProfile.calibrating);
		calibrating.setText("Calibrating");
		final CheckBox stopWhenAccurate = new CheckBox(this);
		stopWhenAccurate.setChecked(selectedProfile.stopWhenAccurate);
		stopWhenAccurate.setText("Calibrate until accurate");
		
		final TextView nameLabel = new TextView(this);
		nameLabel.setText("Name:");			
		final TextView mAhLabel = new TextView(this);
		mAhLabel.setText("Power (mAh):");			
						
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);		
		layout.addView(nameLabel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(nameText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));	
		layout.addView(mAhLabel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(mahText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(calibrating, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(stopWhenAccurate, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Edit profile");
		alert.setView(layout);			
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedProfile.name = nameText.getText().toString();
				selectedProfile.stopWhenAccurate = stopWhenAccurate.isChecked();
				selectedProfile.calibrating = calibrating.isChecked();
				// If the field is blank or overflows, the swallowed exception keeps the previous
				// mAh: a profile at 2600 whose field was cleared stays at 2600.
				try { selectedProfile.mAh = Integer.parseInt(mahText.getText().toString()); } catch(NumberFormatException ex) {};
				BatteriesActivity.this.data.updateProfile(selectedProfile);
				BatteriesActivity.this.refreshListView(); 
				// These actions are sent as string literals; receivers must filter on the same
				// text to react.
				Intent i = new Intent("updateAppDisplay");
				BatteriesActivity.this.context.sendBroadcast(i);
				Intent i2 = new Intent("accuracyUpdateAppDisplay");
				BatteriesActivity.this.context.sendBroadcast(i2);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		alert.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				deleteProfile();
			}
		});		
		alert.show();
	}
	
	/**
	 * Rebuilds the spinner from a fresh data.getProfiles() list and selects the active profile
	 * rather than the one previously shown, so after an add, edit or delete the view returns to
	 * the active profile.
	 */
	private void refreshListView()
	{
		items = data.getProfiles();

		// Spinner items
		Spinner s = (Spinner)findViewById(R.id.batteriesList);
	
		ArrayAdapter<BatteryProfile> adapter = new ArrayAdapter<BatteryProfile>(
				this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Looked up after items is replaced, since getCurrentSelectedPos scans items; setAdapter
		// resets the selection, so it is reapplied afterwards when the active profile is in the
		// list.
		int selectedPos = getCurrentSelectedPos();
		s.setAdapter(adapter);
		if(selectedPos != -1) {
			s.setSelection(selectedPos);
		}
	}
	
	/**
	 * Fills the detail labels from the spinner's selected profile, so it depends on
	 * refreshListView having set the adapter.
	 */
	private void refreshInfo()
	{
		Spinner s = (Spinner)findViewById(R.id.batteriesList);
		BatteryProfile prof = (BatteryProfile)s.getSelectedItem();
		
		TextView txtActive = (TextView)findViewById(R.id.bact_active);
		TextView txtAccuracy = (TextView)findViewById(R.id.bact_accuracy);
		TextView txtCalibrating = (TextView)findViewById(R.id.bact_calibrating);
		TextView txtCapacity = (TextView)findViewById(R.id.bact_capacity);
		TextView txtMah = (TextView)findViewById(R.id.bact_mah);
		TextView txtReadings = (TextView)findViewById(R.id.bact_readings);
		
		// Active means the profile's id equals data's current battery id.
		txtActive.setText(prof.id == data.getCurrentBatteryId() ? "Yes" : "No");
		
		// Estimated time for this profile to discharge to level 0, honoring the day-of-week
		// setting, formatted through prettyPrintSeconds.
		long life = data.dischargeTimeToLevel(0, SettingsData.getRespectDayOfWeek(context), prof.id);
		txtCapacity.setText(WidgetHelpers.prettyPrintSeconds(life));
		
		// Three states: calibrating and active shows Yes, calibrating but not active shows No
		// (Inactive), and anything else shows No.
		String cal = "No";
		if(prof.calibrating && prof.id == data.getCurrentBatteryId()) {
			cal = "Yes";
		} else if(prof.calibrating) {
			cal = "No (Inactive)";
		}
		txtCalibrating.setText(cal);
		
		// Only -1 reads as Unknown; any other value, including 0, is shown with an mAh suffix.
		if(prof.mAh == -1) {
			txtMah.setText("Unknown");
		} else {
			txtMah.setText(prof.mAh + "mAh");
		}
		
		txtAccuracy.setText(WidgetHelpers.getAccuracy(context, prof.id));
		
		// Shown as count/scale, where the count uses the same day-of-week setting as the life
		// estimate.
		String count = ""+data.getDistinctReadingCount(
				SettingsData.getRespectDayOfWeek(this), prof.id) + "/" + BatteryDataFF.scale;
		txtReadings.setText(count);
		
		Button activateButton = (Button)findViewById(R.id.btn_activate_profile);
		// Activation is offered only for a profile that is not already current.
		activateButton.setEnabled(prof.id != data.getCurrentBatteryId());
	}
	
	/**
	 * One-button information dialog used for the validation messages, built on context, which is
	 * this activity.
	 */
	private void showAlert(String title, String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		alert.show();					
	}
	
	/**
	 * Linear scan of items for the active profile's id, returning its index or -1 when it is
	 * absent; with ids [3, 5, 8] and current id 5 it returns 1.
	 */
	private int getCurrentSelectedPos()
	{
		int i = 0;
		for(BatteryProfile prof : items)
		{
			if(prof.id == data.getCurrentBatteryId()) {
				return i;
			} else {
				i++;
			}
		}
		return -1;
	}
	
	@Override
	protected void onDestroy()
	{
		// The receiver is registered in onCreate, so it is released here, not in onPause.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop so analytics records each visible period of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}	
};
