/*
 * Adds a download action to the selection action mode, gated on the ProPack entitlement. For each
 * selected item with missing files, it marks the index in the ordered adapter and queues a
 * download, then closes the mode. Other actions, including delete, fall back to
 * BaseActionModeListener.
 */
package com.obnebex.gopro.view.selection;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.MenuItem;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.gopro.download.DownloadManager;
import com.obnebex.gopro.download.MediaFiles;
import com.obnebex.gopro.download.QueuedItem;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.view.adapter.OrderedSelectionAdapter;

public class DownloadActionModeListener<E> extends BaseActionModeListener<E> {

        private DownloadManager downloader;

        public DownloadActionModeListener(Context context, FragmentManager fragmentManager, int menuResId, StickyGridHeadersGridView gridView, OrderedSelectionAdapter<E> adapter, DownloadManager downloader) {
            super(context, fragmentManager, menuResId, gridView, adapter);

            // An Activity is required because the upgrade dialog below is shown with this context
            // cast to Activity.
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("Context must be an isntance of Activity");
            }
            this.downloader = downloader;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

            boolean result = false;
            switch (item.getItemId()) {
                case R.id.action_download:
                    // Without the entitlement, only the upgrade dialog is shown; returning false
                    // leaves the mode and the selection open.
                    if (!LicenseManager.getInstance().isEntitled(Product.ProPack))
                    {
                        LicenseManager.getInstance().showUpgradeDialog((Activity) context);
                        result = false;
                        break;
                    } else {

                        for (int i : itemSource.getSelected()) {
                            CameraMediaItem mediaItem = (CameraMediaItem) itemSource.getItem(i);
                            // Items with no missing files are skipped, so a selection of only
                            // complete items queues nothing but still closes the mode.
                            if (MediaFiles.hasMissingFiles(mediaItem))
                            {
                                ((OrderedSelectionAdapter<CameraMediaItem>) itemSource).select(i);
                                // The index was first marked on the ordered adapter, the only
                                // adapter type the constructor accepts, and then the item is
                                // queued with the second QueuedItem argument set to true.
                                downloader.startDownload(context, new QueuedItem(mediaItem, true));
                            }
                        }


                        this.actionMode.finish();
                        result = true;
                        break;
                    }
                default:
                    // Any other id, action_delete among them, gets the base class handling.
                    result = super.onActionItemClicked(actionMode, item);
                    break;
            }
            return result;
        }
    }
