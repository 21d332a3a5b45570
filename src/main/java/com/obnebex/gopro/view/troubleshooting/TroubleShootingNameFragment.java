/*
 * Lets the user give the connected camera a new Wi-Fi name and password. onClick validates both
 * fields, locks the form and sends a RenameCallback through CameraController, which reads ssid and
 * password from this fragment when it runs. Invalid input is shown by highlighting a field with a
 * vibration and shake, and any edit in either field clears both highlights. selectCamera then
 * passes the first target whose address equals the entered name to the host activity, once per
 * created view.
 */
package com.obnebex.gopro.view.troubleshooting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.fab.progress.FabButton;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.view.activities.TroubleShootingActivity;
import com.obnebex.gopro.connection.ConnectionTarget;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class TroubleShootingNameFragment extends Fragment
        implements TextWatcher, View.OnClickListener {

    /**
     * Accepts one or more letters, digits, underscores, hyphens or @ signs, and rejects the exact
     * string goprohero; for example hero_cam-1 matches, while my cam 1 fails on the spaces.
     */
    private static final Pattern validPattern =
            Pattern.compile("^((?!goprohero$)[A-Za-z0-9_\\-@]+)$");

    /**
     * Set by validateInputs on every click, even when invalid, and read by RenameCallback and
     * getPassword.
     */
    String password;
    /**
     * Until the first click, selectCamera compares target addresses against this initial value.
     */
    String ssid = "NAMING_INVALID_SSID";
    CameraController model;
    private EditText passwordField;
    private EditText nameField;
    private Button renameButton;
    /**
     * Created in onCreateView, so selectCamera can pick a camera at most once per view.
     */
    private AtomicBoolean handled;
    private Vibrator vibrator;
    private Animation shakeAnimation;
    private FabButton progressButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_troubleshooting_name, null);

        passwordField = (EditText) view.findViewById(R.id.etTroubleShootingPassword);
        nameField = (EditText) view.findViewById(R.id.etTroubleShootingName);
        renameButton = (Button) view.findViewById(R.id.btnRename);
        progressButton = (FabButton) view.findViewById(R.id.discovery_button_rename);

        passwordField.addTextChangedListener(this);
        nameField.addTextChangedListener(this);
        renameButton.setOnClickListener(this);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        // Matches the 300 ms vibration in setFieldHighlight.
        shakeAnimation.setDuration(300);

        model = CameraController.getInstance();
        handled = new AtomicBoolean();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Steps run in this order: lock the UI, send the rename; once the camera took it,
        // RenameCallback adds the network with the new credentials and stores the new name
        // against the current BSSID.
        if (validateInputs()) {
            setBusy(true);
            // A new Handler here binds to the main thread's looper, since onClick runs on that
            // thread.
            model.sendCommand(new RenameCallback(this), new Handler());
        }
    }

    private void setBusy(boolean busy) {
        // While busy the fields cannot be edited, and the rename button is replaced by an
        // indeterminate progress button.
        passwordField.setEnabled(!busy);
        nameField.setEnabled(!busy);
        renameButton.setVisibility(busy ? View.GONE : View.VISIBLE);
        progressButton.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            progressButton.reset();
            progressButton.setIndeterminate(true);
            progressButton.showProgress(true);
        }
    }

    /**
     * Both fields are always checked, so one click can highlight both. Each must be non-empty, at
     * least 8 characters long and match validPattern; for example, a 7-character name fails on
     * length, and goprohero fails the pattern despite having 9 characters.
     */
    private boolean validateInputs() {
        boolean ok = true;

        password = passwordField.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 8
                || !validPattern.matcher(password).matches()) {
            ok = false;
            setFieldHighlight(passwordField, true);
        }

        ssid = nameField.getText().toString();
        if (TextUtils.isEmpty(ssid) || ssid.length() < 8
                || !validPattern.matcher(ssid).matches()) {
            ok &= false;
            setFieldHighlight(nameField, true);
        }

        return ok;
    }

    private void setFieldHighlight(View field, boolean on) {
        if (on) {
            field.setBackground(getResources().getDrawable(R.drawable.et_background_error));
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
            field.startAnimation(shakeAnimation);
        }
        else {
            field.setBackground(getResources().getDrawable(R.drawable.et_background));
        }
    }

    private TroubleShootingActivity getHostActivity() {
        return (TroubleShootingActivity) getActivity();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any keystroke in either field clears the highlight on both.
        setFieldHighlight(nameField, false);
        setFieldHighlight(passwordField, false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Returns the value read at the last click, or null before any click.
     */
    public String getPassword() {
        return password;
    }

    public void selectCamera(List<ConnectionTarget> list) {
        // Only the first target whose address equals the entered name is passed on; once one was
        // handled, later calls do nothing.
        if (!handled.get()) {
            for (ConnectionTarget target : list) {
                if (ssid.equals(target.getAddress())) {
                    getHostActivity().selectCamera(target);
                    handled.set(true);
                    return;
                }
            }
        }
    }
}
