/*
 * Video player overlay that shows either a switch button when idle or playback controls when
 * active. The switch and toggle buttons start disabled and are enabled by setVideoReady, which
 * also sets the seek bar maximum to the duration. setProgress moves the seek bar and updates the
 * current time label. Both values are divided by 1000 before FormatUtils formats them.
 */
package com.obnebex.gopro.view.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.recording.FormatUtils;

public class VideoPlayerView extends RelativeLayout implements Toggleable {

    private final ImageButton switchButton;
    private final View controls;
    private final ImageButton toggleButton;
    private final SeekBar seekBar;
    private final TextView totalLength;
    private final TextView currentTime;

    public VideoPlayerView(Context context) {
        super(context);

        inflate(context, R.layout.view_video_player, this);

        controls = findViewById(R.id.video_player_controls);

        switchButton = (ImageButton) findViewById(R.id.video_player_switch);
        switchButton.setEnabled(false);
        final TypedValue tv = new TypedValue();
        // Only when the theme defines actionBarSize is the switch moved down by half that height.
        // A 112 pixel bar gives a 56 pixel offset, and integer division rounds odd sizes down.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            switchButton.setTranslationY(TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics())/2);
        }
        toggleButton = (ImageButton) findViewById(R.id.video_player_toggle);
        toggleButton.setEnabled(false);

        seekBar = (SeekBar) findViewById(R.id.video_player_seekbar);
        currentTime = (TextView) findViewById(R.id.video_player_time);
        ((RelativeLayout.LayoutParams) currentTime.getLayoutParams()).setMarginStart(seekBar.getPaddingStart());
        totalLength = (TextView) findViewById(R.id.video_player_length);
        ((RelativeLayout.LayoutParams) totalLength.getLayoutParams()).setMarginEnd(seekBar.getPaddingEnd());
    }

    public void reset() {
        setActive(false);
        switchButton.setEnabled(false);
        toggleButton.setEnabled(false);

        this.totalLength.setText(FormatUtils.formatTime(0));
        this.currentTime.setText(FormatUtils.formatTime(0));
        // Progress is set to 0 before the maximum drops to 0, which leaves both at zero.
        this.seekBar.setProgress(0);
        this.seekBar.setMax(0);
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            switchButton.setVisibility(View.INVISIBLE);
            controls.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.VISIBLE);
            controls.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the controls change; the switch button's visibility stays as setActive left it.
     */
    public void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Both buttons share one listener, so the caller has to tell them apart by the view it
        // receives.
        switchButton.setOnClickListener(onClickListener);
        toggleButton.setOnClickListener(onClickListener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekbarChanged) {
        seekBar.setOnSeekBarChangeListener(onSeekbarChanged);
    }

    public void setPlaybackToggleLevel(int level) {
        // The level is passed to the toggle button's drawable, which picks the image shown.
        toggleButton.setImageLevel(level);
    }

    public void setProgress(int progress) {
        this.seekBar.setProgress(progress);
        // Integer division truncates, so a progress of 1999 is formatted as 1.
        this.currentTime.setText(FormatUtils.formatTime(progress / 1000));
    }

    public void setVideoReady(int duration) {
        this.toggleButton.setEnabled(true);
        this.switchButton.setEnabled(true);

        this.totalLength.setText(FormatUtils.formatTime(duration / 1000));
        this.seekBar.setMax(duration);
    }
}
