package com.evmevik.smemoFree.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.sync.SyncCode;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.ToastUtility;

/**
 * SAI 질문 입력창 다이얼로그.
 * 반투명 배경 위 흰색 카드에 입력창, 전송 버튼, 플렉서블 답변 체크박스, 경고 문구를 표시.
 *
 * - 입력창 비어있으면 전송버튼 숨김, 텍스트 있으면 표시
 * - 엔터 키(IME_ACTION_DONE / KEYCODE_ENTER)로 질문 제출
 * - 배경 클릭 시 입력창에 포커스 있으면 키보드 숨김 + 포커스 해제, 아니면 닫기
 * - SAI 서버 연동 (SyncCode.requestSAIAnswer) — callback에서 질문+답변 합성 후 listener 전달
 * - 플렉서블 체크박스 영속화 (SharedPreferencesUtility.setSaiAnswerFlexible)
 */
public class SaiInputFragment extends DialogFragment {

	// 피커 종류 상수
	public static final int PICKER_ICON = 0;
	public static final int PICKER_LIFESTYLE = 1;
	public static final int PICKER_DIARY = 2;

	// SAIAnswerListener: 질문+답변 합성된 문자열 전달
	public interface SAIAnswerListener {
		void onSaiAnswer(String combinedText);
		void onSaiCancel();
	}
	// 답변 전달 리스너
	private SAIAnswerListener answerListener = null;

	// 호출 측에서 현재 메모 내용 전달
	public static String contentText = "";

	// 입력 필드
	private EditText editText;

	// SAI 서버로 전송한 질문에 플렉서블 체크 상태 반영
	private boolean flexibleAnswer = false;

	// 서버 대기 중 프로그레스 다이얼로그
	private Dialog progressDialog = null;

	// 인자 키 상수
	private static final String KEY_SHOW_TEXT_FIELD = "showTextField";
	private static final String KEY_SHOW_TEXT_VIEW = "showTextView";
	private static final String KEY_INIT_TEXT = "initText";

	// 레이아웃 빌드용 루트/컨테이너 참조
	private ConstraintLayout rootLayout;
	private ConstraintLayout questionContainer;

	// 다이얼로그 닫기 리스너
	private View.OnClickListener dismissButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener dismissRootListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public static SaiInputFragment newInstance(int i, String s) {
		return new SaiInputFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Activity가 SAIAnswerListener를 구현했으면 리스너로 사용
			answerListener = (SAIAnswerListener) activity;
		} catch (ClassCastException e) {
			// SAIAnswerListener 미구현 - 콜백 무시
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();

		// 다이얼로그 설정
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		// A window feature must be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView returns.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 창을 화면 상단 중앙에 고정
		android.view.WindowManager.LayoutParams wlp = window.getAttributes();
		// The window is pinned to the top. The card's 84dp top margin alone sets its vertical
		// position.
		wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wlp.y = 0;
		window.setAttributes(wlp);

		// 루트 ConstraintLayout 생성 - 반투명 배경, 다이얼로그 영역 채움
		rootLayout = new ConstraintLayout(requireContext());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 반투명 회색 배경 (알파 0x80 = 50%로 뒤 레이어 약간 비침)
		rootLayout.setBackgroundColor(android.graphics.Color.parseColor("#80606060"));
		rootLayout.setClickable(true);
		rootLayout.setFocusable(true);

		// 레이아웃 구성 (EditText + 전송 오버레이)
		buildLayout();
		bindRootClickListener();

		return rootLayout;
	}

	// ===== 레이아웃 구성 =====

