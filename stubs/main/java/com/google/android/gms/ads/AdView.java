// Stand-in for Google's mobile ads SDK, which no registry serves: a banner that loads at once and draws a plain "Ad" box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class AdView extends android.view.View {
    private String adUnitId;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Marks the banner loaded at once, with no network fetch or listener callback, unlike the ads
     * SDK, which loads asynchronously; only the unit id is checked here, not an ad size.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set on AdView before loadAd is called.");
        loaded = true;
        requestLayout();
        invalidate();
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Nothing to pause or resume: the banner has no refresh timer.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = loaded ? Math.round(50 * getResources().getDisplayMetrics().density) : 0; // banner height 50dp
        setMeasuredDimension(getDefaultSize(0, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) return;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f - paint.measureText("Ad") / 2, getHeight() * 0.7f, paint);
    }
}
