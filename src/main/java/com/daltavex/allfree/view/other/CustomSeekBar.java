/*
 * Each constructor calls init, which sets the range and installs an internal change listener that
 * turns user moves into level reports. That listener is set through the SeekBar setter, and
 * SeekBar keeps only one, so an outside call to setOnSeekBarChangeListener would replace it and
 * stop the level reports.
 */
package com.daltavex.allfree.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar with five discrete levels (0..4). A level chosen by the user is reported to the level
 * listener; setLevel does not report.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    public interface OnLevelChangeListener {
        void levelChange(int level);
    }

    private OnLevelChangeListener mListener;

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(4);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for setProgress calls, which is why setLevel reaches no
                // listener.
                if (fromUser && mListener != null) {
                    mListener.levelChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setLevel(int level) {
        // Clamps into 0..getMax(): setLevel(7) gives min(4, 7) = 4, and setLevel(-2) gives max(0,
        // -2) = 0.
        setProgress(Math.max(0, Math.min(getMax(), level)));
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.mListener = listener;
    }
}
