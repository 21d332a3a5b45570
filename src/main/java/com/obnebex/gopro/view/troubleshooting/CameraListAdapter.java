/*
 * Backs a troubleshooting list of connection targets. Every insert goes through addCamera, which
 * re-sorts the list with CameraOrderComparator. getView draws the fragment's show-all entry with
 * one pre-inflated view, and every other entry as a fresh row with its address, a state label and
 * an accent color when its position is selected. The constructor registers the adapter's own
 * ConnectionStateReceiver, which rewrites item states on each broadcast and redraws the list, so
 * release must be called to unregister it.
 */
package com.obnebex.gopro.view.troubleshooting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.connection.ConnectionTarget;

import java.util.Comparator;
import java.util.List;

class CameraListAdapter extends ArrayAdapter {

    /**
     * Inflated once and returned for the show-all entry on every call to getView.
     */
    private View showAllView;
    private int normalColor;
    private int accentColor;
    /**
     * -1 means no row is highlighted; this is a position, not an item, so the highlight stays on
     * the same row index when the list is re-sorted.
     */
    private int selectedPosition = -1;

    private Comparator<ConnectionTarget> comparator = new CameraOrderComparator(this);
    private BroadcastReceiver connectionReceiver = new ConnectionStateReceiver(this);
    final TroubleShootingListFragment owner;

    public CameraListAdapter(TroubleShootingListFragment owner, Context context, int textViewResourceId, List list) {
        super(context, textViewResourceId, list);

        this.owner = owner;

        accentColor = context.getResources().getColor(R.color.material_accent);
        normalColor = context.getResources().getColor(R.color.material_primary_inverse);

        showAllView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_troublehsooting_show_all, null);

        // Each adapter receives connection-state broadcasts from the moment it is constructed
        // until release.
        LocalBroadcastManager.getInstance(context).registerReceiver(connectionReceiver,
                new IntentFilter("com.obnebex.gopro.CONNECTION_STATE_CHANGED"));
    }

    /**
     * Stops the connection-state broadcasts; called when the owner's view is destroyed.
     */
    public void release() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectionReceiver);
    }

    /**
     * With on false the position argument is ignored and the highlight is cleared; either way the
     * list is redrawn.
     */
    public void setSelectedPosition(int position, boolean on) {
        if (on) {
            selectedPosition = position;
        }
        else {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Sorting after every insert keeps known cameras ahead of unknown networks, so positions of
     * items already listed can shift when one is added.
     */
    public void addCamera(ConnectionTarget item) {
        super.add(item);
        sort(comparator);
    }

    @Override
    public void add(Object object) {
        addCamera((ConnectionTarget) object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConnectionTarget camera = (ConnectionTarget) getItem(position);

        View row;

        // Matched with equals, so any item equal to the fragment's show-all entry gets the shared
        // view.
        if (camera.equals(owner.showAllItem)) {
            row = showAllView;
        }
        else {

            // convertView is not used; each call inflates a new row.
            row = LayoutInflater.from(getContext()).inflate(R.layout.adapter_troublehsooting_list_item, null);

            TextView tvName = (TextView) row.findViewById(R.id.tvName);
            TextView tvStatus = (TextView) row.findViewById(R.id.tvStatus);

            // Example: with selectedPosition 2, only the row drawn at position 2 gets accentColor,
            // and all others get normalColor.
            tvName.setTextColor(selectedPosition == position ? accentColor : normalColor);
            tvName.setText(camera.getAddress());

            switch (camera.getState()) {
                case Connecting:
                    tvStatus.setText(R.string.camera_status_connecting);
                    break;

                case Connected:
                    tvStatus.setText(R.string.camera_status_connected);
                    break;

                case Disconnected:
                    tvStatus.setText(R.string.camera_status_disconnected);
                    break;

                case Error:
                    tvStatus.setText(R.string.camera_status_error);
                    break;

                // Any other state leaves the status text as the layout defines it.
                default:
                    break;
            }
        }

        return row;
    }
}
