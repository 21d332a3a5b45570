/*
 * Dialog for entering an access point SSID and password. newInstance puts the start SSID and an
 * optional SSID pattern in the arguments and keeps the callback in a field. Both text fields and
 * onResume run validateInput, which marks bad fields with errors and enables the OK button only
 * when both pass. The checkbox switches the password between hidden and plain text, and the OK
 * listener checks again before handing the values to the callback.
 */
package com.obnebex.gopro.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import at.fhooe.mc.gopro.free.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog allowing to enter a SSID and WiFi password
 */
public class WifiApDialog extends DialogFragment implements TextWatcher, View.OnClickListener {
    WifiApCallback listener;

    /**
     * Fragments are recreated through the public no-argument constructor. Only newInstance uses
     * this one, and the listener is not stored in the arguments, so a recreated dialog has a null
     * listener and closes in onCreate.
     */
    @SuppressLint("ValidFragment")
    private WifiApDialog(WifiApCallback listener) {
        this.listener = listener;
    }

    public WifiApDialog() {
    }

    /**
     * Values read from the arguments in onCreateDialog, with "" when a key is absent.
     */
    private String ssid;
    private String ssidRegex;
    private EditText ssidInput;
    private EditText passwordInput;
    /**
     * The AlertDialog from onCreateDialog; validateInput reaches the OK button through it.
     */
    private Dialog dialog;

    public static WifiApDialog newInstance(String ssid, String ssidRegex, WifiApCallback listener) {
        Bundle args = new Bundle();
        args.putSerializable("arg-ssid", ssid);
        args.putSerializable("arg-sssid-regex", ssidRegex);

        WifiApDialog dialog = new WifiApDialog(listener);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    final boolean validateInput() {
        // Without a pattern the SSID needs at least 8 characters, for example "abc" fails.
        boolean validSSID = ssidInput != null && ssidInput.length() >= 8;

        // Validate via regex if possible
        if (!TextUtils.isEmpty(ssidRegex)) {
            Pattern pattern = Pattern.compile(ssidRegex);
            Matcher matcher = pattern.matcher(ssidInput.getText());
            validSSID = matcher.matches();
        }
        if (!validSSID) {
            ssidInput.setError(getString(R.string.wifi_ap_input_invalid));
        } else {
            ssidInput.setError(null);
        }

        // Validate password
        boolean validPassword = passwordInput.length() >= 8 && passwordInput.length() <= 15;
        if (!validPassword) {
            passwordInput.setError(getString(R.string.wifi_ap_input_invalid));
        } else {
            passwordInput.setError(null);
        }

        // Set button to enabled/disabled state based on input
        if (validSSID && validPassword) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        return validSSID && validPassword;
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInput();
    }

    public String getSsid() {
        return ssidInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;

        // Checked shows the password as plain text, unchecked hides it; the class flag has to be
        // combined in each time.
        int extraFlags = checkBox.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | extraFlags);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Turning the dialog off before dismissing keeps onCreateDialog from running for a
            // dialog with no callback.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.Theme_ObneBex_AlertDialogStyle);
        ssid = getArguments().getString("arg-ssid", "");
        ssidRegex = getArguments().getString("arg-sssid-regex", "");

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_ap, null);
        this.ssidInput = (EditText) dialogView.findViewById(R.id.dialog_wifi_ap_ssid);
        // Set before the watcher is added, so this text does not run validateInput while the
        // dialog and password field are still unset.
        this.ssidInput.setText(ssid);
        this.ssidInput.addTextChangedListener(this);
        this.passwordInput = (EditText) dialogView.findViewById(R.id.dialog_wifi_ap_password);
        this.passwordInput.addTextChangedListener(this);
        dialogView.findViewById(R.id.dialog_wifi_ap_show_password).setOnClickListener(this);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(R.string.button_dialog_close, new WifiApCancelListener(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, new WifiApPositiveListener(this));
        // Kept in the field that validateInput casts to reach the OK button.
        dialog = dialogBuilder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is already shown here, so its OK button exists and can be enabled or disabled
        // to match the starting input.
        validateInput();
    }
}
