/*
 * Measures a TextureView to the largest size within its measure specs that keeps the ratio set in
 * aspectWidth to aspectHeight. The fields are public and take effect at the next measure pass.
 */
package com.lanrarex.iexaminerpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

// A TextureView that can be adjusted to a specified aspect ratio.
public class AutoFitTextureView extends TextureView
{
	/**
	 * While either aspect field is zero, the view takes the full size of its specs.
	 */
	public int aspectHeight = 0;

	public int aspectWidth = 0;

	public AutoFitTextureView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs, 0);
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);

		final int height = MeasureSpec.getSize(heightMeasureSpec);

		if (aspectWidth == 0 || aspectHeight == 0)
		{
			setMeasuredDimension(width, height);
		}
		else
		{
			// Fits to the width when the width derived from the height would overflow. For a 1080
			// by 1920 spec and a 3:4 aspect, 1920*3/4 = 1440 > 1080, so the view measures 1080 by
			// 1080*4/3 = 1440. Integer division truncates.
			if (width < height * aspectWidth / aspectHeight)
			{
				setMeasuredDimension(width, width * aspectHeight / aspectWidth);
			}
			else
			{
				setMeasuredDimension(height * aspectWidth / aspectHeight, height);
			}
		}
	}

	@Override
	public final boolean performClick()
	{
		// Reports the click as handled whatever super returns.
		super.performClick();

		return true;
	}
}
