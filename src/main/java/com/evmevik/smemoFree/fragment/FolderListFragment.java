/*
 * Shows the folder list in one of three modes chosen by the "type" argument: moving a list of
 * memos into a folder, picking the folder for the memo held in CommonUtility, or editing folders
 * by drag reordering and multi-select deletion. setData copies DataManager's folder list into
 * folderList and refreshes ListAdapter, which draws each row from type, bEditMode,
 * selectedFolderId and checkedIds. Click handlers therefore change those fields first and then
 * invalidate the list so rows are redrawn. In select mode the chosen folder is written back by
 * saveChangeFolder, which runs from the title bar, from onBackPressed and on entering edit mode.
 * The delete bar slides in and out through two animations whose listeners swap it with the bottom
 * add button.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.layout.dragsortlist.DragSortListView;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;

import java.util.ArrayList;

/**
 * Receives dialog button callbacks as a CustomDialogListener; each dialog it opens is tagged with
 * its type id written as a string.
 */
public class FolderListFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {
    private final static String TAG = "FolderListFragment";

    /**
     * Values stored under KEY_TYPE. Much of the code compares type against the literals "move",
     * "edit" and "select" rather than these constants, so changing a value here means changing
     * those literals as well.
     */
    public static final String KEY_TYPE = "type";
    public static final String TYPE_MOVE = "move";
    public static final String TYPE_EDIT = "edit";
    public static final String TYPE_SELECT = "select";

    /**
     * Read with getInt; in select mode a value of -1 means there is no saved memo, and the default
     * folder is preselected instead of the memo's folder.
     */
    public static final String KEY_MEMO_ID = "memo_id";
    /**
     * Integer list of memo ids that the move-mode OK button passes to changeMemoFolder.
     */
    public static final String KEY_MEMO_LIST = "memolist";
    public static final String KEY_FOLDER_ID = "folder_id";

    /**
     * Toggled only by the right header text in select mode; edit type shows its edit UI from the
     * type check alone, whatever this flag holds.
     */
    private boolean bEditMode = false;

    private ViewGroup rootView;
    private MainActivity activity = null;
    private DataManager dataManager = null;
    private DragSortListView listView = null;
    private RelativeLayout footerView = null;

    private ListAdapter adapter = null;
    private RelativeLayout bottomLayout = null;
    private LinearLayout deleteLayout = null;
    private CheckBox selectAllCheckBox;
    private CustomDialogFragment dialogFragment = null;

    private ArrayList<FolderItem> folderList = null;
    private String type;
    /**
     * Folder id currently chosen, or -1 when none; saveChangeFolder and the move OK button do
     * nothing with it while it is -1.
     */
    private int selectedFolderId = -1;
    /**
     * Folder ids ticked for deletion; created in onCreateView and read by getView through
     * isFolderChecked.
     */
    private ArrayList<Integer> checkedIds = null;
    /**
     * True from the start of the show animation until the hide animation starts, so ticking
     * further boxes does not restart the slide-in.
     */
    private boolean animating = false;
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Makes the select-all dialog appear only on the first select-all tick for this fragment
     * instance.
     */
    private boolean dialogShown = false;

    // Set once the folder selection has already been saved before leaving
    private boolean returnResult = false;

    /* ----- Start life cycle callback ----- */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; any other host fails this cast with a
        // ClassCastException.
        activity = (MainActivity) getActivity();
        dataManager = activity.getSMemoDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");

