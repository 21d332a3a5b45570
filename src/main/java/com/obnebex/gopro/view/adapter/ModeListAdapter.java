/*
 * Lists camera modes, one icon and title per row, and highlights the row whose position equals the
 * selection kept by ColorSelectAdapter. setSelection there calls notifyDataSetChanged, so getView
 * recolors every visible row. A selection of -1 matches no row, because positions start at 0.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.camera.CameraMode;

import java.util.List;

public class ModeListAdapter extends ColorSelectAdapter {

    private final List<CameraMode> modes;

    public ModeListAdapter(Context context, List<CameraMode> modes) {
        super(context);
        this.modes = modes;
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Object getItem(int i) {
        return modes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are plain positions, so they shift whenever the modes list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ModeViewHolder holder;
        // Rows are recycled: a row is inflated and its views are cached in a ModeViewHolder tag
        // only when no old row is passed in.
        if(view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_mode
                    , viewGroup, false);
            holder = new ModeViewHolder();
            holder.label = (TextView)view.findViewById(R.id.tvMode);
            holder.icon = (ImageView)view.findViewById(R.id.ivModeIcon);
            view.setTag(holder);
        } else {
            holder = (ModeViewHolder)view.getTag();
        }

        CameraMode mode = (CameraMode)getItem(i);
        // Each branch sets both the color and the icon, because a recycled row may still carry the
        // other state.
        if(getSelection() == i) {
            holder.label.setTextColor(getAccentColor());
            holder.icon.setImageResource(mode.getResources().getActiveIconRes());
        } else {
            // Every other row uses getNormalColor() and the plain icon.
            holder.label.setTextColor(getNormalColor());
            holder.icon.setImageResource(mode.getResources().getIconRes());
        }

        holder.label.setText(getContext().getString(mode.getResources().getTitleRes()));
        return view;
    }
}
