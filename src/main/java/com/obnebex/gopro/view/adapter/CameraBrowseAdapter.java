/*
 * Backs the camera media browser grid. It keeps the full media set from the camera and copies into
 * the adapter's list only the items that pass the chosen BrowseFilter and the hide-LRV preference.
 * It groups rows under day headers keyed by each item's creation date. setMediaCollection,
 * setFilter and refresh all rebuild the list through setFilter, so the stored filter and set are
 * reapplied each time. getView fills each recycled row, starts the thumbnail load with a
 * ThumbnailLoadListener and, for videos, a VideoDurationTask. It then paints selection and
 * download state from the base adapter's selection queries.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaSet;
import com.obnebex.gopro.media.gateway.MediaType;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraBrowseAdapter extends DownloadProgressAdapter {

    /**
     * Full weekday name in the default locale, fixed when the class loads and shared by all
     * instances.
     */
    private static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Unfiltered source set. setFilter rebuilds the shown list from it, and removeItem keeps it in
     * step with removals so a later rebuild does not bring removed items back.
     */
    private MediaSet mediaCollection;
    /**
     * Last filter applied; setMediaCollection and refresh reuse it.
     */
    private BrowseFilter filter = BrowseFilter.None;
    /**
     * Moves the view from its own position rightward by its own width; slideOutAnimation runs the
     * same path the other way.
     */
    private TranslateAnimation slideInAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    private TranslateAnimation slideOutAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    /**
     * Caches thumbnails in memory and on disk, so rows scrolled back into view do not fetch the
     * URI again.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public CameraBrowseAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        // With INFINITE repeats and REVERSE mode, each animation plays forward for 1000 ms, then
        // back for 1000 ms, and keeps going until cancelled.
        slideInAnimation.setRepeatCount(Animation.INFINITE);
        slideInAnimation.setRepeatMode(Animation.REVERSE);
        slideInAnimation.setDuration(1000);
        slideInAnimation.setInterpolator(new LinearInterpolator());

        slideOutAnimation.setRepeatCount(Animation.INFINITE);
        slideOutAnimation.setRepeatMode(Animation.REVERSE);
        slideOutAnimation.setDuration(1000);
        slideOutAnimation.setInterpolator(new LinearInterpolator());

    }

    // With hideLrv set, videos are only kept when they have a low-resolution preview.
    private List<CameraMediaItem> filterItems(Collection<CameraMediaItem> allItems, BrowseFilter filter, boolean hideLrv) {
        // Keeps input order. Example: items Photo, Video without LRV and Burst with hideLrv true
        // give Photo and Burst under None, only Photo under Photos, and only Burst under
        // Multishots. The cast to VideoMediaItem requires every Video-type item to be one.
        List<CameraMediaItem> items = new ArrayList<CameraMediaItem>();
        for (CameraMediaItem item : allItems) {
            if (filter == BrowseFilter.Photos) {
                if (item.getType() == MediaType.Photo) {
                    items.add(item);
                }
            } else if (filter == BrowseFilter.Videos) {
                if (item.getType() == MediaType.Video) {
                    if (!hideLrv) {
                        items.add(item);
                    } else if (((VideoMediaItem) item).hasLrv()) {
                        items.add(item);
                    }
                }
            } else if (filter == BrowseFilter.Multishots) {
                // Keeps the grouped capture types timelapse, burst, photo-and-video and
                // continuous; single photos and videos are left out.
                if(item.getType() == MediaType.Timelapse || item.getType() == MediaType.Burst || item.getType() == MediaType.Timelapse || item.getType() == MediaType.PhotoAndVideo || item.getType() == MediaType.Continuous) {
                    items.add(item);
                }
            } else if (filter == BrowseFilter.None) {
                // Keeps every non-video item; videos still go through the LRV check.
                if (item.getType() == MediaType.Video) {
                    if (!hideLrv) {
                        items.add(item);
                    } else if (((VideoMediaItem) item).hasLrv()) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public long getHeaderId(int position) {
        // Items created on the same calendar day in the default time zone share one id and so one
        // header. For example, 09:00 and 23:59 of one day both map to that day's midnight in
        // milliseconds.
        return getStartOfDay(position).getTimeInMillis();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        // A fresh header view stores its holder as its tag and a recycled one hands it back, so
        // findViewById runs once per view.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_camera_browse_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Calendar cal = getStartOfDay(position);
        Date firstDate = cal.getTime();
        // A day start at or before the Unix epoch gets a blank header instead of a weekday and
        // date.
        if (firstDate.getTime() <= 0L) {
            holder.headerText.setText("");
        } else {
            String day = weekdayFormat.format(firstDate);
            java.text.DateFormat format = android.text.format.DateFormat.getLongDateFormat(getContext());
            String date = format.format(firstDate);
            // Joins the weekday name and the context's long date format with a comma and a space.
            holder.headerText.setText(day + ", " + date);
        }

        return convertView;
    }

    /**
     * Shows the selector overlay on selected rows and hides it on the rest, resizing it to the
     * row's current width and height either way.
     */
    protected void updateSelector(int position, View convertView) {
        View selector;
        if (isItemSelected(position)) {
            selector = convertView.findViewById(R.id.item_selector);
            if (selector != null) {
                selector.setVisibility(View.VISIBLE);
                selector.setLayoutParams(new RelativeLayout.LayoutParams(convertView.getWidth(), convertView.getHeight()));
            }
        } else {
            selector = convertView.findViewById(R.id.item_selector);
            if (selector != null) {
                selector.setVisibility(View.INVISIBLE);
                selector.setLayoutParams(new RelativeLayout.LayoutParams(convertView.getWidth(), convertView.getHeight()));
            }
        }
    }

    protected void updateDownloadOverlay(int position, MediaItemViewHolder holder) {

        final View downloadOverlay = holder.downloadOverlay;
        // The first selected item gets a determinate progress bar and other selected items an
        // indeterminate one; unselected rows drop the overlay from layout with GONE.
        if (isFirstSelected(position)) {
            ((ProgressBar) downloadOverlay.findViewById(R.id.download_progress)).setIndeterminate(false);
            downloadOverlay.setVisibility(View.VISIBLE);
        } else if (isSelected(position)) {
            ((ProgressBar) downloadOverlay.findViewById(R.id.download_progress)).setIndeterminate(true);
            downloadOverlay.setVisibility(View.VISIBLE);
        } else {
            downloadOverlay.setVisibility(View.GONE);
        }

    }

    public void setMediaCollection(MediaSet mediaCollection) {
        this.mediaCollection = mediaCollection;
        // Reapplies the stored filter, which also clears the old items; a null set leaves the list
        // empty.
        setFilter(filter);
    }

    public void setFilter(BrowseFilter filter) {
        clear();

        this.filter = filter;
        // Reads the hide-LRV preference on every call, defaulting to false, so refresh picks up a
        // changed setting.
        boolean hideLrv = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.setting_key_hide_lrv), false);
        if (mediaCollection != null) {
            clear();
            // In this case nothing needs filtering, so the whole set is added as is.
            if (filter == BrowseFilter.None && !hideLrv) {
                addAll(mediaCollection);
            } else {
                addAll(filterItems(mediaCollection, filter, hideLrv));
            }
        }
    }

    public void removeItem(CameraMediaItem item) {
        // Calls super.remove directly because remove is overridden to call this method, and going
        // through remove here would recurse. Dropping the item from mediaCollection keeps it out
        // of later rebuilds.
        super.remove(item);
        mediaCollection.remove(item);
    }

    public void refresh() {
        // Rebuilds from the stored set and filter and rereads the hide-LRV preference.
        setFilter(filter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CameraMediaItem entry = getItem(position);
        MediaItemViewHolder holder;
        // Inflates the row and caches its child views in a holder kept as the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_camera_browse_item, parent, false);
            holder = new MediaItemViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_thumbnail);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_name);
            holder.description = (TextView) convertView.findViewById(R.id.item_description);
            holder.loadingOverlay = convertView.findViewById(R.id.item_loading_overlay);
            holder.loadingDrawable = (ImageView) convertView.findViewById(R.id.item_loading_drawable);
            holder.downloadOverlay = convertView.findViewById(R.id.download_overlay);
            convertView.setTag(holder);
        } else {
            holder = (MediaItemViewHolder) convertView.getTag();
        }

        // The description is hidden by default and shown only for multishots or once a video's
        // duration arrives. The tag marks which item this row now shows. VideoDurationTask
        // compares it before writing, so a row recycled for another item does not get a stale
        // duration.
        holder.description.setVisibility(View.INVISIBLE);
        holder.description.setTag(entry);
        switch (entry.getType()) {
            case Continuous:
            case Timelapse:
            case Burst:
            case PhotoAndVideo:
                holder.description.setVisibility(View.VISIBLE);
                // Items of these four types must be MultishotMediaItem. The text comes from the
                // multishot_description resource, with elements in album and album size as its
                // arguments.
                holder.description.setText(getContext().getString(R.string.multishot_description, ((MultishotMediaItem) entry).getElementsInAlbum(), ((MultishotMediaItem) entry).getAlbumSize()));
                holder.typeIcon.setImageResource(R.drawable.ic_multishot_macro);
                break;
            case Photo:
                holder.typeIcon.setImageResource(R.drawable.ic_singlephoto_macro);
                break;
            case Video:
                holder.typeIcon.setImageResource(R.drawable.ic_video_macro);
                // Starts a new background duration lookup each time a video row is bound.
                VideoDurationTask task = new VideoDurationTask(this, holder);
                task.execute((VideoMediaItem) entry);
                break;
    }


    // The listener fades the row's loading overlay in and out around the thumbnail load.
    imageLoader.displayImage(getThumbnailUri(entry),holder.thumbnail,displayOptions,new ThumbnailLoadListener(this, holder));
    updateSelector(position, convertView);
    updateDownloadOverlay(position, holder);
    putItemView(position,convertView);

    return convertView;
}

/**
 * Where the row's thumbnail loads from: the camera's metadata URI.
 */
protected String getThumbnailUri(CameraMediaItem entry) {
    return DefaultMediaGateway.getMetadataUri(entry).toString();
}

protected Calendar getStartOfDay(int position) {
    // Truncates the creation time to midnight in the default time zone; for example, 14:35:20.123
    // becomes 00:00:00.000 of the same day. A null creation date would fail in setTime.
    Date firstDate = getItem(position).getCreated();
    Calendar cal = Calendar.getInstance();
    cal.setTime(firstDate);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
}

    /**
     * Goes through removeItem so the source set stays in step.
     */
    @Override
    public void remove(CameraMediaItem itemToRemove) {
        removeItem(itemToRemove);
    }



}
