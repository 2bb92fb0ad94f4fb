package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.TodoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.BackPressedEditText;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.CommonUtility;

public class AddTodoFragment extends AddScheduleBaseFragment
		implements ISMemoFragment {
	private final static String TAG = "AddTodoFragment";

	/**
	 * Static hand-off: startTodoItem is read when the view is built, and addTodoItem or
	 * editTodoItem receives the saved result.
	 */
	public static TodoItem addTodoItem;
	public static TodoItem editTodoItem;
	public static TodoItem startTodoItem = null;
	public static boolean addToTop = true;

	private BackPressedEditText titleEdit;
	private TitleLayout titleLayout;
	private CheckBox importantCheck;
	private CheckBox cancelLineCheck;
	private Member member;
	private ViewGroup[] editContainers;
	private int selectedPosition;
	private float touchDownX;  //down X
	private float touchDownY;  //down Y
	private String originalTitle = "";
	private ViewGroup contentView = null;

	/**
	 * Returns false, so the OK button saves rather than opening the delete dialog.
	 */
	boolean isDeleteDisabled(){
		return false;
	}

	@Override
	public void dismiss() {
		if (this.mCustomDialog != null) this.mCustomDialog.dismiss();
	}

	@Override
	void saveSchedule() {
		String title = titleEdit.getText().toString().trim();
		if( title.length() == 0 ) {
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
			return;
		}

		if (startTodoItem == null) {
			addTodoItem = new TodoItem();
			addTodoItem.setAddTime();
			addTodoItem.setTitle(titleEdit.getText().toString());
			addTodoItem.setImportant(importantCheck.isChecked() ? (byte)1 : (byte)0);
			addTodoItem.setCancelLine(cancelLineCheck.isChecked() ? (byte)1 : (byte)0);
		} else {
			// editTodoItem is the same object as startTodoItem, so the changes land on the item
			// that was passed in.
			editTodoItem = startTodoItem;
			editTodoItem.setTitle(titleEdit.getText().toString());
			editTodoItem.setImportant(importantCheck.isChecked() ? (byte)1 : (byte)0);
			editTodoItem.setCancelLine(cancelLineCheck.isChecked() ? (byte)1 : (byte)0);
		}

		// 입력창 닫기..
		check_save_change_alert = false;
		mMainActivity.onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true to consume the back press while the save prompt (request 23) is shown.
		// Otherwise it hides the keyboard of the title field and of every EditText inside
		// editContainers and returns false so the activity goes back.
		if (check_save_change_alert && hasUnsavedChanges()) {
			// The dialog carries scheduleItem.idx and uses this fragment as listener; its negative
			// button saves through onDialogNegativeClick, and its positive button discards through
			// the inherited onDialogPositiveClick.
			mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, String.format("%d", scheduleItem.idx));
			mCustomDialog.setFirstListener(this);
			mCustomDialog.show(this.getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
			return true;
		} else {
			// Keyboards are hidden only when the back press is let through.
			hideKeyboard(titleEdit);
			if (editContainers != null) {
				for (int i = 0; i < editContainers.length; i++) {
					for (int j = 0; j < editContainers[i].getChildCount(); j++) {
						if (editContainers[i].getChildAt(j) instanceof EditText) {
							hideKeyboard((EditText) editContainers[i].getChildAt(j));
						}
					}
				}
			}
			return false;
		}
	}

	@Override
	public void onDetectorKeyboard(boolean show) {
	}

	@Override
	public void onResult(String action, String body) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int requestCode, String jsonStr) {
		// Delete is signalled only by setting startTodoItem's title to null, and no database call
		// is made; for a new item nothing changes and the screen just closes.
		if (requestCode == CustomDialogFragment.TYPE_DELETE_SCHEDULE) {
			if (startTodoItem != null) {
				startTodoItem.setTitle(null);
			}
			// 입력창 닫기..
			check_save_change_alert = false;
			mMainActivity.onBackPressed();
		} else if (requestCode == CustomDialogFragment.TYPE_SAVE_CHANGE) {
			saveSchedule();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");

		// A value of -1 means no row is pressed.
		selectedPosition = -1;
		member = Member.getInstance(mMainActivity);

		/*
		 * get contentView
		 */
		contentView = (ViewGroup) inflater.inflate(R.layout.fragment_add_todo, container, false);

		/*
		 * set title
		 */
		titleLayout = contentView.findViewById(R.id.detail_setting_title);
		titleLayout.setTitle(TitleLayout.TITLE.ADD_TODO);

		/*
		 * set todo title
		 */
		titleEdit = contentView.findViewById(R.id.item_setting_edittext);
		titleEdit.setHint(getContext().getString(R.string.todo));
		titleEdit.setSingleLine();
		importantCheck = contentView.findViewById(R.id.important);
		cancelLineCheck = contentView.findViewById(R.id.cancel_line);
		titleEdit.setVisibility(View.VISIBLE);

		if (startTodoItem != null) {
			// The loaded title is kept in originalTitle so hasUnsavedChanges can compare against
			// it.
			originalTitle = startTodoItem.getTitle();
			titleEdit.setText(originalTitle);
			importantCheck.setChecked(startTodoItem.isImportant() == 1);
			cancelLineCheck.setChecked(startTodoItem.isCancelLine() == 1);

			titleLayout.setTitleText(getString(R.string.edit_todo));
		} else {
			Button deleteBtn = contentView.findViewById(R.id.delete_schedule);
			deleteBtn.setVisibility(View.GONE);
			titleLayout.setTitleText(getString(R.string.add_todo));
		}

		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the title at 200 characters; longer typed or pasted input is cut by the filter.
		FilterArray[0] = new InputFilter.LengthFilter(200);
		titleEdit.setFilters(FilterArray);

		// Keeps the edit field left of the close icon; the cast requires the field to sit in a
		// RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleEdit.getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
		titleEdit.setLayoutParams(layoutParams);

		((ImageView) contentView.findViewById(R.id.item_setting_arrow)).setVisibility(View.GONE);

		Button deleteBtn = contentView.findViewById(R.id.delete_schedule);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});

		/*
		 * set title click listener
		 */
		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.onBackPressed();
			}
		});
		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isDeleteDisabled() )
					showConfirmDialog();
				else
					saveSchedule();
			}
		});

		/*
		 * show virtual keyboard
		 */
		titleEdit.requestFocus();
		// The keyboard request runs 100 ms later through a Handler on the calling thread;
		// requireContext throws IllegalStateException if the fragment is detached by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 100);

		return contentView;
	}

	@Override
	public void onDestroy() {

		// Resets the activity's soft input mode before the base onDestroy clears
		// activeBaseFragment.
		mMainActivity.setSoftInputMode(false);

		super.onDestroy();
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) this.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private boolean hasUnsavedChanges() {
		if (startTodoItem == null)
			return titleEdit.getText().toString().length() > 0;
		return !originalTitle.equals(titleEdit.getText().toString())
				|| importantCheck.isChecked() != (startTodoItem.isImportant() == 1)
				|| cancelLineCheck.isChecked() != (startTodoItem.isCancelLine() == 1);
	}

	@Override
	public void onResume() {
		// Touch is re-enabled on the activity each time this screen resumes.
		this.mMainActivity.setTouchDisable(false);
		super.onResume();
	}

	private void showConfirmDialog() {
		// Dismisses any earlier dialog first so only one is open; this delete dialog carries no
		// payload.
		if (this.mCustomDialog != null) this.mCustomDialog.dismiss();

		mCustomDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_SCHEDULE, null);
		mCustomDialog.show(this.getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_SCHEDULE));
		mCustomDialog.setFirstListener(this);
	}

		/**
		 * Tracks press highlighting for rows whose tag is an ItemViewHolder. A down inside the
		 * delete icon's rect is consumed without selecting; a down elsewhere selects the row and
		 * records the point, highlighting it unless it is row 0 or 1. Cancel or up clears the
		 * highlight and selection, and a move that leaves the row's rect clears the highlight on
		 * editContainers[selectedPosition]. Every event returns true, so the row consumes it.
		 */
		private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ItemViewHolder holder = (ItemViewHolder) v.getTag();
				int position = holder.position;
				int prevSelectedPosition;
				Log.d(TAG, "onTouch : selectedPosition : " + position);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Rect rect = new Rect();
					holder.deleteIcon.getFocusedRect(rect);
					if (rect.contains((int) event.getX(), (int) event.getY()))
						return true;
					selectedPosition = position;

					touchDownX = event.getX();
					touchDownY = event.getY();

					if (selectedPosition != 0 && selectedPosition != 1)
						holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_press));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (selectedPosition < 0) {
						return true;
					}
					holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
					selectedPosition = -1;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (selectedPosition < 0) {
						return true;
					}
					holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));

					if (selectedPosition == position) {
						prevSelectedPosition = selectedPosition;
					}
					selectedPosition = -1;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (selectedPosition < 0) {
						return true;
					}

					Rect rect = new Rect();
					v.getFocusedRect(rect);
					if (rect.contains((int) event.getX(), (int) event.getY())) {
						return true;
					} else if (rect.contains((int) event.getX(), (int) event.getY()) &&
							Math.abs(touchDownX - event.getX()) <= 9 &&
							Math.abs(touchDownY - event.getY()) <= 9) {

					} else {
						holder = (ItemViewHolder) editContainers[selectedPosition].getTag();
						holder.itemView.setBackgroundColor(getResources().getColor(R.color.item_setting_bg_nor));
						selectedPosition = -1;
					}
				}
				return true;
			}
		};

	/**
	 * Holds the views of one row; only itemView is set on construction.
	 */
	private class ItemViewHolder {
		private int position;
		private ImageView deleteIcon;
		private TextView subtitleView;
		private ImageView arrowIcon;
		private ImageView checkIcon;
		private TextView timeView;
		private TextView repeatView;
		private BackPressedEditText editText;
		private View itemView;

		public ItemViewHolder(View row) {
			this.itemView = row;
		}

		/**
		 * Looks up and styles the edit text on the first call only, then reuses it; a back press
		 * inside it clears its focus instead of leaving the screen.
		 */
		public BackPressedEditText getEditText() {
			if(editText == null) {
				editText = (BackPressedEditText) itemView.findViewById(R.id.item_setting_edittext);
				editText.setTextAppearance(AddTodoFragment.this.mMainActivity, R.style.DetailSettingSel);
				editText.setTypeface(CommonUtility.getTypeface());
				editText.setOnBackPressedListener(new BackPressedEditText.OnBackPressedListener() {
					@Override
					public void onBackPressed() {
						editText.clearFocus();
					}
				});
			}
			return editText;
		}
	}
}
