package com.evmevik.smemoFree.activity;

/**
 * Shows the fortune result page whose URL NoticeActivity passes in "RESULT_PAGE".
 */
public class FortuneResultActivity extends ADActivity {

	public static final String KEY_RESULT_PAGE = "RESULT_PAGE";

	@Override
	protected String getPageUrl() {
		return getIntent().getStringExtra(KEY_RESULT_PAGE);
	}
}
