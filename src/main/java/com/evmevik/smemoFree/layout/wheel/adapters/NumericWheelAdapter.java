package com.evmevik.smemoFree.layout.wheel.adapters;

import android.content.Context;

/**
 * 최소값부터 최대값까지의 숫자 값을 표시 하는 WheelAdapter
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	
	/**
	 * 지정되지 않은 경우 기본 최대 값
	 */
	public static final int DEFAULT_MAX_VALUE = 9;

	/**
	 * 지정되지 않은 경우 기본 최소 값
	 */
	private static final int DEFAULT_MIN_VALUE = 0;

	// 최소 및 최대 값
	private int minValue;
	private int maxValue;

	// 포맷
	private String format;

	/**
	 * 컨스트럭터
	 * 
	 * @param context 컨텍스트
	 */
	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}
	
	/**
	 * 컨스트럭터
	 * 
	 * @param context 컨텍스트
	 * @param minValue WheelView의 최소값
	 * @param maxValue WheelView의 최대값
	 */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
    	this(context, minValue, maxValue, null);
    }
   
    /**
	 * 컨스트럭터
	 * 
	 * @param context 컨텍스트
	 * @param minValue WheelView의 최소값
	 * @param maxValue WheelView의 최대값
     * @param format 포맷 문자열
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
    	super(context);
    
    	this.minValue = minValue;
    	this.maxValue = maxValue;
    	this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
    	if (index >= 0 && index < getItemsCount()) {
        	int value = minValue + index;
        	return format != null ? String.format(format, value) : Integer.toString(value);
    	}
    	return null;
    }

    @Override
    public int getItemsCount() {
    	return maxValue - minValue + 1;
    }
    
}
