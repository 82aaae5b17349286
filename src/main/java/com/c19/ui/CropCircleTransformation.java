/*
 * Fills a circle on a square bitmap from the pool with a shader over the source, so only the
 * pixels under the circle are copied, and wraps that bitmap in a resource that hands it back to
 * the same pool. The side of the result is the shorter side of the source, whatever outWidth and
 * outHeight ask for.
 */
package com.c19.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

// Glide transformation that crops the centre square of an image and keeps only the circle
// inside it. The corners of the result are transparent.

public class CropCircleTransformation implements Transformation<Bitmap> {

	private BitmapPool mBitmapPool;

	public CropCircleTransformation(Context context) {
		mBitmapPool = Glide.get(context).getBitmapPool();
	}

	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
		Bitmap source = resource.get();
		int size = Math.min(source.getWidth(), source.getHeight());
		// Offsets of the centre square inside the source.
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;

		// The pool gives null when it holds no bitmap of this size and config, so a fresh one is
		// made instead.
		Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (left != 0 || top != 0) {
			Matrix matrix = new Matrix();
			// Shifting the shader by minus the offsets puts the centre square at the canvas
			// origin; a 300x200 source gives size 200, left 50 and top 0.
			matrix.setTranslate(-left, -top);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		return BitmapResource.obtain(bitmap, mBitmapPool);
	}

	@Override
	public String getId() {
		return "CropCircleTransformation()";
	}
}
