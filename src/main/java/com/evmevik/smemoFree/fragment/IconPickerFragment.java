/*
 * Builds a full-screen, see-through icon picker dialog entirely in code: a grid of icon buttons in
 * a white card, with an optional text field above it and an optional delete button below it, all
 * on a dimmed backdrop. Callers set the static fields and the picker type through newInstance
 * before the dialog is shown. onCreateView then builds the views, constrains them and binds their
 * handlers, in that order. Each user action sends the choice to the IconPickerListener, if one is
 * set, and then dismisses the dialog.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.schedule.IconType;

/**
 * Reports the chosen text and icon ID through IconPickerListener, or a delete request, and closes
 * after every report.
 */
public class IconPickerFragment extends DialogFragment {
    /**
     * Full-screen dimmed backdrop that holds every other view; a tap on it confirms the selection.
     */
    private ConstraintLayout rootLayout;
    private ConstraintLayout iconContainer;
    private EditText textField;
    private Button deleteButton;

    /**
     * Six-column grid whose row count depends on pickerType.
     */
    private GridLayout iconGrid;
    public static final  int PICKER_ICON      = 0;
    public static final  int PICKER_LIFESTYLE = 1;
    public static final  int PICKER_DIARY     = 2;

    // ================================================================
    //  다이얼로그를 호출하는 쪽으로의 콜백 처리
    // ================================================================
    public interface IconPickerListener {
        public void onIconSelected(String inputText, int iconId);
        public void onIconDeleted();
    }

    private IconPickerListener m_listener = null;


    /**
     * These fields are static, so every instance shares them. A caller must set them before the
     * view is built, because createViews, applyConstraints and populateIcons read them only at
     * that moment.
     */
    public static String  initText  = "";
    /**
     * Icon ID that is highlighted in the grid; -1 means none, and confirmSelection then reports
     * ICON_DIARY_DEFAULT instead.
     */
    public static int     selectIcon  = -1;
    public static boolean showTextView = false;
    public static boolean showDeleteButton = false;
    /**
     * Selects the grid size and the first icon; it is written only by newInstance.
     */
    private static int pickerType = 0;

    private static final String ARG_PICKER_TYPE = "pickerType";
    private static final String ARG_INIT_TEXT = "initText";
    private static final String ARG_SELECT_ICON = "selectIcon";
    private static final String ARG_SHOW_TEXT_FIELD = "showTextField";
    private static final String ARG_SHOW_TEXT_VIEW = "showTextView";
    private static final String ARG_SHOW_DELETE_BUTTON = "showDeleteButton";
    /**
     * Stores type in the shared static pickerType and returns a new fragment; the text argument is
     * not read here.
     */
    public static IconPickerFragment newInstance(int type, String text) {
        IconPickerFragment fragment = new IconPickerFragment();
        pickerType = type; // 직접 static 변수에 저장
        // Args는 사용하지 않음
        return fragment;
    }


    @Override public void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    /**
     * When the host activity implements IconPickerListener, it replaces any listener set earlier
     * through setFirstListener, because attaching happens after show. When it does not, the
     * ClassCastException is caught and the earlier listener stays.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 사용하는 액티비티를 인터페이스로 캐스팅
            m_listener = (IconPickerListener) activity;
        } catch (ClassCastException e) {
            // 인터페이스를 구현하지 않은 액티비티는 무시한다.
        }
    }

    /**
     * Stretching the window to MATCH_PARENT in both directions lets the backdrop cover the whole
     * screen, so a tap outside the card still lands on rootLayout.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dlg = getDialog();
        if (dlg != null && dlg.getWindow() != null) {
            dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Lets a caller that is not the host activity receive the callbacks; onAttach can still
     * override it.
     */
    public void setFirstListener(IconPickerListener listener) {
        m_listener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dlg = getDialog();
        // With outside-touch cancel off, the only way to close the dialog is through the view's
        // own handlers, so every close runs a callback path.
        dlg.setCanceledOnTouchOutside(false);

        // 윈도우를 가져와 설정을 추가
        Window window = dlg.getWindow();
        // A window feature must be requested before the dialog's content is set, so this runs
        // before the root view is returned.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        rootLayout = new ConstraintLayout(requireContext());
        ViewGroup.LayoutParams rootLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );

