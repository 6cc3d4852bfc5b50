/*
 * Base fragment that ties a CommunicationHandler to the fragment lifecycle and delivers its
 * callbacks on the UI thread. onCreate builds a UI Handler and the communication handler, passing
 * the node id from the activity's intent extra, or null when the extra is absent. onStart and
 * onStop start and stop the handler, so it runs only while the fragment is started. Incoming
 * messages are posted to the UI thread and handed to onMessageReceivedUi for subclasses. Failures
 * there and failed connections end in onShowError, which forwards to a hosting WearActivity.
 */
package com.draratro.smallwearables.common.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.smallwearables.common.R;
import com.draratro.smallwearables.common.activities.WearActivity;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.wear.CommunicationHandler;
import com.draratro.smallwearables.common.wear.CommunicationListener;

/**
 * A base fragment that can be used to communicate with the Google Api Client.
 * An intent extra can optionally provide the Node Id to communicate with.
 */
public class WearFragment extends Fragment implements CommunicationListener
{
    private Handler uiHandler;
    private CommunicationHandler communicationsHandler;

    protected Handler getUiHandler()
    {
        return uiHandler;
    }

    protected CommunicationHandler getCommunicationsHandler()
    {
        return communicationsHandler;
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // Handler() binds to the Looper of the thread running onCreate, which is where
        // onMessageReceived later posts its work.
        uiHandler = new Handler();

        // if the extra is provided, use it to open communications with the appropriate node
        String googleClientApiNodeId = null;
        if (getActivity().getIntent() != null &&
                getActivity().getIntent().hasExtra(WearActivity.EXTRA_GOOGLE_CLIENT_API_NODE_ID))
        {
            googleClientApiNodeId = getActivity().getIntent()
                    .getStringExtra(WearActivity.EXTRA_GOOGLE_CLIENT_API_NODE_ID);
        }

        communicationsHandler = new CommunicationHandler(
                getActivity(), googleClientApiNodeId, this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        communicationsHandler.start();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        communicationsHandler.stop();
    }

    @Override
    public void onConnected()
    {
        // default implementation is to do nothing
    }

    @Override
    public void onConnectionFailed()
    {
        onShowError(getString(R.string.error_no_android_connection));
    }

    @Override
    public final void onMessageReceived(final String path, final Object data)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    onMessageReceivedUi(path, data);
                }
                catch (Exception ex)
                {
                    Logger.error("Error handling received Google Api " +
                                    "Client message in UI.\nPath: " + path,
                            ex);
                    onShowError(getString(R.string.error_unknown));
                }
            }
        });
    }

    public void onMessageReceivedUi(String path, Object data)
    {
        // default implementation is to do nothing
    }

    @Override
    public void onShowError(String message)
    {
        // The error is dropped when the fragment is detached or when the host activity is not a
        // WearActivity.
        if (!isDetached())
        {
            if (getActivity() instanceof WearActivity)
            {
                ((WearActivity) getActivity()).onShowError(message);
            }
        }
    }
}
