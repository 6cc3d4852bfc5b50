/*
 * Stand-in for Google Play Services' GoogleApiClient, part of the in-process wearable data layer
 * (see com.google.android.gms.wearable.Wearable). A client belongs to the node (process) of the
 * component its Context belongs to. connect() reports onConnected posted on the main looper (never
 * inline); blockingConnect returns success at once; a connection never fails or is suspended here.
 * Only the members the app calls are here, plus getContext() for the data layer.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A connection to the data layer.
 */
public class GoogleApiClient {

	/**
	 * Told when the client has connected.
	 */
	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);

	}

	/**
	 * Told when the client cannot connect (never happens in this stand-in).
	 */
	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);

	}

	/**
	 * Builds a GoogleApiClient.
	 */
	public static final class Builder {

		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

		/**
		 * @param context context of the client; its component decides the client's node; cannot be null
		 */
		public Builder(Context context) {
			if (context == null) {
				throw new NullPointerException("context cannot be null");
			}
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}

	}

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> connectionCallbacks;
	// kept for completeness: a connection never fails here, so they are never told
	private final List<OnConnectionFailedListener> connectionFailedListeners;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context;
		this.apis = new ArrayList<Api>(builder.apis);
		this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
		this.connectionFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.connectionFailedListeners);
	}

	/**
	 * Connects; onConnected(null) of every ConnectionCallbacks is posted on the main looper.
	 * Does nothing if the client is connected or connecting. A disconnect() before the post runs
	 * cancels the report.
	 */
	public void connect() {
		synchronized (this) {
			if (connected || connecting) {
				return;
			}
			connecting = true;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (GoogleApiClient.this) {
					if (!connecting) {
						return;
					}
					connecting = false;
					connected = true;
				}
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	/**
	 * Connects at once (no callback is told) and answers success.
	 */
	public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
		synchronized (this) {
			connecting = false;
			connected = true;
		}
		return new ConnectionResult(ConnectionResult.SUCCESS);
	}

	/**
	 * Disconnects; message listeners added with this client receive nothing more.
	 */
	public synchronized void disconnect() {
		connecting = false;
		connected = false;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Returns the Context the client was built with (the data layer finds the client's node from it).
	 */
	public Context getContext() {
		return context;
	}

}
