/*
 * A mutable pairing of a Date with a Double value. The no-argument constructor gives Date(0) and
 * 0.0.
 */
package net.valvaren.lib.android.ui.charts;

import java.util.Date;

public class LineChartPoint {

	private Date mDate;
	private Double mValue;

	
	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public Double getValue() {
		return mValue;
	}

	public void setValue(Double value) {
		mValue = value;
	}
	
	
	public LineChartPoint() {
		mDate = new Date(0);
		mValue = 0.0;
	}
	
	/**
	 * Both references are stored as given; null is not rejected.
	 */
	public LineChartPoint(Date date, Double value) {
		mDate = date;
		mValue = value;
	}
}
