package com.evneren.gugu.interfaces;

import android.widget.SeekBar;

/**
 * Told when a loading dialog's progress bar moves.
 */
public interface IProgressDialog {
    void onProgress(SeekBar seekBar);
}
