/*
 * Each stroke is kept as a Path plus its own Paint in two parallel lists. Finished strokes are
 * painted onto the offscreen bitmap through mCanvas, and onDraw copies that bitmap to the screen
 * with the stroke in progress on top. Undo and clear rebuild the bitmap from black, the optional
 * picture and the remaining strokes. The bitmap first exists after onSizeChanged or setmBitmap,
 * and redraw needs it.
 */
package com.cydedor.neon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing board. Finger strokes are drawn on mBitmap in the pen's colour and width; each one
 * is kept so that undo can draw the board again without the last.
 */
public class MyView extends View {

	private Bitmap mBitmap;
	private Canvas mCanvas;

	/**
	 * The loaded picture under the strokes, or null for a black board.
	 */
	private Bitmap mPicture;

	/**
	 * Always the same length as mPaints; entry i of each list describes one finished stroke.
	 */
	private final List<Path> mPaths = new ArrayList<Path>();
	private final List<Paint> mPaints = new ArrayList<Paint>();

	/**
	 * The stroke the finger is drawing now, or null.
	 */
	private Path mPath;
	private Paint mPaint;

	private int mColor = Color.WHITE;
	private int mStrokeWidth = 10;

	private LinearLayout powder;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
	}

	public void setPowder(LinearLayout layout) {
		powder = layout;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/**
	 * The picture becomes the board; strokes drawn before it are dropped.
	 */
	public void setmBitmap(Bitmap bitmap) {
		mPicture = bitmap;
		// Copied as a mutable ARGB_8888 bitmap because a Canvas draws only into a mutable one; the
		// original stays in mPicture for later redraws.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		mPaths.clear();
		mPaints.clear();
		invalidate();
	}

	public void undo() {
		if (!mPaths.isEmpty()) {
			mPaths.remove(mPaths.size() - 1);
			mPaints.remove(mPaints.size() - 1);
			redraw();
		}
	}

	public void clear() {
		mPicture = null;
		mPaths.clear();
		mPaints.clear();
		redraw();
	}

	/**
	 * Paints over the existing bitmap instead of making a new one, so the board keeps the size of
	 * the view or picture.
	 */
	private void redraw() {
		mCanvas.drawColor(Color.BLACK);
		if (mPicture != null) {
			mCanvas.drawBitmap(mPicture, 0, 0, null);
		}
		for (int i = 0; i < mPaths.size(); i++) {
			mCanvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first usable size creates the board; later size changes keep the bitmap and its
		// strokes. Zero sizes are skipped because createBitmap rejects them.
		if (mBitmap == null && w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			redraw();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		// The stroke in progress is shown on the screen only, and it reaches mBitmap at ACTION_UP.
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh Paint per stroke fixes the colour and width at touch-down, so strokes that
			// are already kept redraw unchanged after the pen changes.
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(mColor);
			mPaint.setStrokeWidth(mStrokeWidth);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPath = new Path();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// Before the board exists, a stroke is shown while drawn but dropped on release.
			if (mCanvas != null) {
				mCanvas.drawPath(mPath, mPaint);
				mPaths.add(mPath);
				mPaints.add(mPaint);
			}
			mPath = null;
			break;
		default:
			// Other actions, such as a cancel, are not consumed and leave mPath as it is.
			return false;
		}
		invalidate();
		return true;
	}
}
