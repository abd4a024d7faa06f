/*
 * Draws a strip of hue columns, each fading from white at the top to its full color at the bottom,
 * under a swatch filled with the chosen color, and lets a touch pick a hue and a saturation.
 * onMeasure derives every rectangle and the per-hue column widths from the view size. drawPicker,
 * getHueFromX and getXPositionFromHue walk the same column layout, so they must change together. A
 * touch moves the selector, recomputes the color and notifies the listener, while setColor places
 * the selector without notifying.
 */
package net.valvaren.lib.android.ui.colorpickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.valvaren.lib.android.ui.R;

/**
 * Hue/saturation color picker view.
 */
public class HsColorPicker extends View {
	/**
	 * Called only from onTouchEvent; while null, touches update the view silently.
	 */
	OnColorChanged mListener;

	static final int HUE_MIN_VALUE = 0;
	static final int HUE_MAX_VALUE = 360;
	static final int SAT_MIN_VALUE = 0;
	static final int SAT_MAX_VALUE = 100;

	/**
	 * Selector style codes read by drawSelector; any other value draws the green circle.
	 */
	static final int SELECTOR_CIRCLE_BLACK = 0x01;
	static final int SELECTOR_CIRCLE_WHITE = 0x02;
	static final int SELECTOR_CIRCLE_GREEN = 0x03;
	static final int SELECTOR_PIN_1 = 0x04;

	/**
	 * Hue strip rectangle in view pixels, set by onMeasure; hue grows rightward and saturation
	 * downward.
	 */
	int mColorsXStart;
	int mColorsYStart;
	int mColorsWidth;
	int mColorsHeight;
	int mColorsXEnd;
	int mColorsYEnd;

	int mSelectedXStart;
	int mSelectedYStart;
	int mSelectedXEnd;
	int mSelectedYEnd;
	int mSelectedWidth;
	int mSelectedHeight;

	/**
	 * Selector centre in view pixels; 0 means unplaced, which onMeasure replaces with the strip's
	 * bottom-left corner.
	 */
	int mSelectorX;
	int mSelectorY;
	int mSelectedColor;

	boolean mIsValueEnabled;

	int mSelectorInUse;

	/**
	 * Only set when the strip is wider than 360 pixels: every hue column gets mWidthPerHue extra
	 * pixels and the first mExtraPixels hues one more. For example, width 420 gives 0 and 60, so
	 * hues 0-59 are 2 pixels wide and hues 60-359 are 1.
	 */
	int mWidthPerHue;
	int mExtraPixels;

	Paint mColorsPaint;
	Paint mSelectedPaint;
	Shader mShader;

