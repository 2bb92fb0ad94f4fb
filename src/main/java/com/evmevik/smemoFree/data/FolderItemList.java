/*
 * Ordered, mutable list of FolderItem plus two folder IDs, default and selected. Both IDs start at
 * -1 and are stored without checking that they match a listed item. Lookups by id scan from the
 * front and return the first match, or null or -1 when none match. toJSONArray serializes the
 * items in list order.
 */
package com.evmevik.smemoFree.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class FolderItemList implements Iterable<FolderItem>, Cloneable {
    private int defaultFolderID = -1;
    private ArrayList<FolderItem> items = new ArrayList();
    private int selectFolderID = -1;

    /**
     * Index-based removal; an out-of-range pos throws IndexOutOfBoundsException.
     */
    public void removeFolderItem(int pos) {
        this.items.remove(pos);
    }

    /**
     * Uses equals, which FolderItem does not override, so only that same instance is removed;
     * otherwise it returns false.
     */
    public boolean removeFolderItem(FolderItem item) {
        return this.items.remove(item);
    }

    public void addFolderItem(FolderItem item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Shallow copy. The clone gets its own ArrayList, so adds and removes don't reach this list,
     * but both share the same FolderItem objects, so setter changes show in both. The two folder
     * IDs are copied by super.clone.
     */
    @SuppressWarnings("unchecked")
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
			((FolderItemList) obj).items = (ArrayList<FolderItem>) this.items.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}

    public int getDefaultFolderID() {
        return this.defaultFolderID;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this object.
     */
    public ArrayList<FolderItem> getFolderItemList() {
        return this.items;
    }

    public FolderItem getItem(int position) {
        return (FolderItem) this.items.get(position);
    }

    public FolderItem getItemByFolderId(int id) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            FolderItem item = (FolderItem) it.next();
            if (item.getID() == id) {
                return item;
            }
        }
        return null;
    }

    public int getPositionByFolderId(int id) {
        for (int i = 0; i < this.items.size(); i++) {
            if (getItem(i).getID() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectFolderID() {
        return this.selectFolderID;
    }

    public int getSize() {
        return this.items.size();
    }

    public Iterator<FolderItem> iterator() {
        // Iterates a snapshot, so the list can change during a for-each loop without a
        // ConcurrentModificationException, and Iterator.remove only touches the copy.
        return ((ArrayList) this.items.clone()).iterator();
    }

    public void setDefaultFolderID(int defaultFolderID) {
        this.defaultFolderID = defaultFolderID;
    }

    public void setSelectFolderID(int folderID) {
        this.selectFolderID = folderID;
    }

    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < this.items.size(); i++) {
            array.put(getItem(i).toJSONObject());
        }
        return array;
    }
}
