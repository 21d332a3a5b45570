/*
 * Lists discovered cameras as RecyclerView cards and tracks the selected one by index, with -1
 * meaning none. bindCamera derives the index from each camera's state as rows bind.
 * ConnectionStateReceiver moves it when a broadcast names a camera, and removeCameras and
 * dropStaleSelection shift or clear it. Taps on a card's selector reach the CameraSelectListener
 * through CameraClickListener. release unregisters the receiver that the constructor registers.
 */
package com.obnebex.gopro.view.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.common.log.Logger;
import com.obnebex.common.media.ImageAnimations;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.recording.ProductNames;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapter extends RecyclerView.Adapter {

    static final Logger LOG = Logger.create("DiscoveryAdapter");
    /**
     * CameraClickListener reads this at click time; when it is null, taps are only logged.
     */
    CameraSelectListener listener;
    private final Context context;
    /**
     * Index into cameras of the selected camera, or -1. It is package-private so
     * ConnectionStateReceiver can move it.
     */
    int selectedPosition = -1;
    /**
     * While true, a connected camera shows the connecting animation instead of the paired icon.
     */
    private boolean connecting;
    private BroadcastReceiver connectionReceiver = new ConnectionStateReceiver(this);
    private List<ConnectionTarget> cameras = new ArrayList<>();

    public DiscoveryAdapter(Context context) {
        this.context = context;
        // Listens for connection-state broadcasts from construction on until release.
        // ConnectionStateReceiver applies them to the matching camera.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(connectionReceiver, new IntentFilter("com.obnebex.gopro.CONNECTION_STATE_CHANGED"));
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCameraViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder cameraViewHolder, int i) {
        bindCamera((CameraViewHolder) cameraViewHolder, i);
    }


    public void addCamera(ConnectionTarget cam) {
        cameras.add(cam);
        // Announces the new row at its last index, then marks every row changed so all are
        // rebound.
        notifyItemInserted(cameras.size() -1);
        notifyItemRangeChanged(0, cameras.size());
    }

    public void setOnCameraSelectedListener(CameraSelectListener listener) {
        this.listener = listener;
    }

    public void bindCamera(CameraViewHolder holder, int position) {
        ConnectionTarget camera = cameras.get(position);
        holder.name.setText(camera.getAddress());
        holder.model.setText(ProductNames.getProductNameFromCode(camera.getName()));
        if (camera.getState() == ConnectionState.Connected) {
            // Binding changes the selection: a Connected camera becomes selected, and a
            // Disconnected camera that was selected clears it. For example, binding row 2 as
            // Connected sets selectedPosition to 2, and binding it later as Disconnected sets it
            // to -1.
            selectedPosition = position;
        }
        if (camera.getState() == ConnectionState.Disconnected && selectedPosition == position) {
            selectedPosition = -1;
        }

        if (position == selectedPosition) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.camera_cardview_selected));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.camera_cardview_unselected));
        }

        switch (camera.getState()) {
            case Connecting:
                holder.status.setText(R.string.camera_status_connecting);
                holder.image.setImageResource(R.drawable.anim_connecting);
                ImageAnimations.startAnimation(holder.image);
                break;
            case Connected:
                holder.status.setText(R.string.camera_status_connected);
                if (!connecting) {
                    holder.image.setImageResource(R.drawable.ic_paired);
                } else {
                    holder.image.setImageResource(R.drawable.anim_connecting);
                    ImageAnimations.startAnimation(holder.image);
                }
                break;
            case Disconnected:
                holder.status.setText(R.string.camera_status_disconnected);
                holder.image.setImageResource(R.drawable.notpaired);
                break;
            case Error:
                holder.status.setText(R.string.camera_status_error);
                break;
        }
    }


    /**
     * Removes cameras by equals(). Cameras not in the list are ignored. The selection follows its
     * camera, or is cleared with it.
     */
    public void removeCameras(List<ConnectionTarget> cameras) {
        // Keeps the selected object rather than its index, because removals shift indexes; for
        // example, selected index 3 becomes 2 when index 1 is removed.
        ConnectionTarget selected = selectedPosition == -1 ? null : this.cameras.get(selectedPosition);
        for (ConnectionTarget camera: cameras) {
            this.cameras.remove(camera);
        }
        selectedPosition = this.cameras.indexOf(selected);
        notifyDataSetChanged();
    }

    /**
     * Stops the connection-state broadcasts; called when the screen is destroyed.
     */
    public void release() {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
        // Rebinds only the selected row so its icon reflects the new flag.
        notifyItemChanged(selectedPosition);

    }

    public boolean containsCamera(ConnectionTarget camera) {
        return cameras.contains(camera);
    }

    public CameraViewHolder createCameraViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_discovery_item, viewGroup, false);
        CameraViewHolder holder = new CameraViewHolder(v);
        // Only the selector child takes clicks, and the listener asks the holder for its position
        // when tapped.
        v.findViewById(R.id.camera_item_selector).setOnClickListener(new CameraClickListener(this, holder));
        return holder;
    }

    public List<ConnectionTarget> getCameras() {
        // Returns the live list, not a copy; changing it directly skips the adapter's notify
        // calls.
        return this.cameras;
    }

    // Marks the selected camera as disconnected when the wifi is no longer connected to it.
    public void dropStaleSelection() {
        if (selectedPosition == -1) {
            return;
        }
        ConnectionTarget selected = getCamera(selectedPosition);

        // Checks the wifi connection against the camera's name, while rows display and broadcasts
        // match its address.
        if (selected != null && !GoProWifiManager.getInstance().isConnectedTo(selected.getName())) {
            cameras.get(selectedPosition).setState(ConnectionState.Disconnected);
            notifyItemChanged(selectedPosition);
            selectedPosition = -1;

        }
    }

    public ConnectionTarget getCamera(int position) {
        // An empty list gives null; otherwise the index must be in range.
        if (cameras.size() == 0) {
            return null;
        } else {
            return cameras.get(position);
        }
    }
}