	private void buildLayout() {
		Context ctx = requireContext();

		// 뷰 ID 생성
		final int EDITTEXT_ID = View.generateViewId();
		final int CONTAINER_ID = View.generateViewId();

		// 흰색 둥근 카드 (좌우 4dp 여백, 상단 84dp)
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int screenWidth = dm.widthPixels;
		// The card width is the screen width minus 8dp, matching the 4dp left and right margins.
		// For example, 1080px at density 3 gives 1056px.
		int cardWidth = screenWidth - (int) (8 * density);
		int cardHeight = (int) (160 * density);
		int cardTop = (int) (84 * density);
		questionContainer = new ConstraintLayout(ctx);
		android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
		cardBg.setColor(Color.WHITE);
		cardBg.setCornerRadius(8 * density);
		questionContainer.setBackground(cardBg);
		questionContainer.setId(CONTAINER_ID);
		ConstraintLayout.LayoutParams cptl = new ConstraintLayout.LayoutParams(cardWidth, cardHeight);
		cptl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		cptl.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
		cptl.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
		cptl.leftMargin = (int) (4 * density);
		cptl.rightMargin = (int) (4 * density);
		cptl.topMargin = cardTop;
		rootLayout.addView(questionContainer, cptl);

		// 질문 입력창
		editText = new EditText(ctx);
		editText.setId(EDITTEXT_ID);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setSingleLine(true);
		editText.setGravity(Gravity.START | Gravity.TOP);
		// 여백 확보: EditText 높이 36dp, 카드 내부 상단/좌/우 8dp 여백
		ConstraintLayout.LayoutParams etp = new ConstraintLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(36));
		etp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		etp.leftMargin = dp(8);
		etp.topMargin = dp(8);
		etp.rightMargin = dp(8);
		editText.setLayoutParams(etp);
		editText.setPadding(dp(4), dp(4), dp(4), dp(4));
		// 둥근 회색 배경 (radius 8, F5F5F5)
		editText.setBackground(createRoundedBackground("#F5F5F5", 8));
		editText.setHint(R.string.ask_sai);
		editText.setHintTextColor(Color.rgb(0xC4, 0xC4, 0xC4));
		questionContainer.addView(editText);

		// 전송 버튼 - 입력창 오른쪽에 겹쳐 배치, 투명 배경
		final android.widget.ImageButton sendIcon = new android.widget.ImageButton(ctx);
		sendIcon.setId(View.generateViewId());
		sendIcon.setImageResource(R.drawable.btn_memo_edit_layout_sai);
		sendIcon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		sendIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		sendIcon.setPadding(0, 0, 0, 0);
		// 기본 숨김 (GONE), 텍스트 입력 시 TextWatcher로 표시
		sendIcon.setVisibility(View.GONE);
		ConstraintLayout.LayoutParams sendp = new ConstraintLayout.LayoutParams(dp(30), dp(30));
		sendp.topToTop = EDITTEXT_ID;
		sendp.bottomToBottom = EDITTEXT_ID;
		sendp.endToEnd = EDITTEXT_ID;
		sendp.rightMargin = dp(8);
		sendIcon.setOnClickListener(v -> onAskIconClick(v));
		questionContainer.addView(sendIcon, sendp);

		// 전송 버튼 공간 확보용 EditText 오른쪽 패딩 확대 (40dp)
		editText.setPadding(dp(8), dp(4), dp(40), dp(4));

