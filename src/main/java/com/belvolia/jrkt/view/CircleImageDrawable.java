/*
 * Draws a bitmap clipped to a circle by filling a circle with a BitmapShader. The constructor sets
 * the shader's scale once, draw places the circle at the top-left corner of the bounds, and both
 * intrinsic sizes report the same diameter to layouts.
 */
package com.belvolia.jrkt.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap in a circle of the given size in pixels. The bitmap is scaled so its shorter
 * side fills the circle.
 */
public class CircleImageDrawable extends Drawable {

	private Paint mPaint;
	private int mSize;

	public CircleImageDrawable(Bitmap bitmap, int size) {
		mSize = size;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Example: a 300x250 bitmap with size 200 gives 200 / 250 = 0.8, so the 250-pixel side
		// spans the diameter and the rest of the wider side falls outside the circle. Math.max(1,
		// …) keeps a zero-pixel side from giving an infinite scale.
		float scale = (float) size / Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(shader);
	}

	@Override
	public void draw(Canvas canvas) {
		float radius = mSize / 2f;
		canvas.save();
		// The shader moves with the canvas, so the image stays aligned with the circle wherever
		// the bounds are.
		canvas.translate(getBounds().left, getBounds().top);
		canvas.drawCircle(radius, radius, radius, mPaint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT because everything outside the circle stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
