/*
 * Shows the sign-in landing screen: it inflates the top layout, writes the installed app's version
 * name into a text view, and wires two taps through AQuery by method name. The register tap runs
 * joinClicked, which opens MemberActivity. The label string survives recreation through the
 * saved-instance bundle, under the same key that newInstance uses for its argument. joinClicked
 * uses the activity field, which is set only in onCreateView, so the view must be created before
 * the tap can work.
 */
package com.evmevik.smemoFree.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MemberActivity;
import com.evmevik.smemoFree.activity.SignActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

public class SignMainFragment extends Fragment {

    private static final String TAG = "SignMainFragment";


    static SignActivity staticActivity;
    /**
     * Stores s in the fragment arguments under the key "SignMainFragment", the same key
     * onSaveInstanceState writes to.
     */
    public static SignMainFragment newInstance(String s) {

        SignMainFragment hf = new SignMainFragment();
        Bundle b = new Bundle();
        b.putString("SignMainFragment", s);
        hf.setArguments(b);
        return hf;
    }
    /**
     * AQuery finds this method by reflection from the name given in onCreateView, so it must stay
     * public with this exact name and a single View parameter.
     */
    public void joinClicked(View v){
        Log.d(TAG,"[joinClicked] ");
        Intent i = new Intent();
        // With CLEAR_TOP plus SINGLE_TOP, if MemberActivity is already in the task, the activities
        // above it are closed and that instance is reused instead of a new one being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setClass(activity, MemberActivity.class);
        activity.startActivity(i);
    }

    private static final String KEY_ARG = "SignMainFragment";
    private String label = "???";
    private SignActivity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
    private AQuery query;
    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The label is restored only when the key is present; otherwise it keeps "???".
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_ARG)) {
            label = savedInstanceState.getString(KEY_ARG);
        }

        // The cast throws ClassCastException if the host is not a SignActivity.
        activity = (SignActivity) getActivity();
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_signmain_top, container, false);

        query = new AQuery(activity, rootView);


        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask only for basic package info; a versionName of 1.2 would be shown as "ver
            // 1.2". If the lookup fails, the text keeps its layout default.
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            String version = packageInfo.versionName;
            query.id(R.id.version_text).text("ver "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // clicked(this, name) resolves the handler by reflection on this fragment, so renaming
        // that method breaks the tap only at runtime.
        query.id(R.id.layout_arrow).clicked(this,"transitionLoginClicked");

        query.id(R.id.btn_register).clicked(this,"joinClicked").typeface(CommonUtility.getNanumBarunTypeface());
        query.id(R.id.desc_login).typeface(CommonUtility.getNanumBarunTypeface());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ARG, label);
    }
}
