/*
 * Manages one external CameraStandIn process and its control channel. start takes a machine-wide
 * file lock, makes sure the namespace exists, launches the process with ip netns exec and waits
 * for its "ready" line. It then stores {protocol, process, reader, writer} in the system
 * properties, and control, state and stop use that array at indexes 0 to 3. control writes one
 * line to the process's input and reads one line back, so every command must produce exactly one
 * answer line.
 */
package com.obnebex.gopro.testing;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;

/**
 * Runs the camera stand-in (stubs/standin/camera) as its own process in the network namespace
 * "camera" (10.200.0.2; this machine's side 10.200.0.1), which it creates when absent, and points
 * the app's camera address at it. One stand-in runs at a time per test JVM; asking for the other
 * protocol restarts it. It is stopped when the JVM exits. Test runs of other checkouts on this
 * machine wait for it (a file lock in the temp folder).
 */
public final class CameraStandInProcess {

    public static final String NAMESPACE = "camera";
    public static final String ADDRESS = "10.200.0.2";
    /** The stand-in's MAC, which the device's Wi-Fi reports as the connected BSSID. */
    public static final String MAC = "d6:d9:19:a0:00:01";
    public static final String PIN = "123456";

    // Kept in the system properties, so that every Robolectric sandbox of this JVM sees the one process.
    private static final String KEY = "camera.standin.process";
    private static final String LOCK = "camera.standin.lock";

    private CameraStandInProcess() {
    }

    /**
     * Starts the stand-in for the protocol ("legacy", "hawaii" or "hawaii-new") unless it already runs.
     */
    public static synchronized void start(String protocol) throws IOException, InterruptedException {
        // Shared with every class loader of this JVM through the system properties; null means no
        // process was started or it has been stopped.
        Object[] running = (Object[]) System.getProperties().get(KEY);
        // A live process of the same protocol is reused; a different protocol or a dead process
        // falls through to a restart.
        if (running != null && protocol.equals(running[0]) && ((Process) running[1]).isAlive()) {
            return;
        }
        stop();
        // Taken after stop and before launching, so a second JVM blocks here until the one holding
        // the lock exits.
        lockCamera();
        ensureNamespace();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Retries go on, 2 s apart, for up to 300000 ms (5 min) before giving up.
        long deadline = System.currentTimeMillis() + 300000;
        Process process;
        BufferedReader out;
        while (true) {
            process = new ProcessBuilder("ip", "netns", "exec", NAMESPACE, java, "-cp", "target/classes",
                    "standin.camera.CameraStandIn", protocol, "stubs/standin/camera/camera.p12")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // readLine blocks until the process prints its first line or closes its output.
            // Anything but "ready", including null when it exits, counts as a failed start.
            if ("ready".equals(out.readLine())) {
                break;
            }
            // its ports are still taken (a camera of another run on this machine): wait
            process.destroy();
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("camera stand-in did not start");
            }
            Thread.sleep(2000);
        }
        // Autoflush is on, so each control line reaches the process at once.
        PrintWriter in = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
        System.getProperties().put(KEY, new Object[]{protocol, process, out, in});
        // Set only after a successful start, so the app's camera address points into the namespace
        // only once something listens there.
        System.setProperty("camera.address", ADDRESS);
    }

    /** The stand-in's state. */
    public static JSONObject state() throws Exception {
        return new JSONObject(control("state"));
    }

    /** Sends a control line ("offline", "online") and returns its answer. */
    public static synchronized String control(String line) throws IOException {
        // Synchronized so each line and its answer stay paired when several threads use control.
        Object[] running = (Object[]) System.getProperties().get(KEY);
        ((PrintWriter) running[3]).println(line);
        return ((BufferedReader) running[2]).readLine();
    }

    public static synchronized void stop() {
        // Removed first, so a later start or a second stop finds nothing to stop.
        Object[] running = (Object[]) System.getProperties().remove(KEY);
        if (running != null) {
            Process process = (Process) running[1];
            ((PrintWriter) running[3]).println("quit");
            try {
                // Gives the process 5 s to exit after "quit" before destroying it; an interrupt
                // destroys it at once.
                if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
                    process.destroy();
                }
            } catch (InterruptedException e) {
                process.destroy();
            }
        }
    }

    /**
     * One camera per machine: this JVM holds a file lock for as long as it runs, and another
     * run waits for it.
     */
    private static void lockCamera() throws IOException {
        // Runs once per JVM: the lock and the shutdown hook are kept for the JVM's life. The lock
        // is never released here, so it ends only when the JVM exits.
        if (System.getProperties().get(LOCK) == null) {
            FileChannel channel = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "camera-standin.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            System.getProperties().put(LOCK, channel.lock());
            Runtime.getRuntime().addShutdownHook(new Thread(CameraStandInProcess::stop));
        }
    }

    private static void ensureNamespace() throws IOException, InterruptedException {
        // A substring check of the namespace list; if the name is present, its links are taken as
        // already set up.
        if (run("ip", "netns", "list").contains(NAMESPACE)) {
            return;
        }
        run("ip", "netns", "add", NAMESPACE);
        // A veth pair: cam0 stays on this side with the host address, and cam1 moves into the
        // namespace with ADDRESS. Both ends and the namespace's loopback are then brought up.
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
        // The output is read to its end before waitFor, so a command that writes a lot cannot
        // block on a full pipe. stderr is merged into it for the error message.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
        return output;
    }
}
