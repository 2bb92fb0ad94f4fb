/*
 * Shows a terms screen with two tabs, usage terms and personal-information terms, whose HTML
 * bodies are fetched from the server and cached in this fragment. onCreateView chooses the
 * starting tab from the "type" argument and requests that body. Replies arrive through onResult
 * with event "terms". A reply does not say which terms it carries, so the first reply is taken as
 * the starting type and any later one as the other type. The loaded flag links the tab listener
 * and onResult, and updateTabs redraws the tab colours and the body from the cached strings.
 */
package com.evmevik.smemoFree.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.activity.MemberActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {
    private static final String TAG = "TermsFragment";

    public static final String KEY_TYPE = "type";
    public static final String TYPE_PERSONAL = "personal";
    public static final String TYPE_USE = "use";

    private Activity activity;
    private MainActivity mainActivity = null;
    private MemberActivity memberActivity = null;
    private ViewGroup rootView = null;
    private TitleLayout titleLayout;
    private boolean loaded;

    private boolean showPersonal;
    private boolean isUseTerms;
    private String useContent;
    private String personalContent;
    private SMemoServerInterface serverInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be MainActivity or MemberActivity; for any other host serverInterface
        // stays null, and onCreateView dereferences it.
        if (getActivity() instanceof MainActivity) {
            // 서버인터페이스
            mainActivity = (MainActivity) getActivity();
            serverInterface = mainActivity.getSMemoServerInterface();
            activity = mainActivity;
        } else if (getActivity() instanceof MemberActivity) {
            // 서버인터페이스
            memberActivity = (MemberActivity) getActivity();
            serverInterface = memberActivity.getSMemoServerInterface();
            activity = memberActivity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");

        isUseTerms = false;
        if(this.getArguments() != null) {
            // When arguments exist, they must hold KEY_TYPE, because getString returns null
            // otherwise and equals would throw. Any value other than "use" selects the personal
            // tab.
            isUseTerms = this.getArguments().getString(KEY_TYPE).equals(TYPE_USE);
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_terms, container, false);

        titleLayout = (TitleLayout)rootView.findViewById(R.id.terms_title);
        titleLayout.setTitle(TitleLayout.TITLE.TERMS);
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow delegates to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        final TextView termsUse = (TextView) rootView.findViewById(R.id.terms_use_textview);
        final TextView termsPersonal = (TextView) rootView.findViewById(R.id.terms_personal_textview);

        termsUse.setOnClickListener(tabClickListener);
        termsUse.setTag(TYPE_USE);
        termsUse.setTypeface(CommonUtility.getTypeface());
        termsPersonal.setOnClickListener(tabClickListener);
        termsPersonal.setTag(TYPE_PERSONAL);
        termsPersonal.setTypeface(CommonUtility.getTypeface());

        // Only the starting tab's body is requested here; the other one is requested on the first
        // tap of its tab.
        serverInterface.terms(isUseTerms ? TYPE_USE : TYPE_PERSONAL);
        // Runs on every view creation, so a recreated view starts on the initial tab and treats
        // the next reply as the first one again. The cached strings are fields of the fragment and
        // outlive the view.
        resetTabState();

        return rootView;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the tab already shown does nothing; content is requested only when it is not
            // cached yet and not still awaited as the first response.
            String tag = (String)view.getTag();
            if (tag.equals(TYPE_USE)) {
                if (!showPersonal) return;
                showPersonal = false;
                if (useContent == null && (loaded || !isUseTerms)) {
                    serverInterface.terms(TYPE_USE);
                }
            } else {
                if (showPersonal) return;
                showPersonal = true;
                if (personalContent == null && (loaded || isUseTerms)) {
                    serverInterface.terms(TYPE_PERSONAL);
                }
            }
            updateTabs();
        }
    };

    @Override
    public void onResume() {
        // mainActivity was set in onCreate for this host type, so touches are re-enabled on it
        // whenever the fragment resumes.
        if (getActivity() instanceof MainActivity) {
            mainActivity.setTouchDisable(false);
        }
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void resetTabState() {
        showPersonal = !isUseTerms;
        loaded = false;

    }

    /**
     * Tab colours are first applied here, either on the first reply or on the first tap. If the
     * selected body is not cached yet, the content view keeps its previous text until a later
     * reply calls this again.
     */
    private void updateTabs() {
        TextView tvUse = (TextView) rootView.findViewById(R.id.terms_use_textview);
        TextView tvPersonal = (TextView) rootView.findViewById(R.id.terms_personal_textview);
        TextView contentTextView = (TextView) rootView.findViewById(R.id.terms_content_textview);
        contentTextView.setTypeface(CommonUtility.getTypeface());

        if (!showPersonal) {
            tvUse.setTextColor(getResources().getColor(R.color.terms_tab_text_press));
            tvPersonal.setTextColor(getResources().getColor(R.color.terms_tab_text_nor));
            if (useContent != null) {
                contentTextView.setText(Html.fromHtml(useContent));
            }
        } else {
            tvUse.setTextColor(getResources().getColor(R.color.terms_tab_text_nor));
            tvPersonal.setTextColor(getResources().getColor(R.color.terms_tab_text_press));
            if (personalContent != null) {
                contentTextView.setText(Html.fromHtml(personalContent));
            }
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int dialogId, String data) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int dialogId, String data) {

    }

    @Override
    public void onDetectorKeyboard(boolean shown) {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onResult(String event, String response) {
        if (event.equals("terms")) {
            // A null reply still marks the first request as finished, so that a tab tap can then
            // request the other body.
            if (response == null) {
                loaded = true;
            } else {
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply whose result is false changes nothing, and loaded keeps its value.
                    if (object.getBoolean("result")) {
                        // Example: with isUseTerms true, the first successful reply fills
                        // useContent and sets loaded. A tap on the personal tab then requests
                        // "personal", and that second reply lands in personalContent.
                        if (loaded) {
                            if (isUseTerms) {
                                personalContent = object.getString("content");
                            } else {
                                useContent = object.getString("content");
                            }
                        } else {
                            loaded = true;
                            if (isUseTerms) {
                                useContent = object.getString("content");
                            } else {
                                personalContent = object.getString("content");
                            }
                        }
                        updateTabs();
                    }
                } catch (JSONException e) {
                    // A malformed reply also counts as the first response, so requests from later
                    // taps are not blocked.
                    loaded = true;
                    e.printStackTrace();
                }
            }
        }
    }

}
