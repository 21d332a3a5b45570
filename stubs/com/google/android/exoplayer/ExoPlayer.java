/*
 * Its Factory builds a Player that drives the renderers on one background thread and posts state
 * changes to the looper of the thread that created it.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the media player library's player interface (ExoPlayer r1 ExoPlayer; the library
 * is not served by any registry). Made by its Factory.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;

    int STATE_PREPARING = 2;

    int STATE_BUFFERING = 3;

    int STATE_READY = 4;

    int STATE_ENDED = 5;

    void addListener(Listener listener);

    /** Prepares the player with its renderers. */
    void prepare(TrackRenderer... renderers);

    void setRendererEnabled(int rendererIndex, boolean enabled);

    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Sends a message to a renderer (MediaCodecVideoTrackRenderer.MSG_SET_SURFACE sets the
     * surface).
     */
    void sendMessage(TrackRenderer target, int messageType, Object message);

    /** Sends a message to a renderer and waits until it is handled. */
    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    /** Stops playback. */
    void stop();

    /** Releases the player. */
    void release();

    /**
     * Stand-in for the media player library's player listener (ExoPlayer r1 ExoPlayer.Listener).
     * The states are ExoPlayer's STATE_ values.
     */
    public interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** playWhenReady has taken effect. */
        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * Stand-in for the media player library's player factory and player (ExoPlayer r1
     * ExoPlayer.Factory). The player prepares its renderers and, while playWhenReady is set, lets
     * each enabled renderer read on a thread of its own, with the time since prepare as the
     * position. It reports its state (idle, preparing, buffering, ready) to its listeners on the
     * thread that made it.
     */
    public final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // Both buffer durations are ignored, unlike the library, which uses them to decide
            // when buffering ends.
            return new Player(rendererCount);
        }

        static final class Player implements ExoPlayer, Runnable {

            private final Handler eventHandler;
            private final CopyOnWriteArrayList<Listener> listeners =
                    new CopyOnWriteArrayList<Listener>();
            private final boolean[] enabled;
            private volatile TrackRenderer[] renderers;
            private volatile boolean playWhenReady;
            private volatile boolean stopped;
            private volatile int state = STATE_IDLE;
            private Thread thread;

            Player(int rendererCount) {
                Looper looper =
                        Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                eventHandler = new Handler(looper);
                enabled = new boolean[rendererCount];
                for (int i = 0; i < rendererCount; i++) {
                    enabled[i] = true;
                }
            }

            @Override
            public void addListener(Listener listener) {
                listeners.add(listener);
            }

            @Override
            public void prepare(TrackRenderer... renderers) {
                stop();
                this.renderers = renderers;
                stopped = false;
                setState(STATE_PREPARING);
                thread = new Thread(this, "PlayerInternal");
                thread.start();
            }

            @Override
            public void setRendererEnabled(int rendererIndex, boolean enabled) {
                this.enabled[rendererIndex] = enabled;
            }

            @Override
            public void setPlayWhenReady(boolean playWhenReady) {
                if (this.playWhenReady != playWhenReady) {
                    this.playWhenReady = playWhenReady;
                    final int current = state;
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Listener listener : listeners) {
                                listener.onPlayerStateChanged(playWhenReady, current);
                            }
                        }
                    });
                }
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : listeners) {
                            listener.onPlayWhenReadyCommitted();
                        }
                    }
                });
            }

            @Override
            public void sendMessage(TrackRenderer target, int messageType, Object message) {
                // The renderer handles the message at once on the caller's thread, whereas the
                // library delivers it on its playback thread.
                target.handleMessage(messageType, message);
            }

            @Override
            public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
                // This is the same as sendMessage here, so nothing waits on another thread.
                target.handleMessage(messageType, message);
            }

            @Override
            public void stop() {
                stopped = true;
                if (thread != null) {
                    thread.interrupt();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    thread = null;
                }
                setState(STATE_IDLE);
            }

            @Override
            public void release() {
                stop();
            }

            @Override
            public void run() {
                final TrackRenderer[] renderers = this.renderers;
                final boolean[] active = new boolean[renderers.length];
                final long start = System.nanoTime();
                try {
                    for (TrackRenderer renderer : renderers) {
                        while (!renderer.prepare(positionUs(start))) {
                            Thread.sleep(10);
                        }
                    }
                    setState(STATE_BUFFERING);
                    while (!stopped) {
                        // The position is wall time since the thread started and keeps running
                        // while paused, whereas the library's clock stops.
                        long positionUs = positionUs(start);
                        boolean worked = false;
                        boolean ready = true;
                        for (int i = 0; i < renderers.length; i++) {
                            boolean on = i < enabled.length && enabled[i];
                            if (on != active[i]) {
                                active[i] = on;
                                if (on) {
                                    renderers[i].enable(positionUs);
                                } else {
                                    renderers[i].disable();
                                }
                            }
                            if (on) {
                                worked |= playWhenReady && renderers[i].render(positionUs);
                                ready &= renderers[i].isReady();
                            }
                        }
                        // STATE_ENDED is never reported, unlike the library, which gives it once
                        // every renderer has ended.
                        setState(ready ? STATE_READY : STATE_BUFFERING);
                        if (!worked) {
                            Thread.sleep(10);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (final RuntimeException e) {
                    setState(STATE_IDLE);
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Listener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    });
                } finally {
                    for (int i = 0; i < renderers.length; i++) {
                        if (active[i]) {
                            renderers[i].disable();
                        }
                        renderers[i].release();
                    }
                }
            }

            private static long positionUs(long start) {
                return (System.nanoTime() - start) / 1000;
            }

            private void setState(final int newState) {
                if (state != newState) {
                    state = newState;
                    final boolean play = playWhenReady;
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Listener listener : listeners) {
                                listener.onPlayerStateChanged(play, newState);
                            }
                        }
                    });
                }
            }
        }
    }
}
