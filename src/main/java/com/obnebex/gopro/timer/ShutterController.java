/*
 * Ties the shutter button to the camera state. onShutterPressed plays a sound and toggles
 * recording in a background ActionTask. updateButton compares fresh camera state with the values
 * saved on its previous call to start or stop the record timer and the preview animation. Timer
 * ticks come from the scheduler thread and are posted to the main looper, where the button text is
 * set.
 */
package com.obnebex.gopro.timer;

import android.os.Handler;
import android.os.Looper;

import com.obnebex.gopro.camera.ActionTask;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.recording.SoundEffect;
import com.obnebex.gopro.recording.SoundEffects;
import com.obnebex.gopro.view.views.ShutterButton;

/**
 * Manages short-term shutter timing, such as the record timer or preview
 * animation.
 */
public class ShutterController extends ElapsedTimer {

	CameraController camera;
	ShutterButton shutterButton;
	
	private Handler handler = new Handler(Looper.getMainLooper());
    private boolean wasRecording;
    private boolean wasPreviewing;

    public ShutterController(CameraController camera, ShutterButton shutterButton) {
    	this.camera = camera;
    	this.shutterButton = shutterButton;
    }
    
	/**
	 * The start or stop sound depends on wasRecording, the state seen at the last updateButton,
	 * not on a fresh query.
	 */
	public void onShutterPressed() {
        if (camera.isVideoMode()) {
            if (wasRecording) {
                SoundEffects.getInstance().play(SoundEffect.Stop);
            } else {
                SoundEffects.getInstance().play(SoundEffect.Start);
            }
        } else {
            SoundEffects.getInstance().play(SoundEffect.Shutter);
        }
    	
    	new ActionTask().execute(new ShutterAction(this));
	}

	@Override
	protected void onTick(long elapsedMs) {
		handler.post(new ElapsedTextUpdater(this, elapsedMs));
	}
	
	public void updateButton() {
        boolean recording = camera.isRecording();
        boolean videoMode = camera.isVideoMode();
        boolean previewing = camera.isDirty();

        // While the camera is not ready the button is disabled and the saved states are left as
        // they were, so a change made meanwhile is still caught once it is ready again.
        if (!camera.isReady()) {
            shutterButton.setEnabled(false);
        } else {
            shutterButton.setEnabled(true);

            if (wasRecording && !recording) {
                stopTimer();
                // a tick posted before the timer stopped would put the elapsed time back
                handler.removeCallbacksAndMessages(null);
                shutterButton.setText("");
                shutterButton.setAnimating(false);
            } else if (!wasRecording && recording) {
                if (videoMode) {
                    startTimer();
                    shutterButton.setAnimating(true);
                }
            }

            // In photo mode the button is disabled while a preview is pending, and the animation
            // starts or stops only when that state changes.
            if (!videoMode) {
                shutterButton.setEnabled(!previewing);
                if (!wasPreviewing && previewing) {
                    shutterButton.animate(true);
                }
                if (wasPreviewing && !previewing) {
                    shutterButton.animate(false);
                }
            }

            wasRecording = recording;
            wasPreviewing = previewing;
        }
    
	}
}
