/*
 * Layout holding a mobile-number field, a code field and a request-code button, exposed through
 * getters; startCountdown disables the button and hands it to a ReqCodeTimer, which reads the
 * protected fields directly.
 */
package com.evvinia.appayassistex.widget;

import android.content.Context;
import android.text.InputFilter;
import android.widget.LinearLayout;

import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;

public final class VerifyCodeView extends LinearLayout {

	/**
	 * Each call starts a fresh timer; the timer's onFinish re-enables the button after 60 seconds.
	 */
	public final void startCountdown() {
		this.reqCodeButton.setEnabled(false);

		new ReqCodeTimer(this).start();
	}

	protected Context context;

	public final UygurButton getBtn_reqCode() {
		return reqCodeButton;
	}

	public final UygurEditText getEt_code() {
		return codeEditText;
	}

	public final UygurEditText getEt_mobile() {
		return mobileEditText;
	}

	protected UygurEditText mobileEditText;
	protected UygurEditText codeEditText;
	protected UygurButton reqCodeButton;

	public final void setCodeMaxLength(int maxLength) {
		// Replaces every existing input filter on the field with this one length limit.
		this.codeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public final void setMobileMaxLength(int maxLength) {
		this.mobileEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	protected VerifyCodeView() {
		super(null);
	}

}
