/*
 * Maps the four items of the speed popup to a frame delay for the multishot preview and shows the
 * chosen item's title in the speed label.
 */
package com.obnebex.gopro.view.activities.browse;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import at.fhooe.mc.gopro.free.R;

/**
 * Multishot Preview controls
 * The listener for the speed menu.
 * 表示延时缩略图播放时候时间间隔的菜单选项。
 */
class SpeedMenuListener implements PopupMenu.OnMenuItemClickListener {

    final MultishotViewerActivity activity;

    SpeedMenuListener(MultishotViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * 根据选中的菜单项设置播放间隔，并把菜单项的标题显示出来。
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Unknown item ids leave the delay unchanged and return false, so the click is not
        // consumed.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_one:
                // frameDelay is static, so the choice is shared by every viewer instance. A tick
                // that is already queued keeps its old delay, and the new value applies from the
                // next post; for example, the half item gives 500 ms per frame.
                MultishotViewerActivity.frameDelay = 1000;
                activity.speedLabel.setText(item.getTitle());
                break;
            case R.id.action_two:
                MultishotViewerActivity.frameDelay = 2000;
                activity.speedLabel.setText(item.getTitle());
                break;
            case R.id.action_three:
                MultishotViewerActivity.frameDelay = 3000;
                activity.speedLabel.setText(item.getTitle());
                break;
            case R.id.action_half:
                MultishotViewerActivity.frameDelay = 500;
                activity.speedLabel.setText(item.getTitle());
                break;
            default:
                consumed = false;
        }
        return consumed;
    }
}
