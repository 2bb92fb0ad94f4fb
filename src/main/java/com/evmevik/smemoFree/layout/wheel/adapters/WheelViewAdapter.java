package com.evmevik.smemoFree.layout.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView를위한 Adapter
 */
public interface WheelViewAdapter {

	/**
	 * 지정된 휠 뷰에 대한 `빈 항목 뷰`를 가져옵니다.
	 * 
	 * @param convertView 재사용 할 수 있는 이전 값입니다. 어떤 이유로 재활용 할 수 없는 경우에는 시스템이 이것을 `null`로 설정합니다.
	 * @param parent 항목의 상위 뷰입니다.
	 * @return 휠의 `빈 항목 뷰`
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 지정된 뷰에 대한 항목 뷰를 가져옵니다.
	 * 
	 * @param index 지정된 뷰의 항목 위치
	 * @param convertView 재 사용할 수있는 이전 값입니다. 어떤 이유로 재활용 할 수 없는 경우에는 시스템이 이것을 `null`로 설정합니다.
	 * @param parent 항목의 상위 뷰입니다.
	 * @return 지정된 뷰의 항목 뷰
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 뷰의 항목 수를 가져옵니다.
	 * 
	 * @return 어댑터에있는 항목의 수
	 */
	int getItemsCount();

	/**
	 * DataSetObserver를 등록합니다.
	 * 등록된 DataSetObserver는 DataSet의 내용이 변경 될 때 통지를 받습니다.
	 * 
	 * @param observer 데이터 집합의 변경 사항이 발생할 때 알려야 하는 DataSetObserver입니다.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * DataSetObserver 등록을 해제합니다.
	 * 이전에 등록한 DataSetObserver는 더 이상 DataSet의 변경 사항을 통지하지 않습니다.
	 * 
	 * @param observer 이전에 등록한 DataSetObserver
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
	void setCurrentIndex(int current, int items);
	
    /**
     * Set text size
     */
	void setTextSize(int width, int height);
	
}
