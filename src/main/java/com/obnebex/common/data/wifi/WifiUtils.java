/*
 * Turns a chosen network into WifiManager calls that save and join it. connectToNewNetwork builds
 * a quoted configuration, fills in key management and the key through setPassword, trims saved
 * open networks, then adds, saves and joins it through connectToConfiguredNetwork.
 * connectToConfiguredNetworkWithPassword first rewrites the key of an existing entry. A failure at
 * any step ends the call with false and nothing is rolled back, so a network added before a failed
 * join stays saved.
 */
package com.obnebex.common.data.wifi;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Joins saved and new Wi-Fi networks through the WifiManager.
 */
class WifiUtils {

    private WifiUtils() {
    }

    static boolean isValidState(SupplicantState state) {
        // A null state counts as invalid instead of being passed on to
        // SupplicantState.isValidState.
        return state != null && SupplicantState.isValidState(state);
    }

    /**
     * Enables the saved network and disables the others, so the device joins it. With reassociate
     * the device reconnects even if it is associated elsewhere.
     */
    static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager, WifiConfiguration config, boolean reassociate) {
        // -1 is the id of a configuration never added to the WifiManager, so there is nothing to
        // enable.
        if (config.networkId == -1) {
            return false;
        }
        // The true flag is what turns off the other saved networks; the call stops here if
        // enabling fails.
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        // Without reassociate, success only means the network was enabled; the join happens later
        // and is not awaited.
        return !reassociate || wifiManager.reconnect();
    }

    /**
     * Saves a configuration for the network with the given password (ignored for open networks)
     * and joins it. At most maxOpenNetworks open networks stay saved.
     */
    static boolean connectToNewNetwork(Context context, WifiManager wifiManager, WifiNetwork network, String password, int maxOpenNetworks) {
        final int security = network.getSecurity();
        // Enterprise networks need more than a password, so no configuration is made and false is
        // returned.
        if (security == WifiNetwork.SECURITY_EAP) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        // The configuration wants the SSID in double quotes, the reverse of
        // WifiNetwork.removeDoubleQuotes.
        config.SSID = convertToQuotedString(network.getSsid());
        setPassword(config, security, password);

        if (security == WifiNetwork.SECURITY_NONE) {
            // Passes one less than the limit to leave a slot for the open network about to be
            // added; with a limit of 3, two older open entries survive.
            removeExcessOpenNetworks(wifiManager, maxOpenNetworks - 1);
        }

        // addNetwork returns -1 on failure; the id has to be copied into the config, because
        // connectToConfiguredNetwork rejects -1.
        int id = wifiManager.addNetwork(config);
        if (id == -1) {
            return false;
        }
        config.networkId = id;
        // Persists the added entry before joining it with reassociation.
        wifiManager.saveConfiguration();
        return connectToConfiguredNetwork(context, wifiManager, config, true);
    }

    /**
     * Stores a new password in a saved configuration and joins it.
     */
    static boolean connectToConfiguredNetworkWithPassword(Context context, WifiManager wifiManager, WifiConfiguration config, String password, int maxOpenNetworks) {
        int security = WifiNetwork.getSecurity(config);
        // Open and EAP entries have no password to set here, so they are joined unchanged and the
        // password argument is ignored.
        if (security == WifiNetwork.SECURITY_NONE || security == WifiNetwork.SECURITY_EAP) {
            return connectToConfiguredNetwork(context, wifiManager, config, true);
        }
        setPassword(config, security, password);
        // updateNetwork writes into the existing entry with the same networkId; -1 means it was
        // refused, and nothing is saved or joined.
        if (wifiManager.updateNetwork(config) == -1) {
            return false;
        }
        wifiManager.saveConfiguration();
        return connectToConfiguredNetwork(context, wifiManager, config, true);
    }

    private static void setPassword(WifiConfiguration config, int security, String password) {
        // Cleared first so that bits from an earlier security setting cannot remain next to the
        // new one.
        config.allowedKeyManagement.clear();
        switch (security) {
            case WifiNetwork.SECURITY_WEP:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                // 10, 26 or 58 hex digits are a raw key, anything else an ASCII key
                int length = password.length();
                // The length is checked before the hex test, so other lengths are always quoted;
                // for example 0123456789 is stored as a raw 10-digit key and abc12 is stored
                // quoted.
                if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = convertToQuotedString(password);
                }
                // Only slot 0 is filled, and the transmit index points to it.
                config.wepTxKeyIndex = 0;
                break;
            case WifiNetwork.SECURITY_PSK:
                config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                // 64 hex digits are a raw key, anything else a passphrase
                if (password.length() == 64 && password.matches("[0-9A-Fa-f]*")) {
                    // A 64-digit hex string goes in unquoted as a raw key; a passphrase is quoted,
                    // so secret is stored as "secret".
                    config.preSharedKey = password;
                } else {
                    config.preSharedKey = convertToQuotedString(password);
                }
                break;
            default:
                // Open networks need only the NONE bit; the password is not read.
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
        }
    }

    /**
     * Removes saved open networks until at most max are left.
     */
    private static void removeExcessOpenNetworks(WifiManager wifiManager, int max) {
        // A null list ends the trim without removing anything.
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        int open = 0;
        // Counts from the end of the list, so the last max open entries are kept and earlier ones
        // removed; with max 0 every saved open network is removed.
        for (int i = configurations.size() - 1; i >= 0; i--) {
            WifiConfiguration config = configurations.get(i);
            // The short-circuit means only open entries are counted; a failed removeNetwork is
            // ignored and not retried.
            if (WifiNetwork.getSecurity(config) == WifiNetwork.SECURITY_NONE && ++open > max) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    private static String convertToQuotedString(String string) {
        // Null or empty input yields an empty string instead of a pair of quotes.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return "\"" + string + "\"";
    }
}
