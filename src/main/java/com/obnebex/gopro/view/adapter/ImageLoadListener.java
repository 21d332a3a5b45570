package com.obnebex.gopro.view.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.d.a.b.a.b_2;
import com.d.a.b.f.a_2;

/**
 * Every callback is empty. Use it where a listener is required but load events are ignored.
 */
public class ImageLoadListener implements a_2 {
    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void b(String imageUri, View view) {

    }
}
