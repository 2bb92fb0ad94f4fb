/*
 * Shows the license text screen inside MainActivity: onCreate keeps the host cast to MainActivity,
 * onCreateView inflates fragment_license and sets the common typeface on its text view, and
 * onResume turns touch input back on through activity.setTouchDisable(false). The fragment and
 * dialog callbacks have empty bodies, and onBackPressed returns false.
 */
package com.evmevik.smemoFree.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.util.CommonUtility;

public class LicenseFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {

	private static final String TAG = "LicenseFragment";

	private MainActivity activity = null;
	private ViewGroup rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast expects the host to be MainActivity; onResume relies on this reference being
		// set.
		activity = (MainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(TAG, "[onCreateView]");

		rootView = (ViewGroup)inflater.inflate(R.layout.fragment_license, container, false);

		TextView licenseTextView = (TextView)rootView.findViewById(R.id.license_text);
		licenseTextView.setTypeface(CommonUtility.getTypeface());

		return rootView;
	}

	@Override
	public void onDetectorKeyboard(boolean isOpen) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so touches on the host are enabled again each time this screen
		// returns to the front.
		activity.setTouchDisable(false);
		super.onResume();
	}

	@Override
	public void onResult(String key, String ret) {
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialogFragment, int what, String message) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialogFragment, int what, String message) {
	}

	@Override
	public void dismiss() {
	}
}
