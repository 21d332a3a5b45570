/*
 * Shows one troubleshooting page whose title, image and text are resource ids passed to
 * newInstance. The ids travel in the fragment arguments, which Android keeps when it recreates the
 * fragment, and onCreateView reads them back under the same keys to fill the three views.
 */
package com.obnebex.gopro.view.troubleshooting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

public class TroubleShootingInfoFragment extends Fragment {

    /**
     * The three keys written here must match the ones read in onCreateView.
     */
    public static TroubleShootingInfoFragment newInstance(int title, int image, int text) {
        TroubleShootingInfoFragment fragment = new TroubleShootingInfoFragment();
        Bundle args = new Bundle();
        args.putInt("key-title", title);
        args.putInt("key-image", image);
        args.putInt("key-text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_troubleshooting, null);

        Bundle args = getArguments();

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTroubleShootingTitle);
        tvTitle.setText(args.getInt("key-title"));

        ImageView ivImage = (ImageView) view.findViewById(R.id.ivTroublshootingIcon);
        ivImage.setImageResource(args.getInt("key-image"));

        TextView tvText = (TextView) view.findViewById(R.id.tvTroubleShootingText);
        tvText.setText(args.getInt("key-text"));

        return view;
    }
}
