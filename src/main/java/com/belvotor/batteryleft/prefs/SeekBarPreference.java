/*
 * Builds its dialog in code: an optional message, a value line and a seek bar. Each time the
 * dialog opens, the bar is loaded from the persisted int, or from the default when none is stored.
 * Moving the bar only rewrites the value line, and a value is stored and passed to the change
 * listener only when the dialog closes with a positive result. setMax, setSuffix, setDialogMessage
 * and setDefaultValue must be called before the dialog opens, because their values are only read
 * when the view is built and bound.
 */
package com.belvotor.batteryleft.prefs;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Edits a whole number from 0 to setMax with a bar, shows it with the suffix, and persists it as
 * an int.
 */
public class SeekBarPreference extends DialogPreference {

private Context mContext;

private TextView mSplashText;

private TextView mValueText;

private String mDialogMessage;

private String mSuffix = "";

private SeekBar mSeekBar;

private int mMax = 100;

private int defaultValue;

/**
 * Null attributes mean nothing is read from XML, so every setting comes from the setters.
 */
public SeekBarPreference(Context ctxt) {
    super(ctxt, null);
    mContext = ctxt;
}

@Override
protected View onCreateDialogView() {
    LinearLayout mainLayout = new LinearLayout(mContext);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setPadding(6, 6, 6, 6);
    mSplashText = new TextView(mContext);
    if (mDialogMessage != null)
        mSplashText.setText(mDialogMessage);
    mainLayout.addView(mSplashText);
    mValueText = new TextView(mContext);
    mainLayout.addView(mValueText);
    mSeekBar = new SeekBar(mContext);
    mSeekBar.setOnSeekBarChangeListener(listener);
    mainLayout.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // This has to come after mSeekBar and mValueText are created, because updateBar uses both.
    updateBar();
    return mainLayout;
}

@Override
protected void onBindDialogView(View v) {
    super.onBindDialogView(v);
    // The persisted value is loaded again each time the view is bound, which discards any bar
    // position left over from a cancelled edit.
    updateBar();
}

private void updateBar() {
    mSeekBar.setMax(mMax);
    // ProgressBar clamps progress to the range 0 to max. A stored 150 with max 100 shows as 100,
    // and showValue reads the clamped value back.
    mSeekBar.setProgress(getPersistedInt(defaultValue));
    showValue(mSeekBar.getProgress());
}

private void showValue(int value) {
    // For example, 40 with the suffix "%" gives "40%". The empty default suffix shows the bare
    // number.
    mValueText.setText(value + mSuffix);
}

private SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also fires for setProgress calls from updateBar, not only for drags by the user.
        showValue(progress);
    }
};

@Override
protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    // Cancel discards the bar change. The next open reloads the persisted value.
    if (positiveResult && shouldPersist()) {
        int value = mSeekBar.getProgress();
        persistInt(value);
        callChangeListener(value);
    }
}

public void setMax(int max) {
    mMax = max;
}

public void setSuffix(String suffix) {
    mSuffix = suffix;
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
    // The value must be an Integer. Any other type throws ClassCastException, and null throws on
    // unboxing.
    this.defaultValue = (Integer) defaultValue;
}
}
