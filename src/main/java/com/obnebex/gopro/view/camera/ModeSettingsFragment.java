/*
 * Animated dialog that lists the settings of the camera's current mode and writes the user's
 * changes back to the camera. onCreateView takes the CameraController singleton and starts
 * BitmapLoadTask for the backdrop, and onViewCreated builds the adapter. onResume and onPause add
 * and remove this fragment as a settings listener. A changed setting is handed to a SettingWriter
 * run through ActionTask, and list or boolean changes from the camera rebuild the adapter through
 * bindAdapter.
 */
package com.obnebex.gopro.view.camera;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.camera.ActionTask;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;
import com.obnebex.gopro.view.adapter.SettingsAdapter;
import com.obnebex.gopro.view.selection.SettingsListener;

import java.util.List;

/**
 * Use the {@link ModeSettingsFragment#newInstance()} factory method to create an
 * instance of this fragment.
 */
public class ModeSettingsFragment extends AnimatedDialogFragment
        implements Animator.AnimatorListener, AdapterView.OnItemClickListener, SettingObserver, SettingsListener {

    static final Logger LOG = Logger.create("ModeSettingsFragment");

    // ================================================================================
    // Fields
    // ================================================================================

    ViewGroup screenshotContainer;
    /**
     * SettingWriter reads it to send settings; it is assigned in onCreateView, so bindAdapter and
     * the listener callbacks need that to have run.
     */
    CameraController camera;

    /**
     * Built when the fragment is constructed, so it is bound to that thread's Looper; the same
     * instance goes to both addSettingsListener and removeSettingsListener.
     */
    private Handler handler = new Handler();

    private ListView list;
    private SettingsAdapter adapter;

    // ================================================================================
    // Public API
    // ================================================================================

    /**
     * @return a new {@link ModeSettingsFragment}.
     */
    public static ModeSettingsFragment newInstance() {
        return new ModeSettingsFragment();
    }

    // ================================================================================
    // Private API
    // ================================================================================

    final void bindAdapter() {
        // Each call builds a fresh adapter from camera.getSettingsForMode() and touches the
        // ListView, so callers off the UI thread post it there, as RefreshRunnable does.
        adapter = new SettingsAdapter(getActivity(), camera.getSettingsForMode());
        adapter.setListener(this);

        // Replaces the click listener that onCreateView set to this fragment, so taps reach the
        // adapter.
        list.setOnItemClickListener(adapter);
        list.setAdapter(adapter);
    }

    // ================================================================================
    // SettingsListener implementation
    // ================================================================================

    @Override
    public void onSettingChanged(final DynamicSetting setting) {
        // Only this DynamicSetting overload writes to the camera; the overload taking a key and an
        // option ignores the change.
        new ActionTask().execute(new SettingWriter(this, setting));
    }

    @Override
    public void onSettingChanged(final String key, final SettingOption value) {
        // ignore
    }

    @Override
    public void onSettingsListChanged(final String key, final List<SettingOption> options) {
        bindAdapter();
    }

    @Override
    public void onBooleanSettingChanged(final String key, final boolean newState) {
        bindAdapter();
    }

    // ================================================================================
    // Android API
    // ================================================================================

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_settings, null);

        screenshotContainer = (ViewGroup) view.findViewById(R.id.rlScreenshotContainer);

        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener(this);

        // Must be set before onViewCreated, whose bindAdapter call reads camera.
        camera = CameraController.getInstance();

        // Started for every new view; its bitmap is only applied if the fragment is still added
        // when it finishes.
        new BitmapLoadTask(this, getActivity()).execute();
        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches onResume, so listener callbacks, which call bindAdapter, stop while the fragment
        // is paused.
        camera.removeSettingsListener(this, handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.addSettingsListener(this, handler);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdapter();
    }
}
