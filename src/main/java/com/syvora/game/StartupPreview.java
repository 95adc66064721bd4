/*
 * Paints a white full-view backdrop with a startup bitmap centred on it, sized to fit a reference
 * box that shrinks with the view's size and aspect ratio, and can later detach itself from its
 * parent. The bitmap and reference size are read once in the constructor; onDraw recomputes the
 * layout on every draw.
 */
package com.syvora.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

final class StartupPreview extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF bounds = new RectF();
    private final Bitmap image;
    private final float referenceWidth;
    private final float referenceHeight;

    StartupPreview(Activity activity) {
        super(activity);
        image = BitmapFactory.decodeResource(getResources(), R.drawable.bcg_startup_preview);
        // The integer resources hold the reference size in thousandths, so a stored 750000 becomes
        // 750.0 here.
        referenceWidth = getResources().getInteger(R.integer.bcg_startup_width) / 1000f;
        referenceHeight = getResources().getInteger(R.integer.bcg_startup_height) / 1000f;
        // A clickable view consumes touches, so input does not reach views beneath the preview
        // while it is shown.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Scale relative to a 750-unit design width, damped by the screen's aspect ratio
        float portraitScale = width / 750f * (float) Math.pow(height / width * 0.5622189f, 0.7);
        // Takes the smallest of three scales, so the reference box never exceeds the view in
        // either dimension, whatever the portrait formula gives.
        float scale = Math.min(portraitScale, Math.min(width / referenceWidth, height / referenceHeight));
        // Fits the bitmap inside the scaled reference box while keeping its aspect ratio; e.g. a
        // 300x600 box and a 100x100 bitmap give min(3, 6) = 3, drawn 300x300.
        float imageScale = Math.min(referenceWidth * scale / image.getWidth(),
                referenceHeight * scale / image.getHeight());
        float halfWidth = image.getWidth() * imageScale / 2f;
        float halfHeight = image.getHeight() * imageScale / 2f;
        float centerX = width / 2f;
        float centerY = height / 2f;
        bounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(image, null, bounds, paint);
    }

    /**
     * Must be called only while attached to a ViewGroup, since the parent is cast and used
     * directly.
     */
    void remove() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
