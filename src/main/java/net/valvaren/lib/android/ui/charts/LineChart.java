package net.valvaren.lib.android.ui.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

import net.valvaren.lib.android.date.DateManager;

/**
 * Line chart view. The top band shows the selected point's date and value, the middle band the
 * line, and the bottom band the first and last dates. Touching the chart band moves the selection.
 */
public class LineChart extends View {
	
	
	private LineChartPoint mPoints[];
	
	private int mInfoTopY;
	private int mChartTopY;
	private int mChartBottomY;
	private int mViewBottomY;
	
	private int mLeftX;
	private int mRightX;
	private int mInfoSeparatorX;
	
	private float mSpaceBetweenPoints;
	private int mPointsY[];
	
	private int mInfoTextX;
	private int mInfoTextY;
	private int mInfoValueX;
	private int mInfoValueY;
	
	private int mStartChartTextX;
	private int mStartChartTextY;
	private int mEndChartTextX;
	private int mEndChartTextY;
	
	private float mSelectorTopY;
	private float mSelectorLeftX;
	private float mSelectorBottomY;
	private float mSelectorRightX;

	private int mSelectedPoint;
	
	
	private String mValueSuffix;
	
	
	private Paint mPaintSlector;
	private Paint mPaintChartSeparators;	

	private Paint mPaintLine;
	
