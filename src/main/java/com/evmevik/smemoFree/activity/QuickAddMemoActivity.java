/*
 * Adds a memo from a home-screen widget. onCreate needs a cached access token and a known widget
 * item; without them it returns before the editor is bound, and saving then does nothing. Saving,
 * through the save button or back, creates the memo in the default folder with the stored memo
 * color and links it to the widget. It then refreshes all widgets and starts a sync when a network
 * is present. Cancel leaves without saving.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.data.WidgetItem;
import com.evmevik.smemoFree.data.WidgetType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.NetworkUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;
import com.evmevik.smemoFree.util.WidgetUtil;

public class QuickAddMemoActivity extends Activity {

	EditText memoEdit;
	CheckBox starCheck;
	DataManager dataManager;
	/**
	 * Stays -1 when the intent carries no widget ID.
	 */
	int widgetId = -1;
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return insets;
	}

	public final static String ACTION_QUICK_ADD_MEMO = "com.evmevik.smemoFree.activity.ACTION_QUICK_ADD_MEMO";

	private void saveMemo(){
		// the editor is not set up when onCreate returned early
		if(memoEdit == null)
			return;
		// An empty editor saves nothing, so closing an untouched screen creates no memo.
		if(memoEdit.length() <= 0)
			return;

		String content = memoEdit.getText().toString();
		// The stored memo color must parse as an integer, or Integer.valueOf throws.
		int color = Integer.valueOf(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_COLOR));
		String title = "";
		int folderId = dataManager.getFolderDataAll().getDefaultFolderID();
		long pasteCode = -1L;
		boolean isImportant = starCheck.isChecked();

		int new_memoId = -1;

		// 메모 ID 저장.
		new_memoId = dataManager.createMemoData(title, content, color, folderId, pasteCode, isImportant, false);
		dataManager.loadDB();
		if(new_memoId != -1) {
			// Only a launch from a widget binds the memo, by storing the memo's RTF ID in that
			// widget's item. Any exception there is dropped, which leaves the memo saved but not
			// linked.
			if(widgetId != -1) {
				try {
					WidgetItem widget = WidgetUtil.getWidgetItem(this, widgetId);

					if(widget != null) {
						widget.setMemoRTFid(dataManager.getMemoItemList().getItemByMemoId(new_memoId).getRtfId());

						WidgetUtil.addWidget(this, widgetId, widget);

						trackWidgetLabel(widget, CommonUtility.TrackerAction.WIDGET_MEMO_SAVE.value());
					}
				} catch (Exception e) {

				}
			}
		}

		// The memo is already stored locally at this point. Without a network, only an error toast
		// appears and no sync starts; otherwise the sync service is started with the sync command
		// set.
		if(NetworkUtility.checkConnectionStatus(this).equals(NetworkUtility.Network.NETWORK_NONE)){
			ToastUtility.show(this, R.string.toast_network_err_memo_save, Toast.LENGTH_SHORT, Gravity.CENTER);
		}else{
			ToastUtility.show(this, R.string.toast_save_memo, Toast.LENGTH_SHORT, Gravity.CENTER);
			startSyncService();
		}
	}

	private void startSyncService() {
		Intent intent = new Intent(QuickAddMemoActivity.this, SyncService.class);
		intent.putExtra("com.evmevik.smemoFree.SYNC_COMMAND", true);
		startService(intent);
	}

	void trackWidgetLabel(WidgetItem widget, String actionName){
		if(widget.getWidgetType() == WidgetType.WIDGET_TYPE2){
			CommonUtility.TrackerLabel.WIDGET_TYPE2.value();
		}else if(widget.getWidgetType() == WidgetType.WIDGET_TYPE3){
			CommonUtility.TrackerLabel.WIDGET_TYPE3.value();
		}else{
			CommonUtility.TrackerLabel.WIDGET_TYPE1.value();
		}
	}

	@Override
	public void onBackPressed() {
		// Back saves the memo just as the save button does, while cancel closes without saving.
		saveMemo();
		WidgetUtil.updateAppWidgetAll(this);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quick_add_memo);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));

		String token = AccessToken.createFromCache().getAccessTokenString();
		// Without a cached access token, the session is closed and setup stops. memoEdit stays
		// null, so saveMemo returns at once.
		if(token == null || token.isEmpty()) {
			Session.getInstance(this).close();
			return;
		}


		boolean starChecked = false;
		Intent intent = getIntent();
		Log.e("intent::" + intent);
		if(intent != null) {
			if(intent.hasExtra("com.evmevik.smemoFree.activity.EXTRA_WIDGET_ID"))
				widgetId = intent.getIntExtra("com.evmevik.smemoFree.activity.EXTRA_WIDGET_ID", 0);

			if(intent.hasExtra("com.evmevik.smemoFree.activity.EXTRA_IMPORTANT"))
				starChecked = intent.getBooleanExtra("com.evmevik.smemoFree.activity.EXTRA_IMPORTANT", false);
		}

		// A widget ID with no stored widget item also stops setup before the editor and buttons
		// are bound.
		WidgetItem widget = WidgetUtil.getWidgetItem(QuickAddMemoActivity.this, widgetId);
		if(widget == null)
			return;
		trackWidgetLabel(widget, CommonUtility.TrackerAction.WIDGET_MEMO_NEW.value());
		dataManager = DataManager.getInstance(this);

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMemo();
				WidgetUtil.updateAppWidgetAll(QuickAddMemoActivity.this);
				finish();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		memoEdit = (EditText)findViewById(R.id.quick_memo_edit);
		starCheck = (CheckBox)findViewById(R.id.check_star);
		starCheck.setChecked(starChecked);
	}
}
