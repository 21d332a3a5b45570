package com.obnebex.gopro.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * The host's part for the playlist server: runs its stand-in (stubs/standin/playlist) as its own
 * process on loopback, points the app's playlist address at it and has the device trust its
 * certificate.
 */
public final class Playlist {

    private static final String KEYSTORE = "stubs/standin/playlist/playlist.p12";

    private final Process process;
    private final BufferedReader out;
    private final PrintWriter in;

    private Playlist() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", "target/classes", "standin.playlist.PlaylistStandIn", KEYSTORE)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        in = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
    }

    public static Playlist start() throws IOException {
        Playlist playlist = new Playlist();
        String ready = playlist.out.readLine();
        if (ready == null || !ready.startsWith("ready ")) {
            playlist.process.destroy();
            throw new IllegalStateException("playlist stand-in did not start");
        }
        System.setProperty("playlist.address", ready.substring(6));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        return playlist;
    }

    /** A video published at the time, at the playlist's end. */
    public void add(String playlistId, String videoId, String title, long publishedAt) throws IOException {
        in.println("add " + playlistId + " " + videoId + " " + publishedAt + " " + title);
        out.readLine();
    }

    public void stop() {
        in.println("quit");
        process.destroy();
    }
}
