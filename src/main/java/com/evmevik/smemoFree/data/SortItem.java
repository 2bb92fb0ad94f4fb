package com.evmevik.smemoFree.data;

/**
 * One entry of the sort menu: its type, the full name shown in the list and the short name shown
 * once selected.
 */
public class SortItem {
	private SortType sortType;
	private String sortName;
	private String sortSelectName;

	public SortItem(SortType sortType, String sortName, String sortSelectName) {
		this.sortType = sortType;
		this.sortName = sortName;
		this.sortSelectName = sortSelectName;
	}

	public SortType getSortType() {
		return sortType;
	}

	public String getSortName() {
		return sortName;
	}

	public String getSortSelectName() {
		return sortSelectName;
	}
}
