/*
 * Shows nearby cameras in a list and lets the user pick one for troubleshooting. Two
 * CameraListAdapters back the same ListView: one over known cameras merged in by updateCameras,
 * and one over every network from the Wi-Fi scan results. Tapping the show-all entry swaps the
 * list to the second adapter. The show-all entry comes from a DummyItemTask posted when the view
 * is built, and onDestroyView releases both adapters' broadcast receivers.
 */
package com.obnebex.gopro.view.troubleshooting;

import android.app.Fragment;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.common.view.fab.progress.FabButton;
import com.obnebex.gopro.view.activities.TroubleShootingActivity;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.connection.ConnectionTarget;

import java.util.ArrayList;
import java.util.List;

public class TroubleShootingListFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    private ListView listView;
    private FabButton searchButton;
    private List<ConnectionTarget> cameras;
    private List<ConnectionTarget> allNetworks;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    private Handler handler = new Handler();
    private CameraListAdapter showAllAdapter;

    /**
     * Package-visible so DummyItemTask and CameraListAdapter can reach these; both stay null until
     * onCreateView and the delayed task run.
     */
    CameraListAdapter cameraAdapter;
    ConnectionTarget showAllItem;

    public static TroubleShootingListFragment newInstance() {
        return new TroubleShootingListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The show-all entry appears only after 5000 ms, and only if cameraAdapter exists by then.
        handler.postDelayed(new DummyItemTask(this), 5000);

        View view = inflater.inflate(R.layout.fragment_troubleshooting_list, null);

        searchButton = (FabButton) view.findViewById(R.id.discovery_button_search);
        searchButton.reset();
        searchButton.setIndeterminate(true);
        searchButton.showProgress(true);

        cameras = new ArrayList<>();
        allNetworks = new ArrayList<>();

        cameraAdapter = new CameraListAdapter(this, getActivity(),
                R.layout.adapter_troublehsooting_list_item, cameras);

        showAllAdapter = new CameraListAdapter(this, getActivity(),
                R.layout.adapter_troublehsooting_list_item, allNetworks);

        listView = (ListView) view.findViewById(R.id.lvCameras);
        listView.setOnItemClickListener(this);
        // The known-camera list is shown first; showAllAdapter is shown only after a tap on the
        // show-all entry.
        listView.setAdapter(cameraAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both adapters registered receivers in their constructors, so both must be released here.
        cameraAdapter.release();
        showAllAdapter.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConnectionTarget camera = (ConnectionTarget) parent.getItemAtPosition(position);
        // Swapping the adapter leaves cameraAdapter and its items untouched.
        if (camera.equals(showAllItem)) {
            listView.setAdapter(showAllAdapter);
            showAllAdapter.notifyDataSetChanged();
        }
        else {
            // The same position is stored in both adapters, then the host activity is told which
            // target was picked.
            cameraAdapter.setSelectedPosition(position, true);
            showAllAdapter.setSelectedPosition(position, true);
            ((TroubleShootingActivity) getActivity()).selectCamera(camera);
        }
    }

    public void updateCameras(List<ConnectionTarget> list) {
        // Calls made before onCreateView are dropped, because the adapters do not exist yet.
        if (cameraAdapter != null) {
            if (showAllItem != null) {
                // The show-all entry is taken out before merging and added back afterwards;
                // addCamera re-sorts, so its final place follows the comparator.
                cameraAdapter.remove(showAllItem);
            }

            for (ConnectionTarget item : list) {
                // Duplicates are skipped by equals, so calling this again with the same list only
                // refreshes states.
                if (cameraAdapter.getPosition(item) == -1) {
                    cameraAdapter.addCamera(item);
                }
                if (GoProWifiManager.getInstance().isConnectedTo(item.getName())) {
                    // The listed entry, which may be an equal but other object than item.
                    ((ConnectionTarget) cameraAdapter.getItem(cameraAdapter.getPosition(item)))
                            .setState(ConnectionState.Connected);
                }
            }

            if (showAllItem != null) {
                cameraAdapter.addCamera(showAllItem);
            }
            cameraAdapter.notifyDataSetChanged();

            // Scan results are merged into the all-networks list the same way: new entries are
            // added, listed ones are kept, and the connected one is marked Connected.
            for (ScanResult result : GoProWifiManager.getInstance().getScanResults()) {
                ConnectionTarget item = ConnectionTarget.fromScanResult(result);
                if (showAllAdapter.getPosition(item) == -1) {
                    showAllAdapter.addCamera(item);
                }
                if (GoProWifiManager.getInstance().isConnectedTo(item.getName())) {
                    ((ConnectionTarget) showAllAdapter.getItem(showAllAdapter.getPosition(item)))
                            .setState(ConnectionState.Connected);
                }
            }
            showAllAdapter.notifyDataSetChanged();
        }
    }
}
