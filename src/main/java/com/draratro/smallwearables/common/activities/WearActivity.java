package com.draratro.smallwearables.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.smallwearables.common.R;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.wear.CommunicationHandler;
import com.draratro.smallwearables.common.wear.CommunicationListener;

/**
 * A base activity for Wear activities that communicate with their Android
 * counterparts.
 */
public class WearActivity extends Activity implements CommunicationListener {  
  public static final String EXTRA_GOOGLE_CLIENT_API_NODE_ID =
      "com.draratro.smallwearables.common.activities.WearActivity.EXTRA_GOOGLE_CLIENT_API_NODE_ID";
  
  private Handler uiHandler;
  private CommunicationHandler communicationsHandler;
  private boolean disableCommunications;
  
  /**
   * Gets the communications handler so that communication can be sent to the
   * Android device.
   * @return Communications Handler.
   */
  protected CommunicationHandler getCommunicationsHandler() {
    return communicationsHandler;
  }

  /**
   * Gets the UI thread's Handler so that the running UI thread can be
   * modified from within a non-UI thread.
   * @return Handler to update the UI thread.
   */
  protected Handler getUiHandler() {
    return uiHandler;
  }
  
  /**
   * Disables the handling of Google Play services for applications that aren't
   * using it.
   * This must be called before onStart() to take effect.
   */
  protected void disableCommunications() {
    disableCommunications = true;
  }

  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    
    uiHandler = new Handler();
    
    String googleClientApiNodeId = null;
    if (this.getIntent() != null &&
        this.getIntent().hasExtra(EXTRA_GOOGLE_CLIENT_API_NODE_ID)) {
      googleClientApiNodeId =
          this.getIntent().getStringExtra(EXTRA_GOOGLE_CLIENT_API_NODE_ID);
    }
    
    communicationsHandler =
        new CommunicationHandler(this, googleClientApiNodeId, this);
  }
  
  @Override
  protected void onStart() {
    super.onStart();

    if (!disableCommunications) {
      communicationsHandler.start();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    
    if (!disableCommunications) {
      communicationsHandler.stop();
    }
  }
  
  @Override
  public void onConnected() { }

  @Override
  public void onConnectionFailed() {
    // Google Play Services failed to connect.
    this.onShowError(getString(R.string.error_no_android_connection));
  }

  @Override
  public void onShowError(String message) { }

  /**
   * Called when a message is received from the Android device.
   */
  @Override
  public final void onMessageReceived(final String path, final Object data) {
    // Ensure any UI updates happen in the UI thread.
    this.uiHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          onMessageReceivedUi(path, data);
        } catch (Exception ex) {
          // Log the exception.
          Logger.error("Error handling received Google Api Client message in UI.\n" +
            "Path: " + path, ex);
          
          // Show the user that an error occured.
          onShowError(getString(R.string.error_unknown));
        }
      }
    });
  }

  /**
   * Called when a message is received from the Android device and the
   * building of the screen must happen in the UI thread.
   * @param path Path associated with the received message.
   * @param data Data associated with the received message.
   */
  public void onMessageReceivedUi(String path, Object data) { }
}
