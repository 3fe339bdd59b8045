/*
 * A dialog preference that picks an ARGB colour with four seek bars for hue, saturation,
 * brightness and alpha, and stores it as one int. onCreateDialogView builds the layout in code,
 * including a thin strip whose background previews the colour. updateBars loads the stored int
 * into the bars, every bar change repaints the strip through getColor, and a positive dialog close
 * persists the result. The defaultValue field carries the current colour and serves as the
 * fallback whenever nothing is persisted.
 */
package com.belvotor.batteryleft.prefs;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPreference extends DialogPreference {

private Context mContext;

private TextView mSplashText;

private String mDialogMessage;

private SeekBar seekHue;

private SeekBar seekSaturation;

private SeekBar seekValue;

private SeekBar seekAlpha;

/**
 * The current colour, used as the fallback for getPersistedInt. It is set by setDefaultValue,
 * onSetInitialValue and updateBars.
 */
private int defaultValue;

/**
 * The preview strip whose background shows the colour the bars currently encode.
 */
private LinearLayout linLayout;

public ColorPreference(Context ctxt) {
    // No XML attributes are passed, so the message and default colour come only from the setters.
    super(ctxt, null);
    mContext = ctxt;
}

@Override
protected View onCreateDialogView() {
    /** Creating a linear layout to add other items in. */
    LinearLayout mainLayout = new LinearLayout(mContext);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setPadding(6, 6, 6, 6);
    mSplashText = new TextView(mContext);
    // The message appears only if setDialogMessage ran before this view was built.
    if (mDialogMessage != null)
        mSplashText.setText(mDialogMessage);
    mainLayout.addView(mSplashText);
    linLayout = new LinearLayout(mContext);
    mainLayout.addView(linLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));

    LinearLayout hueLayout = new LinearLayout(mContext);
    hueLayout.setOrientation(LinearLayout.HORIZONTAL);
    TextView txtView = new TextView(mContext);
    txtView.setText("Hue");
    hueLayout.addView(txtView, new LinearLayout.LayoutParams(50,  LinearLayout.LayoutParams.WRAP_CONTENT));
    seekHue = new SeekBar(mContext);
    seekHue.setOnSeekBarChangeListener(listener);
    hueLayout.addView(seekHue, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    mainLayout.addView(hueLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));

    LinearLayout satLayout = new LinearLayout(mContext);
    satLayout.setOrientation(LinearLayout.HORIZONTAL);
    txtView = new TextView(mContext);
    txtView.setText("Color");
    satLayout.addView(txtView, new LinearLayout.LayoutParams(50,  LinearLayout.LayoutParams.WRAP_CONTENT));
    seekSaturation = new SeekBar(mContext);
    seekSaturation.setOnSeekBarChangeListener(listener);
    satLayout.addView(seekSaturation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    mainLayout.addView(satLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));

    LinearLayout valLayout = new LinearLayout(mContext);
    valLayout.setOrientation(LinearLayout.HORIZONTAL);
    txtView = new TextView(mContext);
    txtView.setText("Bright");
    valLayout.addView(txtView, new LinearLayout.LayoutParams(50,  LinearLayout.LayoutParams.WRAP_CONTENT));
    seekValue = new SeekBar(mContext);
    seekValue.setOnSeekBarChangeListener(listener);
    valLayout.addView(seekValue, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    mainLayout.addView(valLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));

    LinearLayout alphaLayout = new LinearLayout(mContext);
    alphaLayout.setOrientation(LinearLayout.HORIZONTAL);
    txtView = new TextView(mContext);
    txtView.setText("Alpha");
    alphaLayout.addView(txtView, new LinearLayout.LayoutParams(50,  LinearLayout.LayoutParams.WRAP_CONTENT));
    seekAlpha = new SeekBar(mContext);
    seekAlpha.setOnSeekBarChangeListener(listener);
    alphaLayout.addView(seekAlpha, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    mainLayout.addView(alphaLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));
    

    // These maxima must be set before updateBars, because SeekBar's default maximum is 100 and
    // would clamp a loaded hue such as 240 down to 100. Hue is in degrees, saturation and
    // brightness are percentages, and alpha is a byte.
    seekHue.setMax(360);
    seekSaturation.setMax(100);
    seekValue.setMax(100);
    seekAlpha.setMax(255);
    
    // Each bar whose progress changes fires the listener, which paints the preview with the loaded
    // colour.
    updateBars();
    
    return mainLayout;
}

@Override
protected void onBindDialogView(View v) {
    super.onBindDialogView(v);
    // The bars are reloaded each time the dialog is shown, so reopening it shows the persisted
    // colour rather than any unsaved slider positions.
    updateBars();
}

private void updateBars() {
	// Without a persisted colour, defaultValue stays as it was. No int value stands for "absent",
	// as opaque white packs to -1.
	defaultValue = getPersistedInt(defaultValue);
	
	// colorToHSV ignores alpha, so alpha is read separately. Example: 0x80FF0000 gives HSV (0, 1,
	// 1), so the bars read hue 0, saturation 100, brightness 100 and alpha 128. The int casts
	// truncate, so a saturation of 0.456 becomes 45 and a colour may drift slightly on a round
	// trip.
	float[] hsvFloat = new float[3];
	Color.colorToHSV(defaultValue, hsvFloat);
    int colorAlpha = Color.alpha(defaultValue);
    
    seekHue.setProgress((int) hsvFloat[0]);
    seekSaturation.setProgress((int) (hsvFloat[1] * 100));
    seekValue.setProgress((int) (hsvFloat[2] * 100));
    seekAlpha.setProgress(colorAlpha);

}

@Override
protected void onSetInitialValue(boolean restore, Object defaultValue) {
    super.onSetInitialValue(restore, defaultValue);
    if (restore) {
        // When restoring without persistence the colour falls back to 0, which is fully
        // transparent black.
        this.defaultValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
    } else {
        this.defaultValue = (Integer) defaultValue;
    }
    // Writing the value back makes the store hold it after initialisation. Preference.persistInt
    // does nothing when persistence is off.
    persistInt(this.defaultValue);
}

/** Refreshes the colour preview whenever a bar moves. */
private SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for programmatic setProgress calls as well as for drags, which is how
        // updateBars refreshes the preview.
        colorChanged();
    }
};

private void colorChanged() {
    linLayout.setBackgroundColor(getColor());
}

private int getColor() {
	// This is the reverse of updateBars: the percentages are divided by 100f to get HSV fractions.
	// Example: hue 120, saturation 50, brightness 100 and alpha 255 give an opaque light green.
	return Color.HSVToColor(seekAlpha.getProgress(), new float[]{seekHue.getProgress(), seekSaturation.getProgress() / 100f, seekValue.getProgress() / 100f});
}

@Override
protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    // Cancelling discards the bar positions. The change listener runs after the value is already
    // stored, and its return value is ignored, so it cannot veto the change.
    if (positiveResult && shouldPersist()) {
        int value = getColor();
        persistInt(value);
        callChangeListener(value);
    }
}

public void setDialogMessage(String title) {
    mDialogMessage = title;

}

@Override
public String getDialogMessage() {
    return mDialogMessage;
}

@Override
public void setDefaultValue(Object defaultValue) {
    // The base class is never called, so only this field receives the default. It must be an
    // Integer.
    this.defaultValue = (Integer) defaultValue;
}
}