        // The arguments must carry KEY_TYPE, because every later type.equals call dereferences
        // this value.
        type = getArguments().getString(KEY_TYPE);
        checkedIds = new ArrayList<>();

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_folder, container, false);

        // Only edit and select modes show the delete bar, so only they load its slide animations.
        if (type.equals(TYPE_EDIT) || type.equals(TYPE_SELECT)) {
            showAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
            showAnimation.setAnimationListener(new ShowAnimationListener());
            hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
            hideAnimation.setAnimationListener(new HideAnimationListener());
        }

        // Passing null makes the title follow the fragment's own type.
        setupTitleBar(null);
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        // Re-enables touch on the activity. In select mode it then takes the folder from the
        // shared memo item, which saveChangeFolder may have updated.
        activity.setTouchDisable(false);
        MemoItem memoItem = CommonUtility.getMemoItem();

        if (type.equals(TYPE_SELECT) && memoItem != null) {
            selectedFolderId = memoItem.getFolderId();
        }

        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false in every case. The save runs only in select mode and only when a title-bar
        // button has not already saved and set returnResult.
        if (type.equals(TYPE_SELECT) && !returnResult) {
            saveChangeFolder();
        }
        return false;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int id, String tag) {}

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int id, String tag) {
        // Only the delete confirmation has an effect here. The error dialogs need no follow-up.
        switch (id) {
            case CustomDialogFragment.TYPE_ERR_DELETE_DEFAULT_FOLDER:
            case CustomDialogFragment.TYPE_ERR_DELETE_SELECT_FOLDER:
                break;
            case CustomDialogFragment.TYPE_ERR_FOLDER_COUNT_LIMIT:
                break;
            case CustomDialogFragment.TYPE_DELETE_FOLDER:
                // Deletion runs on this negative callback and only when checkEnableDelete allows
                // it. The selection is emptied and the bar hidden afterwards, so stale ids cannot
                // be deleted twice.
                if (CommonUtility.checkEnableDelete(activity, getFragmentManager(), "delete_folder")) {
                    dataManager.removeFolderData(checkedIds);
                    checkedIds.clear();
                    setDeleteLayoutVisible(false);
                }
                break;
        }
    }

    @Override
    public void onResult(String command, String result) {
        Log.d("onResult command : " + command + ", result : " + result);

        // Both commands reload the database before re-copying the folder list, so counts and order
        // match storage.
        if ("com.evmevik.smemoFree.EXTRA_COMMAND_REFRESH".equals(command) || "initialize_load".equals(command)) {
            dataManager.loadDB();
            setData();
        }
    }
    /* ----- End life cycle callback ----- */


    DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        // from and to are list positions. The folder at from is moved by its id to index to, the
        // list's check state follows it, and setData re-reads the new order. A drop on the same
        // position changes nothing.
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                dataManager.changeFolderIndex(folderList.get(from).getID(), to);
                listView.moveCheckState(from, to);
                setData();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "[onItemClick] : " + position);

            // Skips positions past the last folder, such as the footer row, whose position equals
            // folderList.size().
            if (folderList != null && folderList.size() <= position) return;

            // Outside edit mode a tap records the folder as the choice. In edit mode the tap only
            // opens the detail screen, so the choice is kept.
            if (!bEditMode) {
                selectedFolderId = folderList.get(position).getID();
            }

            if (type.equals("move") || (type.equals("select") && !bEditMode)) {// 폴더 이동, 폴더 선택 선택시 selected 표시를 위해..
                listView.invalidateViews();

            } else if (type.equals("edit") || (type.equals("select") && bEditMode)) {
                // 폴더 전체 선택 취소
                selectAllCheckBox.setChecked(false);

                // This literal key has the same value as KEY_FOLDER_ID.
                Bundle bundle = new Bundle();
                bundle.putInt("folder_id", folderList.get(position).getID());

                activity.showFragment("folder_detail", bundle);
            }
        }
    };

    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "[onClick] Checkbox Clicked");

            // getView stores the folder id in the checkbox tag as a string, so it is parsed back
            // here.
            Integer checkedId = Integer.valueOf((String) view.getTag());

            int folderId = checkedId.intValue();

            boolean exist = false;
            // Toggle: an id already present is removed, and select-all is cleared because the list
            // can no longer be fully selected.
            for (int i = 0; i < checkedIds.size(); i++) {
                if (checkedIds.get(i) == folderId) {
                    checkedIds.remove(i);

                    selectAllCheckBox.setChecked(false);

                    exist = true;
                    break;
                }
            }

            if (!exist) {
                // A folder whose type is 1 cannot be ticked. The box is reset and the
                // delete-default-folder error is shown instead of adding the id.
                if (dataManager.getFolderDataAll().getItemByFolderId(folderId).getType() == 1) {
                    CheckBox checkBox = (CheckBox) view;
                    checkBox.setChecked(false);

                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_ERR_DELETE_DEFAULT_FOLDER, null);
                    dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_ERR_DELETE_DEFAULT_FOLDER));
                    return;
                }
                else if (type.equals("select") &&  folderId == selectedFolderId) {
                    CheckBox checkBox = (CheckBox) view;
                    checkBox.setChecked(false);

                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_ERR_DELETE_SELECT_FOLDER, null);
                    dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_ERR_DELETE_SELECT_FOLDER));
                    return;
                }
                else {
                    checkedIds.add(checkedId);
                }
            }

            // Select-all is set when every eligible folder is ticked. Eligible means the folder
            // count minus one row for the type-1 folder, minus one more in select mode when the
            // chosen folder is not type 1. Example: 6 folders in select mode gives 6 - 2 = 4 ticks
            // needed.
            if (checkedIds.size() > 0) {
                setDeleteLayoutVisible(true);
                if (type.equals("select") && dataManager.getFolderDataAll().getItemByFolderId(selectedFolderId).getType() != 1) {
                    selectAllCheckBox.setChecked(adapter.getCount() - 2 == checkedIds.size() ? true : false);
                } else {
                    selectAllCheckBox.setChecked(adapter.getCount() - 1 == checkedIds.size() ? true : false);
                }

            } else {
                setDeleteLayoutVisible(false);
            }
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "[onClick] Add Btn Clicked");

            // checkFolderLimit returns true after showing the limit dialog, so the detail screen
            // opens only below the limit.
            if (checkFolderLimit() == false) {
                activity.showFragment("folder_detail");
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "[onClick] Delete Btn Clicked");

            // Any dialog already open is dismissed first, so this fragment keeps at most one
            // dialog on screen.
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_FOLDER, null);
            dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_FOLDER));
        }
    };

    private View.OnClickListener deleteCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "[onClick] Delete cancel Btn Clicked");

            selectAllCheckBox.setChecked(false);
            checkedIds.clear();
            listView.invalidateViews();
            setDeleteLayoutVisible(false);
        }
    };

    private View.OnClickListener folderDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.showFragment("folder_detail");
        }
    };

    /**
     * Compares the total folder count against an integer resource. Example: with a limit of 20, a
     * 20th folder already present blocks adding, shows the limit dialog and returns true.
     */
    private boolean checkFolderLimit() {
        int limit = getResources().getInteger(R.integer.folder_count_limit);
        int folderSize = dataManager.getFolderDataAll().getSize();

        if (folderSize >= limit) {
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_ERR_FOLDER_COUNT_LIMIT, null);
            dialogFragment.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_ERR_FOLDER_COUNT_LIMIT));
            return true;
        }
        return false;
    }

    /**
     * Linear scan; a null or empty checkedIds gives false.
     */
    private boolean isFolderChecked(int nFolderId) {

        if (checkedIds != null && checkedIds.size() > 0) {
            for (int i = 0; i < checkedIds.size(); i++) {
                if (checkedIds.get(i) == nFolderId) {
                    return true;
                }
            }
        }

        return false;
    }

    private void saveChangeFolder() {
        // Writes the chosen folder into the shared memo item, passing -1 or null for every other
        // argument.
        if (selectedFolderId != -1) {
            CommonUtility.setMemoItem(-1, null, null, null, null, -1, selectedFolderId, -1L, null, -1L, -1L, null);
        }

        MemoItem memoItem = CommonUtility.getMemoItem();

        if (memoItem != null) {
            // Rewrites the stored memo only when the shared item refers to a memo id other than -1
            // whose folder differs from the chosen one.
            if (memoItem.getMemoId() != -1 && memoItem.getFolderId() != selectedFolderId) {
                MemoItem changedMemo = dataManager.getMemoItemList().getItemByMemoId(memoItem.getMemoId());

                Log.d("[saveChangeFolder] memoItem.getFolderId() : " + changedMemo.getFolderId() + " , mSelectFolderID : " + selectedFolderId);

                // Memos with the rtx extension keep their content in the rtx binary data, which is
                // saved in place of the plain binary data.
                String binaryData = changedMemo.getBinaryData();
                if (changedMemo.isRtxExtend()) {
                    binaryData = changedMemo.getRtxBinaryData();
                }

                if (changedMemo.getMemoId() != -1) {
                    // Saves the memo with the new folder, "" for missing content, 0L for both long
                    // arguments, and a level of "00" mapped to false.
                    dataManager.updateMemoData(changedMemo.getMemoId(), changedMemo.getTitle(),
                            binaryData == null ? "" : binaryData, changedMemo.getMemoColor(),
                            selectedFolderId, changedMemo.getTimeMemo(), 0L, 0L, !changedMemo.getMemoLevel().equals("00"),
                            changedMemo.getTimeMemoAlertType(), changedMemo.getMemoType(),
                            changedMemo.getRtfName());
                } else {
                    // Otherwise a memo is created with its current folder, and the return value of
                    // createMemoData becomes the first argument of a new shared memo item marked
                    // "11".
                    CommonUtility.setMemoItem(dataManager.createMemoData(changedMemo.getTitle(),
                            binaryData == null ? "" : binaryData, changedMemo.getMemoColor(),
                            changedMemo.getFolderId(), changedMemo.getTimeMemo(), !changedMemo.getMemoLevel().equals("00"), changedMemo.isRtxExtend()),
                            null, null, null, null, -1, -1, -1L, null, -1L, -1L, "11");
                }
                // The shared item is flagged with sync state 0 and stored back, so later readers
                // see the change.
                memoItem.setIsSync(0);

                CommonUtility.setMemoItem(memoItem);
            }
        }
    }

    /**
     * Caches each row's child views. Every getter looks its view up once on first use and applies
     * the common typeface at that moment, so recycled rows skip both steps.
     */
    private class ItemViewHolder {
        private View itemView;

        private CheckBox checkBox;
        private ImageView dragIcon;
        private TextView countTextView;
        private ImageView iconView;
        private ImageView imageView;
        private ImageView selectView;
        private RelativeLayout buttonLayout;
        private TextView nameTextView;
        private RelativeLayout textLayout;

        public ItemViewHolder(View view) {
            itemView = view;
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.item_folder_checkbox);
            }
            return checkBox;
        }

        public ImageView getDragIcon() {
            if (dragIcon == null) {
                dragIcon = (ImageView) itemView.findViewById(R.id.item_folder_drag_sort_icon);
            }
            return dragIcon;
        }

        public TextView getCountTextView() {
            if (countTextView == null) {
                countTextView = (TextView) itemView.findViewById(R.id.item_folder_count_textview);
                countTextView.setTypeface(CommonUtility.getTypeface());
            }
            return countTextView;
        }

        public ImageView getIconView() {
            if (iconView == null) {
                iconView = (ImageView) itemView.findViewById(R.id.item_folder_icon);
            }
            return iconView;
        }

        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) itemView.findViewById(R.id.item_folder_image);
            }
            return imageView;
        }

        public RelativeLayout getButtonLayout() {
            if (buttonLayout == null) {
                buttonLayout = (RelativeLayout) itemView.findViewById(R.id.item_folder_btn_layout);
            }
            return buttonLayout;
        }

        public ImageView getSelectView() {
            if (selectView == null) {
                selectView = (ImageView) itemView.findViewById(R.id.item_folder_select);
            }
            return selectView;
        }

        public TextView getNameTextView() {
            if (nameTextView == null) {
                nameTextView = (TextView) itemView.findViewById(R.id.item_folder_textview);
                nameTextView.setTypeface(CommonUtility.getTypeface());
            }
            return nameTextView;
        }

        public RelativeLayout getTextLayout() {
            if (textLayout == null) {
                textLayout = (RelativeLayout) itemView.findViewById(R.id.item_folder_text_layout);
            }
            return textLayout;
        }
    }

    /**
     * Renders one row per folder from folderList. The layout and listeners of each row depend on
     * type and bEditMode.
     */
    public class ListAdapter extends BaseAdapter {
        private Context context;

        ListAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return folderList == null ? 0 : folderList.size();
        }

        @Override
        public FolderItem getItem(int position) {
            // Returns null for a missing list or a position past the end; getView draws null as an
            // "add" row.
            if (folderList == null || position >= folderList.size()) {
                return null;
            }

            return folderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not the folder id, so listeners look folders up in
            // folderList by position.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // After the normal refresh, select mode rewrites the header count and colors the
            // number inside it with the pressed title color.
            super.notifyDataSetChanged();

            if (type.equals("select")) {
                String countStr = String.format(getString(R.string.folder_list_count), getCount());
                ((TextView) rootView.findViewById(R.id.folder_sub_left_textview)).setText(
                        CommonUtility.setPointColor(countStr, String.valueOf(getCount()),
                                getResources().getColor(R.color.title_text_press), false));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View folderRowView;
            ItemViewHolder holder;

            // Rows are recycled: a new row gets a holder stored in its tag, and a reused row takes
            // its holder back from the tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                folderRowView = layoutInflater.inflate(R.layout.item_folder, null);
                holder = new ItemViewHolder(folderRowView);
                folderRowView.setTag(holder);
            } else {
                folderRowView = convertView;
                holder = (ItemViewHolder) folderRowView.getTag();
            }

            final FolderItem item = getItem(position);
            RelativeLayout textLayout = holder.getTextLayout();
            RelativeLayout buttonLayout = holder.getButtonLayout();
            ImageView imageView = holder.getImageView();
            ImageView iconView = holder.getIconView();
            ImageView selectView = holder.getSelectView();
            CheckBox checkBox = holder.getCheckBox();
            TextView nameTextView = holder.getNameTextView();
            TextView countTextView = holder.getCountTextView();
            ImageView dragIcon = holder.getDragIcon();

            // Add row: the folder icon, checkbox and count are hidden, and the add image and label
            // are shown.
            if (item == null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_folder_padding_left_right);
                buttonLayout.setLayoutParams(layoutParams);

                imageView.setBackgroundResource(R.drawable.btn_item_menu_folder_add);

                iconView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                countTextView.setVisibility(View.GONE);
                nameTextView.setText(R.string.add);

            } else {
                // Visibility and colors are reset on every bind because a recycled row may still
                // carry another folder's state. Folders with ids 1, 2 and 3 get their own icons.
                iconView.setVisibility(View.GONE);
                countTextView.setVisibility(View.VISIBLE);

                if (item.getID() == 1) {
                    iconView.setBackgroundResource(R.drawable.main_fold_icn_default);
                    iconView.setVisibility(View.VISIBLE);
                } else if (item.getID() == 2) {
                    iconView.setBackgroundResource(R.drawable.main_fold_icn02);
                    iconView.setVisibility(View.VISIBLE);
                } else if(item.getID() == 3) {
                    iconView.setBackgroundResource(R.drawable.main_fold_icn04);
                    iconView.setVisibility(View.VISIBLE);
                }

                imageView.setBackgroundResource(ColorUtil.getFolderDrawable(item.getColor()));
                dragIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                nameTextView.setText(item.getName());

                countTextView.setText(String.format(getResources().getString(R.string.memo_count),
                        dataManager.getMemoItemListByFolderId(dataManager.getMemoItemList(), item.getID()).getSize()));

                // Unselected styling is applied first and overridden below for the chosen row.
                selectView.setVisibility(View.INVISIBLE);
                folderRowView.setBackgroundColor(getResources().getColor(R.color.item_folder_nor));
                nameTextView.setTextColor(getResources().getColor(R.color.folder_disable));
                countTextView.setTextColor(getResources().getColor(R.color.folder_disable));

                // && binds tighter than ||, so this reads as move, or select outside edit mode.
                if (type.equals("move") || type.equals("select") && !bEditMode) {
                    // The listener returns true, and so consumes the touch, only for the folder
                    // with id 100. That row does not react to taps in these modes.
                    folderRowView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return item.getID() == 100;
                        }
                    });

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_folder_padding_left_right);
                    buttonLayout.setLayoutParams(layoutParams);

                    // The chosen folder gets the select marker, the select background and its own
                    // color on both texts.
                    if (selectedFolderId == item.getID()) {
                        selectView.setVisibility(View.VISIBLE);
                        folderRowView.setBackgroundColor(getResources().getColor(R.color.item_folder_select));
                        nameTextView.setTextColor(item.getColor());
                        countTextView.setTextColor(item.getColor());
                    } else {
                        selectView.setVisibility(View.INVISIBLE);
                        folderRowView.setBackgroundColor(getResources().getColor(R.color.item_folder_nor));
                        nameTextView.setTextColor(getResources().getColor(R.color.folder_disable));
                        countTextView.setTextColor(getResources().getColor(R.color.folder_disable));
                    }

                    if (type.equals("move")) {
                        // Move mode then replaces the background color with a drawable, so the
                        // select-color background set above does not show there.
                        folderRowView.setBackgroundResource(R.drawable.bg_item_folder_list);
                    }

                    nameTextView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.item_folder_name_max_width));

                } else if (type.equals("edit") || type.equals("select") && bEditMode) {
                    // A listener that returns false lets touches through. It replaces a consuming
                    // listener left by an earlier bind of this recycled row.
                    folderRowView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return false;
                        }
                    });

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    buttonLayout.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
                    layoutParams2.rightMargin = 0;
                    textLayout.setLayoutParams(layoutParams2);

                    dragIcon.setVisibility(View.VISIBLE);
                    dragIcon.setFocusable(false);

                    if (100 == item.getID()) {
                        // Invisible rather than gone keeps the row layout aligned with the rows
                        // that show a checkbox.
                        checkBox.setVisibility(View.INVISIBLE);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setFocusable(false);
                        // The tick state comes from checkedIds on every bind, so scrolling cannot
                        // show a recycled row's old tick.
                        checkBox.setChecked(isFolderChecked(item.getID()));
                        checkBox.setOnClickListener(checkClickListener);
                        checkBox.setTag(String.valueOf(item.getID()));
                    }

                    nameTextView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.item_folder_name_max_width_type_edit));

                }
            }

            return folderRowView;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }
    }

    public void setData() {

        Log.d(TAG, "setData : " + dataManager.getFolderDataAll().getSize());
        // Clones the folder list so that reordering in the adapter does not touch DataManager's
        // list. The adapter must already exist, which initViews ensures before calling here.
        folderList = (ArrayList<FolderItem>) dataManager.getFolderDataAll().getFolderItemList().clone();
        adapter.notifyDataSetChanged();
    }

    private void setupTitleBar(String type_yn) {
        // type_yn chooses which title layout to show. refreshEditMode passes TYPE_EDIT while
        // select mode is in edit state, and null falls back to the fragment's type.
        if (type_yn == null) type_yn = type;

        TitleLayout titleLayout = rootView.findViewById(R.id.folder_title);

        if (type_yn.equals("edit")) {
            titleLayout.setTitle(TitleLayout.TITLE.FOLDER_EDIT);
            titleLayout.setTitleText(getResources().getString(R.string.title_folder_edit));
            titleLayout.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else if (type_yn.equals("select")) {
            titleLayout.setTitle(TitleLayout.TITLE.FOLDER);
            titleLayout.setTitleText(getResources().getString(R.string.title_folder_select));
            titleLayout.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // returnResult is set before saving so that the onBackPressed save is skipped
                    // if it is reached.
                    returnResult = true;
                    saveChangeFolder();

                    activity.onBackPressed();
                }
            });
            titleLayout.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a saved memo, OK needs a chosen folder. With a memo id it saves and
                    // leaves even when no folder is chosen.
                    if (getArguments().getInt(KEY_MEMO_ID) == -1) {
                        if(selectedFolderId == -1)
                            return;

                    }

                    returnResult = true;
                    saveChangeFolder();
                    activity.onBackPressed();
                }
            });
        } else {
            titleLayout.setTitle(TitleLayout.TITLE.FOLDER);
            titleLayout.setTitleText(getResources().getString(R.string.title_folder_move));
            titleLayout.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            titleLayout.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves every memo in KEY_MEMO_LIST into the chosen folder. The button does
                    // nothing until a folder is picked.
                    if (selectedFolderId != -1) {
                        dataManager.changeMemoFolder(getArguments().getIntegerArrayList(KEY_MEMO_LIST), selectedFolderId);
                        activity.onBackPressed();
                    }
                }
            });
        }
    }

    private void initViews() {
        // The adapter is created before the list is set up and before setData, which calls
        // notifyDataSetChanged on it.
        adapter = new ListAdapter(activity);

        listView = rootView.findViewById(R.id.folder_sort_listview);
        listView.setDropListener(dropListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setDivider(getResources().getDrawable(R.color.layout_folder_bg));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_list_liststyle_line_height));
        listView.setAdapter(adapter);

        bottomLayout = rootView.findViewById(R.id.folder_bottom_btn);
        deleteLayout = rootView.findViewById(R.id.folder_delete_layout);

        // Move mode keeps only the list: no add button, footer, delete bar or select-all.
        if (!type.equals("move")) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setOnClickListener(addClickListener);

            // Check remove footer
            if(footerView != null) {
                listView.removeFooterView(footerView);
                footerView = null;
            }

            // Create and add new footer
            if(footerView == null) {
                footerView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.item_list_footer, null);
                // The footer's height is the edit-folder button height, and its background is the
                // folder background color.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.edit_folder_btn_height));
                footerView.setLayoutParams(params);
                footerView.setBackgroundColor(getResources().getColor(R.color.layout_folder_bg));
            }
            listView.addFooterView(footerView);

            RelativeLayout deleteBtn = rootView.findViewById(R.id.folder_delete_btn);
            RelativeLayout deleteCancelBtn = rootView.findViewById(R.id.folder_delete_cancel_btn);
            deleteBtn.setOnClickListener(deleteClickListener);
            deleteCancelBtn.setOnClickListener(deleteCancelClickListener);

            View titleLayout = rootView.findViewById(R.id.folder_sub_title);
            titleLayout.setVisibility(View.VISIBLE);

            selectAllCheckBox = rootView.findViewById(R.id.folder_sub_left_checkbox);
            selectAllCheckBox.setTypeface(CommonUtility.getTypeface());
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "[onClick] Checkbox Clicked");

                    // Ticking select-all shows dialog type 18 in select mode or 1 otherwise, and
                    // only the first time. It then rebuilds checkedIds from scratch.
                    if (selectAllCheckBox.isChecked()) {
                        if (dialogShown == false) {
                            dialogShown = true;

                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                            int nType = (type.equals("select")) ? 18 : 1;
                            dialogFragment = CustomDialogFragment.newInstance(nType, null);
                            dialogFragment.show(getFragmentManager(), String.valueOf(nType));
                        }

                        selectAllCheckBox.setTextColor(getResources().getColor(R.color.title_text_press));
                        checkedIds.clear();

                        for (FolderItem folder : folderList) {
                            // Every folder whose type is not 1 is eligible, except that in select
                            // mode the chosen folder is left out.
                            if ((dataManager.getFolderDataAll().getItemByFolderId(folder.getID()).getType() != 1 && folder.getID() != selectedFolderId && type.equals("select"))
                                || (dataManager.getFolderDataAll().getItemByFolderId(folder.getID()).getType() != 1 && type.equals("edit"))) {
                                checkedIds.add(Integer.valueOf(folder.getID()));
                            }
                        }
                    } else {
                        selectAllCheckBox.setTextColor(getResources().getColor(R.color.title_text));
                        checkedIds.clear();
                    }

                    listView.invalidateViews();

                    // The delete bar follows whether anything was ticked, so a select-all with no
                    // eligible folder hides it.
                    if (checkedIds.size() > 0) {
                        setDeleteLayoutVisible(true);
                    } else {
                        setDeleteLayoutVisible(false);
                    }
                }
            });

            TextView leftTextView = rootView.findViewById(R.id.folder_sub_left_textview);
            leftTextView.setVisibility(View.GONE);
            TextView rightTextView = rootView.findViewById(R.id.folder_sub_right_textview);
            rightTextView.setVisibility(View.GONE);

            if (type.equals("select")) {
                // In select mode the header shows the count text and an Edit/Cancel toggle, while
                // select-all appears only in edit state.
                selectAllCheckBox.setVisibility(bEditMode ? View.VISIBLE : View.GONE);

                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setTypeface(CommonUtility.getTypeface());
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setTypeface(CommonUtility.getTypeface());

                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bEditMode = !bEditMode;
                        refreshEditMode();
                    }
                });

                refreshEditMode();
                // Preselects the default folder when no memo id is given, otherwise the memo's own
                // folder. On any exception the database is reloaded and the lookup runs once more;
                // a second failure propagates.
                try {
                    if (getArguments().getInt(KEY_MEMO_ID) == -1) {
                        selectedFolderId = dataManager.getFolderDataAll().getDefaultFolderID();

                    } else {
                        MemoItem selectedMemo = dataManager.getMemoItemList().getItemByMemoId(getArguments().getInt(KEY_MEMO_ID));
                        selectedFolderId = selectedMemo.getFolderId();
                    }
                } catch (Exception e) {
                    dataManager.loadDB();
                    if (getArguments().getInt(KEY_MEMO_ID) == -1) {
                        selectedFolderId = dataManager.getFolderDataAll().getDefaultFolderID();

                    } else {
                        MemoItem selectedMemo = dataManager.getMemoItemList().getItemByMemoId(getArguments().getInt(KEY_MEMO_ID));
                        selectedFolderId = selectedMemo.getFolderId();
                    }
                }
            }
        }

        // Runs after selectedFolderId is set, so the first draw already marks the chosen folder.
        setData();
        listView.invalidateViews();
    }

    private void refreshEditMode() {
        TextView leftTextView = rootView.findViewById(R.id.folder_sub_left_textview);
        TextView rightTextView = rootView.findViewById(R.id.folder_sub_right_textview);

        // Entering edit state first saves the current choice, then switches the title and enables
        // dragging. Leaving it restores the select title and disables dragging.
        if (bEditMode) {
            saveChangeFolder();
            setupTitleBar(TYPE_EDIT);
            selectAllCheckBox.setVisibility(View.VISIBLE);

            leftTextView.setVisibility(View.GONE);
            listView.setDragEnabled(true);
            rightTextView.setText(getString(R.string.cancel));
        } else {
            setupTitleBar(null);
            selectAllCheckBox.setVisibility(View.GONE);

            leftTextView.setVisibility(View.VISIBLE);
            listView.setDragEnabled(false);
            rightTextView.setText(getString(R.string.edit));
        }

        // Either switch clears the ticks and hides the delete bar, so no selection carries over
        // between states.
        selectAllCheckBox.setChecked(false);
        checkedIds.clear();
        setDeleteLayoutVisible(false);
        listView.invalidateViews();
    }

    /**
     * Show starts only when no slide-in is in progress. Hide runs only when the bar is visible,
     * and it also unchecks select-all.
     */
    private void setDeleteLayoutVisible(boolean visible) {
        if (visible) {
            if (!animating) {
                deleteLayout.startAnimation(showAnimation);
            }
        } else {
            if (deleteLayout.getVisibility() == View.VISIBLE) {
                selectAllCheckBox.setChecked(false);
                deleteLayout.startAnimation(hideAnimation);
            }
        }
    }

    @Override
    public void dismiss() {
        // Closes whichever dialog this fragment opened last, if any.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onDetectorKeyboard(boolean show) {
    }

    /**
     * The delete bar becomes visible and the add button is hidden as soon as the slide-in starts;
     * animating stays true until a hide begins.
     */
    class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            bottomLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * animating is cleared when the slide-out starts, but the bar is swapped back for the add
     * button only when it ends, so the bar stays visible while it slides away.
     */
    class HideAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            deleteLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