	public HsColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initLocal();
	}

	public HsColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initLocal();
	}

	final void initLocal() {
		mSelectorX = 0;
		mSelectorY = 0;
		mSelectedColor = Color.WHITE;
		mIsValueEnabled = false;
		mSelectorInUse = SELECTOR_CIRCLE_GREEN;
	}

	public void setOnColorChangedListener(OnColorChanged listener) {
		mListener = listener;
	}

	/**
	 * The lint suppression covers drawPicker allocating a gradient and a RectF for every hue
	 * column on each draw.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.drawPicker(canvas);
	}

	void drawPicker(Canvas canvas) {
		float[] hsv = new float[3];
		int color;
		RectF colorsRect;
		int xStart;
		int xEnd;
		int hue = HUE_MIN_VALUE;
		int rest = mExtraPixels;
		int x = 0;

		hsv[1] = 100;
		hsv[2] = 100;

		if (mSelectedPaint==null) {
			mSelectedPaint = new Paint();
		}

		if (mColorsPaint==null) {
			mColorsPaint = new Paint();
		}

		// Each pass draws one hue column and stops at the strip's right edge; on a strip narrower
		// than 360 pixels, where every hue is one pixel wide, hues past the width are not drawn.
		while (hue<=HUE_MAX_VALUE && x<mColorsWidth) {
			xStart = x;
			xEnd = x+1;

			// On wide views each hue gets extra pixels; the remainder goes to the first hues
			if (mColorsWidth>HUE_MAX_VALUE) {
				x = x + mWidthPerHue;
				if (rest>0) {
					x++;
				}
				rest--;
				xEnd = x+1;
			} else if (mColorsWidth<HUE_MAX_VALUE) {

			}

			xStart += mColorsXStart;
			xEnd += mColorsXStart;
			hsv[0] = hue;
			color = Color.HSVToColor(hsv);
			// White at the column's top to the hue at its bottom matches the saturation that
			// getSelectedColor reads from y.
			Shader shader = new LinearGradient(xStart, mColorsYStart, xEnd, mColorsYEnd, Color.WHITE, color, Shader.TileMode.CLAMP);
			mColorsPaint.setShader(shader);
			colorsRect = new RectF(xStart, mColorsYStart, xEnd, mColorsYEnd);
			canvas.drawRect(colorsRect, mColorsPaint);
			hue++;
			x++;
		}

		RectF selectedRect = new RectF(mSelectedXStart, mSelectedYStart, mSelectedXEnd, mSelectedYEnd);
		mSelectedPaint.setColor(mSelectedColor);
		canvas.drawRect(selectedRect, mSelectedPaint);

		// Drawn last so the selector stays on top of the strip.
		this.drawSelector(canvas, mSelectorX, mSelectorY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int xSize = MeasureSpec.getSize(widthMeasureSpec);
		int ySize = MeasureSpec.getSize(heightMeasureSpec);

		// For example, 500 x 750 gives paddingX 20 and paddingY 30, a swatch 90 high starting at y
		// 60, and a strip from y 180 to 690 and x 40 to 460, so 420 wide.
		int paddingY = ySize / 25;
		int paddingX = xSize / 25;
		int space = paddingY;
		int paddingLeft = paddingX * 2;
		int paddingRight = paddingX * 2;
		int paddingTop = paddingY * 2;
		int paddingBottom = paddingY * 2;

		mSelectedHeight = paddingY * 3;
		mSelectedXStart = paddingLeft;
		mSelectedYStart = paddingTop;
		mSelectedXEnd = xSize - paddingRight;
		mSelectedYEnd = mSelectedYStart + mSelectedHeight;
		mSelectedWidth = mSelectedXEnd - mSelectedXStart;

		mColorsXStart = paddingLeft;
		mColorsYStart = mSelectedYEnd + space;
		mColorsXEnd = xSize - paddingRight;
		mColorsYEnd = ySize - paddingBottom;
		mColorsWidth = mColorsXEnd - mColorsXStart;
		mColorsHeight = mColorsYEnd - mColorsYStart;

		// At 360 pixels or fewer both per-hue values keep what they held, which is harmless
		// because the widening branches only run above 360.
		if (mColorsWidth<HUE_MAX_VALUE) {

		} else if (mColorsWidth>HUE_MAX_VALUE) {
			mWidthPerHue = (mColorsWidth - HUE_MAX_VALUE) / HUE_MAX_VALUE;
			mExtraPixels = mColorsWidth - HUE_MAX_VALUE - (mWidthPerHue * HUE_MAX_VALUE);
		}

		// Only an unplaced selector is moved, so a position from setColor or a touch survives
		// later measures.
		if (mSelectorX==0) {
			mSelectorX = mColorsXStart;
		}

		if (mSelectorY==0) {
			mSelectorY = mColorsYEnd;
		}

		this.setMeasuredDimension(xSize, ySize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move and up all update the selector, so both taps and drags pick a color.
		if (event.getAction()==MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_UP) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			int oldX = mSelectorX;
			int oldY = mSelectorY;

			mSelectorX = x;
			mSelectorY = y;

			// A touch above the strip keeps the old position and fires no event. A touch
			// past any other edge is clamped to the strip.
			if (y < mColorsYStart) {
				mSelectorX = oldX;
				mSelectorY = oldY;
			} else {

				if (x < mColorsXStart) {
					mSelectorX = mColorsXStart;
				}

				if (x > mColorsXEnd) {
					mSelectorX = mColorsXEnd;
				}

				if (y > mColorsYEnd) {
					mSelectorY = mColorsYEnd;
				}

				this.invalidate();

				mSelectedColor = this.getSelectedColor();
				this.fireOnColorChanged(mSelectedColor);
			}
		}

		return true;
	}

	int getSelectedColor() {
		// Saturation scales the y offset linearly: strip height 200 and offset 50 give 25, so
		// 0.25; value is fixed at 1.
		int hueSelected = this.getHueFromX(mSelectorX - mColorsXStart);
		int satSelected = (int) (((float)SAT_MAX_VALUE / (float)mColorsHeight) * (mSelectorY - mColorsYStart));

		float[] hsvSelected = new float[3];
		hsvSelected[0] = hueSelected;
		hsvSelected[1] = (float)satSelected/SAT_MAX_VALUE;
		hsvSelected[2] = 1;

		return Color.HSVToColor(hsvSelected);
	}

	void fireOnColorChanged(int color) {
		if (mListener!=null) {
			mListener.onColorChanged(this, color);
		}
	}

	void drawSelector(Canvas canvas, int x, int y) {
		switch (mSelectorInUse) {
		case SELECTOR_CIRCLE_BLACK:
			this.drawCircleSelectorBlack(canvas, x, y);
			break;
		case SELECTOR_CIRCLE_WHITE:
			this.drawCircleSelectorWhite(canvas, x, y);
			break;
		case SELECTOR_CIRCLE_GREEN:
			this.drawCircleSelectorGreen(canvas, x, y);
			break;
		case SELECTOR_PIN_1:
			this.drawPinSelector(canvas, x, y);
			break;
		default:
			this.drawCircleSelectorGreen(canvas, x, y);
			break;
		}
	}

	/**
	 * The pin's tip sits on the point, with the bitmap centred horizontally and its bottom edge at
	 * y, while the circle selectors are centred both ways. Each call decodes the bitmap again.
	 */
	void drawPinSelector(Canvas canvas, int x, int y) {
		Paint paint = new Paint();

		Bitmap pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_cp_gray_1);
		int height = pin.getHeight();
		int width = pin.getWidth();
		int finalX = x - (width/2);
		int finalY = y - height;

		paint.setColor(Color.RED);

		canvas.drawBitmap(pin, finalX, finalY, paint);
	}

	void drawCircleSelectorBlack(Canvas canvas, int x, int y) {
		Paint paint = new Paint();

		Bitmap pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_cp_circle_black_1);
		int height = pin.getHeight();
		int width = pin.getWidth();
		int finalX = x - (width/2);
		int finalY = y - (height/2);

		paint.setColor(Color.RED);

		canvas.drawBitmap(pin, finalX, finalY, paint);
	}

	void drawCircleSelectorWhite(Canvas canvas, int x, int y) {
		Paint paint = new Paint();

		Bitmap pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_cp_circle_white_1);
		int height = pin.getHeight();
		int width = pin.getWidth();
		int finalX = x - (width/2);
		int finalY = y - (height/2);

		paint.setColor(Color.RED);

		canvas.drawBitmap(pin, finalX, finalY, paint);
	}

	void drawCircleSelectorGreen(Canvas canvas, int x, int y) {
		Paint paint = new Paint();

		Bitmap pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_cp_circle_green_1);
		int height = pin.getHeight();
		int width = pin.getWidth();
		int finalX = x - (width/2);
		int finalY = y - (height/2);

		paint.setColor(Color.RED);

		canvas.drawBitmap(pin, finalX, finalY, paint);
	}

	/**
	 * Maps a pixel offset inside the strip back to a hue. The stepping must stay in step with
	 * drawPicker, or touches will report a hue that differs from the one drawn there. If nothing
	 * matches, 361 is returned.
	 */
	int getHueFromX(int selectedX) {
		int xStart;
		int xEnd;
		int val = HUE_MIN_VALUE;
		int rest = mExtraPixels;
		int x = 0;

		// Walks the hue columns the same way drawPicker lays them out
		while (val<=HUE_MAX_VALUE) {
			xStart = x;
			xEnd = x + 1;

			if (mColorsWidth>HUE_MAX_VALUE) {
				x = x + mWidthPerHue;
				if (rest>0) {
					x++;
				}
				rest--;
				xEnd = x + 1;
			} else if (mColorsWidth<HUE_MAX_VALUE) {

			}

			if (xEnd>mColorsWidth) {
				xEnd = mColorsWidth;
			}

			// Ranges include both ends and neighbours share a boundary pixel, so a boundary
			// resolves to the lower hue; at width 420, hue 0 covers offsets 0 to 2 and hue 1
			// starts at 2.
			if (selectedX>=xStart && selectedX<=xEnd) {
				break;
			}

			val++;
			x++;
		}

		return val;
	}

	/**
	 * Returns the hue's column offset within the strip by the same walk: its last pixel above 360
	 * pixels wide (width 420, hue 1 gives 3), otherwise the hue itself, or the width for hues past
	 * a narrower strip.
	 */
	int getXPositionFromHue(int hue) {
		int val = HUE_MIN_VALUE;
		int rest = mExtraPixels;
		int x = 0;

		while (val<=HUE_MAX_VALUE && x<mColorsWidth) {
			if (mColorsWidth>HUE_MAX_VALUE) {
				x = x + mWidthPerHue;
				if (rest>0) {
					x++;
				}
				rest--;
			} else if (mColorsWidth<HUE_MAX_VALUE) {

			}

			if (hue<=val) {
				break;
			}

			x++;
			val++;
		}

		return x;
	}

	/**
	 * Inverse of getSelectedColor's saturation scaling: height 200 and sat 25 give 50.
	 */
	int getYPositionFormSat(int sat) {
		float y;
		float odds = (float)mColorsHeight / (float)SAT_MAX_VALUE;
		y =  sat * odds;
		return (int)y;
	}

	public int getColor() {
		return mSelectedColor;
	}

	public void setColor(int color) {
		// The HSV value is dropped and the stored color is recomputed from the selector, so it
		// returns with value 1 and hue rounded to a column. No listener is notified, and the
		// layout fields read here are zero until onMeasure runs.
		float[] hsvSelected = new float[3];
		Color.colorToHSV(color, hsvSelected);

		mSelectorX = mColorsXStart + this.getXPositionFromHue((int) hsvSelected[0]);
		mSelectorY = mColorsYStart + this.getYPositionFormSat((int) (hsvSelected[1] * SAT_MAX_VALUE));
		mSelectedColor = this.getSelectedColor();

		this.invalidate();
	}

	public void setColor(int hue, int sat) {
		mSelectorX = mColorsXStart + this.getXPositionFromHue(hue);
		mSelectorY = mColorsYStart + this.getYPositionFormSat(sat);
		mSelectedColor = this.getSelectedColor();

		this.invalidate();
	}

	public boolean isValueEnabled() {
		return mIsValueEnabled;
	}

	public boolean setValueEnabled(boolean value) {
		return mIsValueEnabled;
	}

	public int getSelector() {
		return mSelectorInUse;
	}

	/**
	 * Takes one of the SELECTOR_ codes; nothing here invalidates, so it shows on the next draw.
	 */
	public void setSelector(int selector) {
		mSelectorInUse = selector;
	}
}
