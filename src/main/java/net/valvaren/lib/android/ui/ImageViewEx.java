/*
 * Draws overlays on top of the ImageView's image in onDraw: a grid of up to twenty color cells, up
 * to two centered text rows sized to fit, and an optional border frame, in that order. setColors
 * and setTexts store the data and request a redraw, and all sizes are computed from the view's
 * current width and height at draw time. Inactive colors are drawn as gray shades, and inactive
 * texts get a gray fill behind them. Text and frame share one color taken from the theme's primary
 * text color.
 */
package net.valvaren.lib.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import net.valvaren.lib.android.color.ColorConverter;

public class ImageViewEx  extends ImageView {
	
	private Context mContext;
	private Paint mPaintText;
	private Paint mPaintFrame;
	private int mTextColor = 0;
	/**
	 * mTextsActive set to false puts a gray backdrop behind the texts; mWidestText is the row
	 * setTexts measured widest, and it drives the text size.
	 */
	private String[] mTexts;
	private boolean mTextsActive;
	private String mWidestText;
	private int mColors[];
	/**
	 * Parallel to mColors: index i tells whether color i is drawn as is or in gray.
	 */
	private boolean[] mColorsActive;
	private boolean mFrameEnabled;
	
	public boolean getFrameEnabled() {
		return mFrameEnabled;
	}
	
	public void setFrameEnabled(boolean value) {
		mFrameEnabled = value;
		invalidate();
	}
	
