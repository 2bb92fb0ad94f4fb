/*
 * Builds a side menu that lists an "all memos" row, one row per folder and a folder-edit row in a
 * ListView, plus a settings button. setData copies the folders from the DataManager into
 * folderItems with a null placeholder at each end. The inner adapter draws rows from that list and
 * from the shared selectedFolderId and dragPosition fields. Row clicks change selectedFolderId,
 * report it through the OnFolderSelectListener and redraw the rows, while dragFocus only moves the
 * drop highlight. setData and setInterface must run before rows are drawn or clicked, since
 * getView and the click handler use dataManager and the listener without null checks.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.FolderItemList;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class MenuLayout extends LinearLayout {

    private final static String LOG_TAG = "MenuView";

    private Context context = null;
    private DataManager dataManager;
    private ListView folderListView = null;
    private RelativeLayout menuButtonLayout = null;
    private ImageView menuButton = null;
    private FolderListAdapter folderListAdapter;
    /**
     * Holds -1 while the "all" row is selected; otherwise it holds a folder ID as returned by
     * FolderItem.getID().
     */
    private int selectedFolderId;
    /**
     * Index 0 and the last index are null placeholders for the "all" row and the edit row, so
     * folders sit at 1..size-2; three folders give five entries.
     */
    private ArrayList<FolderItem> folderItems = null;
    private View.OnDragListener dragListener = null;
    /**
     * List position drawn with the drop icon during a drag; -1 means no row is highlighted.
     */
    private int dragPosition = -1;
    private OnFolderSelectListener folderSelectListener;
    private OnMenuBtnClickListener menuBtnClickListener;
    /**
     * Gates row clicks; setTouchEnable changes it, and every refreshFolderList sets it back to
     * true.
     */
    private boolean touchEnabled;

    /**
     * Handles the three kinds of row by position: the last row opens folder editing, row 0 selects
     * all, and any other row selects its folder.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(LOG_TAG, "[onItemClick] : " + position);

            // While disabled, no click changes the selection or opens a screen.
            if (!touchEnabled) return;

            //폴더 편집 화면으로 이동
            if (position == folderItems.size() - 1) {
                // The last row is the edit placeholder; it opens the "folder_list" fragment with
                // type "edit" and leaves the selection unchanged, unless the activity reports
                // touch disabled.
                if (((MainActivity) getContext()).getTouchDisable()) return;

                Bundle bundle = new Bundle();
                bundle.putString("type", "edit");
                ((MainActivity) getContext()).showFragment("folder_list", bundle);
                return;
            }
            //이미 선택된 폴더 처리.
            if (position == 0) {
                // Tapping the row that is already selected returns early, so the listener fires
                // only on a real change; e.g. with folder 5 selected, tapping folder 5 does
                // nothing.
                if (selectedFolderId == -1) return;
                selectedFolderId = -1;
                folderSelectListener.onSelect(selectedFolderId);
            } else {
                if (selectedFolderId == (folderItems.get(position)).getID()) return;
                selectedFolderId = (folderItems.get(position)).getID();
                folderSelectListener.onSelect((folderItems.get(position)).getID());
            }

            // Redraws the visible rows so the highlight follows the new selection.
            refreshFolderList();
        }
    };

    /**
     * Attached to the menu button layout; it does nothing while the activity reports touch
     * disabled.
     */
    private OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "[onClick] Setting Btn Clicked");
            if (((MainActivity) getContext()).getTouchDisable()) return;
            ((MainActivity) getContext()).showFragment("setting");
        }
    };

    public MenuLayout(Context context) {
        super(context);
        initView(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates layout_menu without attaching it, wires the list and the adapter, then adds it as
     * the only child. The adapter starts empty because folderItems stays null until setData.
     */
    private void initView(Context context) {
        this.context = context;

        RelativeLayout contentView = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_menu, this, false);

        folderListView = (ListView) contentView.findViewById(R.id.menu_folder_list);
        folderListView.setDivider(null);
        folderListView.setSelector(R.drawable.bg_item_menu);
        folderListView.setOnItemClickListener(itemClickListener);

        menuButtonLayout = (RelativeLayout) contentView.findViewById(R.id.menu_btn_layout);
        menuButtonLayout.setOnClickListener(settingClickListener);
        menuButton = (ImageView) contentView.findViewById(R.id.menu_btn);

        folderListAdapter = new FolderListAdapter(this.context);
        folderListView.setAdapter(folderListAdapter);
        // At this point getCount is 0, so no row is drawn yet.
        folderListAdapter.notifyDataSetChanged();

        touchEnabled = true;
        addView(contentView);
    }

    /**
     * invalidateViews rebinds the visible rows through getView without changing the data set.
     */
    private void refreshFolderList() {
        touchEnabled = true;

        folderListView.invalidateViews();
    }

    /**
     * Moves the drop highlight to movePosition, and a negative value clears it. A row whose folder
     * ID is 100 is ignored and keeps the previous highlight. The placeholder rows hold null, so
     * they pass the null check and can be highlighted.
     */
    public void dragFocus(int movePosition) {
        Log.d(LOG_TAG, "[dragFocus] movePosition : " + movePosition);

        if (movePosition >= 0)
            if (folderItems != null && folderItems.get(movePosition) != null)
                if (folderItems.get(movePosition).getID() == 100) return;

        this.dragPosition = movePosition;

        folderListView.invalidateViews();
    }

    public ListView getListView() {
        return folderListView;
    }

    /**
     * Drops the adapter and the list view and empties folderItems; setData, dragFocus, setButton
     * and row clicks rely on these, so the view must not be used after this.
     */
    public void onDestroy() {
        folderListAdapter = null;

        if (folderItems != null) {
            folderItems.clear();
        }

        if (folderListView != null) {
            folderListView = null;
        }
    }

    /**
     * With mode false it shows the settings icon and ignores on; with mode true it shows the
     * delete icon, in its selected form when on is true.
     */
    public void setButton(boolean mode, boolean on) {
        if (mode == false) {
            menuButton.setBackgroundResource(R.drawable.main_fold_icn_set);
        } else {
            if (on == true)
                menuButton.setBackgroundResource(R.drawable.main_fold_icn_del_sel);
            else
                menuButton.setBackgroundResource(R.drawable.main_fold_icn_del_nor);
        }
    }

    /**
     * Reads the selected folder ID and all folders from the DataManager and rebuilds folderItems
     * with the two placeholders, then tells the adapter to redraw.
     */
    public void setData(DataManager dataManager) {
        this.dataManager = dataManager;

        Log.d(LOG_TAG, "setData : " + this.dataManager.getFolderDataAll().getSize());

        FolderItemList folderDataAll = this.dataManager.getFolderDataAll();
        selectedFolderId = folderDataAll.getSelectFolderID();
        this.folderItems = new ArrayList<>();

        this.selectedFolderId = this.dataManager.getFolderDataAll().getSelectFolderID();
        this.folderItems = new ArrayList<>();

        // The leading null becomes row 0, the "all" row.
        this.folderItems.add(null);

        for (FolderItem folderItem : folderDataAll) {
            this.folderItems.add(folderItem);
        }

        // The trailing null becomes the last row, the edit button.
        this.folderItems.add(null);

        folderListAdapter.notifyDataSetChanged();
    }

    /**
     * The drag listener is stored and attached to each row container in getView, so rows drawn
     * before this call keep no listener until they are redrawn. The menu-button drag listener is
     * attached at once.
     */
    public void setInterface(View.OnDragListener dragListener, View.OnDragListener menuBtnDragListener, OnFolderSelectListener folderSelectListener, OnMenuBtnClickListener menuBtnClickListener) {
        this.dragListener = dragListener;
        this.menuButtonLayout.setOnDragListener(menuBtnDragListener);
        this.folderSelectListener = folderSelectListener;
        this.menuBtnClickListener = menuBtnClickListener;
    }

    /**
     * False blocks row clicks until true is set again; the settings button checks the activity's
     * flag instead.
     */
    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    /**
     * Receives -1 for the "all" row, or the chosen folder's ID.
     */
    public interface OnFolderSelectListener {
        void onSelect(int folderId);
    }

    public interface OnMenuBtnClickListener {
        void onClick();
    }

    /**
     * Reads the outer view's folderItems, selectedFolderId, dragPosition and dataManager directly,
     * so changes to them show after notifyDataSetChanged or invalidateViews.
     */
    public class FolderListAdapter extends BaseAdapter {
        private Context context;

        FolderListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (folderItems == null)
                return 0;
            return folderItems.size();
        }

        @Override
        public FolderItem getItem(int position) {
            if (folderItems == null) return null;
            return folderItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            ViewHolder viewHolder;

            // New rows get a ViewHolder stored as their tag, and recycled rows reuse it.
            if (convertView == null) {
                contentView = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_menu, null);
                viewHolder = new ViewHolder(contentView);
                contentView.setTag(viewHolder);
            } else {
                contentView = convertView;
                viewHolder = (ViewHolder) contentView.getTag();
            }
            FolderItem folderItem = getItem(position);
            View container = viewHolder.getContainer();
            ImageView dropIcon = viewHolder.getDropIcon();
            TextView titleText = viewHolder.getTitleText();
            TextView countText = viewHolder.getCountText();
            ImageView arrowIcon = viewHolder.getArrowIcon();
            View folderImage = viewHolder.getFolderImage();
            ImageView folderIcon = viewHolder.getFolderIcon();
            ImageView defaultIcon = viewHolder.getDefaultIcon();

            // Resets icons, text and colors first, because a recycled view still carries the
            // previous row's state.
            dropIcon.setVisibility(View.INVISIBLE);
            folderIcon.setVisibility(View.GONE);

            titleText.setText(null);
            countText.setText(null);

            titleText.setTextColor(getResources().getColor(R.color.folder_disable));
            countText.setTextColor(getResources().getColor(R.color.folder_disable));
            // The default icon appears only for folders of type 1, never on the placeholder rows.
            defaultIcon.setVisibility((folderItem != null && folderItem.getType() == 1) ? View.VISIBLE : View.GONE);

            // With -1 selected, only row 0 gets the selected background and the menu_all_text
            // color. Otherwise the row whose folder ID matches gets it, with the text in that
            // folder's color.
            if (selectedFolderId == -1) {
                //전체선택상태
                if (position == 0) {
                    contentView.setBackgroundColor(getResources().getColor(R.color.menu_bg_sel));
                    arrowIcon.setVisibility(View.VISIBLE);
                    titleText.setTextColor(getResources().getColor(R.color.menu_all_text));
                    countText.setTextColor(getResources().getColor(R.color.menu_all_text));
                } else {
                    contentView.setBackgroundColor(getResources().getColor(R.color.menu_bg));
                    arrowIcon.setVisibility(View.GONE);
                }
            } else {
                //폴더선택상태
                if (folderItem != null && folderItem.getID() == selectedFolderId) {
                    contentView.setBackgroundColor(getResources().getColor(R.color.menu_bg_sel));
                    arrowIcon.setVisibility(View.VISIBLE);
                    titleText.setTextColor(folderItem.getColor());
                    countText.setTextColor(folderItem.getColor());
                } else {
                    contentView.setBackgroundColor(getResources().getColor(R.color.menu_bg));
                    arrowIcon.setVisibility(View.GONE);
                }
            }

            // Row 0 shows the total memo count and the last row shows the edit image. Every other
            // row shows its folder's name, color image, badge and memo count.
            if (position == 0) {
                //전체 선택
                titleText.setText(getResources().getString(R.string.all));
                countText.setText(String.format(getResources().getString(R.string.memo_count), dataManager.getMemoItemList().getSize()));
                folderImage.setBackgroundResource(R.drawable.btn_item_menu_folder_all);
                folderIcon.setVisibility(View.GONE);
            } else if (position == getCount() - 1) {
                //폴더편집버튼
                folderImage.setBackgroundResource(R.drawable.btn_item_menu_folder_edit);
            } else {
                // Folder IDs 1, 2 and 3 get fixed badge icons, and other folders keep the badge
                // hidden.
                if (folderItem.getID() == 1) {
                    folderIcon.setBackgroundResource(R.drawable.main_fold_icn_default);
                    folderIcon.setVisibility(View.VISIBLE);
                } else if (folderItem.getID() == 2) {
                    folderIcon.setBackgroundResource(R.drawable.main_fold_icn02);
                    folderIcon.setVisibility(View.VISIBLE);
                } else if (folderItem.getID() == 3) {
                    folderIcon.setBackgroundResource(R.drawable.main_fold_icn04);
                    folderIcon.setVisibility(View.VISIBLE);
                }

                folderImage.setBackgroundResource(ColorUtil.getFolderDrawable(folderItem.getColor()));
                titleText.setText(folderItem.getName());

                // A null list from the DataManager counts as 0 memos.
                MemoItemList memoListByFolder =
                        dataManager.getMemoItemListByFolderId(dataManager.getMemoItemList(), folderItem.getID());
                int memoCount = memoListByFolder == null ? 0 : memoListByFolder.getSize();

                countText.setText(String.format(getResources().getString(R.string.memo_count), memoCount));
                // The drop icon shows only on the dragPosition row, and not when that row is the
                // selected folder; e.g. dragPosition 2 on the selected folder stays hidden.
                dropIcon.setVisibility((dragPosition == position) &&
                        (folderItem.getID() != selectedFolderId) ? View.VISIBLE : View.INVISIBLE);
            }

            // Each container is tagged with its position as a string, so the drag listener can
            // tell which row it is over.
            container.setOnDragListener(dragListener);
            container.setTag(String.valueOf(position));

            return contentView;
        }

    }

    /**
     * Finds each child view on the first getter call and caches it, so later binds skip
     * findViewById; the two text views get the app typeface only once.
     */
    private class ViewHolder {
        private View itemView;

        private RelativeLayout container;
        private TextView titleText;
        private TextView countText;
        private ImageView arrowIcon;
        private ImageView folderImage;
        private ImageView folderIcon;
        private ImageView dropIcon;
        private ImageView defaultIcon;

        public ViewHolder(View view) {
            itemView = view;
        }

        public ImageView getArrowIcon() {
            if (arrowIcon == null) {
                arrowIcon = (ImageView) itemView.findViewById(R.id.item_menu_arrow);
            }
            return arrowIcon;
        }

        public RelativeLayout getContainer() {
            if (container == null) {
                container = (RelativeLayout) itemView.findViewById(R.id.item_menu_container);
            }
            return container;
        }

        public TextView getCountText() {
            if (countText == null) {
                countText = (TextView) itemView.findViewById(R.id.item_menu_count_textview);
                countText.setTypeface(CommonUtility.getTypeface());
            }
            return countText;
        }

        public ImageView getDefaultIcon() {
            if (defaultIcon == null) {
                defaultIcon = (ImageView) itemView.findViewById(R.id.item_memu_default_icon);
            }
            return defaultIcon;
        }

        public ImageView getDropIcon() {
            if (dropIcon == null) {
                dropIcon = (ImageView) itemView.findViewById(R.id.item_menu_drop);
            }
            return dropIcon;
        }

        public ImageView getFolderIcon() {
            if (folderIcon == null) {
                folderIcon = (ImageView) itemView.findViewById(R.id.item_menu_folder_icon);
            }
            return folderIcon;
        }

        public ImageView getFolderImage() {
            if (folderImage == null) {
                folderImage = (ImageView) itemView.findViewById(R.id.item_menu_folder);
            }
            return folderImage;
        }

        public TextView getTitleText() {
            if (titleText == null) {
                titleText = (TextView) itemView.findViewById(R.id.item_menu_textview);
                titleText.setTypeface(CommonUtility.getTypeface());
            }
            return titleText;
        }

    }

}
