package com.obnebex.gopro.testing;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Runs the camera stand-in (stubs/standin/camera) as its own process in the network namespace
 * "camera" (10.200.0.2; this machine's side 10.200.0.1), which it creates when absent, and points
 * the app's camera address at it. One stand-in runs at a time per test JVM; asking for the other
 * protocol restarts it. It is stopped when the JVM exits.
 */
public final class CameraStandInProcess {

    public static final String NAMESPACE = "camera";
    public static final String ADDRESS = "10.200.0.2";
    /** The stand-in's MAC, which the device's Wi-Fi reports as the connected BSSID. */
    public static final String MAC = "d6:d9:19:a0:00:01";
    public static final String PIN = "1234";

    // Kept in the system properties, so that every Robolectric sandbox of this JVM sees the one process.
    private static final String KEY = "camera.standin.process";

    private CameraStandInProcess() {
    }

    /**
     * Starts the stand-in for the protocol ("legacy" or "hawaii") unless it already runs.
     */
    public static synchronized void start(String protocol) throws IOException, InterruptedException {
        Object[] running = (Object[]) System.getProperties().get(KEY);
        if (running != null && protocol.equals(running[0]) && ((Process) running[1]).isAlive()) {
            return;
        }
        stop();
        ensureNamespace();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder("ip", "netns", "exec", NAMESPACE, java, "-cp", "target/classes",
                "standin.camera.CameraStandIn", protocol, "stubs/standin/camera/camera.p12")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter in = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
        String line = out.readLine();
        if (!"ready".equals(line)) {
            process.destroy();
            throw new IllegalStateException("camera stand-in did not start: " + line);
        }
        System.getProperties().put(KEY, new Object[]{protocol, process, out, in});
        System.setProperty("camera.address", ADDRESS);
        if (running == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(CameraStandInProcess::stop));
        }
    }

    /** The stand-in's state. */
    public static JSONObject state() throws Exception {
        return new JSONObject(control("state"));
    }

    /** Sends a control line ("offline", "online") and returns its answer. */
    public static synchronized String control(String line) throws IOException {
        Object[] running = (Object[]) System.getProperties().get(KEY);
        ((PrintWriter) running[3]).println(line);
        return ((BufferedReader) running[2]).readLine();
    }

    public static synchronized void stop() {
        Object[] running = (Object[]) System.getProperties().remove(KEY);
        if (running != null) {
            Process process = (Process) running[1];
            ((PrintWriter) running[3]).println("quit");
            try {
                if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
                    process.destroy();
                }
            } catch (InterruptedException e) {
                process.destroy();
            }
        }
    }

    private static void ensureNamespace() throws IOException, InterruptedException {
        if (run("ip", "netns", "list").contains(NAMESPACE)) {
            return;
        }
        run("ip", "netns", "add", NAMESPACE);
        run("ip", "link", "add", "cam0", "type", "veth", "peer", "name", "cam1");
        run("ip", "link", "set", "cam1", "netns", NAMESPACE);
        run("ip", "addr", "add", "10.200.0.1/24", "dev", "cam0");
        run("ip", "link", "set", "cam0", "up");
        run("ip", "netns", "exec", NAMESPACE, "ip", "addr", "add", ADDRESS + "/24", "dev", "cam1");
        run("ip", "netns", "exec", NAMESPACE, "ip", "link", "set", "cam1", "up");
        run("ip", "netns", "exec", NAMESPACE, "ip", "link", "set", "lo", "up");
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
        return output;
    }
}
