/*
 * Shows one detail page of the settings screen as a single-choice list and saves the tapped choice
 * to shared preferences. The group and child positions passed as arguments pick the page title,
 * the string-array rows and which preference a tap writes; only group 1 with child 0, 1 or 4
 * produces rows. A tap writes the preference and then calls notifyDataSetChanged, so the adapter
 * redraws every row and moves the check mark by reading that same preference back. The sync page
 * has its own two-line row layout and holder, while the other pages share one holder whose extra
 * views stay hidden.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

import java.util.ArrayList;

public class DetailSettingListFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {

	private static final String TAG = "DetailSettingListFragment";

	/**
	 * Argument keys read in onCreateView with no fallback, so the arguments bundle must be set
	 * before the view is created; a missing key reads as 0, getInt's default.
	 */
	public static final String KEY_GROUP_POSITION = "group_position";
	public static final String KEY_CHILD_POSITION = "child_position";

	private MainActivity activity = null;
	private ViewGroup rootView = null;
	private ListView listView;
	private TitleLayout titleLayout;

	private ArrayList<String> items;

	/**
	 * Stays -1 until onCreateView reads the arguments; loadItems, the click listener and the
	 * adapter all branch on these two values.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;
	private ListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");
		// A missing group key reads as 0, which loadItems does not handle, so the page shows an
		// empty list under the default title.
		Bundle arg = getArguments();
		groupPosition = arg.getInt(KEY_GROUP_POSITION);
		childPosition = arg.getInt(KEY_CHILD_POSITION);

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_setting_list, container, false);

		titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);
		titleLayout.setTitle(TitleLayout.TITLE.SETTING);
		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.detail_setting_list);

		listView.setOnItemClickListener(itemClickListener);
		listView.setDivider(getResources().getDrawable(R.color.item_setting_list_line));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_setting_line_height));

		// The sync screen (group 1, child 0) uses the two-line sync item layout
		adapter = new ListAdapter(activity, (groupPosition == 1 && childPosition == 0) ? true : false);
		// The adapter is attached while items is still null, which getCount treats as zero rows;
		// loadItems fills the list right after.
		listView.setAdapter(adapter);

		loadItems();
		return rootView;
	}

	@Override
	public void onDetectorKeyboard(boolean isShow) {
	}

	@Override
	public void onResume() {
		// Touch input is re-enabled on the host activity each time this page returns to the
		// foreground.
		activity.setTouchDisable(false);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sets the title from the setting_set entry at childPosition, so childPosition must be a valid
	 * index into that array when groupPosition is 1. For any other group, or a child other than 0,
	 * 1 or 4, the list stays empty.
	 */
	private void loadItems() {
		items = new ArrayList<String>();
		@SuppressWarnings("unused")
		String accountArray[] = getResources().getStringArray(R.array.setting_accounts);
		String setArray[] = getResources().getStringArray(R.array.setting_set);
		@SuppressWarnings("unused")
		String supArray[] = getResources().getStringArray(R.array.setting_support);

		if (groupPosition == 1) {// 설정
			titleLayout.setTitleText(setArray[childPosition]);
			switch (childPosition) {
			case 0: // 동기화
				// This local array shadows the field for the rest of the switch, so cases 1 and 4
				// also assign to the local; addItems copies into the field through this.items.
				String[] items = getResources().getStringArray(R.array.setting_sync_title);
				addItems(items);
				break;
			case 1: // 메모 목록
				items = getResources().getStringArray(R.array.setting_list_style);
				addItems(items);
				break;
			case 4: // 글자크기
				items = getResources().getStringArray(R.array.setting_list_textsize);
				addItems(items);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Appends in array order to a fresh list, so row index i is array element i, which is the
	 * index the click and render code compares against.
	 */
	private void addItems(String items[]) {
		int length = items.length;
		for (int i = 0; i < length; i++) {
			this.items.add(items[i]);
		}
	}

	/**
	 * Maps the tapped row index to a preference value, so row order must match the order of the
	 * string arrays loaded in loadItems.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "[onItemClick] : " + position);

			switch (groupPosition) {
			case 1: // 설정
				switch (childPosition) {
				case 0: // 동기화
					// The hint image is looked up in the page layout, not the row; it is hidden on
					// every sync tap and shown again only when manual pull-to-refresh is chosen.
					ImageView imgView = (ImageView) rootView.findViewById(R.id.detail_setting_imageview);
					imgView.setVisibility(View.GONE);
					if (position == 0) {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.TYPE_SYNC, SharedPreferencesUtility.TypeSync.AUTO.toString());
						CommonUtility.TrackerAction.SYNC_AUTO.value();
					} else if (position == 1) {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.TYPE_SYNC, SharedPreferencesUtility.TypeSync.WIFI.toString());
						CommonUtility.TrackerAction.SYNC_AUTO_WIFI.value();
					} else {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.TYPE_SYNC, SharedPreferencesUtility.TypeSync.PULL_TO_REFRESH.toString());
						CommonUtility.TrackerAction.SYNC_MANUAL.value();
						imgView.setVisibility(View.VISIBLE);
					}
					break;

				case 1: // 목록형보기
					if (position == 0) {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_LIST_STYLE, SharedPreferencesUtility.MemoListStyle.LIST.toString());
						CommonUtility.TrackerLabel.VIEW_TYPE_LIST.value();
					} else {
						SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_LIST_STYLE, SharedPreferencesUtility.MemoListStyle.POST_IT.toString());
						CommonUtility.TrackerLabel.VIEW_TYPE_POST_IT.value();
					}
					break;

				case 4: // 글자크기
					// The row index itself is stored as the font size ID, so rows 0, 1 and 2
					// become IDs 0, 1 and 2, the same values getView compares against.
					SharedPreferencesUtility.setFontSizeID(position);
					break;
				}
				break;

			case 2: // 고객센터
				break;

			default:
				break;
			}

			// Redraws every row so getView re-reads the saved preference and moves the check mark;
			// for group 2 nothing is saved, but the redraw still runs.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Serves rows from the outer items field; syncStyle is fixed at construction and chooses
	 * between the two-line sync layout and the plain setting layout.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context context;

		private boolean syncStyle;

		ListAdapter(Context context, boolean syncStyle) {
			this.context = context;
			this.syncStyle = syncStyle;
		}

		@Override
		public int getCount() {
			return null == items ? 0 : items.size();
		}

		@Override
		public String getItem(int position) {
			return null == items ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// syncStyle never changes for this adapter, so a recycled convertView always carries
			// the holder type that matches its layout.
			if (syncStyle) {
				return getSyncView(position, convertView, parent);
			}
			final ItemSettingHolder holder;
			// A newly inflated row keeps its holder in the view tag, so recycled rows skip the
			// view lookups.
			if (null == convertView) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_setting, null);

				holder = new ItemSettingHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemSettingHolder) convertView.getTag();
			}

			final EditText editText = holder.getEditText();
			editText.setFocusable(true);
			TextView titleView = holder.getTitleView();
			ImageView arrowView = holder.getArrowView();
			ImageView checkView = holder.getCheckView();
			final ImageView closeView = holder.getCloseView();
			// A new listener is set on every bind, so the close button clears the EditText of the
			// row currently shown.
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText(null);
				}
			});

			// Every bind resets colour and visibility first, because a recycled row may still
			// carry the check mark or selected colour from another position.
			titleView.setTextColor(getResources().getColor(R.color.item_setting_text_nor));

			titleView.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			closeView.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);

			switch (groupPosition) {
			case 1: // 설정
				switch (childPosition) {
				case 1: // 메모 목록
					// Example: with POST_IT saved, only row 1 gets the check mark and selected
					// colour; with any other stored value, row 0 gets them.
					if (SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_LIST_STYLE).equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
						if (position == 1) {
							checkView.setVisibility(View.VISIBLE);
							titleView.setTextColor(getResources().getColor(R.color.item_setting_text_sel));
						}
					} else {
						if (position == 0) {
							checkView.setVisibility(View.VISIBLE);
							titleView.setTextColor(getResources().getColor(R.color.item_setting_text_sel));
						}
					}
					titleView.setText(getItem(position));
					break;

				case 4: // 글자 크기
					// Each row is drawn at the size it stands for (normal, large, extra large),
					// and the row whose index equals the stored ID is marked; for example, ID 2
					// marks row 2.
					int id = SharedPreferencesUtility.getFontSizeID();
					if (position == 0) {
						if (id == 0) {
							checkView.setVisibility(View.VISIBLE);
							titleView.setTextColor(getResources().getColor(R.color.item_setting_text_sel));
						}
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
					} else if (position == 1) {
						if (id == 1) {
							checkView.setVisibility(View.VISIBLE);
							titleView.setTextColor(getResources().getColor(R.color.item_setting_text_sel));
						}
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_large));
					} else if (position == 2) {
						if (id == 2) {
							checkView.setVisibility(View.VISIBLE);
							titleView.setTextColor(getResources().getColor(R.color.item_setting_text_sel));
						}
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_extra_large));
					}
					titleView.setText(getItem(position));
					break;
				}

				break;

			default:
				break;
			}

			return convertView;
		}

		/**
		 * Builds a two-line row. Each sync string must hold a title and a subtitle separated by
		 * '^', since item[1] is read unguarded; the caret is escaped because split takes a regex,
		 * where ^ is an anchor, so "A^B" gives title A and subtitle B.
		 */
		public View getSyncView(int position, View convertView, ViewGroup parent) {
			SyncItemHolder holder;

			if (null == convertView) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_setting_sync, null);

				holder = new SyncItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SyncItemHolder) convertView.getTag();
			}

			String item[] = getItem(position).split("\\^");
			TextView textView = holder.getTitleView();
			TextView textView2 = holder.getSubTitleView();
			ImageView check = holder.getCheckView();
			check.setVisibility(View.GONE);
			textView.setText(item[0]);
			textView2.setText(item[1]);

			// 동기화 방식 분기
			String syncText = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.TYPE_SYNC);
			Log.d(TAG, "position" + position + "..." + syncText);
			// Row 0 matches AUTO, row 1 WIFI and row 2 PULL_TO_REFRESH. Only the row matching the
			// saved sync type gets the selected colours and check mark, and every other row is
			// reset because it may be recycled.
			if ((position == 0 && syncText.equals(SharedPreferencesUtility.TypeSync.AUTO.toString())) // 자동 동기화
					|| (position == 1 && syncText.equals(SharedPreferencesUtility.TypeSync.WIFI.toString())) // 와이파이 환경
					|| (position == 2 && syncText.equals(SharedPreferencesUtility.TypeSync.PULL_TO_REFRESH.toString()))) { // 당겨서 새로고침
				textView.setTextColor(getResources().getColor(R.color.item_setting_sync_title_sel));
				textView2.setTextColor(getResources().getColor(R.color.item_setting_sync_title_sel));
				check.setVisibility(View.VISIBLE);
			} else {
				textView.setTextColor(getResources().getColor(R.color.item_setting_sync_title));
				textView2.setTextColor(getResources().getColor(R.color.item_setting_sync_sub_title));
				check.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	@Override
	public boolean onBackPressed() {
		boolean ret = false;
		return ret;
	}

	@Override
	public void onResult(String code, String param) {
	}

	@Override
	public void dismiss() {
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int id, String param) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int id, String param) {
	}

	/**
	 * Looks up each child view on first request and caches it; text views get the shared typeface
	 * only at that first lookup.
	 */
	private class ItemSettingHolder {
		private View itemView;

		private TextView titleView;
		private TextView selectedTitleView;
		private EditText editText;
		private ImageView checkView;
		private ImageView arrowView;
		private ImageView closeView;
		@SuppressWarnings("unused")
		private int index;

		public ItemSettingHolder(View view) {
			itemView = view;
		}

		public TextView getTitleView() {
			if (titleView == null) {
				titleView = (TextView) itemView.findViewById(R.id.item_setting_title);
				titleView.setTypeface(CommonUtility.getTypeface());
			}
			return titleView;
		}

		public TextView getSelectedTitleView() {
			if (selectedTitleView == null) {
				selectedTitleView = (TextView) itemView.findViewById(R.id.item_setting_sel_title);
				selectedTitleView.setTypeface(CommonUtility.getTypeface());
			}
			return selectedTitleView;
		}

		public EditText getEditText() {
			if (editText == null) {
				editText = (EditText) itemView.findViewById(R.id.item_setting_edittext);
				editText.setTypeface(CommonUtility.getTypeface());
			}
			return editText;
		}

		public ImageView getCheckView() {
			if (checkView == null) {
				checkView = (ImageView) itemView.findViewById(R.id.item_setting_check);
			}
			return checkView;
		}

		public ImageView getArrowView() {
			if (arrowView == null) {
				arrowView = (ImageView) itemView.findViewById(R.id.item_setting_arrow);
			}
			return arrowView;
		}

		public ImageView getCloseView() {
			if (closeView == null) {
				closeView = (ImageView) itemView.findViewById(R.id.item_setting_close);
			}
			return closeView;
		}

	}

	/**
	 * Same lazy lookup-and-cache pattern, applied to the title, subtitle and check views of a sync
	 * row.
	 */
	private class SyncItemHolder {
		private View itemView;

		private TextView titleView;
		private TextView subTitleView;
		private ImageView checkView;

		public SyncItemHolder(View view) {
			itemView = view;
		}

		public TextView getTitleView() {
			if (titleView == null) {
				titleView = (TextView) itemView.findViewById(R.id.item_setting_sync_title);
				titleView.setTypeface(CommonUtility.getTypeface());
			}
			return titleView;
		}

		public TextView getSubTitleView() {
			if (subTitleView == null) {
				subTitleView = (TextView) itemView.findViewById(R.id.item_setting_sync_sub_title);
				subTitleView.setTypeface(CommonUtility.getTypeface());
			}
			return subTitleView;
		}

		public ImageView getCheckView() {
			if (checkView == null) {
				checkView = (ImageView) itemView.findViewById(R.id.item_setting_sync_check);
			}
			return checkView;
		}

	}

}// end class
