/*
 * Lists the download items and opens a tapped item in the viewer that matches its media type. The
 * adapter is the download manager's listener only while the screen is resumed, and the queue is
 * reloaded on each resume. Back and Up both return to the camera control screen.
 */
package com.obnebex.gopro.view.activities.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.download.DownloadManager;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.view.activities.BaseAdActivity;
import com.obnebex.gopro.view.activities.CameraControlActivity;
import com.obnebex.gopro.view.activities.browse.MultishotViewerActivity;
import com.obnebex.gopro.view.activities.browse.PhotoViewerActivity;
import com.obnebex.gopro.view.activities.browse.VideoPlayerActivity;
import com.obnebex.gopro.view.adapter.DownloadManagerAdapter;

/**
 * Row clicks reach this activity through the ListView, and the adapter also gets its own
 * DownloadItemClickListener.
 */
public class DownloadManagerActivity extends BaseAdActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onBackPressed() {
        // Back is routed to CameraControlActivity with SINGLE_TOP, so an instance already on top
        // of the task is reused rather than a second one being stacked; this screen then finishes.
        Intent upIntent = new Intent(this, CameraControlActivity.class);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(upIntent);
        finish();
    }

    private ListView listView;
    DownloadManagerAdapter adapter;
    /**
     * Created in onCreate; its listener and registration are switched on in onResume and off in
     * onPause.
     */
    protected DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //layout
        setContentView(R.layout.activity_download_manager);
        //初始化数据
        downloadManager = new DownloadManager(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.download_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.download_list);
        // This adapter is later handed to downloadManager as its listener in onResume.
        adapter = new DownloadManagerAdapter(this,R.layout.activity_download_manager_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.setOnItemClickListener(new DownloadItemClickListener(this));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //如果条目正在处理中，直接返回。
        if (adapter.isAborted(position) || adapter.isSelected(position))
            return;
        // Rows that the adapter reports as aborted or selected were rejected just above, so only
        // idle items reach this point and open a viewer.
        CameraMediaItem item = adapter.getItem(position);
        switch (item.getType()) {
            case Video:
                EventTracker.getInstance().trackAction(Category.Browsing, Action.Video);
                Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
                // Each viewer receives the item under "extra-media-item" and "extra-is-local" set
                // to true.
                videoIntent.putExtra("extra-media-item", item);
                videoIntent.putExtra("extra-is-local", true);
                startActivity(videoIntent);
                break;
            case Photo:
                EventTracker.getInstance().trackAction(Category.Browsing, Action.Photo);
                Intent photoIntent = new Intent(this, PhotoViewerActivity.class);
                photoIntent.putExtra("extra-media-item", item);
                photoIntent.putExtra("extra-is-local", true);
                startActivity(photoIntent);
                break;
            // All four multishot types share one viewer; any other type falls to default and
            // nothing opens.
            case Timelapse:
            case Burst:
            case PhotoAndVideo:
            case Continuous:
                EventTracker.getInstance().trackAction(Category.Browsing, Action.Multishot);
                Intent multishotIntent = new Intent(this, MultishotViewerActivity.class);
                multishotIntent.putExtra("extra-media-item", item);
                multishotIntent.putExtra("extra-is-local", true);
                startActivity(multishotIntent);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        //处理定义菜单项的点击
        switch (item.getItemId()) {
            // Up does the same as back: it reuses the camera control screen, finishes this one and
            // consumes the event.
            case android.R.id.home: {
                Intent upIntent = new Intent(this, CameraControlActivity.class);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(upIntent);
                finish();
                consumed = true;
                break;
            }
            default:
                // Other menu items go to the base class, which decides whether they are consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener and unregistering here pairs with setListener and register in
        // onResume, so the adapter is only attached while the screen is resumed.
        downloadManager.setListener(null);
        downloadManager.unregister(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadManager.setListener(adapter);
        downloadManager.register(getApplicationContext());
        // Runs last, after the listener and registration are in place.
        downloadManager.loadQueue(getApplicationContext());
    }

}
