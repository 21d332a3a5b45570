package com.obnebex.gopro.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnebex.gopro.testing.CameraStandInProcess;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;

/**
 * PIN pairing with a newer camera (the stand-in) over HTTPS, trusting the bundled keystore.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Before
    public void startCamera() throws Exception {
        CameraStandInProcess.start("hawaii");
        // the device's own provider of the BKS keystore type
        if (Security.getProvider("BC") == null) {
            // The provider registers under the name BC, so once any test has installed it the
            // lookup skips installing it again.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Test
    public void rightPinPairs() throws Exception {
        PairingResult result = WifiPairingManager.getInstance().pair(CameraStandInProcess.PIN, CameraStandInProcess.ADDRESS);
        assertEquals("success", result.message);
        assertTrue(result.success);
        assertTrue(CameraStandInProcess.state().getBoolean("paired"));
    }

    @Test
    public void wrongPinIsRejected() throws Exception {
        // A rejected PIN comes back as a PairingResult with message invalid_pin and success false,
        // not as an exception.
        PairingResult result = WifiPairingManager.getInstance().pair("0000", CameraStandInProcess.ADDRESS);
        assertEquals("invalid_pin", result.message);
        assertFalse(result.success);
    }
}
