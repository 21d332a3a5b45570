/*
 * Feeds the SD-card capacity list. When the card is available it yields four key/value rows,
 * otherwise one not-available row. Rows are built from their position alone, so getItem and
 * getItemId return fixed values. Row views are recycled through an ExifViewHolder kept as the
 * row's tag.
 */
package com.obnebex.gopro.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.RecordingTimes;
import com.obnebex.gopro.recording.TimeUtils;

class SdCapacityAdapter extends BaseAdapter {

	final SdCapacityDialog dialog;
	private final Context context;
	private final RecordingTimes card;

	public SdCapacityAdapter(SdCapacityDialog sdCapacityDialog, Context context, RecordingTimes card) {
		dialog = sdCapacityDialog;
		this.context = context;
		this.card = card;
	}

	@Override
	public int getCount() {
		// Must agree with the switch in getView, which handles positions 0 to 3.
		if (card.isAvailable()) {
			return 4;
		} else {
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ExifViewHolder holder;
		// A fresh row is inflated and its TextViews are cached in the holder tag, while a recycled
		// row reuses that tag, so findViewById runs once per row view.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.dialog_exif_item, parent, false);
			holder = new ExifViewHolder();
			holder.key = (TextView) convertView.findViewById(R.id.dialog_exif_item_key);
			holder.value = (TextView) convertView.findViewById(R.id.dialog_exif_item_value);
			convertView.setTag(holder);
		} else {
			holder = (ExifViewHolder) convertView.getTag();
		}

		if (!card.isAvailable()) {
			// The single unavailable row sets only its key text.
			holder.key.setText(R.string.sd_card_not_available);
		} else {
			switch (position) {
				case 0:
					holder.key.setText(R.string.sd_key_photos_on_card);
					holder.value.setText(String.valueOf(card.getPhotosOnCard()));
					break;
				case 1:
					holder.key.setText(R.string.sd_key_photos_remaining);
					holder.value.setText(String.valueOf(card.getPhotosRemaining()));
					break;
				case 2:
					holder.key.setText(R.string.sd_key_videos_on_card);
					holder.value.setText(String.valueOf(card.getVideosOnCard()));
					break;
				case 3:
					holder.key.setText(R.string.sd_key_videos_remaining);
					// The remaining-video figure is formatted as a duration by TimeUtils, unlike
					// the three plain counts above.
					holder.value.setText(TimeUtils.formatDuration(card.getVideosRemaining()));
					break;
			}
		}

		return convertView;
	}

}
