package com.obnebex.gopro.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.service.DownloadService;

import java.io.File;
import java.util.ArrayList;

/**
 * Client side of DownloadService. It binds when needed, forwards the service broadcasts to one
 * listener, and holds cancelAll or loadQueue requests made before binding completes.
 */
public class DownloadManager extends BroadcastReceiver
{
	private static final Logger log = Logger.create("DownloadManager");

	protected static final Class serviceClass = DownloadService.class;

	DownloadService service;
    boolean pendingLoad;
    boolean pendingCancel;

    DownloadListener listener;

	private ServiceConnection connection = new DownloadConnection(this);

	/**
	 * Binds only if the service is already running. Otherwise binding waits for loadQueue or
	 * startDownload.
	 */
	public DownloadManager(Context context)
	{
		// if already downloads in progress, attach
		if (DownloadService.running)
		{
			log.verbose("Service is running, bind to it");
			context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
		}
	}

    private boolean isBound() {
		return service != null;
	}

	public void cancelAll() {
        if(isBound()) {
            service.cancelAll();
        } else {
            // While unbound, the cancel runs from onServiceConnected once binding completes.
            pendingCancel = true;
        }
    }

	/**
	 * Loads the active items in the download queue
	 */
	public void loadQueue(Context context)
	{
		// need not open service if not running...
		if (DownloadService.running)
		{
			// query the service
			if (isBound())
			{
				if (listener != null) {
					listener.onQueueLoaded(service.getActiveItems());
				}
			}
			else
			{
                // The queue is reported from onServiceConnected once the bind completes.
                pendingLoad = true;
				context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}
		}
		else
		{
			// A service that is not running means an empty queue, reported without binding.
			if (listener != null) {
				listener.onQueueLoaded(new ArrayList<CameraMediaItem>());
			}
		}
	}

	public void setListener(DownloadListener listener) { this.listener = listener; }

	public void cancel(CameraMediaItem item) {
		if(isBound()) {
			service.cancelItem(item);
		} else {
			// Unlike cancelAll, a single cancel made while unbound is dropped.
			log.verbose("cancel() - Service not bound");
		}
	}

	/**
	 * Starts a download request of the provided item.  If the item is not already downloaded,
	 * it will start a download process in the background
	 *
	 * The boolean result will indicate whether downloading this item is possible now or not.
	 *
	 * @return Boolean result indicating whether the download test either returned true and started, or returned false and won't start.
	 */
	public boolean startDownload(Context context, QueuedItem queuedItem)
	{
		boolean shouldStart;

		// first need to test if the file(s) exist already
		switch (queuedItem.getItem().getType())
		{
			// composite downloads have to test type differently
			case Timelapse:
			case Burst:
			case Continuous:
			case PhotoAndVideo:
				// Multishot items may start only when they have group items. No local file check
				// is made for them.
				int groupCount = DefaultMediaGateway.getGroupItems((MultishotMediaItem) queuedItem.getItem()).size();

				// if we have items, allow
				shouldStart = groupCount > 0;
				break;
			// simple check, look for files locally
			default:
				// does the file exist already?
				File mediaFile = new File(FileUtils.createFilePath(context, queuedItem.getItem().getFileName(), DefaultMediaGateway.getStorageFolder(queuedItem.getItem()), false));

				// Other items start only when their file is not already in the storage location's
				// folder.
				// A full-resolution request also starts over a stored low-res rendition.
				shouldStart = !mediaFile.exists() || queuedItem.isFullRes() && !queuedItem.getItem().isFullResPersisted();
				break;
		}

		// whether the service should start
		if (shouldStart)
		{
			Intent intentDLService = new Intent(context, serviceClass);
			intentDLService.putExtra("extra_item", queuedItem);
			// Starting the service as well as binding keeps the download running after this
			// manager unbinds.
			context.startService(intentDLService);

			// if not yet bound, bind to it
			if (!isBound()) {
				context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}
		}

		return shouldStart;
	}

    public void register(Context context) {
        // listen to updates from the service
        context.registerReceiver(this, DownloadService.createDownloadIntentFilter());
    }

	public boolean isBusy() {
		return isBound() && service.hasActiveDownloads();
	}

	public void unregister(Context context) {
		// The listener is cleared first so no callbacks arrive after this. Exceptions from
		// unregistering or unbinding are ignored, and if unregistering throws, the unbind is
		// skipped.
		listener = null;
		// don't quit on failure
		try {
			context.unregisterReceiver(this);
			context.unbindService(connection);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.obnebex.gopro.action_download_progress".equals(intent.getAction()))
		{
			// Missing extras read as 0, except max, which reads as 1.
			int totalBytes = intent.getIntExtra("extra_total_bytes", 0);
			int processedBytes = intent.getIntExtra("extra_processed_bytes", 0);
			int max = intent.getIntExtra("extra_max", 1);
			int value = intent.getIntExtra("extra_progress", 0);
            CameraMediaItem item = (CameraMediaItem) intent.getSerializableExtra("extra_item");
            if (listener != null) {
				listener.onDownloadProgress(item, totalBytes, processedBytes, max, value);
            }
		}
		else if ("com.obnebex.gopro.action_download_finished".equals(intent.getAction()))
		{
            CameraMediaItem item = (CameraMediaItem) intent.getSerializableExtra("extra_item");
            if (listener != null) {
				listener.onDownloadFinished(item);
            }
		}
		else if ("com.obnebex.gopro.action_download_started".equals(intent.getAction()))
		{
			CameraMediaItem item = (CameraMediaItem) intent.getSerializableExtra("extra_item");
			if (listener != null) {
				listener.onDownloadStarted(item);
			}
		}
		else if ("com.obnebex.gopro.action_download_queue_empty".equals(intent.getAction()))
		{
			// unbind from the service
            if(isBound()) {
                // An empty queue releases the binding. Unbind errors are ignored. Unbinding calls
                // no onServiceDisconnected, so the service is let go here and the next request
                // binds again.
                try {
                    context.unbindService(connection);
                } catch (Exception e) {
                }
                service = null;
            }
		}
	}
}
