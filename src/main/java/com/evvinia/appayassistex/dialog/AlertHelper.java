/*
 * Builds one-off alert dialogs from a message and button labels. Each call creates a fresh
 * AlertParams, stores it in the static currentParams, fills the message, labels and listeners, and
 * shows it. The default listeners dismiss whatever dialog currentParams holds, so they act on the
 * most recently built dialog.
 */
package com.evvinia.appayassistex.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvinia.appayassistex.uygur.R;

public final class AlertHelper {
	
	/** Holder for all the parameters for the dialog */
	public static AlertParams currentParams;

	/**
	 * Each call replaces currentParams, so an earlier dialog's default buttons then dismiss this
	 * new dialog instead.
	 */
	public static void showResMessageDialog(Context context, int messageResId, View.OnClickListener positiveListener, int negativeTextResId){
		currentParams = new AlertParams(context);
		// A messageResId of zero or less leaves the message blank.
		if(messageResId>0){
			currentParams.messageResId = messageResId;
			if(null != currentParams.controller){
				currentParams.controller.setMessage(messageResId);
			}
		}
		// The positive button is always shown with the shared positive label, and without a
		// listener it simply dismisses.
		currentParams.positiveTextResId = R.string.clientEngine_showAlert_PositiveButton_text;
		currentParams.positiveListener = (positiveListener == null) ? new DefaultPositiveListener() : positiveListener;
        // A negative button appears only for a positive resource id, and its listener always just
        // dismisses.
        if(negativeTextResId>0){
        	currentParams.negativeTextResId = negativeTextResId;
    		currentParams.negativeListener = new DefaultNegativeListener();
        }
		currentParams.show();
	}
	
	/**
	 * With null negative text and listener, the dialog has at most a positive button.
	 */
	public static void showDialog(Context context, String message,
			String positiveText, View.OnClickListener positiveListener) {
		showDialogWithButtons(context, message, positiveText, positiveListener, null, null);
	}

	public static void showDialogWithButtons(Context context,
			String message, String positiveText, View.OnClickListener positiveListener, String negativeText,
			View.OnClickListener negativeListener) {
		currentParams = new AlertParams(context);
		// An empty message leaves the message blank. An empty positiveText or negativeText hides that button, and
		// its listener is ignored.
		if (!TextUtils.isEmpty(message)) {
			currentParams.message = message;
			if(null != currentParams.controller){
				currentParams.controller.setMessage(message);
			}
		}
		if (!TextUtils.isEmpty(positiveText)) {
			currentParams.positiveText = positiveText;
			// A missing listener is replaced by one that only dismisses the dialog.
			currentParams.positiveListener = (positiveListener == null) ? new PositiveTextListener() : positiveListener;
		}
		if (!TextUtils.isEmpty(negativeText)) {
			currentParams.negativeText = negativeText;
			currentParams.negativeListener = (negativeListener == null) ? new NegativeTextListener() : negativeListener;
		}
		currentParams.show();
	}

}
