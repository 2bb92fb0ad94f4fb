/*
 * Keeps MemoItems in an ArrayList, finds them by position or memoId, orders them with sort, and
 * serializes them to JSON. When sortType is None, sort takes the order from a saved preference, or
 * DATE_DESC if none is saved. clone and iterator both work on shallow copies of the list, so adds
 * or removes made afterwards do not affect them, but the MemoItem objects stay shared.
 */
package com.evmevik.smemoFree.data;

import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;

/***
 * 메모아이템 정렬, 리스트에서 아이템 읽거나 복제
 * 
 */
public class MemoItemList implements Iterable<MemoItem>, Cloneable {
	private int selectPosition = 0;
	private SortType sortType = SortType.None;
	/**
	 * Set by sort(SortType) for the length of the call; a call made while it is true does nothing.
	 */
	boolean sorting = false;

	private ArrayList<MemoItem> items;

	public MemoItemList() {
		items = new ArrayList<MemoItem>();
	}

	public void addMemoItem(MemoItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Object clone() {
		MemoItemList temp = null;
		try {
			temp = (MemoItemList) super.clone();
			// Both lists refer to the same MemoItem objects.
			temp.items = (ArrayList<MemoItem>) items.clone(); // clone()에서는 items도
																// 복제
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * An index past the end returns the last item, so index 5 in a 3-item list gives item 2; an
	 * empty list gives null.
	 */
	public MemoItem getItem(int index) {
		if (items.size() > index) {
			return items.get(index);
		} else if (items.size() > 0) {
			return items.get(items.size() - 1);
		} else {
			return null;
		}
	}

	public MemoItem getItemByMemoId(int memoId) {
		if (items == null)
			return null;
		else {
			for (MemoItem item : items) {
				if (item.getMemoId() == memoId) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * Linear scan that returns the first matching position, or -1.
	 */
	public int getPositionByMemoId(int memoId) {
		for (int i = 0; i < items.size(); i++) {
			if (this.getItem(i).getMemoId() == memoId) {
				return i;
			}
		}
		return -1;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public int getSize() {
		return items.size();
	}

	public SortType getSortType() {
		return sortType;
	}

	@Override
	public Iterator<MemoItem> iterator() {
		// Iterates a copy, so calling removeMemoItem inside a for-each over this list does not
		// throw ConcurrentModificationException.
		return ((ArrayList<MemoItem>) items.clone()).iterator();
	}

	public boolean removeMemoItem(MemoItem item) {
		return items.remove(item);
	}

	public void removeMemoItem(int position) {
		items.remove(position);

	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	public void sort() {
		if (this.sortType == SortType.None) {
			// Enum.valueOf needs the saved text to match a SortType constant exactly.
			String sortTypeStr = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.SORT_TYPE);
			if (sortTypeStr != null) {
				this.sortType = Enum.valueOf(SortType.class, sortTypeStr);
			} else {
				this.sortType = SortType.DATE_DESC;
			}
		}

		Comparator<MemoItem> cmp = new Comparator<MemoItem>() {
			private final Collator collator = Collator.getInstance();

			// Checks only the first character against Hangul syllable and jamo ranges; an empty
			// string is not Hangul.
			private boolean isHangul(String its) {
				if (its.isEmpty()) {
					return false;
				}
				char ch = its.charAt(0);
				if ((0xAC00 <= ch && ch <= 0xD7A3)
						|| (0x1100 <= ch && ch <= 0x11FF)
						|| (0x3131 <= ch && ch <= 0x319E)
						|| (0xAC00 <= ch && ch <= 0x319E)) {// 가-힣
					return true;
				} else {
					return false;
				}
			}

			@Override
			public int compare(MemoItem object1, MemoItem object2) {

				// These four types all order by memoUpdateTimeStamp, newest first, so 200 comes
				// before 100.
				if (sortType == SortType.DATE_DESC
						|| sortType == SortType.TIME
						|| sortType == SortType.IMPORTANT
						|| sortType == SortType.PASSWORD) {
					if ((object2.getMemoUpdateTimeStamp()) == (object1
							.getMemoUpdateTimeStamp())) {
						return 0;
					}
					return (object2.getMemoUpdateTimeStamp()) > (object1
							.getMemoUpdateTimeStamp()) ? 1 : -1;
				}
				// Orders by rtfId text in descending order with null ids first; being a string
				// comparison, "9" sorts before "10".
				if (sortType == SortType.DATE) {
					String o1 = object1.getRtfId();
					String o2 = object2.getRtfId();

					if (o2 == null) {
						return o1 == null ? 0 : 1;
					}
					if (o1 == null) {
						return -1;
					}
					return o2.compareTo(o1);
				} else if (sortType == SortType.TITLE_ASC) {
					// An empty title is replaced by a fixed string for protected memos or by the
					// content for others. A null result sorts last. Two Hangul strings are
					// compared with the locale Collator, and any other pair is compared
					// case-insensitively.
					String o1 = object1.getTitle();
					String o2 = object2.getTitle();
					if (o1 == null || o1.isEmpty()) {
						if (object1.isRtxExtend())
							o1 = "\ube44\ubc00 \uba54\ubaa8 \uc785\ub2c8\ub2e4.";
						else
							o1 = object1.getContentData();
					}
					if (o2 == null || o2.isEmpty()) {
						if (object2.isRtxExtend())
							o2 = "\ube44\ubc00 \uba54\ubaa8 \uc785\ub2c8\ub2e4.";
						else
							o2 = object2.getContentData();
					}

					if (o1 == null) {
						return o2 == null ? 0 : 1;
					}
					if (o2 == null) {
						return -1;
					}

					if (isHangul(o1) && isHangul(o2)) {
						return collator.compare(o1, o2);
					} else {
						return o1.compareToIgnoreCase(o2);
					}
				}
				return 0;
			}

		};
		Collections.sort(items, cmp);
	}

	public void sort(SortType sortType) {
		if (!sorting) {
			sorting = true;
			try {
				// Sorts newest first before sorting by title, so Collections.sort, being stable,
				// keeps equal titles in newest-first order.
				if (sortType == SortType.TITLE_ASC) {
					this.sortType = SortType.DATE_DESC;
					sort();
				}
				this.sortType = sortType;
				sort();
			} finally {
				sorting = false;
			}
		}
	}

	/**
	 * Each item's toJSONObject in list order, in the form MemoItem(JSONObject) reads back.
	 */
	public JSONArray toJSONArray() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			jsonArray.put(this.getItem(i).toJSONObject());
		}
		return jsonArray;
	}

	/**
	 * Replaces in place; position must lie between 0 and size - 1.
	 */
	public void updateMemoItem(int position, MemoItem item) {
		items.set(position, item);
	}

}