	private Paint mPaintText;
	private Paint mPaintTextInfoValue;
	private Paint mPaintTextStartEndChart;
	
	
	
	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initLocal();
	}
	
	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initLocal();
	}
	
	public LineChart(Context context) {
		super(context);
		
		initLocal();
	}
	
	
	/**
	 * All sizes start at zero and the arrays start empty, so drawing before measure or setPoints
	 * draws nothing.
	 */
	private void initLocal() {
		/* Default array for the points */
		mPoints = new LineChartPoint[0];
		
		mInfoTopY = 0;
		mChartTopY = 0;
		mChartBottomY = 0;
		mViewBottomY = 0;
		
		mLeftX = 0;
		mRightX = 0;
		mInfoSeparatorX = 0;
		
		mSpaceBetweenPoints = (float)0.0;
		
		mPointsY = new int[0];
		
		
		mInfoTextX = 0;
		mInfoTextY = 0;
		
		mInfoValueX = 0;
		mInfoValueY = 0;
		
		
		mStartChartTextX = 0;
		mStartChartTextY = 0;
		
		mEndChartTextX = 0;
		mEndChartTextY = 0;
		
		mSelectorTopY = (float)0.0;
		mSelectorLeftX = (float)0.0;
		mSelectorBottomY = (float)0.0;
		mSelectorRightX = (float)0.0;
		
		mSelectedPoint = 0;
		
		mValueSuffix = "";
		
		/* 
		 * Initalize the brushes used to draw the view 
		 */
		/* Slector */
		mPaintSlector = new Paint();
		mPaintSlector.setColor(Color.parseColor("#fdfcfa"));
		
		/* Chart Separators */
		mPaintChartSeparators = new Paint();
		mPaintChartSeparators.setColor(Color.parseColor("#7a706a"));
		mPaintChartSeparators.setDither(true);
		mPaintChartSeparators.setStrokeJoin(Paint.Join.ROUND);
		mPaintChartSeparators.setStrokeCap(Paint.Cap.ROUND);
		
		/* Line */
		mPaintLine = new Paint();
		mPaintLine.setColor(Color.parseColor("#7a706a"));
		mPaintLine.setDither(true);
		mPaintLine.setStrokeJoin(Paint.Join.ROUND);
		mPaintLine.setStrokeCap(Paint.Cap.ROUND);
		
		/* General text */
		mPaintText = new Paint();
		mPaintText.setColor(Color.parseColor("#575757"));
		mPaintText.setTextSize(30f);
		
		/* Text Info Value */
		mPaintTextInfoValue = new Paint();
		mPaintTextInfoValue.setColor(Color.parseColor("#777674"));
		
		/* Start / End texts */
		mPaintTextStartEndChart = new Paint();
		mPaintTextStartEndChart.setColor(Color.parseColor("#575757"));
	}
	
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		drawChart(canvas);
		drawSelector(canvas);
		drawPoints(canvas);
		drawInfo(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
        int height;

        //Measure Width
        if (MeasureSpec.getSize(widthMeasureSpec) == 0) {
        	//Default width - if nothing is specified
            width = 200; 
        } else {
            //Must be this size
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        //Measure Height
        if (MeasureSpec.getSize(heightMeasureSpec) == 0) {
        	//Default height - if nothing is specified
            height = width / 2; 
        } else {
            //Must be this size
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        
        /* Calculate single step for measuring */
        int ySingleStep = height / 11; /* The whole chart will be split to 11 parts */

        
        mInfoTopY = 0;
        mChartTopY = ySingleStep * 2;
		mChartBottomY = height - ySingleStep;
		mViewBottomY = height;
		
		mLeftX = 0;
		mRightX = width;
		mInfoSeparatorX = width / 2;
		
		/* Calculate and set the position of the points */
		calculatePointsPosition();
		
		/* Calculate and set the selector */
		calculateSelectorPosition();
        
		/* Calculate and set the start and end texts */
		calculateStartEndChartTextsPosition();
        
		/* General Info Text */
		mInfoTextX = mLeftX;
		mInfoTextY = mChartTopY / 2;
		
		/* General Info Value */
		mInfoValueX = mInfoSeparatorX;
		mInfoValueY = mChartTopY / 2;
		
		/* Check the size of the Info value text */
		int infoValueHeight = mChartTopY;
		// The text is three fifths of the band height, for example 40 - 2*8 = 24 for a 40 px band.
		int infoValueHeightStep = infoValueHeight / 5;
		float infoValueTextSize = infoValueHeight - (2.0f * infoValueHeightStep);
		mPaintTextInfoValue.setTextSize(infoValueTextSize);
		
		/* MUST CALL THIS */
        setMeasuredDimension(width, height);
	}
	
	private void calculatePointsPosition() {
		/* Check if there is a points set */
		if (mPoints.length == 0) {
			/* Save default position */
			mPointsY = new int[0];
		} else {
			
			int points = mPoints.length - 1;
			// With a single point the divisor is kept at 1 so the space stays the full width.
			points = points > 0 ? points : 1;	/* Never divide by 0 */
			
			/* Horizontal space between the point on the chart */
			mSpaceBetweenPoints = (float)(mRightX - mLeftX) / points;
			
			/* 
			 * Calculate the line position on the chart.
			 * Based on the data received and measured height
			 * of the chart.
			 */
			/* Find the biggest value */
			Double maxValue = 0.0;
			for (LineChartPoint p : mPoints) {
				if (maxValue < p.getValue()) {
					maxValue = p.getValue();
				}
			}
			/* Add 20% to have a free space at the top of the chart */
			maxValue += maxValue * 0.2;
			maxValue = maxValue != 0 ? maxValue : 1; /* Remove possible 0 value to avoid division future division by 0 */
			
			/* Calculate single step (LineChartPoint.Value is divised to chartHeight) */
			int chartHeight = mChartBottomY - mChartTopY;
			// With a chart height of 160 and max 10, the padded max is 12 and the step is 13.33,
			// so a value of 6 is drawn at 80 px above the bottom.
			double stepY = (double)chartHeight / maxValue;
			
			/* Calculate the position of the points */
			mPointsY = new int[mPoints.length];
			for (int i = 0; i < mPoints.length; i++) {
				LineChartPoint p = mPoints[i];
				
				double pointY = mChartBottomY - (p.getValue() * stepY); 
				mPointsY[i] = (int)pointY;
			}
			
			/* Set the stroke width of the line */
			mPaintLine.setStrokeWidth(mSpaceBetweenPoints / 2);
		}
	}
	
	private void calculateSelectorPosition() {
		if (mPoints.length != 0) {
			
			float selectorHalfWith = mSpaceBetweenPoints / 2.0f;
			
			mSelectorTopY = mChartTopY;
			mSelectorBottomY = mChartBottomY;
			
			// The band is centered on the point, so the first and last bands are clipped to half
			// width at the view edges.
			mSelectorLeftX = mSelectedPoint * mSpaceBetweenPoints - selectorHalfWith;
			mSelectorRightX = mSelectedPoint * mSpaceBetweenPoints + selectorHalfWith;
			
			if (mSelectorLeftX < mLeftX) {
				mSelectorLeftX = mLeftX;
			}
			if (mSelectorRightX > mRightX) {
				mSelectorRightX = mRightX;
			}
		}
	}
	
	private void calculateStartEndChartTextsPosition() {
		/* Calculate the position of the start and 
		 * end texts (dates) */
		if (mPoints.length != 0) {
			int stChartTextHeight = mViewBottomY - mChartBottomY;
			// This division is also between ints, so the step is rounded down before it becomes a
			// float.
			float stChartTextHeightStep = stChartTextHeight / 5;
			float stChartTextSize = stChartTextHeight - (2.0f * stChartTextHeightStep);
			mPaintTextStartEndChart.setTextSize(stChartTextSize);
			
			mStartChartTextX = mLeftX;
			
			/* Galculate the Y position of both filds */
			mStartChartTextY = (int)(mViewBottomY - stChartTextHeightStep);
			
			/* Calculate the X position of the end date text */
			Date endDate = DateManager.convertUtcToLocal(mPoints[mPoints.length - 1].getDate());
			String endDateText = DateManager.formatDate(endDate);
			
			float textWidth = mPaintTextStartEndChart.measureText(endDateText);
			// The end date is right-aligned, which is why its width is measured with the same
			// paint used to draw it.
			mEndChartTextX = mRightX - (int)textWidth;
			
			mEndChartTextY = (int)(mViewBottomY - stChartTextHeightStep);
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		/* Get the pointer position */
		float x = event.getX();
		float y = event.getY();
		
		/* Check if pointer coordinates are outside of the touch area */
		if (y < mChartTopY || y > mChartBottomY || x < mLeftX || x > mRightX) {
			// Touches outside the chart band are consumed but leave the selection unchanged.
			return true;
		}
		
		/* Find the point (date) on the X coordinate */
		for (int i = 0; i < mPoints.length; i++) {
			
			float selectorHalfWith = mSpaceBetweenPoints / 2.0f;
			float selectorLeft = i * mSpaceBetweenPoints - selectorHalfWith;
			float selectorRight =  i * mSpaceBetweenPoints + selectorHalfWith;
			
			selectorLeft = selectorLeft < mLeftX ? mLeftX : selectorLeft;
			selectorRight = selectorRight > mRightX ? mRightX : selectorRight;
			
			
			if ((x >= selectorLeft) && (x <= selectorRight)) {
				
				/* The point is found - save it and update interface */
				mSelectedPoint = i;
				
				/* Calculate and set the selector */
				calculateSelectorPosition();
				
				invalidate();
				break;
			}
		}
		
		return true;
	}
	
	private void drawSelector(Canvas canvas) {
		if (mPointsY.length != 0) {
			// The selector rectangle spans the full chart height around the selected point.
			canvas.drawRect(mSelectorLeftX, mSelectorTopY, mSelectorRightX, mSelectorBottomY, mPaintSlector);
		}
	}
	
	private void drawChart(Canvas canvas) {
		if (mPointsY.length != 0) {
			/* Draw the chart - just the vertical separators */
			for (int i = 0; i < mPointsY.length; i++) {
				canvas.drawLine((float)i * mSpaceBetweenPoints, mChartTopY, (float)i * mSpaceBetweenPoints, mChartBottomY, mPaintChartSeparators);
			}
			
			/* The text on the start and end position */
			Date startDate = DateManager.convertUtcToLocal(mPoints[0].getDate());
			String startDateText = DateManager.formatDate(startDate);
			
			Date endDate = DateManager.convertUtcToLocal(mPoints[mPoints.length - 1].getDate());
			String endDateText = DateManager.formatDate(endDate);
			
			/* Draw the texts */
			canvas.drawText(startDateText, 0, startDateText.length(), mStartChartTextX, mStartChartTextY, mPaintTextStartEndChart);
			canvas.drawText(endDateText, 0, endDateText.length(), mEndChartTextX, mEndChartTextY, mPaintTextStartEndChart);
		}
	}
	
	private void drawPoints(Canvas canvas) {
		if (mPointsY.length != 0) {
			/* Draw the line */
			for (int i = 0; i < (mPointsY.length - 1); i++) {
				// The stroke is half the point spacing, so the line thickness scales with how
				// dense the points are.
				canvas.drawLine((float)i * mSpaceBetweenPoints, mPointsY[i], (float)(i + 1) * mSpaceBetweenPoints, mPointsY[i+1], mPaintLine);
			}
		}
	}
	
	private void drawInfo(Canvas canvas) {
		/* Draw the texts */
		if (mPoints.length != 0) {
			
			/* General info */
			Date d = DateManager.convertUtcToLocal(mPoints[mSelectedPoint].getDate());
			String date = DateManager.formatDate(d);
		
			/* General info value */
			String value = mPoints[mSelectedPoint].getValue().toString() + mValueSuffix;
			
			/* Draw the info */
			canvas.drawText(date, 0, date.length(), mInfoTextX, mInfoTextY, mPaintText);
			canvas.drawText(value, 0, value.length(), mInfoValueX, mInfoValueY, mPaintTextInfoValue);
		}
	}
	
	/**
	 * The last point is selected by default. With an empty array this gives -1, which only
	 * drawInfo would read, and it is skipped when there are no points.
	 */
	public void setPoints(LineChartPoint[] points) {
		mPoints = points;
		mSelectedPoint = points.length - 1; /* Set default point - the last one */
		
		/* Calculate and set the position of the points */
		calculatePointsPosition();
		
		/* Calculate and set the selector */
		calculateSelectorPosition();
		
		/* Calculate the datas positions */
		calculateStartEndChartTextsPosition();
		
		invalidate();
	}
	
	public void setVaueSuffix(String suffix) {
		// Null is stored as an empty string so the suffix can always be appended.
		mValueSuffix = suffix == null ? "" : suffix;
	}
}