        rootLayout.setLayoutParams(rootLP);
        rootLayout.setBackgroundColor(Color.parseColor("#80606060"));
        // Making the root clickable lets taps that no child consumes reach onRootClicked.
        rootLayout.setClickable(true);
        rootLayout.setFocusable(true);

        // applyConstraints needs the IDs and views that createViews makes, and bindListeners needs
        // deleteButton, so this order must be kept.
        createViews();
        applyConstraints();
        bindListeners();

        return rootLayout;
    }


    private void createViews() {
        Context context = requireContext();

        // TextEdit 뷰 id 생성
        final int EditId = View.generateViewId();
        // iconContainer 뷰 id 생성
        final int iconLayoutId = View.generateViewId();
        // deleteButton 뷰 id 생성
        final int deleteButtonId = View.generateViewId();

        
        // ===== TextView 생성 및 설정 =====
        textField = new EditText(context);
        textField.setId(EditId);
        textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textField.setSingleLine(false);
        textField.setGravity(Gravity.TOP | Gravity.START);

        // A width of 0 means match-constraint, so when the field is shown it takes the card's
        // width from its start and end links in applyConstraints.
        ConstraintLayout.LayoutParams textLP = new ConstraintLayout.LayoutParams(
                0, dpToPx(55)
        );
        textField.setLayoutParams(textLP);
        textField.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
        String blankText = "";
        // Turns the ".." marker, which the callbacks send for empty text, back into an empty
        // field, so a round trip does not show the marker.
        initText = initText.equals("..") ? blankText : initText;
        textField.setText(initText);
        textField.setBackground(createRoundedBackground("#F5F5F5", 8));
        // GONE rather than INVISIBLE, so a hidden field takes no space and is also skipped by
        // getInputText.
        textField.setVisibility(showTextView ? View.VISIBLE : View.GONE);
        textField.setHint(R.string.schedule);
        textField.setHintTextColor(Color.rgb(196,196,196));


        rootLayout.addView(textField);
        
        // ===== iconContainer 생성 =====
        iconContainer = new ConstraintLayout(context);
        iconContainer.setId(iconLayoutId);
        ConstraintLayout.LayoutParams containerLP = new ConstraintLayout.LayoutParams(
                dpToPx(256), ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconContainer.setLayoutParams(containerLP);
        iconContainer.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        iconContainer.setBackground(createRoundedBackground("#FFFFFF", 10));

        rootLayout.addView(iconContainer);
        
        // ===== GridLayout 생성 및 아이콘 배치 =====
        iconGrid = new GridLayout(context);
        ConstraintLayout.LayoutParams gridLP = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );

        iconGrid.setLayoutParams(gridLP);
        // The column count of 6 must match the columns value in populateIcons, or the buttons wrap
        // into different rows.
        iconGrid.setColumnCount(6);

        iconContainer.addView(iconGrid);

        // 아이콘을 그리드에 채운다.
        populateIcons(context);
        
        // ===== Delete 버튼 생성 및 설정 =====
        deleteButton = new Button(context);
        deleteButton.setId(deleteButtonId);
        ConstraintLayout.LayoutParams deleteBtnLP = new ConstraintLayout.LayoutParams(
                dpToPx(120), dpToPx(38)
        );
        deleteButton.setLayoutParams(deleteBtnLP);
        deleteButton.setText(getString(R.string.dialog_btn_delete));
        deleteButton.setTextColor(Color.argb(196, 255, 255, 255));
        deleteButton.setTextSize(18.0f);
        deleteButton.setAllCaps(false);
        deleteButton.setBackgroundColor(Color.TRANSPARENT);
        deleteButton.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);

        rootLayout.addView(deleteButton);

    }

    
    // ====================================================
    //  ConstraintSet 적용
    // ====================================================
    private void applyConstraints() {
        ConstraintSet set = new ConstraintSet();
        // clone copies the children's current layout params, so the sizes set in createViews are
        // kept while the links are added.
        set.clone(rootLayout);

        // 뷰 ID들
        int textViewId   = textField.getId();
        int containerId  = iconContainer.getId();
        int buttonId     = deleteButton.getId();

        // --- iconContainer center (중앙 고정) ---
        set.connect(containerId, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        // Linking all four sides to the parent centres the card both horizontally and vertically.
        set.connect(containerId, ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(containerId, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(containerId, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // --- textView는 보이는 경우에만 (컨테이너 위쪽에 배치) ---
        if (showTextView) {
            set.connect(textViewId, ConstraintSet.BOTTOM,
                    containerId, ConstraintSet.TOP, dpToPx(10));
            set.connect(textViewId, ConstraintSet.START,
                    containerId, ConstraintSet.START);
            set.connect(textViewId, ConstraintSet.END,
                    containerId, ConstraintSet.END);
        }

        // --- deleteButton 보이는 경우에만 ---
        if (showDeleteButton) {
            // Places the button 20dp below the card, centred across the whole screen rather than
            // the card.
            set.connect(buttonId, ConstraintSet.TOP,
                    containerId, ConstraintSet.BOTTOM, dpToPx(20));
            set.connect(buttonId, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(buttonId, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
        }

        set.applyTo(rootLayout);
    }
    

    // ====================================================
    //  아이콘 그리드 채우기
    // ====================================================
    private void populateIcons(Context context) {
        // Rows by type: PICKER_ICON gives 4×6=24 cells, PICKER_LIFESTYLE 5×6=30, and anything else
        // 8×6=48.
        int rows = ((pickerType == PICKER_ICON) ? 4 : ((pickerType == PICKER_LIFESTYLE) ? 5 : 8));
        int columns = 6;
        iconGrid.setRowCount(rows);

        // Diary pickers start at ICON_DIARY_START; every other type starts at
        // ICON_LIFESTYLE_START.
        int startIcon = IconType.ICON_LIFESTYLE_START;
        if (pickerType == PICKER_DIARY) startIcon = IconType.ICON_DIARY_START;
        int itemSize = dpToPx(34);
        int margin = dpToPx(3);
        GradientDrawable m_backDrawable = createRoundedBackground("#CECECE", 17);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // This only leaves the inner loop, so each later row also breaks at once; no
                // button gets an ID of 100 or more.
                if (startIcon >= 100) break;

                ImageButton btn = new ImageButton(context);
                // The icon ID travels on the tag and is read back in onIconClicked.
                btn.setTag(startIcon);

                // 아이콘 드로어블 이름 동적으로 찾기 (icon_64_00 형식)
                String iconName = String.format("icon_64_%02d", startIcon);
                // getIdentifier returns 0 when no drawable has that name, and the fallback below
                // covers that case.
                int resId = getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                if (resId != 0) {
                    btn.setImageResource(resId);
                } else {
                    // 아이콘 찾지 못하면 기본 아이콘 사용
                    btn.setImageResource(android.R.drawable.ic_dialog_info);
                }

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                lp.setMargins(margin, margin, margin, margin);
                btn.setLayoutParams(lp);

                // 선택된 아이콘이면 배경 추가
                if (selectIcon == startIcon) {
                    btn.setBackground(m_backDrawable);
                } else {
                    btn.setBackgroundColor(Color.TRANSPARENT);
                }
                btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                btn.setPadding(margin, margin, margin, margin);
                btn.setOnClickListener(this::onIconClicked);
                iconGrid.addView(btn);

                // 다이어리 아이콘을 위한 예외처리
                if (startIcon == IconType.ICON_DIARY_END) {
                    startIcon = IconType.ICON_LIFESTYLE_START;
                    continue;
                }
                startIcon++;
            }
        }
    }

    // ====================================================
    //  버튼 / 콤포넌트 이벤트 바인딩
    // ====================================================
    private void bindListeners() {

        // 루트 터치 = 선택 확정
        rootLayout.setOnClickListener(this::onRootClicked);

        // DELETE 버튼
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    // ============================================================
    //  버튼·텍스트필드 이벤트
    // ============================================================
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = getInputText();

            // 리스너가 등록된 경우에만 콜백 호출
            if (m_listener != null) {
                m_listener.onIconSelected(text.length() == 0 ? ".." : text, selectIcon);
            }
            dismiss();
        }
    };

    /**
     * Same steps as okClickListener: report the text, or "..", with selectIcon, then close.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = getInputText();

            // 리스너가 등록된 경우에만 콜백 호출
            if (m_listener != null) {
                m_listener.onIconSelected(text.length() == 0 ? ".." : text, selectIcon);
            }
            dismiss();
        }
    };

    private void onRootClicked(View v) {
        // 루트 터치 = 선택 확정
        confirmSelection();
    }

    /**
     * Sends only the delete notice, with no text or icon, then closes.
     */
    private void onDeleteClicked(View v) {
        // 리스너가 등록된 경우에만 콜백 호출
        if (m_listener != null) {
            m_listener.onIconDeleted();
        }

        dismiss();
    }

    /**
     * Reports the tapped icon instead of selectIcon. An empty or hidden text field becomes "..",
     * so the listener always gets a non-empty string.
     */
    private void onIconClicked(View v) {
        int iconId = (int) v.getTag();
        String text = getInputText();

        // 리스너가 등록된 경우에만 콜백 호출
        if (m_listener != null) {
            m_listener.onIconSelected(text.length() == 0 ? ".." : text, iconId);
        }

        dismiss();
    }


    /**
     * A hidden field counts as empty even if it holds initText, so callers only get text the user
     * could see.
     */
    private String getInputText() {
        if (textField != null && textField.getVisibility() == View.VISIBLE) {
            return textField.getText().toString();
        }
        return "";
    }

    /**
     * A backdrop tap while the field has focus only hides the keyboard and clears focus, so a
     * second tap is needed to confirm. With "Lunch" typed and selectIcon -1, it reports ("Lunch",
     * ICON_DIARY_DEFAULT). With empty text it closes without any callback.
     */
    private void confirmSelection() {
        // 텍스트 필드가 포커스 상태라면, 키보드를 숨기고 포커스만 해제
        if (textField != null &&
                textField.getVisibility() == View.VISIBLE &&
                textField.isFocused()) {

            hideKeyboard();
            textField.clearFocus();
            return;
        }

        // 현재 입력된 텍스트와 선택된 아이콘 ID 전달
        String text = getInputText();

        if (text.length() > 0) {
            // 리스너가 등록된 경우에만 콜백 호출
            if (m_listener != null) {
                m_listener.onIconSelected(text, selectIcon < 0 ? IconType.ICON_DIARY_DEFAULT : selectIcon);
            }
        }
        
        dismiss();
    }

    // 소프트 키보드 강제로 숨기기
    private void hideKeyboard() {
        // Casts the host to MainActivity, so this needs that activity as host; the call to
        // hideSoftInputFromWindow uses the field's window token.
        InputMethodManager imm = (InputMethodManager)((MainActivity)getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (textField != null) {
            imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
        }
    }


    /* -----------------------------------------------------------------------
     * Common 유틸리티 함수들
     * -----------------------------------------------------------------------*/
    /**
     * @brief 색상이 주어진 모서리가 둥근 배경 드로어블 생성
     * -----------------------------------------------------------
     * @param colorHex  : 배경 색상 (예: "#FFFFFF")
     * @param radiusDp  : 모서리 반경 (dp 단위)
     * @return 생성된 드로어블 (GradientDrawable)
     **/
    private GradientDrawable createRoundedBackground(String colorHex, int radiusDp) {
        // Shared helper for the text field, the card and the highlight backdrop; the radius is
        // given in dp and turned into pixels here.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(colorHex));

        drawable.setCornerRadius(dpToPx(radiusDp));
        return drawable;
    }


    /**
     * @brief dp 단위를 px로 변환하는 함수
     * -----------------------------------------------------------
     * @param dp  : 변환할 dp 값
     * @return 변환된 px 값
     **/
    private int dpToPx(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.625, 3dp gives
        // 7.875+0.5=8.375, which becomes 8 px.
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }
}
