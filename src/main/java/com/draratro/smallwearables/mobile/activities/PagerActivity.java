/*
 * Full-screen alarm for an incoming page. It shows over the lock screen and, depending on Pager
 * preferences, loops a ringtone on the alarm stream, vibrates and strobes the camera flash. Paging
 * ends from the stop button, the page-duration timeout or onStopMessageReceived. Unless the
 * timeout or the watch ended it, a Pager stop message goes out through the communications handler,
 * at most once and never in testing mode. onResume starts the outputs and onPause tears them down
 * and restores the alarm volume, while onCreate and onDestroy manage the keyguard, the timeout and
 * the static current instance.
 */
package com.draratro.smallwearables.mobile.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class PagerActivity extends WearActivity implements SurfaceHolder.Callback {

    /**
     * Intent extra; when true, no stop message is sent when paging ends.
     */
    public static final String EXTRA_TESTING_MODE = "com.draratro.smallwearables.mobile.activities.PagerActivity.EXTRA_TESTING_MODE";

    /**
     * Alternating off and on durations in milliseconds: no delay, 1200 ms on, 500 ms off.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1200, 500};
    /**
     * Milliseconds between flash toggles, so the torch is on for 500 ms, then off for 500 ms.
     */
    private static final long FLASH_STROBE_INTERVAL = 500;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that instance, so
     * destroying an older pager does not drop a newer one.
     */
    private static PagerActivity _currentInstance;

    private boolean isTestingMode;
    /**
     * This flag and pagingStoppedFromWatch stop onPause from sending the stop message;
     * pagingStoppedMessageSent keeps it from being sent twice.
     */
    private boolean pagingStoppedFromTimeout;
    private boolean pagingStoppedFromWatch;
    private boolean pagingStoppedMessageSent;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private Camera camera;
    private Timer flashTimer;
    private Timer timeoutTimer;
    private KeyguardManager.KeyguardLock keyLock;
    private AudioManager audioManager;
    /**
     * Alarm-stream volume from before paging, put back in onPause.
     */
    private int currentAlarmVolume;

    /**
     * Returns the most recently created pager that has not been destroyed, or null.
     */
    public static PagerActivity getCurrentInstance() {
        return _currentInstance;
    }

    @Override
    public void onAttachedToWindow() {
        // Passing the same four flags as both value and mask turns each one on: show over the lock
        // screen, dismiss the keyguard, turn the screen on, and go fullscreen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagerActivity._currentInstance = this;

        Intent intent = this.getIntent();
        if (intent != null) {
            // Without an intent, testing mode stays false, so a stop message will be sent.
            this.isTestingMode = intent.getBooleanExtra(EXTRA_TESTING_MODE, false);
        }

        // Disable the keyguard.
        try {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // The lock is re-enabled in onPause and again in onDestroy. A failure here is only
            // logged, and paging goes on.
            keyLock = keyguardManager.newKeyguardLock("keyguard");
            keyLock.disableKeyguard();
        } catch (Exception ex) {
            Logger.error("Error disabling keyguard (Pager).", ex);
        }

        setContentView(R.layout.activity_pager);

        // Create the stop button.
        Button stopButton = (Button) findViewById(R.id.pagerStopButton);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before finish, so onPause finds the message already sent and does not
                // repeat it.
                sendPagingStoppedMessage();
                PagerActivity.this.finish();
            }
        });

        // Create the timeout timer; onDestroy cancels it.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread after the page duration (30 s). The flag makes onPause skip
                // the stop message.
                pagingStoppedFromTimeout = true;
                PagerActivity.this.finish();
            }
        }, Constants.Defaults.Pager.PageDuration);
    }

    public void onStopMessageReceived() {
        // The watch already stopped paging, so onPause sends no stop message back.
        pagingStoppedFromWatch = true;
        this.finish();
    }

    /**
     * Called when the activity is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Preferences are reloaded on every resume, so changed pager settings apply the next time
        // the activity resumes.
        Preferences.load(this);

        // Create/Start ringtone, vibrate, and strobe.
        if (Preferences.Pager.getRingtoneUri() != null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(this, Preferences.Pager.getRingtoneUri());

                // Save the current volume and set to the user's setting.
                audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
                this.currentAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                // The setting is scaled by the stream maximum and truncated. For example, 0.5 with
                // a maximum of 7 gives (int)3.5 = 3. The flags argument 0 requests no volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int)(Preferences.Pager.getRingtoneVolume() * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)), 0);

                // Start.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                // prepare runs synchronously and must finish before start. Any failure here is
                // logged and the page goes on without sound, and mediaPlayer stays set so onPause
                // still releases it.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception ex) {
                Logger.error("Error creating media player (Pager).", ex);
            }
        }

        if (Preferences.Pager.getVibrate()) {
            try {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 0 loops the whole pattern until onPause cancels it.
                vibrator.vibrate(VIBRATE_PATTERN, 0);
            } catch (Exception ex) {
                Logger.error("Error creating vibrator (Pager).", ex);
            }
        }

        if (Preferences.Pager.getStrobeLight()) {
            try {
                // Camera.open returns null when there is no back-facing camera, and then no strobe
                // runs.
                camera = Camera.open();
                if (camera != null) {
                    // Setup the camera preview surface.
                    SurfaceView cameraSurface = (SurfaceView) findViewById(R.id.pagerSurfaceView);
                    SurfaceHolder surfaceHolder = cameraSurface.getHolder();
                    // surfaceCreated in this class sets the preview display again once the surface
                    // exists, in case it did not exist yet here.
                    surfaceHolder.addCallback(this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    camera.setPreviewDisplay(cameraSurface.getHolder());
                    Camera.Parameters parameters = camera.getParameters();
                    // The flash starts off, so the first timer run, which fires at once, turns the
                    // torch on.
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.startPreview();

                    // Create the strobe timer.
                    flashTimer = new Timer();
                    // Runs on the timer's own thread every FLASH_STROBE_INTERVAL. Each run reads
                    // the current flash mode and flips it between torch and off.
                    flashTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (camera != null) {
                                    Camera.Parameters parameters = camera.getParameters();
                                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    } else {
                                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    }
                                    camera.setParameters(parameters);
                                }
                            } catch (Exception ex) {
                                Logger.error("Error strobing flash (Pager).", ex);
                            }
                        }
                    }, 0, FLASH_STROBE_INTERVAL);
                }
            } catch (Exception ex) {
                Logger.error("Error creating strobe (Pager).", ex);
            }
        }
    }

    /**
     * Called when the activity has become partially hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Re-enable the keyguard.
        if (keyLock != null) {
            try {
                keyLock.reenableKeyguard();
            } catch (Exception ex) {
                Logger.error("Error re-enabling keyguard.", ex);
            }
        }

        // Cleanup ringtone, vibrate, and strobe.
        if (mediaPlayer != null) {
            try {
                if (audioManager != null) {
                    // Restored only if onResume got far enough to fetch the audio manager.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentAlarmVolume, 0);
                }

                try {
                    mediaPlayer.stop();
                } finally {
                    // A player that never got prepared cannot stop, but is still released.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ex) {
                Logger.error("Error cleaning up media player (Pager).", ex);
            }
        }

        if (vibrator != null) {
            try {
                vibrator.cancel();
                vibrator = null;
            } catch (Exception ex) {
                Logger.error("Error cleaning up vibrator (Pager).", ex);
            }
        }

        if (camera != null) {
            try {
                if (flashTimer != null) {
                    // Cancelled before the camera is released, so no further toggles are
                    // scheduled.
                    flashTimer.cancel();
                }

                Camera.Parameters parameters = camera.getParameters();
                // Forced off before release, so the flash does not stay lit if the last toggle
                // left it in torch mode.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception ex) {
                Logger.error("Error cleaning up camera (Pager).", ex);
            }
        }

        // Stop paging via the wear communications handler (if not running from the test screen),
        // while finishing and before onStop stops the handler.
        if (isFinishing() && !pagingStoppedFromTimeout && !pagingStoppedFromWatch) {
            sendPagingStoppedMessage();
        }
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (PagerActivity._currentInstance == this) {
            PagerActivity._currentInstance = null;
        }

        // Cancels the timeout if it has not fired yet; if it already fired, the call has no
        // effect.
        timeoutTimer.cancel();

        // Re-enable the keyguard.
        if (keyLock != null) {
            try {
                // By this point onPause has normally re-enabled it already; nulling the field
                // stops any later reuse.
                keyLock.reenableKeyguard();
                keyLock = null;
            } catch (Exception ex) {
                Logger.error("Error disabling keyguard (Pager).", ex);
            }
        }
    }

    private void sendPagingStoppedMessage() {
        // Testing mode never sends. Once a send has succeeded, later calls do nothing.
        if (!isTestingMode && !pagingStoppedMessageSent) {
            try {
                getCommunicationsHandler().sendMessage(Constants.MessagePaths.Pager.Stop);
                // Set only on success, so a failed send from the button can be tried again from
                // onPause.
                pagingStoppedMessageSent = true;
            } catch (Exception ex) {
                Logger.error("Error stopping page watch.", ex);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // Points the preview at the surface once it exists. When no strobe is running,
                // camera is null and nothing happens.
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception ex) {
            Logger.error("Error setting camera preview surface for strobe (Pager).", ex);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onConnectionFailed() {
    }
}
