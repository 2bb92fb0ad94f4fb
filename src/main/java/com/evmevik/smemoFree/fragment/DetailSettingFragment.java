/*
 * Builds one settings detail screen, chosen by a group index and a child index passed in the
 * fragment arguments. onCreate takes the hosting MainActivity and its server interface;
 * onCreateView picks and inflates a layout from the two indexes, fills the title bar, and
 * runSelectedAction then wires the matching section: password change, memo color, schedule
 * toggles, notification toggle and modes, lock toggle, about links or version info. Most choices
 * are written straight to SharedPreferencesUtility, while password changes go through Member and
 * report back through memberInfoListener. The itemViews array is shared by the password and
 * notification sections and is walked by onBackPressed to hide the keyboard.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.network.SMemoHttpResponseHandler;
import com.evmevik.smemoFree.session.Member;
import com.evmevik.smemoFree.util.AlertUtility;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * show 더보기 탭의 ListView에서 아이템 선택시 세부 설정을 선택하는 부분
 * @see <p> 아코디언메뉴 - groupPosition, Detail설정 - childPosition
 */
public class DetailSettingFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {
	private static final String TAG = "DetailSettingFragment";

	/**
	 * Taken from the activity in onCreate, so it is available before onCreateView; setupTitle uses
	 * it to request the latest app version for the info screen.
	 */
	private SMemoServerInterface serverInterface;

	/**
	 * Argument keys read with getInt in onCreateView; a missing key reads as 0, which selects
	 * group 0 and, for child 0, the default about layout.
	 */
	public static final String KEY_GROUP_POSITION = "group_position";
	public static final String KEY_CHILD_POSITION = "child_position";

	/**
	 * At most one progress dialog is referenced at a time; showProgress dismisses the previous one
	 * before creating a new one.
	 */
	Dialog progressDialog;

	/**
	 * Set in onCreate and used by every listener below for alerts, navigation and system services,
	 * so it is null until onCreate has run.
	 */
	private MainActivity activity = null;
	/**
	 * Only assigned for group 0 in onCreateView; the password OK button relies on it to call
	 * changePassword.
	 */
	private Member member;
    private ViewGroup rootView = null;
    private TitleLayout titleLayout;

	/**
	 * Copied from the arguments in onCreateView and read again by runSelectedAction, setupTitle
	 * and onResume to decide which section is active.
	 */
	private int groupPosition;
	private int childPosition;

	/**
	 * Index of the highlighted color button, -1 meaning none; setupMemoColor loads it from the
	 * stored color and colorClickListener updates it.
	 */
	private int selectedColorIndex = -1;