		// 텍스트 유무에 따라 전송 버튼 표시/숨김
		editText.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Visibility follows the raw length, so whitespace alone shows the button.
				// submitQuestion trims the text and then just closes the dialog.
				if (s.length() > 0) {
					// 텍스트 있음 → 전송 버튼 표시
					sendIcon.setVisibility(View.VISIBLE);
				} else {
					// 텍스트 없음 → 전송 버튼 숨김
					sendIcon.setVisibility(View.GONE);
				}
			}
			@Override public void afterTextChanged(Editable s) {}
		});
		// 완료/엔터 키로 질문 제출
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hardware Enter is accepted only on ACTION_DOWN, so one key press submits once
				// rather than on both down and up. Returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					submitQuestion();
					return true;
				}
				return false;
			}
		});

		// 기존 flexibleAnswer 값 로드 후 체크박스 위젯 생성
		flexibleAnswer = SharedPreferencesUtility.isSaiAnswerFlexible();

		// 체크박스 버튼 (Button + 드로어블)
		final android.widget.Button flexibleButton = new android.widget.Button(ctx);
		flexibleButton.setId(View.generateViewId());
		flexibleButton.setAllCaps(false);
		flexibleButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		flexibleButton.setPadding(dp(0), 0, 0, 0);
		flexibleButton.setBackgroundColor(Color.WHITE);
		// 체크박스 현재 상태에 따라 드로어블과 텍스트 색 초기화
		if (flexibleAnswer) {
			flexibleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_sel, 0, 0, 0);
			flexibleButton.setTextColor(Color.rgb(0x48, 0x48, 0x48)); // #484848
		} else {
			flexibleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_nor, 0, 0, 0);
			flexibleButton.setTextColor(Color.rgb(0x94, 0x94, 0x94)); // #949494
		}
		flexibleButton.setCompoundDrawablePadding(dp(8));
		flexibleButton.setText(R.string.sai_flexible_answer);
		flexibleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// 입력창 아래 배치 (카드 상단에서 56dp)
		ConstraintLayout.LayoutParams fbTop = new ConstraintLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
		fbTop.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		// Vertical slots inside the 160dp card: the input runs from 8 to 44dp, this button from 56
		// to 96dp, and the warning from 116 to 156dp. Changing one height or margin can overlap a
		// neighbour or spill past the card.
		fbTop.topMargin = dp(56);
		fbTop.leftMargin = dp(15);
		fbTop.rightMargin = dp(15);
		questionContainer.addView(flexibleButton, fbTop);
		flexibleButton.setOnClickListener(v -> onFlexibleToggle(flexibleButton, v));

		// 경고 문구
		android.widget.TextView warnTv = new android.widget.TextView(ctx);
		warnTv.setId(View.generateViewId());
		warnTv.setText(R.string.sai_warring);
		warnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		warnTv.setTextColor(android.graphics.Color.argb(0x80, 0xC4, 0x38, 0x38));
		warnTv.setMaxLines(2);
		ConstraintLayout.LayoutParams wtp = new ConstraintLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
		wtp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		wtp.topMargin = dp(116);
		wtp.leftMargin = dp(10);
		wtp.rightMargin = dp(10);
		questionContainer.addView(warnTv, wtp);

		// 입력창에 포커스 후 잠시 뒤 키보드 표시
		editText.requestFocus();
		// The keyboard is requested 200ms after focus so the input has time to be attached and
		// focused in the dialog window.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) requireContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	// 질문 전송 - 진행 팝업 표시 후 SAI 서버에 요청
	private void submitQuestion() {
		String question = editText.getText().toString().trim();
		// Empty or whitespace-only input closes the dialog without a server request and without
		// calling the listener.
		if (question.length() == 0) {
			dismiss();
			return;
		}
		// 기존 다이얼로그 안전 종료 (중복 방지)
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// 서버 대기 중 진행 팝업 표시
		progressDialog = DialogUtility.showCustomProgressDialogEx(
				requireContext(), getResources().getString(R.string.on_request_sai));
		// 질문 형식: "> 질문" 또는 ">> 질문"
		final String historyQ = (flexibleAnswer ? ">> " : "> ") + question;
		// The question is sent with its prefix and contentText goes along as context. For example,
		// "hi" becomes ">> hi" when flexibleAnswer is on and "> hi" when it is off. The callback
		// reads flexibleAnswer at send time, so toggling later does not change the text in flight.
		SyncCode.requestSAIAnswer(historyQ, contentText, new SyncCode.SAIServiceListener() {
			@Override
			public void onResult(String resultCode, String message, String answer) {
				// 다이얼로그 정리 (네트워크 실패/성공 모두)
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// A dialog that was closed or rebuilt meanwhile has no screen to show the reply on.
				if (!isAdded()) {
					return;
				}
				// 서버 메시지가 있으면 표시
				if (message.length() > 0) {
					ToastUtility.show(getContext(), message);
					if (!resultCode.equals("TRUE")) {
						dismiss();
						return;
					}
				} else {
					// 메시지가 없으면 결과 코드 검사
					if (resultCode.equals("ERROR")) {
						ToastUtility.show(getContext(),
							getResources().getString(R.string.network_error_message));
						dismiss();
						return;
					}
					if (resultCode.equals("FALSE")) {
						ToastUtility.show(getContext(),
							getResources().getString(R.string.network_error_message));
						dismiss();
						return;
					}
					if (resultCode.equals("ERROR_USER_KEY")) {
						ToastUtility.show(getContext(),
							getResources().getString(R.string.invalid_request));
						dismiss();
						return;
					}
				}
				// (질문+답변 합성)
				// 기존 내용이 줄바꿈으로 끝나지 않으면 앞에 줄바꿈 추가
				StringBuilder combined = new StringBuilder();
				// The leading newline is added only when contentText is non-empty and lacks a
				// trailing newline, so appending the result to contentText starts the question on
				// its own line. For example, "memo" gives "\n> hi\n<answer>", while "" or "memo\n"
				// gives "> hi\n<answer>".
				if (contentText.length() != 0 && !contentText.endsWith("\n")) {
					combined.append("\n");
				}
				combined.append(historyQ); // 질문 (체크박스상태 반영)
				combined.append("\n");
				combined.append(answer); // 답변

				// 리스너로 합성 문자열 전달
				if (answerListener != null) {
					answerListener.onSaiAnswer(combined.toString());
				}
				dismiss();
			}
		});
	}

	// ===== UI 빌더 도우미 =====
	// 둥근 사각형 드로어블 (입력창 배경용)
	private android.graphics.drawable.GradientDrawable createRoundedBackground(
			String colorHex, int radiusDp) {
		android.graphics.drawable.GradientDrawable gd =
				new android.graphics.drawable.GradientDrawable();
		gd.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		gd.setColor(android.graphics.Color.parseColor(colorHex));
		gd.setCornerRadius(dp(radiusDp));
		return gd;
	}

	// dp→px 변환
	private int dp(int v) {
		// This adds 0.5 to round to the nearest pixel. For example, 36dp at density 2.625 is 94.5,
		// which becomes 95px. The card sizes and margins above truncate instead, so 4dp there
		// gives 10px while dp(4) gives 11px.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	// 입력창이 보일 때 입력 텍스트 반환
	private String getQuestionText() {
		if (editText != null && editText.getVisibility() == View.VISIBLE) {
			return editText.getText().toString();
		} else {
			return "";
		}
	}

	// 키보드 숨김
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)
				((MainActivity) getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	// 플렉서블 답변 체크박스 토글
	private void onFlexibleToggle(android.widget.Button btn, View v) {
		if (flexibleAnswer) {
			flexibleAnswer = false;
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_nor, 0, 0, 0);
			btn.setTextColor(Color.rgb(0x94, 0x94, 0x94));
		} else {
			flexibleAnswer = true;
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_sel, 0, 0, 0);
			btn.setTextColor(Color.rgb(0x48, 0x48, 0x48));
		}
		// 체크 상태 SharedPreferences 저장
		SharedPreferencesUtility.setSaiAnswerFlexible(flexibleAnswer);
	}

	// 전송 버튼 클릭
	private void onAskIconClick(View v) {
		submitQuestion();
	}

	// 배경 클릭
	private void onRootClick(View v) {
		handleBackPress();
	}

	// 입력창 포커스 상태면 키보드만 숨기고, 아니면 다이얼로그 닫기
	private void handleBackPress() {
		// 1단계: 입력창 포커스 상태면 키보드 숨김+포커스 해제
		if (editText != null && editText.getVisibility() == View.VISIBLE && editText.isFocused()) {
			hideKeyboard();
			editText.clearFocus();
			return;
		}
		// 2단계: 그 외에는 다이얼로그 닫기
		dismiss();
	}

	// 배경 클릭 리스너 바인딩
	private void bindRootClickListener() {
		rootLayout.setOnClickListener(v -> onRootClick(v));
	}

	/**
	 * If the host activity implements SAIAnswerListener, onAttach assigns it when the fragment
	 * attaches. That replaces a listener set here before the dialog was shown.
	 */
	public void setFirstListener(SAIAnswerListener listener) {
		answerListener = listener;
	}

	@Override
	public void onDestroy() {
		// 진행 다이얼로그 정리
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		// This reapplies the full-size layout once the dialog window is showing, so the
		// translucent root covers the whole screen.
		super.onStart();

		// 다이얼로그 창 전체 화면 보장
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			dialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
	}
}
