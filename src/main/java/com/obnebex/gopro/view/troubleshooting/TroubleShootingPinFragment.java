/*
 * Asks for a 6-character pairing PIN and hands it to the host TroubleShootingActivity's
 * startPairing. newInstance stores the error flag in the arguments, and onCreateView applies it,
 * so a screen shown after a failed attempt opens already highlighted. A failed check highlights
 * the field with a vibration and shake, and any change to its text clears the highlight.
 */
package com.obnebex.gopro.view.troubleshooting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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

import com.obnebex.gopro.view.activities.TroubleShootingActivity;

public class TroubleShootingPinFragment extends Fragment
        implements TextWatcher, View.OnClickListener {

    private Button pairButton;
    private EditText pinField;
    private Vibrator vibrator;
    private Animation shakeAnimation;

    public static TroubleShootingPinFragment newInstance(boolean error) {
        TroubleShootingPinFragment fragment = new TroubleShootingPinFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg-error", error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_troubleshooting_pin, null);

        pinField = (EditText) view.findViewById(R.id.etTroubleShootingPin);
        pairButton = (Button) view.findViewById(R.id.btnPair);

        pinField.addTextChangedListener(this);
        pairButton.setOnClickListener(this);

        // The vibrator and animation must exist before setPinError runs below, which uses both
        // when the error flag is true.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shakeAnimation.setDuration(300);

        // With error false this only sets the normal background.
        setPinError(getArguments().getBoolean("arg-error"));

        return view;
    }

    @Override
    public void onClick(View v) {
        if (validatePin()) {
            TroubleShootingActivity host = (TroubleShootingActivity) getActivity();
            // startPairing is called only for a PIN that passed validatePin.
            host.startPairing(pinField.getText().toString());
        }
    }

    private boolean validatePin() {
        boolean ok = true;
        String pin = pinField.getText().toString();
        // Only the length is checked, so any 6 characters pass, not just digits; for example 12345
        // fails, while 123456 and abc123 pass.
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            ok = false;
            setPinError(true);
        }
        return ok;
    }

    private void setPinError(boolean on) {
        if (on) {
            pinField.setBackground(getResources().getDrawable(R.drawable.et_background_error));
            // getSystemService can return null, so the vibration is skipped then and only the
            // shake runs.
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
            pinField.startAnimation(shakeAnimation);
        }
        else {
            pinField.setBackground(getResources().getDrawable(R.drawable.et_background));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The highlight is dropped on any edit, before the user submits again.
        setPinError(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