	/**
	 * 색상 설정부분에서 각 색상 버튼의 리스너
	 */
	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button tag is the position string set in setupColorPicker, e.g. tag "2" gives
			// index 2.
			Log.d(TAG, "[onClick] Color Btn Clicked" + view.getTag());
			selectedColorIndex = Integer.valueOf((String)view.getTag());
			// The stored value is the color int from ColorUtil, written as a decimal string, not
			// the index; setupMemoColor converts it back to an index when the screen is built.
			SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_COLOR, String.valueOf(ColorUtil.getMemoColor(selectedColorIndex)));
			// Redrawing resets every button to its normal image and applies the selected image and
			// background color to the new choice only.
			setupColorPicker();
		}
	};

    /**
     * Row views of the current section: the password rows taken from the layout, or the
     * notification heading and mode rows inflated in setupNotificationModes; it stays null on
     * other screens.
     */
    private ViewGroup []itemViews;

    /**
     * Assigned in setupMemoColor before setupColorPicker runs, because the picker is looked up
     * inside it and its background shows the chosen color.
     */
    private RelativeLayout colorLayout;

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * @see <p> groupPosition, childPosition에 따라 레이아웃을 선택하고 setupTitle, runSelectedAction을 호출한다.
	 * @see <p> response : 각 layout (detail setting layout)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateView] ");

		// getArguments() must be non-null here; a fragment created without a Bundle throws on this
		// line.
		groupPosition = getArguments().getInt(KEY_GROUP_POSITION);
		childPosition = getArguments().getInt(KEY_CHILD_POSITION);

		// Default for any pair not matched below, which includes group 3 child 0 (the about
		// screen) and group 0 children other than 1.
		int layout = R.layout.fragment_detail_setting_about;

		// The pairs here mirror runSelectedAction, since each setup method looks up ids that exist
		// only in its own layout. Group 0 also registers memberInfoListener so the password change
		// result returns to this fragment.
		switch (groupPosition) {
		case 0:
			member = Member.getInstance(activity);
			member.setInterface(memberInfoListener);
			switch (childPosition) {
			case 1:
				layout = R.layout.fragment_detail_setting_change_password;
				break;
			}
			break;
		case 1:
			switch (childPosition) {
			case 3:
				layout = R.layout.fragment_detail_setting_memo_color;
				break;
			case 5:
				layout = R.layout.fragment_detail_setting_schedule;
				break;
			case 6:
				layout = R.layout.fragment_detail_setting_notification;
				break;
			case 7:
				layout = R.layout.fragment_detail_setting_input_password;
				break;
			}
			break;
		case 3:
			switch (childPosition) {
			case 1:
				layout = R.layout.fragment_detail_setting_info;
				break;
			}
			break;
		}

		// Inflated against the container for layout params but not attached; the fragment manager
		// attaches the returned view.
		rootView = (ViewGroup) inflater.inflate(layout, container, false);
		// Every layout chosen above must contain the title bar id, or the following calls throw.
		titleLayout = rootView.findViewById(R.id.detail_setting_title);
		titleLayout.setTitle(TitleLayout.TITLE.SETTING);
		titleLayout.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});
		// The OK button does nothing by default; setupPasswordChange replaces this listener on the
		// password screen.
		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

        // setupTitle also starts the version request for the info screen, and runSelectedAction
        // then fills in the section's views.
        setupTitle();

		runSelectedAction();

		return rootView;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be MainActivity; any other activity makes this cast throw.
		activity = (MainActivity)getActivity();
		serverInterface = activity.getSMemoServerInterface();
	}

    /**
     * groupPosition, childPosition에 해당하는 세부 설정 화면을 구성한다
     */
    private void runSelectedAction() {
		// Called from onCreateView, again from onResume for the lock screen, and from onResult for
		// the update_set_marketing action; each call re-reads stored values and reattaches
		// listeners to the existing views.
		switch (groupPosition) {
        case 0:
            switch (childPosition) {
                case 1:
                    setupPasswordChange();
                    break;
            }
            break;
        case 1:
			switch (childPosition) {
            case 3:
                setupMemoColor();
                break;
			case 5:
				setupScheduleToggles();
				break;
            case 6:
                setupNotificationToggle();
                break;
	        case 7:
		        setupLockToggle();
                break;
            }
			break;
		case 3:
            switch (childPosition) {
			case 0:
                setupAboutItems();
		        break;
			case 1:
                setupInfoItems(null, null);
		        break;
			}
		    break;
		}
	}

	private void setupTitle() {
		// Each string array is indexed by childPosition, so it needs an entry for every child
		// index the list can pass for its group.
		String[] account = getResources().getStringArray(R.array.setting_accounts);
		String[] setting = getResources().getStringArray(R.array.setting_set);
		getResources().getStringArray(R.array.setting_support);
		String[] more = getResources().getStringArray(R.array.setting_more);

		switch (groupPosition) {
		case 0:
			titleLayout.setTitleText(account[childPosition]);
			break;

		case 1:
			titleLayout.setTitleText(setting[childPosition]);
			break;

		case 3:
			titleLayout.setTitleText(more[childPosition]);

			switch (childPosition) {
			case 1: // 버전정보
				// Only the version info child asks the server; onResult handles the
				// current_version action by calling setupInfoItems with the installed and returned
				// versions.
				serverInterface.appVersion();
				break;
			}
			break;
		}
	}

	/**
	 * Dismissing any earlier dialog first means the notification screen, which can call this for
	 * both the initial fetch and a toggle change, leaves no dialog without a reference.
	 */
	void showProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = DialogUtility.showCustomProgressDialog(activity);
	}

	/**
	 * Clears the reference only when the dialog is showing; a dialog that is already hidden stays
	 * referenced until the next showProgress replaces it.
	 */
	void dismissProgress() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * matches() must cover the whole string, so the pattern wraps the letter class in .* on both
	 * sides; "1234abcd" gives true, "12345678" gives false, and non-ASCII letters do not count.
	 */
	public boolean containAlpha(String password) {
		return password.matches(".*[a-zA-Z]+.*");
	}

	/**
	 * Same pattern with ASCII digits: "abcdefgh1" gives true, "abcdefgh" gives false.
	 */
	public boolean containNumber(String password) {
		return password.matches(".*[0-9]+.*");
	}

	//==============================
	//		비밀번호 변경
	//==============================
	private void setupPasswordChange() {
		// The OK button is shown but disabled; the text watcher below enables it once the three
		// fields are filled and consistent.
		titleLayout.getOKButton().setVisibility(View.VISIBLE);
		titleLayout.getOKButton().setEnabled(false);

		titleLayout.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Row 4 holds the new password and row 1 the current one. Length and the
				// confirmation match were already enforced when the button was enabled, so this
				// click checks only for a letter and then a digit, stopping at the first alert.
				String newPassword = ((EditText)itemViews[4].findViewById(R.id.item_setting_edittext)).getText().toString();

				Log.d(TAG, "[onClick] change password");

				if(! containAlpha(newPassword)) {
					AlertUtility.showAlert(activity, rootView, getString(R.string.password_need_eng));
					return;
				}

				if(! containNumber(newPassword)) {
                    AlertUtility.showAlert(activity, rootView, getString(R.string.password_need_num));
					return;
				}
				// The result arrives asynchronously through memberInfoListener, which closes the
				// screen on success.
				member.changePassword(((EditText)itemViews[1].findViewById(R.id.item_setting_edittext)).getText().toString(), newPassword);
			}
		});

		// RelativeLayout children are copied into itemViews in order, so idx is the row's position
		// among RelativeLayouts only. Index 0 and 3 are headings, 1 is the current password, 4 the
		// new password and 5 the confirmation; index 2 is stored but left unchanged.
		LinearLayout changePasswordLayout = (LinearLayout)rootView.findViewById(R.id.detail_setting_change_password_layout);

        itemViews = new ViewGroup[changePasswordLayout.getChildCount() - 1];

		// idx advances only for RelativeLayout children, so any other child type in between does
		// not shift the row numbering.
		for(int i = 0, idx = 0; i < changePasswordLayout.getChildCount(); i++) {
			if(changePasswordLayout.getChildAt(i) instanceof RelativeLayout) {
				itemViews[idx] = (ViewGroup) changePasswordLayout.getChildAt(i);
				if(idx == 0 || idx == 3) {
					((TextView)itemViews[idx].findViewById(R.id.item_detail_setting_title)).setText((idx == 0 ? R.string.setting_search_insert_password_title : R.string.setting_search_insert_new_password_title));
					((TextView)itemViews[idx].findViewById(R.id.item_detail_setting_title)).setTypeface(CommonUtility.getTypeface());
				} else if(idx == 1 || idx == 4 || idx == 5) {
					// Editable rows hide the navigation arrow and show the text field in its
					// place.
					itemViews[idx].findViewById(R.id.item_setting_arrow).setVisibility(View.GONE);
					final EditText editText = (EditText)itemViews[idx].findViewById(R.id.item_setting_edittext);
                    // The row index is kept as the tag so the shared focus and text listeners can
                    // tell which field fired.
                    editText.setTag(String.valueOf(idx));
                    editText.setVisibility(View.VISIBLE);
					editText.setTextAppearance(activity, R.style.SettingPassword);
                    // The web-password input type plus a PasswordTransformationMethod makes the
                    // field mask its characters.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                    editText.setTypeface(CommonUtility.getTypeface());
                    editText.setTransformationMethod(new PasswordTransformationMethod());
					if(idx == 1) {
                        editText.setHint(R.string.setting_search_current_password_hint);
                    } else if(idx == 4){
                        editText.setHint(R.string.setting_search_new_password_hint);
                    } else if(idx == 5) {
                        editText.setHint(R.string.setting_search_check_password_hint);
                    }

                    // The clear icon empties its own field; the text watcher hides it again once
                    // the text length is zero.
                    final ImageView view = (ImageView)itemViews[idx].findViewById(R.id.item_setting_close);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							editText.setText(null);
						}
					});

                    // Keeps the field's right edge left of the clear icon so typed text does not
                    // run under it.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
                    params.addRule(RelativeLayout.LEFT_OF, R.id.item_setting_close);
                    editText.setLayoutParams(params);

					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
                            Log.d(TAG, "============================onFocusChange=============hasFocus : "+hasFocus);
                            int type = Integer.valueOf((String)view.getTag());

							// Leaving the new or confirmation field with fewer than 10 characters
							// shows the length alert; the current password field has no length
							// rule here.
							if(!hasFocus && ((EditText)view).getText().length() < 0x0A && (type == 4 || type == 5)) {
								AlertUtility.showAlert(activity, rootView, getString(R.string.alert_password_length_err));
							}

                            // When the new-password field gains focus while empty and the
                            // confirmation already has text, the confirmation is cleared so an old
                            // value is not compared against the new entry.
                            if(itemViews != null) {
                                EditText cEditText = (EditText)itemViews[5].findViewById(R.id.item_setting_edittext);

                                if(hasFocus && type == 4 && ((EditText)view).getText().length() <= 0 && cEditText.getText().length() > 0) {
                                    cEditText.setText(null);
                                }
                            }
						}
					});

					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // The clear icon is visible only while the field has text.
                            if(s.length() > 0) {
                                view.setVisibility(View.VISIBLE);
                            } else {
                                view.setVisibility(View.GONE);
                            }

                            CharSequence item = s;
                            int type = Integer.valueOf((String)editText.getTag());

                            // 30자를 넘으면 잘라낸다
                            if((type == 4 || type == 5) && itemViews != null) {
                                // pEditText is the same field that fired. Over 30 characters, the
                                // text is cut to its first 30 and written back with the cursor at
                                // the end; that write runs this watcher again with 30 characters,
                                // which then passes the check. Pasting 31 characters leaves 30.
                                EditText pEditText = (EditText)itemViews[type].findViewById(R.id.item_setting_edittext);

                                if(s.length() > 0x1E) {
                                    StringBuffer buffer = new StringBuffer(s.toString());
                                    buffer.replace(30, s.length(), "");
                                    item = buffer.toString();
                                    pEditText.setText(item);
                                    pEditText.setSelection(item.length());
                                }
                            }

                            // The confirmation must be a prefix of the new password while it is
                            // typed. With new "abcdefghij1", confirmation "abc" keeps the normal
                            // icon, while "abd" (substring(0,3) is "abc") or anything longer than
                            // the new password shows the alert and the warning icon.
                            if(type == 5 && itemViews != null) {
                                EditText pEditText = (EditText)itemViews[type - 1].findViewById(R.id.item_setting_edittext);
                                ImageView closeImageView = (ImageView)itemViews[type].findViewById(R.id.item_setting_close);

                                if(item.length() > pEditText.length()) {
                                    AlertUtility.showAlert(activity, rootView, getString(R.string.alert_password_check_err));
                                    closeImageView.setBackgroundResource(R.drawable.set_icn_warn);
                                } else if(!pEditText.getText().toString().substring(0, item.length()).equals(item.toString())) {
                                    AlertUtility.showAlert(activity, rootView, getString(R.string.alert_password_check_err));
                                    closeImageView.setBackgroundResource(R.drawable.set_icn_warn);
                                } else {
                                    closeImageView.setBackgroundResource(R.drawable.btn_item_setting_close);
                                }
                            }

                            // Re-evaluated after every change in any of the three fields: OK is
                            // enabled only when the current password is non-empty, the new one has
                            // at least 10 characters and the confirmation equals it exactly.
                            if(itemViews != null) {
                                EditText cEditText = (EditText)itemViews[1].findViewById(R.id.item_setting_edittext);
                                EditText pEditText = (EditText)itemViews[4].findViewById(R.id.item_setting_edittext);
                                EditText checkEditText = (EditText)itemViews[5].findViewById(R.id.item_setting_edittext);
                                Log.d(TAG, "cEditText.length() : "+cEditText.length()+" pEditText.length() : "+pEditText.length());

                                if(cEditText.length() > 0
                                        && pEditText.length() >= 0x0A
                                        && (pEditText.getText().toString().equals(checkEditText.getText().toString()))) {
                                    titleLayout.getOKButton().setEnabled(true);
                                } else {
                                    titleLayout.getOKButton().setEnabled(false);
                                }
                            }
						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
				}
				idx++;
			}
		}
	}

    /**
     * 메모 색상
     */
	private void setupColorPicker() {
		// set values' resources
		int[] nor = { R.drawable.write_btn_color01_nor, R.drawable.write_btn_color02_nor, R.drawable.write_btn_color03_nor, R.drawable.write_btn_color04_nor,
				R.drawable.write_btn_color05_nor, R.drawable.write_btn_color06_nor, R.drawable.write_btn_color07_nor, R.drawable.write_btn_color08_nor
		};
		// Normal and selected images for eight color buttons; the picker's buttons are indexed
		// into both arrays by position, so it may hold at most eight children.
		int[] sel = { R.drawable.write_btn_color01_sel, R.drawable.write_btn_color02_sel, R.drawable.write_btn_color03_sel, R.drawable.write_btn_color04_sel,
				R.drawable.write_btn_color05_sel, R.drawable.write_btn_color06_sel, R.drawable.write_btn_color07_sel, R.drawable.write_btn_color08_sel
		};

		TextView textView = (TextView)rootView.findViewById(R.id.detail_setting_color_text);
        textView.setTypeface(CommonUtility.getTypeface());

		// The picker is pinned to the top of colorLayout with a dimension-based top margin, so
		// colorLayout must already be set by setupMemoColor.
		LinearLayout colorPicker = (LinearLayout)colorLayout.findViewById(R.id.memo_color_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)colorPicker.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        params.topMargin = getResources().getDimensionPixelSize(R.dimen.detail_setting_color_layout_margin_top);

        colorPicker.setLayoutParams(params);

		// Re-run after each click: every button first gets its position tag and the shared
		// listener, the selected index gets its selected image and paints colorLayout and the
		// label with that color, and the rest return to normal.
		for (int i = 0; i < colorPicker.getChildCount() ; i++) {
			ImageView colorBtn = (ImageView)colorPicker.getChildAt(i);

			colorBtn.setOnClickListener(colorClickListener);
			colorBtn.setTag(String.valueOf(i));

			if (selectedColorIndex == i) {
				colorBtn.setBackgroundResource(sel[i]);
				colorLayout.setBackgroundColor(ColorUtil.getMemoColor(i));
				textView.setBackgroundColor(ColorUtil.getMemoColor(i));
			} else {
				colorBtn.setBackgroundResource(nor[i]);
			}
		}
	}

    /**
     * 정보 - 현재버전 최신버전 문자열 설정, 라이센스 텍스트 기타 설정
     *
     * @param currentVersion 현재버전
     * @param recentVersion 최신버전
     */
	private void setupInfoItems(String currentVersion, String recentVersion) {
		// Called once with nulls from runSelectedAction, which keeps the layout's default version
		// texts and leaves the update button disabled, and again from onResult with real versions.
		TextView currentVersionTextView = (TextView)rootView.findViewById(R.id.more_info_current_version_textview);
		TextView recentVersionTextView = (TextView)rootView.findViewById(R.id.more_info_recent_version_textview);

		if (currentVersion != null) {
			currentVersionTextView.setText(String.format(getString(R.string.info_current_version), currentVersion));
		}

		currentVersionTextView.setTypeface(CommonUtility.getTypeface());

		if (recentVersion != null) {
			recentVersionTextView.setText(String.format(getString(R.string.info_recent_version), recentVersion));
		}

		recentVersionTextView.setTypeface(CommonUtility.getTypeface());
		((TextView)rootView.findViewById(R.id.more_info_update_btn_textview)).setTypeface(CommonUtility.getTypeface());

		RelativeLayout updateBtn = (RelativeLayout)rootView.findViewById(R.id.more_info_update_btn_layout);
		TextView updateBtnTextView = (TextView)rootView.findViewById(R.id.more_info_update_btn_textview);

		boolean isUpdate = false;

		// Both versions are split on dots and compared part by part only when the part counts are
		// equal; the first part where current is smaller sets isUpdate. For current "1.2.3" and
		// recent "1.3.0", part 0 is equal and part 1 gives 2 < 3. A non-numeric part makes
		// Integer.valueOf throw NumberFormatException.
		if (currentVersion != null && recentVersion != null) {
			String[] recentVersionArray = recentVersion.split("\\.");
			String[] currentVersionArray = currentVersion.split("\\.");
			if (currentVersionArray.length == recentVersionArray.length) {
				for (int i = 0; i < currentVersionArray.length; i++) {
					if (Integer.valueOf(currentVersionArray[i]) < Integer.valueOf(recentVersionArray[i])) {
						isUpdate = true;
						break;
					}
				}
			}
		}

		// Disabling the layout and its text together greys out the button when no newer version
		// was found.
		updateBtn.setEnabled(isUpdate);
		updateBtnTextView.setEnabled(isUpdate);

		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "[onClick] update btn Clicked");
				// Opens the store page for this app's package through a market-scheme intent, then
				// finishes the activity.
				Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +DUtil.getAppPackageName(activity)));
				startActivity(goMarket);
				activity.finish();
			}
		});

		TextView licenseTextView = (TextView)rootView.findViewById(R.id.more_info_license_text);
		licenseTextView.setTypeface(CommonUtility.getTypeface());
		licenseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The license screen is shown by MainActivity by name.
				activity.showFragment("license");
			}
		});
	}

    /**
     * 앱 비밀번호(잠금) 설정 - 잠금 여부 토글 표시, 클릭시 비밀번호 설정 화면으로 이동
     */
	private void setupLockToggle() {
		// The lock screen reuses the sync-style item layout, so its title and toggle are found
		// under the sync ids.
		RelativeLayout detailLockTopItem = (RelativeLayout)rootView.findViewById(R.id.detail_setting_top_item);

		((TextView)detailLockTopItem.findViewById(R.id.item_setting_sync_title)).setText(getString(R.string.setting_lock_title));
		((TextView)detailLockTopItem.findViewById(R.id.item_setting_sync_title)).setTypeface(CommonUtility.getTypeface());
		((TextView)rootView.findViewById(R.id.detail_setting_lock_info)).setTypeface(CommonUtility.getLightTypeface());
		ToggleButton lockToggle = (ToggleButton)detailLockTopItem.findViewById(R.id.item_setting_sync_toggle);
		lockToggle.setVisibility(View.VISIBLE);

		// Any non-empty LOCK value counts as locked; null or empty shows the toggle off.
		String val = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.LOCK);
		if(val != null && val.length() > 0) {
			lockToggle.setChecked(true);
		} else {
			lockToggle.setChecked(false);
		}

		// A click does not write LOCK here; it only opens the password setting screen, and
		// onResume re-runs runSelectedAction so the toggle matches the stored value when this
		// screen resumes.
		lockToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.moveSettingPassWord();
			}
		});
	}

    /**
     * 메모 색상
     */
	private void setupMemoColor() {
		// MEMO_COLOR holds the color int as a decimal string, written by colorClickListener;
		// ColorUtil maps it back to a button index. A null or non-numeric stored value makes
		// Integer.valueOf throw.
		selectedColorIndex = ColorUtil.getMemoColorIndex(Integer.valueOf(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_COLOR)));
        colorLayout = (RelativeLayout)rootView.findViewById(R.id.detail_setting_color_layout);
	    setupColorPicker();
	}

    /**
     * 이용안내
     */
	private void setupAboutItems() {
		//회사메인
		ImageView aboutSMemoBtn = (ImageView)rootView.findViewById(R.id.more_about_smemo_btn);
		//네이버 블로그
		ImageView aboutNaverBtn = (ImageView)rootView.findViewById(R.id.more_about_naver_btn);
		//페이스북 페이지
		ImageView aboutFacebookBtn = (ImageView)rootView.findViewById(R.id.more_about_facebook_btn);

		//회사메인 링크
		aboutSMemoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.company.example"));
				activity.startActivity(intent);
			}
		});

		//네이버 블로그 링크
		aboutNaverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://blog.naver.com/example-blog"));
				activity.startActivity(intent);
			}
		});

		//페이스북 페이지 링크
		aboutFacebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.facebook.com/pages/example-page/1000000000000000"));
				activity.startActivity(intent);
			}
		});

		//이용약관
		TextView aboutTermsTextView = (TextView)rootView.findViewById(R.id.more_about_terms_textview);
		// Html.fromHtml with a u tag underlines the title so it reads as a link.
		aboutTermsTextView.setText(Html.fromHtml("<u>" + getResources().getString(R.string.title_terms) + "</u>"));
		aboutTermsTextView.setTypeface(CommonUtility.getTypeface());
		aboutTermsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Handler is created during a click on the main thread, so the terms fragment
				// opens on that thread 200 ms later, with type "use" in its bundle.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("type", "use");
						activity.showFragment("terms", bundle);
					}
				};
				handler.postDelayed(r, 200);
			}
		});

	}

    /**
     * 일정 설정
     */
	private void setupScheduleToggles() {
		// Each of the three toggles treats a missing preference or "true" as on, so every option
		// starts enabled until a click writes "false".
		View scheduleLayout = rootView.findViewById(R.id.detail_setting_top_item);

		((TextView)scheduleLayout.findViewById(R.id.item_setting_lunar_title)).setText(getString(R.string.setting_schedule_support_lunar));
		((TextView)scheduleLayout.findViewById(R.id.item_setting_common_schedule_title)).setText(getString(R.string.setting_schedule_support_common_schedule));
		((TextView)scheduleLayout.findViewById(R.id.item_setting_solar_terms_title)).setText(getString(R.string.setting_schedule_support_solar_terms));

		TextView titleTv = (TextView)rootView.findViewById(R.id.item_setting_lunar_title);

		final ToggleButton lunarToggle = (ToggleButton)scheduleLayout.findViewById(R.id.item_setting_lunar_toggle);
		lunarToggle.setVisibility(View.VISIBLE);

		String val = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_LUNAR);
		if(val == null || val.equals("true")) {
			lunarToggle.setChecked(true);
		} else {
			lunarToggle.setChecked(false);
		}

		lunarToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ToggleButton has already flipped its checked state when onClick runs, so
				// isChecked is the new value to store; the reload notice lets schedule views pick
				// up the change.
				if(lunarToggle.isChecked()) {
					SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_LUNAR, "true");
				} else {
					SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_LUNAR, "false");
				}
				NotificationCenter.notiReloadSchedule();
			}
		});

		final ToggleButton serverToggle = (ToggleButton)scheduleLayout.findViewById(R.id.item_setting_server_schedule_toggle);
		serverToggle.setVisibility(View.VISIBLE);

		val = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_SERVER_SCHEDULE);
		if(val == null || val.equals("true")) {
			serverToggle.setChecked(true);
		} else {
			serverToggle.setChecked(false);
		}

		serverToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(serverToggle.isChecked()) {
					SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SERVER_SCHEDULE, "true");
				} else {
					SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SERVER_SCHEDULE, "false");
				}
				NotificationCenter.notiReloadSchedule();
			}
		});

		final ToggleButton solarToggle = (ToggleButton)scheduleLayout.findViewById(R.id.item_setting_solar_terms_toggle);
		solarToggle.setVisibility(View.VISIBLE);

		val = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS);
		if(val == null || val.equals("true")) {
			solarToggle.setChecked(true);
		} else {
			solarToggle.setChecked(false);
		}

		solarToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(solarToggle.isChecked()) {
					SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS, "true");
				} else {
					SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.SUPPORT_SOLAR_TERMS, "false");
				}
				NotificationCenter.notiReloadSchedule();
			}
		});

	}
	
	/**
	 * Rebuilds the notification mode rows inside detail_setting_layout. The layout is emptied only
	 * when itemViews is already set, which on this screen means this method has built rows before.
	 */
	private void setupNotificationModes(boolean show) {
        LinearLayout itemsLayout = (LinearLayout)rootView.findViewById(R.id.detail_setting_layout);

        if (itemViews != null) {
            itemsLayout.removeAllViews();
        }

        if (show) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String []notificationModeArray = getResources().getStringArray(R.array.setting_notification_mode);
            String val = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE);
            // One extra slot for the heading row at index 0, so mode i is described by
            // notificationModeArray[i - 1].
            itemViews = new ViewGroup[notificationModeArray.length + 1];

            for (int i = 0; i < itemViews.length; i++) {
                if (i == 0) {
                    itemViews[i] = (ViewGroup) inflater.inflate(R.layout.item_detail_setting_separator, null, false);

                    TextView titleTextView = (TextView) itemViews[i].findViewById(R.id.item_detail_setting_title);
                    titleTextView.setText(getString(R.string.setting_notification_mode_title));
                    titleTextView.setTypeface(CommonUtility.getTypeface());

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleTextView.getLayoutParams();
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.detail_setting_notification_mode_title_margin_top);

                    titleTextView.setLayoutParams(params);
                } else {
                    itemViews[i] = (ViewGroup) inflater.inflate(R.layout.item_setting, null, false);
                    itemViews[i].setTag(String.valueOf(i));
                    itemViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows 1 to 4 map to SOUND_VIBRATOR, SOUND, VIBRATOR and SILENT; any
                            // other index keeps the SOUND_VIBRATOR default. Row 3, for example,
                            // stores VIBRATOR.
                            int selectedIdx = Integer.valueOf((String)v.getTag()).intValue();
                            String val = SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString();
                            switch (selectedIdx) {
                                case 1:
                                    val = SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString();
                                    break;
                                case 2:
                                    val = SharedPreferencesUtility.MemoNotification.SOUND.toString();
                                    break;
                                case 3:
                                    val = SharedPreferencesUtility.MemoNotification.VIBRATOR.toString();
                                    break;
                                case 4:
                                    val = SharedPreferencesUtility.MemoNotification.SILENT.toString();
                                    break;
                            }

                            SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE, val);

                            // After storing, every mode row is reset to the unchecked image and
                            // the one matching the stored value gets the check.
                            for(int i = 1; i < itemViews.length; i++) {
                                ImageView checkImageView = (ImageView) itemViews[i].findViewById(R.id.item_setting_check);
                                checkImageView.setBackgroundResource(R.drawable.set_icn_check_nor);

                                if((SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString().equals(val) && i == 1)
                                        || (SharedPreferencesUtility.MemoNotification.SOUND.toString().equals(val) && i == 2)
                                        || (SharedPreferencesUtility.MemoNotification.VIBRATOR.toString().equals(val) && i == 3)
                                        || (SharedPreferencesUtility.MemoNotification.SILENT.toString().equals(val) && i == 4)) {
                                    checkImageView.setBackgroundResource(R.drawable.set_icn_check);
                                }
                            }
                        }
                    });

                    ((TextView) itemViews[i].findViewById(R.id.item_setting_title)).setText(notificationModeArray[i - 1]);
                    ((TextView) itemViews[i].findViewById(R.id.item_setting_title)).setTypeface(CommonUtility.getTypeface());
                    ((ImageView) itemViews[i].findViewById(R.id.item_setting_arrow)).setVisibility(View.GONE);

                    ImageView checkImageView = (ImageView)itemViews[i].findViewById(R.id.item_setting_check);
                    checkImageView.setVisibility(View.VISIBLE);
                    checkImageView.setBackgroundResource(R.drawable.set_icn_check_nor);

                    // The initial check uses the stored mode read above; if none matches, no row
                    // is checked.
                    if((SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString().equals(val) && i == 1)
                            || (SharedPreferencesUtility.MemoNotification.SOUND.toString().equals(val) && i == 2)
                            || (SharedPreferencesUtility.MemoNotification.VIBRATOR.toString().equals(val) && i == 3)
                            || (SharedPreferencesUtility.MemoNotification.SILENT.toString().equals(val) && i == 4)) {
                        checkImageView.setBackgroundResource(R.drawable.set_icn_check);
                    }
                }

                // Every row, the heading included, is followed by a divider view whose height
                // comes from a dimension resource.
                itemsLayout.addView(itemViews[i]);
                View view = new View(activity);
                view.setBackgroundColor(getResources().getColor(R.color.item_setting_list_line));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_setting_line_height));
                view.setLayoutParams(params);
                itemsLayout.addView(view);
            }
        }
	}

	private void setupNotificationToggle() {
		RelativeLayout detailNotificationTopItem = (RelativeLayout)rootView.findViewById(R.id.detail_setting_top_item);

		String val;

		((TextView)detailNotificationTopItem.findViewById(R.id.item_setting_sync_title)).setText(getString(R.string.setting_notification_title));
		((TextView)detailNotificationTopItem.findViewById(R.id.item_setting_sync_title)).setTypeface(CommonUtility.getTypeface());
		((TextView)detailNotificationTopItem.findViewById(R.id.item_setting_sync_sub_title)).setText(getString(R.string.setting_notification_sub_title));
		((TextView)detailNotificationTopItem.findViewById(R.id.item_setting_sync_sub_title)).setTypeface(CommonUtility.getTypeface());
		((ImageView)detailNotificationTopItem.findViewById(R.id.item_setting_sync_check)).setVisibility(View.GONE);
		final ToggleButton notificationToggle = (ToggleButton)detailNotificationTopItem.findViewById(R.id.item_setting_sync_toggle);
		notificationToggle.setVisibility(View.VISIBLE);

		// A missing IS_MEMO_NOTIFICATION means first use: notifications are stored as on with
		// SOUND_VIBRATOR as the mode before the screen is drawn.
		val = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION);
		if(val == null) {
			SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION, "true");
			SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE, SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString());
			val = "true";
		}
		// The initial state is set before the change listener is attached, so it does not post to
		// the server.
		notificationToggle.setChecked(val.equals("true"));

		setupNotificationModes(val.equals("true"));

		// Because this listener is attached before the server check below, a setChecked there that
		// changes the state also runs it, which stores the value, rebuilds the list and posts it
		// back.
		notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION, (isChecked ? "true" : "false"));
				setupNotificationModes(isChecked);

				showProgress();

				// The server takes "Y" or "N" while the preference stores "true" or "false".
				RequestParams params = ApiUtils.getParamsNoticeSetup((isChecked ? "Y" : "N"));
				NetworkClient.post(ApiUri.NOTICE_SETUP.toUri(), params, new SMemoHttpResponseHandler() {
					@Override
					public void responseCallback(int statusCode, JSONObject response, Throwable e) {
						dismissProgress();
						Log.e("json::" + response);
					}
				});

			}
		});

		// Fetches the server's notice setting. If it differs from the local value, the local value
		// is overwritten and, while the screen is shown, the toggle and mode list are redrawn.
		showProgress();
		//푸시 관련 서버 체크하기
		RequestParams params = ApiUtils.getParamsGetNoticeSetup();
		NetworkClient.post(ApiUri.GET_NOTICE_SETUP.toUri(), params, new SMemoHttpResponseHandler() {
			@Override
			public void responseCallback(int statusCode, org.json.JSONObject response, Throwable throwable) {
				Log.e("json::"+response);
				dismissProgress();
				if (response != null) {
					try {
						// Only "N" from the server means off; any other notice_setup value is
						// treated as on.
						if ("true".equals(response.getString("result")) && response.has("notice_setup")) {
							String serverVal;
							if ("N".equals(response.getString("notice_setup"))) {
								serverVal = "false";
							} else {
								serverVal = "true";
							}

							String notiVal = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION);
							if (!serverVal.equals(notiVal)) {
								SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION, serverVal);
								// A mode is stored when missing so the rebuilt list has a row to
								// check.
								if (SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE) == null) {
									SharedPreferencesUtility.set(SharedPreferencesUtility.Command.MEMO_NOTIFICATION_MODE, SharedPreferencesUtility.MemoNotification.SOUND_VIBRATOR.toString());
								}

								// The reply can arrive after the fragment is detached; the views
								// are updated only while it is still added.
								if (isAdded()) {
									notificationToggle.setChecked(serverVal.equals("true"));
									setupNotificationModes(serverVal.equals("true"));
								}
							}
						}
					} catch (JSONException e) {
						Log.exception(e);
					}
				}
			}
		});
	}

	/**
	 * 비밀번호 변경 결과 리스너
	 */
	private Member.MemberInfoListener memberInfoListener = new Member.MemberInfoListener() {
		// Handles only the mod_password action. "success" shows a toast and leaves the screen;
		// "failed" alerts, clears the current password in row 1 and focuses it; other contents are
		// ignored.
		@Override
		public void onResult(String action, String contents) {
			Log.d(TAG, "MemberInfoListener :: command : " + action + ", result : " + contents);

			if(action.equals("mod_password")) {
				if(contents.equals("success")) {
					ToastUtility.show(activity, R.string.toast_change_password);
					activity.onBackPressed();
				}
				else if(contents.equals("failed")) {
					AlertUtility.showAlert(activity, rootView, getString(R.string.alert_password_insert_err));
					((EditText)itemViews[1].findViewById(R.id.item_setting_edittext)).setText(null);
					((EditText)itemViews[1].findViewById(R.id.item_setting_edittext)).requestFocus();
				}

			}
		}
	};
	
	@Override
	public void onResume() {
		// Touch input is turned back on every time this screen resumes.
		activity.setTouchDisable(false);

		// The notification screen asks the activity for user info, and the lock screen re-reads
		// LOCK through runSelectedAction.
		if (groupPosition == 1) {
			if (childPosition == 6) {
				activity.requestUserInfo();
			} else if (childPosition == 7) {
                runSelectedAction();
            }
		}

		super.onResume();
	}

	/**
	 * 입력창의 키보드를 내린다.
	 * @return false를 리턴하여 MainActivity의 onBackPressed가 동작하도록 한다.
	 */
	@Override
	public boolean onBackPressed() {
        // Only EditTexts that are direct children of a row are found, since the loop does not
        // descend further.
        if (itemViews != null) {
            for (int i = 0; i < itemViews.length; i++) {
                for (int j = 0; j < itemViews[i].getChildCount(); j++) {
                    if (itemViews[i].getChildAt(j) instanceof EditText) {
                        hideKeyboard((EditText)itemViews[i].getChildAt(j));
                    }
                }
            }
        }

		return false;
	}

	@Override
	public void onDetectorKeyboard(boolean show) {

	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int requestCode, String message) {

	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int requestCode, String message) {

	}

    @Override
	public void dismiss() {

	}

    private void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given field is used to close the soft keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	@Override
	public void onResult(String action, String contents) {
		// For current_version, contents must be JSON with a boolean result and a version string;
		// the installed version from CommonUtility and the returned one go to setupInfoItems for
		// comparison, and parse errors are printed.
		if(action.equals("current_version")) {
			if(contents != null) {
				try {
					JSONObject json = new JSONObject(contents);
					if(json.getBoolean("result")) {
						String recentVersion = json.getString("version");
						Log.d(TAG, "get version : " + recentVersion + ", app ver : " + CommonUtility.getAppVersion(activity));
						setupInfoItems(CommonUtility.getAppVersion(activity), recentVersion);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		else if(action.equals("update_set_marketing")) {
			// A marketing update re-runs runSelectedAction so the active section reloads its
			// stored values.
			runSelectedAction();
		}
	}
}
