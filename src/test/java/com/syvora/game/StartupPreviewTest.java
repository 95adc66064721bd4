package com.syvora.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupPreviewTest {
    /** Where the preview draws its 200 x 100 image in a view of the given size. */
    private static RectF drawn(int width, int height) {
        StartupPreview preview = new StartupPreview(Robolectric.buildActivity(Activity.class).create().get());
        preview.layout(0, 0, width, height);
        RectF bounds = new RectF();
        preview.onDraw(new Canvas() {
            @Override public void drawColor(int color) { }
            @Override public void drawBitmap(Bitmap bitmap, Rect source, RectF target, Paint paint) { bounds.set(target); }
        });
        return bounds;
    }

    @Test
    public void fitsTheReferenceBoxScaledByTheScreenOrClampedToTheView() {
        // Landscape: the 500 x 250 reference box is damped by the aspect ratio, to 0.794 of its size.
        RectF landscape = drawn(1334, 750);
        assertEquals(468.4f, landscape.left, 0.1f);
        assertEquals(275.7f, landscape.top, 0.1f);
        assertEquals(397.1f, landscape.width(), 0.1f);
        assertEquals(198.6f, landscape.height(), 0.1f);
        // A narrow, tall view clamps the box to the view's width, keeping the image's aspect ratio.
        RectF narrow = drawn(300, 3000);
        assertEquals(new RectF(0f, 1425f, 300f, 1575f), narrow);
    }
}
