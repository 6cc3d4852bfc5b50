/*
 * Stand-in for Google Play Services' wearable data layer: the in-process message bus behind
 * Wearable.NodeApi, Wearable.MessageApi and Wearable.setPeerConnected. See Wearable for how nodes,
 * messages, listener services and the peer switch behave.
 */
package com.google.android.gms.wearable;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-process bus between the phone node and the watch node.
 */
final class DataLayer {

	private static final String TAG = "DataLayer";

	/** Action of the intent-filter that declares a listener service. */
	static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

	/** Process suffix of every watch component in the manifest. */
	static final String WATCH_PROCESS_SUFFIX = ":wear";

	private static final int STATUS_CLIENT_NOT_CONNECTED = 17;
	private static final int STATUS_TARGET_NODE_NOT_CONNECTED = 4000;

	static final NodeApi NODE_API = new NodeApi() {
		@Override
		public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
			return DataLayer.getConnectedNodes(client);
		}
	};

	static final MessageApi MESSAGE_API = new MessageApi() {
		@Override
		public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
			return DataLayer.sendMessage(client, nodeId, path, data);
		}

		@Override
		public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
			return DataLayer.addListener(client, listener);
		}

		@Override
		public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
			return DataLayer.removeListener(client, listener);
		}
	};

	// State of the bus; it belongs to one application (see useApplication).
	private static final Object LOCK = new Object();
	private static Context application;
	/**
	 * Starts true, so a peer node is reported even when no watch is attached. Play Services lists
	 * only nodes that are actually connected.
	 */
	private static boolean peerPresent = true;
	private static final List<Registration> listeners = new ArrayList<Registration>();
	private static final Map<String, WearableListenerService> listenerServices = new HashMap<String, WearableListenerService>();

	private DataLayer() {
	}

	// ---- test switch ----

	static void setPeerConnected(Context context, final boolean connected) {
		final Context app = useApplication(context);
		synchronized (LOCK) {
			if (peerPresent == connected) {
				return;
			}
			peerPresent = connected;
		}
		Log.d(TAG, "peer " + (connected ? "connected" : "disconnected"));

		String packageName = app.getPackageName();
		for (final ServiceInfo serviceInfo : findListenerServices(app)) {
			// Node ids in this stub are process names of the same app: the default process or the
			// one ending in WATCH_PROCESS_SUFFIX. In Play Services they are ids of separate
			// devices.
			final Node peer = new BusNode(peerOf(processOf(serviceInfo, packageName), packageName));
			post(new Runnable() {
				@Override
				public void run() {
					WearableListenerService service = listenerService(app, serviceInfo);
					if (service != null) {
						if (connected) {
							service.onPeerConnected(peer);
						} else {
							service.onPeerDisconnected(peer);
						}
					}
				}
			});
		}
	}

	// ---- NodeApi ----

	static PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		Context context = client.getContext();
		useApplication(context);
		Status status;
		List<Node> nodes = new ArrayList<Node>();
		if (!client.isConnected()) {
			status = new Status(STATUS_CLIENT_NOT_CONNECTED, "GoogleApiClient is not connected.");
		} else {
			status = new Status(Status.SUCCESS_CODE);
			boolean present;
			synchronized (LOCK) {
				present = peerPresent;
			}
			if (present) {
				// Here the only node ever listed is the other process of this app. A connected
				// client with peerPresent false gets a success status and an empty list.
				nodes.add(new BusNode(peerOf(nodeIdOf(context), context.getPackageName())));
			}
		}
		return new PostedResult<NodeApi.GetConnectedNodesResult>(new NodesResult(status, nodes));
	}

	// ---- MessageApi ----

	static PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		Context context = client.getContext();
		Context app = useApplication(context);
		Status status;
		if (!client.isConnected()) {
			status = new Status(STATUS_CLIENT_NOT_CONNECTED, "GoogleApiClient is not connected.");
		} else {
			String sourceNodeId = nodeIdOf(context);
			boolean present;
			synchronized (LOCK) {
				present = peerPresent;
			}
			if (!present || nodeId == null || !nodeId.equals(peerOf(sourceNodeId, context.getPackageName()))) {
				status = new Status(STATUS_TARGET_NODE_NOT_CONNECTED, "Target node " + nodeId + " is not connected to node " + sourceNodeId + ".");
				Log.d(TAG, "message " + path + " from " + sourceNodeId + " not sent: " + status.getStatusMessage());
			} else {
				Log.d(TAG, "message " + path + " from " + sourceNodeId + " to " + nodeId);
				deliver(app, sourceNodeId, nodeId, path, data);
				status = new Status(Status.SUCCESS_CODE);
			}
		}
		return new PostedResult<MessageApi.SendMessageResult>(new SendResult(status));
	}

	static PendingResult<Status> addListener(GoogleApiClient client, MessageApi.MessageListener listener) {
		Context context = client.getContext();
		useApplication(context);
		String nodeId = nodeIdOf(context);
		synchronized (LOCK) {
			if (indexOf(client, listener) < 0) {
				listeners.add(new Registration(client, listener, nodeId));
			}
		}
		return new PostedResult<Status>(new Status(Status.SUCCESS_CODE));
	}

	static PendingResult<Status> removeListener(GoogleApiClient client, MessageApi.MessageListener listener) {
		useApplication(client.getContext());
		synchronized (LOCK) {
			int index = indexOf(client, listener);
			if (index >= 0) {
				listeners.remove(index);
			}
		}
		return new PostedResult<Status>(new Status(Status.SUCCESS_CODE));
	}

	/**
	 * Posts the message to every listener of node targetNodeId and to its listener services.
	 */
	private static void deliver(final Context app, final String sourceNodeId, String targetNodeId, final String path, final byte[] data) {
		List<Registration> targets = new ArrayList<Registration>();
		synchronized (LOCK) {
			for (Registration registration : listeners) {
				if (registration.nodeId.equals(targetNodeId)) {
					targets.add(registration);
				}
			}
		}
		for (final Registration registration : targets) {
			final MessageEvent event = new BusMessageEvent(path, data, sourceNodeId);
			// Listeners added with addListener get their messages on the main looper. A listener
			// still gets nothing if it was removed, or its client disconnected, before the post
			// runs.
			post(new Runnable() {
				@Override
				public void run() {
					boolean stillAdded;
					synchronized (LOCK) {
						stillAdded = listeners.contains(registration);
					}
					if (stillAdded && registration.client.isConnected()) {
						registration.listener.onMessageReceived(event);
					}
				}
			});
		}

		String packageName = app.getPackageName();
		for (final ServiceInfo serviceInfo : findListenerServices(app)) {
			if (!targetNodeId.equals(processOf(serviceInfo, packageName))) {
				continue;
			}
			final MessageEvent event = new BusMessageEvent(path, data, sourceNodeId);
			// Listener services get onMessageReceived on the main looper in this stub. Play
			// Services calls WearableListenerService callbacks on a background thread.
			post(new Runnable() {
				@Override
				public void run() {
					WearableListenerService service = listenerService(app, serviceInfo);
					if (service != null) {
						service.onMessageReceived(event);
					}
				}
			});
		}
	}

	private static int indexOf(GoogleApiClient client, MessageApi.MessageListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			Registration registration = listeners.get(i);
			if (registration.client == client && registration.listener == listener) {
				return i;
			}
		}
		return -1;
	}

	// ---- state per application ----

	/**
	 * Returns the application context of context; if it is not the application the bus state
	 * belongs to, the state starts over for it (peer present, no listeners, no services).
	 */
	private static Context useApplication(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		synchronized (LOCK) {
			if (app != application) {
				application = app;
				peerPresent = true;
				listeners.clear();
				// Listener services dropped here are never given onDestroy. In Play Services the
				// system binds the service and destroys it when it is unbound.
				listenerServices.clear();
			}
		}
		return app;
	}

	// ---- nodes ----

	/**
	 * Returns the node id (process name) of the component context belongs to.
	 */
	static String nodeIdOf(Context context) {
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		Context current = context;
		while (current != null) {
			try {
				if (current instanceof Activity) {
					ComponentName component = ((Activity) current).getComponentName();
					return processOf(packageManager.getActivityInfo(component, 0), packageName);
				}
				if (current instanceof Service) {
					ComponentName component = new ComponentName(packageName, current.getClass().getName());
					return processOf(packageManager.getServiceInfo(component, 0), packageName);
				}
			} catch (PackageManager.NameNotFoundException ex) {
				// not in the manifest: the default process
				return packageName;
			}
			if (current instanceof Application || !(current instanceof ContextWrapper)) {
				break;
			}
			Context base = ((ContextWrapper) current).getBaseContext();
			current = base == current ? null : base;
		}
		return packageName;
	}

	/**
	 * Returns the full process name of a manifest component.
	 */
	static String processOf(ComponentInfo info, String packageName) {
		String processName = info.processName;
		if (processName == null && info.applicationInfo != null) {
			processName = info.applicationInfo.processName;
		}
		if (processName == null || processName.length() == 0) {
			return packageName;
		}
		if (processName.startsWith(":")) {
			return packageName + processName;
		}
		return processName;
	}

	/**
	 * Returns the other node of nodeId: the watch node for the default process, the default process
	 * for any other.
	 */
	static String peerOf(String nodeId, String packageName) {
		if (packageName.equals(nodeId)) {
			return packageName + WATCH_PROCESS_SUFFIX;
		}
		return packageName;
	}

	// ---- listener services ----

	private static List<ServiceInfo> findListenerServices(Context app) {
		List<ServiceInfo> found = new ArrayList<ServiceInfo>();
		Intent intent = new Intent(ACTION_BIND_LISTENER).setPackage(app.getPackageName());
		List<ResolveInfo> resolveInfos = app.getPackageManager().queryIntentServices(intent, 0);
		if (resolveInfos != null) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				if (resolveInfo.serviceInfo != null) {
					found.add(resolveInfo.serviceInfo);
				}
			}
		}
		return found;
	}

	/**
	 * Returns the listener service of serviceInfo, creating it the first time (attached to the
	 * application context, then onCreate). Returns null if the bus has moved on to another
	 * application or the class is not a WearableListenerService.
	 */
	private static WearableListenerService listenerService(Context app, ServiceInfo serviceInfo) {
		WearableListenerService service;
		synchronized (LOCK) {
			if (app != application) {
				return null;
			}
			service = listenerServices.get(serviceInfo.name);
			if (service != null) {
				return service;
			}
		}

		try {
			// The service is instantiated by reflection inside the process that sends the message
			// or flips the peer switch, whatever process its manifest entry names. Play Services
			// has the system start it in its declared process.
			Class<?> serviceClass = Class.forName(serviceInfo.name, true, WearableListenerService.class.getClassLoader());
			if (!WearableListenerService.class.isAssignableFrom(serviceClass)) {
				Log.w(TAG, serviceInfo.name + " handles " + ACTION_BIND_LISTENER + " but is not a WearableListenerService");
				return null;
			}
			service = (WearableListenerService) serviceClass.getDeclaredConstructor().newInstance();
			attach(service, app);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException("Cannot create listener service " + serviceInfo.name, ex);
		}

		synchronized (LOCK) {
			listenerServices.put(serviceInfo.name, service);
		}
		Log.d(TAG, "created listener service " + serviceInfo.name);
		// onCreate runs once per application, after the service is stored, and the service is kept
		// until useApplication switches to another application. It is never bound, so onBind is
		// not called.
		service.onCreate();
		return service;
	}

	/**
	 * Attaches a service created by the bus to the application context, the way the system does:
	 * through Service's hidden attach(...) when it can be called, else ContextWrapper.attachBaseContext.
	 */
	private static void attach(Service service, Context app) throws Exception {
		for (Method method : Service.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!"attach".equals(method.getName()) || types.length == 0 || types[0] != Context.class) {
				continue;
			}
			Object[] arguments = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				if (types[i] == Context.class) {
					arguments[i] = app;
				} else if (types[i] == Application.class) {
					arguments[i] = app instanceof Application ? app : null;
				} else if (types[i] == String.class) {
					arguments[i] = service.getClass().getName();
				}
			}
			try {
				method.setAccessible(true);
				method.invoke(service, arguments);
			} catch (Exception ex) {
				Log.d(TAG, "Service.attach failed, attaching the base context only: " + ex);
			}
			break;
		}

		if (service.getBaseContext() == null) {
			Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
			attachBaseContext.setAccessible(true);
			attachBaseContext.invoke(service, app);
		}
	}

	// ---- posting ----

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	// ---- values ----

	/**
	 * A listener added with a client, and the node it listens on.
	 */
	private static final class Registration {

		final GoogleApiClient client;
		final MessageApi.MessageListener listener;
		final String nodeId;

		Registration(GoogleApiClient client, MessageApi.MessageListener listener, String nodeId) {
			this.client = client;
			this.listener = listener;
			this.nodeId = nodeId;
		}

	}

	/**
	 * A PendingResult whose answer is known; the callback is posted on the main looper.
	 */
	private static final class PostedResult<R extends Result> implements PendingResult<R> {

		private final R result;

		PostedResult(R result) {
			this.result = result;
		}

		@Override
		public void setResultCallback(final ResultCallback<? super R> callback) {
			if (callback == null) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(result);
				}
			});
		}

	}

	private static final class NodesResult implements NodeApi.GetConnectedNodesResult {

		private final Status status;
		private final List<Node> nodes;

		NodesResult(Status status, List<Node> nodes) {
			this.status = status;
			this.nodes = Collections.unmodifiableList(nodes);
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public List<Node> getNodes() {
			return nodes;
		}

	}

	private static final class SendResult implements MessageApi.SendMessageResult {

		private final Status status;

		SendResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}

	}

	private static final class BusNode implements Node {

		private final String id;

		BusNode(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof BusNode && ((BusNode) other).id.equals(id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

	}

	private static final class BusMessageEvent implements MessageEvent {

		private final String path;
		private final byte[] data;
		private final String sourceNodeId;

		BusMessageEvent(String path, byte[] data, String sourceNodeId) {
			this.path = path;
			this.data = data == null ? null : data.clone();
			this.sourceNodeId = sourceNodeId;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public byte[] getData() {
			return data;
		}

		@Override
		public String getSourceNodeId() {
			return sourceNodeId;
		}

	}

}
