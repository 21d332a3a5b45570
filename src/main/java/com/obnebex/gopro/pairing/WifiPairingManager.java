/*
 * Pairs the app with a camera over Wi-Fi in three requests driven by pair. An HTTPS start call
 * with the PIN returns a digest, a plain HTTP call to port 8080 presents that digest in a Digest
 * Authorization header, and an HTTPS finish call completes pairing. The HTTPS calls use a socket
 * factory built once from a bundled BKS keystore and cached in the socketFactory field of the
 * single shared instance. Outcomes, including HTTP errors and I/O exceptions, are folded into a
 * PairingResult instead of being thrown; failures while building the factory surface as
 * AssertionError.
 */
package com.obnebex.gopro.pairing;

import android.os.Build;

import at.fhooe.mc.gopro.free.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obnebex.common.log.Logger;
import com.obnebex.gopro.GoProCamSuite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class WifiPairingManager {

    private static final Logger LOG = Logger.create("WifiPairingManager");
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static WifiPairingManager instance = null;

    private WifiPairingManager() {
        // Not allowed. Use getInstance!
    }

    public static WifiPairingManager getInstance() {
        if (instance == null) {
            instance = new WifiPairingManager();
        }
        return instance;
    }

    private String buildPairUrl(String cmd, String pin, String server) {
        String urlFormat = "https://%1$s/gpPair";
        String baseUrl = String.format(Locale.ENGLISH, urlFormat, server);
        baseUrl += "?c=" + cmd + "&pin=" + pin + "&mode=0";
        return baseUrl;
    }

    /**
     * Configures but does not connect; the request goes out on the first call such as
     * getResponseCode. Any failure, e.g. a malformed URL or an http URL failing the cast to
     * HttpsURLConnection, yields null, which pair checks.
     */
    private HttpsURLConnection openSecureConnection(String url, SSLSocketFactory socketFactory, String addressToVerify) {
        HttpsURLConnection urlConnection = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.addRequestProperty("Cache-Control", "no-cache");
            urlConnection.setSSLSocketFactory(socketFactory);
            // The camera's own address is accepted as hostname; any other host
            // goes through the default hostname verification.
            urlConnection.setHostnameVerifier(new PinnedHostnameVerifier(this, addressToVerify));
            return urlConnection;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same setup as openSecureConnection without TLS, plus an Authorization header of "Digest "
     * followed by the digest from the start reply; returns null on any exception.
     */
    private HttpURLConnection openDigestConnection(String url, String digest) {
        HttpURLConnection urlConnection = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.addRequestProperty("Cache-Control", "no-cache");
            urlConnection.setRequestProperty("Authorization", "Digest " + digest);
            return urlConnection;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds a TLS socket factory that validates server certificates against a bundled BKS
     * keystore instead of the system store, picking one of two raw keystore resources depending on
     * whether the Android API level is below JELLY_BEAN_MR1.
     */
    private SSLSocketFactory createSocketFactory() {
        try{
            // Load CAs from the bundled keystore resource
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream keystore = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                keystore = GoProCamSuite.getInstance().getResources().openRawResource(R.raw.hero4keystore_146);
            } else {
                keystore = GoProCamSuite.getInstance().getResources().openRawResource(R.raw.hero4keystore_150);
            }
            // The finally closes the resource stream whether or not load succeeds.
            try {
                trusted.load(keystore, "S0P1tted".toCharArray());
            } finally {
                keystore.close();
            }
            // The default trust manager algorithm is initialized with the loaded keystore, so its
            // entries decide which server certificates pass.
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trusted);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom lets
            // the provider use its default.
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Runs start, verify and finish in order and stops at the first non-2xx step. httpCode is set
     * only on the verify and finish steps and on the missing-challenge IOException, so a rejected
     * start leaves it 0. statusCode 101 marks a failure before any request is sent.
     */
    public PairingResult pair(String pin, String server) {
        // First, attempt to gather the socket factory if needed
        PairingResult result = new PairingResult(this);
        // The cached factory is reused across calls, so the keystore is loaded only once.
        if (socketFactory == null) {
            socketFactory = createSocketFactory();
            if (socketFactory == null) {
                // Out of luck, cannot create the secure connection
                LOG.debug("WiFi Pairing (SSL) - Could not create the SSL socket factory, fail gracefully.");
                result.success = false;
                result.message = "Could not initialize SSL Socket Factory.";
                result.statusCode = 101;
                return result;
            }
        }
        // Start the pairing over SSL with the given PIN
        HttpsURLConnection connection = null;
        HttpURLConnection digestConnection = null;
        String url = buildPairUrl("start", pin, server);
        // Passing server as the address to verify makes the verifier accept the camera's own host
        // during the handshake.
        connection = openSecureConnection(url, socketFactory, server);
        if (connection == null) {
            LOG.debug("WiFi Pairing (SSL) - Connection was null.");
            result.success = false;
            result.message = "Could not establish connection to the camera.";
            result.statusCode = 101;
            return result;
        } else {
            try {
                // getResponseCode sends the request; an IOException here, including a 401 without
                // a challenge, lands in the catch below.
                int responseCode = connection.getResponseCode();
                // Integer division groups statuses by class: 200 and 204 give 2 and pass, while
                // 302 gives 3 and 401 gives 4 and take the error branch.
                if (responseCode/100 == 2) {
                    // 2xx response
                    LOG.debug("WiFi Pairing (SSL) - Getting InputStream.");
                    InputStream is = connection.getInputStream();
                    InputStreamReader isr  = new InputStreamReader(is);
                    BufferedReader bir = new BufferedReader(isr);
                    Gson gson = new Gson();
                    // Malformed JSON throws JsonSyntaxException, caught below; the parsed digest
                    // feeds the verify step.
                    ChallengeResponse challenge = gson.fromJson(bir, ChallengeResponse.class);
                    bir.close();
                    // Log the call without its query, which carries the PIN
                    LOG.debug("WiFi Pairing (SSL) - Call to " + url.substring(0, url.indexOf('?')) + " succeeded.\n\n");
                    // The start call worked. Next, verify the digest with the
                    // camera over a regular HTTP connection
                    url = "http://" + server + ":8080/gp/gpCamera?cmd=cv";
                    digestConnection = openDigestConnection(url, challenge.digest);
                    // Only this status decides whether to finish; the body of the digest reply is
                    // not read.
                    responseCode = digestConnection.getResponseCode(); // Kick off the network request
                    if (responseCode / 100 == 2) {
                        is = connection.getInputStream();
                        LOG.debug("WiFi Pairing (SSL) - Password verified. (" + url + ").\n\n");
                        url = buildPairUrl("finish", pin, server);
                        // The start connection is released before the variable is reassigned,
                        // because the finally block disconnects only whatever connection holds at
                        // the end.
                        connection.disconnect();
                        connection = openSecureConnection(url, socketFactory, server);
                        responseCode = connection.getResponseCode();
                        // Only a 2xx finish sets success to true; every other path leaves it
                        // false.
                        if (responseCode / 100 == 2) {
                            is = connection.getInputStream();
                            result.success = true;
                            result.httpCode = responseCode;
                            result.message = "success";
                        } else {
                            // On a rejected finish, message comes from the error JSON's error
                            // field and stays null when there is no error stream.
                            result.httpCode = responseCode;
                            LOG.debug("WiFi Pairing (SSL) - Getting ErrorStream.");
                            is = connection.getErrorStream();
                            // An error status without a body has no error stream.
                            if (is != null) {
                                isr  = new InputStreamReader(is);
                                bir = new BufferedReader(isr);
                                Gson g = new Gson();
                                ErrorResponse err = g.fromJson(bir, ErrorResponse.class);
                                bir.close();
                                result.message = err.error;
                            }
                        }
                    } else {
                        // Failed with digest connection to http
                        result.httpCode = responseCode;
                        // httpCode here is the status of the plain HTTP verify call, not the start
                        // call.
                        result.message = "failed";
                    }
                } else {
                    LOG.debug("WiFi Pairing (SSL) - Getting ErrorStream.");
                    // On a rejected start, httpCode stays 0, so callers must rely on message; a
                    // 500 without a body leaves message null.
                    switch (responseCode) {
                        case 401:
                            result.message = "invalid_pin";
                            break;
                        case 403:
                            result.message = "failed_not_in_pairing_mode";
                            break;
                        case 500: {
                            InputStream is = connection.getErrorStream();
                            // An error status without a body has no error stream.
                            if (is != null) {
                                InputStreamReader isr  = new InputStreamReader(is);
                                BufferedReader bir = new BufferedReader(isr);
                                Gson g2 = new Gson();
                                ErrorResponse err2 = g2.fromJson(bir, ErrorResponse.class);
                                bir.close();
                                result.message = err2.error;
                            }
                            break;
                        }
                        default:
                            result.message = "failed";
                            break;
                    }
                }
            } catch (IOException e) {
                // The exception text is matched, so a differently worded message falls to the
                // generic branch; a null message is checked first.
                if (e.getMessage() != null && e.getMessage().contains("No authentication challenges found")) {
                    // No WWW-Authenticate header field: treat it as a
                    // 401 UNAUTHORIZED, i.e. a wrong PIN
                    result.httpCode = 401;
                    result.message = "invalid_pin";
                } else {
                    // Other I/O failures, e.g. a timeout after 5000 ms or a refused connection,
                    // report "failed" with httpCode left at 0.
                    e.printStackTrace();
                    result.message = "failed";
                }
            } catch (JsonSyntaxException e) {
                // JsonSyntaxException has been hit.
                result.message = "JsonSyntaxException thrown.";
                // JsonSyntaxException is unchecked and not an IOException, hence its own catch;
                // success stays false.
                e.printStackTrace();
            } finally {
                // Runs on every path, exceptions included; connection may be the finish connection
                // by now, the start one having been released at the swap.
                if (connection != null) connection.disconnect();
                if (digestConnection != null) digestConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Null until the first pair call builds it, then shared by every call on the single instance.
     */
    private SSLSocketFactory socketFactory;
}
