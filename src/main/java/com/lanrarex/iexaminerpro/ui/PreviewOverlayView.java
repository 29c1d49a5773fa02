/*
 * Draws on a transparent SurfaceView kept above other surfaces: a yellow stroked path and a large
 * centred zoom label. showZoomLevel sets the label, clears the path and redraws, then posts a
 * PreviewOverlayRunnable on the main looper one second later. Each new call cancels the callback
 * still pending from the last one.
 */
package com.lanrarex.iexaminerpro.ui;

import app.imaging.PreviewOverlayRunnable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.Locale;

public class PreviewOverlayView extends SurfaceView
{
	public final Path path = new Path();

	public Paint strokePaint;

	public Paint textPaint;

	/**
	 * Empty until the first zoom, so onDraw draws no visible text.
	 */
	public String zoomLabel = "";

	public final Handler handler = new Handler(Looper.getMainLooper());

	public PreviewOverlayView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs, 0);

		initPaints();

		// SurfaceView skips onDraw by default, so drawing is switched on here.
		setWillNotDraw(false);
	}

	public final void initPaints()
	{
		// With z-order on top and a transparent format, the surfaces beneath show through wherever
		// nothing is drawn.
		setZOrderOnTop(true);

		getHolder().setFormat(PixelFormat.TRANSPARENT);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.YELLOW);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(5.0f);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(150.0f);
	}

	@Override
	public final void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawPath(path, strokePaint);

		// Centres the label by taking half the width minus half the text width. For a width of
		// 1080 and text 300 wide, x = 540 - 150 = 390. y is the baseline at mid-height, so the
		// text sits just above the centre.
		final float textX = ((float) getMeasuredWidth() / 2.0f) - (textPaint.measureText(zoomLabel) / 2.0f);

		final float textY = (float) getMeasuredHeight() / 2.0f;

		// Display zoom level when zooming.
		canvas.drawText(zoomLabel, textX, textY, textPaint);
	}

	public final void showZoomLevel(final float zoomFactor)
	{
		// One decimal in the device locale, so 2.0f gives 2.0x, and some locales use a comma.
		zoomLabel = String.format(Locale.getDefault(), "%.1fx", zoomFactor);

		// Removes every pending callback on this handler, so rapid zoom changes keep only the
		// latest one-second delay.
		handler.removeCallbacksAndMessages(null);

		path.reset();

		invalidate();

		handler.postDelayed(new PreviewOverlayRunnable(this, 0), 1000);
	}
}
