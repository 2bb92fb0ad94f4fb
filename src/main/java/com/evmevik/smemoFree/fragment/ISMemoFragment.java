/*
 * Hooks FindEmailFragment implements: back press, dismissal, keyboard focus and string results.
 */
package com.evmevik.smemoFree.fragment;

public interface ISMemoFragment {
	public boolean onBackPressed();
    public void dismiss();
    public void onDetectorKeyboard(boolean focus);
    public void onResult(String code, String errorMsg);
}
