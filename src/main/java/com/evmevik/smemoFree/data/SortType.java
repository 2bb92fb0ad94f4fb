/*
 * Memo list orders; None means unset and sort resolves it.
 */
package com.evmevik.smemoFree.data;

public enum SortType{

	None,

	DATE_DESC,

	DATE,
	TITLE_ASC,
	TIME,
	IMPORTANT,
	PASSWORD;
	
}
