/*
 * Lists a photo's file details and EXIF values as fixed key and value rows in a dialog. Each
 * position maps to one key string resource and one value from the photo or its EXIF record; rows
 * reuse views through an ExifItemViewHolder kept in the view's tag.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.text.DateFormat;

public class ExifInfoAdapter extends BaseAdapter {

	private final PhotoMediaItem photo;

	private final Context context;

	public ExifInfoAdapter(Context context, PhotoMediaItem photo) {
		super();
		this.photo = photo;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Must match the cases in getView: positions 0 to 14 each have a case, so adding a row
		// means raising this count and adding a case.
		return 15;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from the position alone, so no item object or id is needed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExifItemViewHolder viewHolder;

		// Inflates the row layout once and caches its key and value views; reused rows read the
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_exif_item, parent, false);
			viewHolder = new ExifItemViewHolder();
			viewHolder.key = (TextView) convertView
					.findViewById(R.id.dialog_exif_item_key);
			viewHolder.value = (TextView) convertView
					.findViewById(R.id.dialog_exif_item_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExifItemViewHolder) convertView.getTag();
		}
		
		// Both texts are set on every bind, so a reused row never keeps a previous position's key
		// or value.
		switch (position) {
		case 0:
			// Rows 0 and 2 read the photo itself; all other rows read its EXIF record.
			viewHolder.key.setText(R.string.exif_key_name);
			viewHolder.value.setText(photo.getFileName());
			break;
		case 1:
			viewHolder.key.setText(R.string.exif_key_date);
			// Formats with the default locale's date and time style.
			viewHolder.value.setText(DateFormat.getDateTimeInstance().format(
					photo.getExifRecord().getDate()));
			break;
		case 2:
			viewHolder.key.setText(R.string.exif_key_size);
			viewHolder.value.setText(photo.getSize());
			break;
		case 3:
			viewHolder.key.setText(R.string.exif_key_resolution);
			viewHolder.value.setText(photo.getExifRecord().getResolution());
			break;
		case 4:
			viewHolder.key.setText(R.string.exif_key_make);
			viewHolder.value.setText(photo.getExifRecord().getMake());
			break;
		case 5:
			viewHolder.key.setText(R.string.exif_key_model);
			viewHolder.value.setText(photo.getExifRecord().getModel());
			break;
		case 6:
			viewHolder.key.setText(R.string.exif_key_focal_length);
			viewHolder.value.setText(photo.getExifRecord().getFocalLength());
			break;
		case 7:
			viewHolder.key.setText(R.string.exif_key_aperture);
			viewHolder.value.setText(photo.getExifRecord().getAperture());
			break;
		case 8:
			viewHolder.key.setText(R.string.exif_key_iso);
			viewHolder.value.setText(photo.getExifRecord().getIso());
			break;
		case 9:
			viewHolder.key.setText(R.string.exif_key_exposure_time);
			viewHolder.value.setText(photo.getExifRecord().getExposureTime());
			break;
		case 10:
			viewHolder.key.setText(R.string.exif_key_exposure_mode);
			viewHolder.value.setText(photo.getExifRecord().getExposureMode());
			break;
		case 11:
			viewHolder.key.setText(R.string.exif_key_white_balance);
			viewHolder.value.setText(photo.getExifRecord().getWhiteBalance());
			break;
		case 12:
			viewHolder.key.setText(R.string.exif_key_contrast);
			viewHolder.value.setText(photo.getExifRecord().getContrast());
			break;
		case 13:
			viewHolder.key.setText(R.string.exif_key_saturation);
			viewHolder.value.setText(photo.getExifRecord().getSaturation());
			break;
		case 14:
			viewHolder.key.setText(R.string.exif_key_exposure_bias);
			viewHolder.value.setText(photo.getExifRecord().getExposureBias());
			break;
		}
		
		return convertView;
	}

}