	public ImageViewEx(Context context) {
		super(context);
		init(context);
	}
	
	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		init(context);
	}
	
	private void init(Context context) {
		mTextColor = getDefaultTextColor(context);
		
		mPaintText = new Paint();
		mPaintText.setColor(mTextColor);
		
		mPaintFrame = new Paint();
		mPaintFrame.setColor(mTextColor);
		
		mContext = context;
		
		mTexts = new String[0];
		mTextsActive = false;
		mWidestText = "";
		
		mColors = new int[0];
		mColorsActive = new boolean[0];
		
		mFrameEnabled = false;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColors(canvas);
        drawTexts(canvas);
        if (mFrameEnabled)
        	drawFrame(canvas);
    }
    
    private void drawTexts(Canvas canvas) {
    	if (mTexts.length > 0) {
	    	// Text is scaled so the widest row fills 80% of the width, e.g. 80 px on a 100 px
	    	// view; the gray fill covers the whole view, over the color grid.
	    	int w = (int)(getWidth() * 0.8f);	    	
	    	setTextSizeForWidth(mPaintText, w, mWidestText);
	    	if (!mTextsActive) {
	    		Paint p = new Paint();
	    		p.setColor(Color.GRAY);
	    		canvas.drawRect(0, 0, getWidth(), getHeight(), p);
	    	}
    	}
    	// Only one or two rows are drawn; three or more texts still get sizing and the backdrop
    	// but no row.
    	if (mTexts.length == 1) {
    		drawOneLineText(canvas, mTexts[0]);
    	} else if (mTexts.length == 2) {
    		drawTwoLineText(canvas, mTexts[0], mTexts[1]);
    	}
    }
    
    private void drawOneLineText(Canvas canvas, String text) {
    	drawLine(canvas, mPaintText, text, 1, 1);
    }
    
    private void drawTwoLineText(Canvas canvas, String firstLine, String secondLine) {
    	drawLine(canvas, mPaintText, firstLine, 1, 2);
    	drawLine(canvas, mPaintText, secondLine, 2, 2);
    }
    
    private void drawLine(Canvas canvas, Paint paint, String text, int row, int rows) {
    	float x = getTextXPosition(paint, text, getWidth());
    	float y = getTextYPosition(paint, getHeight(), row, rows);
    	canvas.drawText(text, x, y, paint);
    }
    
	private float getTextXPosition(Paint paint, String text, float width) {   
		float textW = paint.measureText(text);		
		// Horizontal centering: a 60 px text in a 100 px view starts at x=20.
		return (width - textW) / 2;
	}
    
    private float getTextYPosition(Paint paint, float height, int row, int rows) {
    	float ts = paint.getTextSize();
    	// The leftover height is split into rows+2 equal gaps, and each row's baseline sits row
    	// times (gap + text size) down; e.g. height 100, size 20, two rows: gap 15, baselines at
    	// 35 and 70.
    	float whiteSpace = height - (rows * ts);
    	float singleSpace = whiteSpace / (rows + 2);
    	return (singleSpace + ts) * row;			
	}
    
	private static void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
		final float testTextSize = 48f;
		paint.setTextSize(testTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Text width grows linearly with size, so one measurement at 48 fixes the size; e.g. text
		// 120 px wide at 48 for a 240 px target gives size 96.
		float desiredTextSize = testTextSize * desiredWidth / bounds.width();
		paint.setTextSize(desiredTextSize);
	}
    
    private int getDefaultTextColor(Context context) {
    	TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);	        
        // Resolves the theme attribute to a color resource id and loads that color.
        return context.getResources().getColor(tv.resourceId);
    }
    
    private void drawColors(Canvas canvas) {
    	if (mColors.length == 0)
    		return;
    	
    	int x = getColorGridXSize();
    	int y = getColorGridYSize();
    	int count = mColors.length;
    	
    	// Only the first twenty colors are drawn; the grid dimensions still come from the full
    	// array length.
    	if (count > 20)
    		count = 20;
    	
    	float w = getWidth();
    	float h = getHeight();
    	
    	float xSize = w / x;
    	float ySize = h / y;
    	
    	float startX = 0;
    	float startY = 0;
    	
    	Paint paint = new Paint();
    	int grayThreshold = -1507328;
    	// Cells beyond count are filled black; e.g. five colors give a 2 by 3 grid whose sixth
    	// cell is black.
    	int total = x * y;
    	for (int i=0; i<total; i++) {
    		if (i < count) {
    			if (mColorsActive[i]) {			
    				paint.setColor(mColors[i]);
    			} else {
    				// An inactive color uses its grayscale value only when that value, as a signed
    				// int, is below grayThreshold; otherwise the cell is plain gray.
    				int grayscale = ColorConverter.convertColorToGrayScale(mColors[i]);
    				if (grayscale < grayThreshold) {
    					paint.setColor(grayscale);
    				} else {
    					paint.setColor(Color.GRAY);
    				}
    			}
    		} else {
    			paint.setColor(Color.BLACK);
    		}
    		canvas.drawRect(startX, startY, startX + xSize, startY + ySize, paint);
    		startX += xSize;
    		// Moves to the next row when another cell would not fit in the width, and back to the
    		// top when a row would pass the bottom.
    		if ((startX + xSize) > w) {
    			startX = 0;
    			startY += ySize;
    			if ((startY + ySize) > h) {
    				startY = 0;
    			}
    		}
    	}
    }
    
    private int getColorGridXSize() {
    	int size = 1;
    	int len = mColors.length;
    	
       	// Column ranges pair with getColorGridYSize so columns times rows covers the count: 1
       	// gives 1x1, 6 gives 2x3, 12 gives 3x4, 20 or more give 4x5.
       	if (len <= 3)
    		size = 1;
    	else if (len >= 4 && len <= 8)
    		size = 2;
    	else if (len >= 9 && len <= 15)
    		size = 3;
    	else if (len >= 16)
    		size = 4;
    	
    	return size;
    }
    
    private int getColorGridYSize() {
    	int size = 1;
    	int len = mColors.length;
    	// e.g. 13 colors get 3 columns and 5 rows, 15 cells, with the last two black.
    	if (len <= 1)
    		size = 1;
    	else if (len == 2 || len == 4)
    		size = 2;
    	else if (len == 3 || len == 5 || len == 6 || len == 9)
    		size = 3;
    	else if (len == 7 || len == 8 || len == 10 || len == 11 || len == 12 || len == 16)
    		size = 4;
    	else if (len == 13 || len == 14 || len == 15 || len >= 17)
    			size = 5;
    	return size; 
    }
    
    private void drawFrame(Canvas canvas) {
    	int width = getWidth();
    	int height = getHeight();
    	
    	int lineWidth = width / 18;
    	int hw = lineWidth / 2;
    	// The stroke is rounded down to an even width so half of it, hw, is exact; each line is
    	// centered hw inside an edge and lies flush with it, e.g. a 190 px wide view gives stroke
    	// 10 and hw 5.
    	lineWidth = hw * 2;
    	
    	mPaintFrame.setStrokeWidth(lineWidth);
    	
    	canvas.drawLine(0, hw, width, hw, mPaintFrame);
    	canvas.drawLine(width - hw, 0, width - hw, height, mPaintFrame);
    	canvas.drawLine(width, height - hw, 0, height - hw, mPaintFrame);
    	canvas.drawLine(hw, height, hw, 0, mPaintFrame);
    	
    	
    }
    
    /**
     * Set up to two row texts for the image. 
     * @param texts String array containing up to two elements - each element is a row text. 
     * @param active The active status of the background icon. True if it should be drawn in color, false for gray.
     */
    public void setTexts(String[] texts, boolean active) {
    	mTextsActive = active;
    	invalidate();
    	// A null array becomes empty so drawTexts draws nothing; an empty array keeps the previous
    	// widest text.
    	if (texts == null) {
    		mTexts = new String[0];
    	} else {
    		mTexts = texts;
    		if (texts.length == 0)
    			return;
    		mWidestText = texts[0];
    		for (String t : texts) {
    			if (t.length() == 0)
    				continue;
    			// Widths are compared at the paint's last text size; only their order matters,
    			// since width grows with size. Empty rows are skipped.
    			if (mPaintText.measureText(mWidestText) < mPaintText.measureText(t)) {
    				mWidestText = t;
    			}
    		}
    	}
    }
    
    /**
     * Set up to twenty colors for the background image.
     * @param colors array of color integers - each integer is a color. Use Android Color for the values.
     * @param actives Array of dimensions corresponding to the colors. True for corresponding color it should be drawn in color, false for gray.
     */
    public void setColors(int[] colors, boolean[] actives) {
    	mColors = colors;
    	// The arrays are kept as passed; drawColors reads actives at each index it draws, so it
    	// must be at least as long as the colors drawn.
    	mColorsActive = actives;
    	invalidate();
    }
    
    /**
     * Set up to twenty colors for the background image. All colors are drawn as active.
     * @param colors array of color integers - each integer is a color. Use Android Color for the values.
     */
    public void setColors(int[] colors) {
    	mColors = colors;
    	// Every color is marked active, so no cell is grayed.
    	mColorsActive = new boolean[colors.length];
    	for (int i=0; i<colors.length; i++)
    		mColorsActive[i] = true;
    	invalidate();
    }
}
