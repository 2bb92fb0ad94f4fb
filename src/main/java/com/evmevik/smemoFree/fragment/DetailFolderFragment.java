/*
 * Edits an existing memo folder or creates a new one from a name, a color swatch and a
 * default-folder flag. onCreate takes the DataManager from the host MainActivity, and onCreateView
 * uses it to look up the folder named by the "folder_id" argument, so onCreate must run first. A
 * found folder switches the screen to modify mode and seeds the name, flag, icon and colorIndex;
 * otherwise the screen creates a new folder. The text watcher and the swatch listener keep the OK
 * button, clear button, selection marks and color preview in step through updateNameState and
 * updateColorPicker. OK writes an update or an insert and then leaves through the activity's back
 * handling, while the soft keyboard is shown after a short delay and hidden on pause, back, OK and
 * destroy.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.data.FolderItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

public class DetailFolderFragment extends Fragment implements ISMemoFragment {

    public static final String KEY_FOLDER_ID = "folder_id";
    private static final String TAG = "DetailFolderFragment";
    private DataManager dataManager = null;

    private EditText nameEditText = null;
    private FolderItem folder = null;
    private ImageView folderImage;
    private TitleLayout titleLayout;
    private ImageView nameDeleteButton;
    private CheckBox defaultCheckBox;
    private LinearLayout folderColorLayout;
    /**
     * -1 means no color chosen yet; updateColorPicker then replaces it with the swatch index whose
     * color matches the preferred folder color.
     */
    private int colorIndex = -1;
    /**
     * Reacts only in onTextChanged, so every edit, including the setText calls in onCreateView and
     * the clear button, refreshes the OK and clear buttons.
     */
    private TextWatcher mNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            updateNameState();
            // Forces the caret to the end of the text, e.g. after the existing folder name is
            // filled in on open.
            nameEditText.setSelection(charSequence.length());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener mColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "[onClick] Color Btn Clicked" + v.getTag());
            // The tag is the swatch's position as a string, set in updateColorPicker, so a tag of
            // "3" selects colorIndex 3 before the picker is redrawn.
            colorIndex = Integer.valueOf((String) v.getTag());
            updateColorPicker();
        }
    };

    private View.OnClickListener mNameDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "[onClick] Name Delete Btn Clicked" + v.getTag());

            // Clearing the text fires the watcher, which disables OK and hides this button again.
            nameEditText.setText(null);
        }
    };

    private MainActivity mainActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be MainActivity; dataManager must be set here before
        // onCreateView reads folders from it.
        mainActivity = (MainActivity) this.getActivity();
        dataManager = mainActivity.getSMemoDataManager();
    }

    private void hideKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // nameEditText is only assigned in onCreateView, so before that there is no window token
        // to hide the keyboard from.
        if (nameEditText != null)
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    @Override
    public void onPause() {

        hideKeyboard();
        if (nameEditText != null)
            nameEditText.clearFocus();

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "[onCreateView] ");

        if (getArguments() != null) {
            // With no arguments or no "folder_id" key the id stays -1, folder stays null and the
            // screen works as "new folder".
            int folderID = getArguments().getInt(KEY_FOLDER_ID, -1);

            if (folderID != -1) {
                folder = dataManager.getFolderDataAll().getItemByFolderId(folderID);
            }
        }

        ViewGroup newFolderLayout = (ViewGroup) inflater.inflate(R.layout.fragment_folder_new, container,
                false);

        titleLayout = (TitleLayout) newFolderLayout.findViewById(R.id.new_folder_title);
        titleLayout.setTitle(TitleLayout.TITLE.FOLDER);
        titleLayout.setTitleText(this.getResources().getString(R.string.title_folder_new));
        titleLayout.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideKeyboard();
                mainActivity.onBackPressed();
            }
        });

        titleLayout.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty name saves nothing; updateNameState also keeps OK disabled in that
                // case.
                if (nameEditText.length() > 0) {

                    if (folder != null) {
                        Log.i(TAG, nameEditText.getText().toString());
                        // Keeps the folder's id and index, storing the checkbox as type 1
                        // (checked) or 0.
                        dataManager.updateFolderData(folder.getID(),
                                nameEditText.getText().toString(), ColorUtil.getFolderColor(colorIndex),
                                defaultCheckBox.isChecked() == true ? 1 : 0, folder.getIndex());
                    } else {

                        // A new folder is inserted with -1 as its first argument and the chosen
                        // color and flag.
                        dataManager.insertFolderData(-1, nameEditText.getText().toString(),
                                ColorUtil.getFolderColor(colorIndex),
                                defaultCheckBox.isChecked() == true ? 1 : 0);
                    }

                    hideKeyboard();
                    mainActivity.onBackPressed();
                }
            }
        });

        ImageView folderIconImage = (ImageView) newFolderLayout.findViewById(R.id.new_folder_icon);

        nameDeleteButton = (ImageView) newFolderLayout.findViewById(R.id.new_folder_name_delete_btn);
        nameDeleteButton.setOnClickListener(mNameDeleteClickListener);

        nameEditText = (EditText) newFolderLayout.findViewById(R.id.new_folder_name_edittext);
        nameEditText.setTypeface(CommonUtility.getTypeface());
        nameEditText.addTextChangedListener(mNameTextWatcher);

        folderImage = (ImageView) newFolderLayout.findViewById(R.id.new_folder_image);

        folderColorLayout = (LinearLayout) newFolderLayout.findViewById(R.id.new_folder_color_layout);

        TextView defaultTextView = (TextView) newFolderLayout
                .findViewById(R.id.new_folder_default_textview);
        defaultTextView.setTypeface(CommonUtility.getTypeface());
        defaultCheckBox = (CheckBox) newFolderLayout.findViewById(R.id.new_folder_default_checkbox);

        if (folder != null) {

            titleLayout.setTitleText(this.getResources().getString(R.string.title_folder_modify));
            nameEditText.setText(folder.getName());
            // The checkbox is disabled only for the folder with id 100.
            defaultCheckBox.setEnabled(!((100 == folder.getID()) ? true : false));
            defaultCheckBox.setChecked(folder.getType() == 1 ? true : false);
            // A folder that is already of type 1 cannot be unchecked: the click shows an error
            // toast and re-checks the box.
            defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folder.getType() == 1) {
                        ToastUtility.show(mainActivity, R.string.toast_default_folder_err_msg);
                        ((CheckBox) v).setChecked(true);
                    }
                }
            });

            // Ids 1, 2 and 3 get fixed icons; every other folder hides the icon.
            if (folder.getID() == 1) {
                folderIconImage.setBackgroundResource(R.drawable.main_fold_icn_default);
                folderIconImage.setVisibility(View.VISIBLE);
            } else if (folder.getID() == 2) {
                folderIconImage.setBackgroundResource(R.drawable.main_fold_icn02);
                folderIconImage.setVisibility(View.VISIBLE);
            } else if (folder.getID() == 3) {
                folderIconImage.setBackgroundResource(R.drawable.main_fold_icn04);
                folderIconImage.setVisibility(View.VISIBLE);
            } else {
                folderIconImage.setVisibility(View.GONE);
            }
            // Setting colorIndex from the stored color keeps updateColorPicker from replacing it
            // with the preference default.
            colorIndex = ColorUtil.getFolderColorIndex(folder.getColor());
        }

        // The keyboard request is posted for later, and the two updates then apply the initial
        // button and color state to the fresh views.
        showKeyboardDelayed();
        updateNameState();
        updateColorPicker();
        return newFolderLayout;
    }

    private void updateColorPicker() {
        int[] colorID = {R.id.new_folder_color_0, R.id.new_folder_color_1, R.id.new_folder_color_2,
                R.id.new_folder_color_3, R.id.new_folder_color_4, R.id.new_folder_color_5,
                R.id.new_folder_color_6};

        Log.d(TAG, "mColorLayout.getChildCount :: " + folderColorLayout.getChildCount());
        // Child position i maps to colorID[i], so the color layout must not hold more than the
        // seven listed swatches.
        for (int index = 0; index < folderColorLayout.getChildCount(); index++) {
            RelativeLayout colorItemLayout = (RelativeLayout) folderColorLayout.findViewById(colorID[index]);

            ImageView colorImage = (ImageView) colorItemLayout.findViewById(R.id.item_folder_color_image);
            ImageView colorSelect = (ImageView) colorItemLayout.findViewById(R.id.item_folder_color_select);
            colorImage.setBackgroundResource(ColorUtil.getFolderWRes(index));

            // With no color chosen yet, preselect the default folder color from the preferences
            if (colorIndex == -1
                    && ColorUtil.getFolderColor(index) == Integer
                    .valueOf(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.FOLDER_COLOR))) {
                colorIndex = index;
            }

            // Only the swatch at colorIndex shows its selection mark; colorIndex 2 marks the third
            // swatch.
            colorSelect.setVisibility((colorIndex == index) ? View.VISIBLE : View.INVISIBLE);

            colorItemLayout.setOnClickListener(mColorClickListener);
            // mColorClickListener reads this tag back as the new colorIndex.
            colorItemLayout.setTag(String.valueOf(index));
        }

        // Runs after the loop so the preview also reflects a color preselected from the
        // preferences.
        folderImage.setBackgroundResource(ColorUtil.getFolderRes(colorIndex));
    }

    private void updateNameState() {

        // Any non-empty name enables OK and shows the clear button; an empty one does the reverse.
        if (nameEditText.getText().length() > 0) {
            titleLayout.getOKButton().setEnabled(true);
            nameDeleteButton.setVisibility(View.VISIBLE);
        } else {
            titleLayout.getOKButton().setEnabled(false);
            nameDeleteButton.setVisibility(View.GONE);
        }
    }

    private void showKeyboardDelayed() {
        // The Runnable runs about 100 ms later on the current thread's looper, after onCreateView
        // has returned the layout, then focuses the name field and forces the keyboard open.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                nameEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mainActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.showSoftInput(nameEditText, InputMethodManager.SHOW_FORCED);
            }

        }, 100);
    }

    @Override
    public void onDestroy() {

        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Re-enables touch input on the activity whenever this screen comes back to the front.
        mainActivity.setTouchDisable(false);

        super.onResume();
    }

    @Override
    public boolean onBackPressed() {

        // Returning false leaves back handling to the activity.
        return false;
    }

    @Override
    public void onResult(String tag, String result) {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onDetectorKeyboard(boolean isKeyboard) {

    }
}
