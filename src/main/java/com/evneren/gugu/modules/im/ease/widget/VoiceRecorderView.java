/*
 * Records an AMR voice clip while a button is held, driven entirely by the touch events passed to
 * onPressToSpeakBtnTouch. A press starts a MediaRecorder writing a new file in the app cache's
 * voice folder and shows a hint; dragging above the button switches the hint, and releasing there
 * throws the clip away. Releasing elsewhere stops the recorder, and only clips of at least one
 * whole second reach the callback. The recorder, the file and the start time are shared by the
 * start, stop and discard steps, which each leave recorder null when done.
 */
package com.evneren.gugu.modules.im.ease.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;

/**
 * Records a voice message while the speak button is held. Sliding up off the button and releasing
 * cancels; a recording shorter than a second is dropped. A finished recording is handed to the
 * callback with its length in seconds.
 */
public class VoiceRecorderView extends FrameLayout {

    /**
     * Receives the kept file's path and its whole seconds; the file is left on disk for the
     * receiver.
     */
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    /**
     * The view is hidden until a recording starts and hidden again when it stops, fails or is
     * discarded.
     */
    private final TextView hintText;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public VoiceRecorderView(Context context) {
        this(context, null);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /**
     * Returns true for down, move and up so the button keeps getting the gesture; any other action
     * drops the recording and returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above the top edge of the touched view, the
                // cancel zone.
                hintText.setText(event.getY() < 0 ? R.string.voice_recorder_release_to_cancel : R.string.voice_recorder_move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Releasing in the cancel zone deletes the clip with no message.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int length = stopRecording();
                    // A zero length covers both a too-short clip and a failed stop, and both show
                    // the same too-short message.
                    if (length > 0) {
                        if (recorderCallback != null) {
                            recorderCallback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), length);
                        }
                    } else {
                        ToastUtils.show(R.string.voice_recorder_too_short);
                    }
                }
                return true;
            default:
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        // Drops any recording still running, so only one recorder and one file exist at a time.
        discardRecording();
        File dir = new File(getContext().getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each recording its own file name.
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs source, format, encoder and output file set in this order, then
            // prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Timed from after start succeeds, so setup time does not count toward the clip's
            // length.
            startTime = SystemClock.elapsedRealtime();
            hintText.setText(R.string.voice_recorder_move_up_to_cancel);
            setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the recorder is released and the hint hidden, leaving recorder
            // null so a later release or stop finds nothing running.
            releaseRecorder();
            setVisibility(GONE);
            ToastUtils.show(R.string.voice_recorder_failed);
        }
    }

    /**
     * @return the recorded seconds, or 0 when nothing usable was recorded
     */
    private int stopRecording() {
        setVisibility(GONE);
        if (recorder == null) {
            return 0;
        }
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, which
            // is treated as a failed recording.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        releaseRecorder();
        // Integer division truncates: 1999 ms gives 1 second and is kept, 999 ms gives 0 and the
        // file is deleted.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (!stopped || seconds < 1 || voiceFile == null || !voiceFile.exists()) {
            if (voiceFile != null) {
                voiceFile.delete();
            }
            return 0;
        }
        return seconds;
    }

    private void discardRecording() {
        setVisibility(GONE);
        if (recorder != null) {
            try {
                // Stopping a recorder that captured nothing throws, which is expected here and
                // ignored.
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded yet
            }
            releaseRecorder();
            // The file is deleted only when a recorder existed; with no recorder, voiceFile may
            // name a clip already handed to the callback.
            if (voiceFile != null) {
                voiceFile.delete();
            }
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            // Clearing the field makes repeated releases, stops and discards do nothing.
            recorder = null;
        }
    }
}
