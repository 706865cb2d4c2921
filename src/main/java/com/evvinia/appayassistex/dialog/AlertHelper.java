package com.evvinia.appayassistex.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvinia.appayassistex.uygur.R;

/**
 * Static helpers that build and show a dialog. Only the latest AlertParams is kept in
 * currentParams.
 */
public final class AlertHelper {
	
	/** Holder for all the parameters for the dialog */
	public static AlertParams currentParams;

	public static void showResMessageDialog(Context context, int messageResId, View.OnClickListener l, int resId){
		// Each call replaces currentParams. The default listeners then dismiss this newest dialog,
		// even when clicked in an older one.
		currentParams = new AlertParams(context);
		// A messageResId of 0 or less leaves the dialog without a message.
		if(messageResId>0){
			currentParams.messageResId = messageResId;
			if(null != currentParams.controller){
				currentParams.controller.setMessage(messageResId);
			}
		}
		View.OnClickListener listener;
		listener = (l==null) ? new DefaultPositiveListener() : l;
		// The positive button is always shown. A null listener is replaced by one that only
		// dismisses.
		currentParams.positiveTextResId = R.string.clientEngine_showAlert_PositiveButton_text;
		currentParams.positiveListener = listener;
        // A negative button is added only for a positive resId, and it only dismisses.
        if(resId>0){
        	View.OnClickListener nl = new DefaultNegativeListener();
        	currentParams.negativeTextResId = resId;
    		currentParams.negativeListener = nl;
        }
		currentParams.show();
	}
	
	/**
	 * Shows the message with only a positive button.
	 */
	public static void showDialog(Context context, String message,
			String btn1, View.OnClickListener l1) {
		showDialogWithButtons(context, message, btn1, l1, null, null);
	}

	public static void showDialogWithButtons(Context context,
			String message, String btn1, View.OnClickListener l1, String btn2,
			View.OnClickListener l2) {
		currentParams = new AlertParams(context);
		if (!TextUtils.isEmpty(null)) {
			currentParams.title = null;
			if(null != currentParams.controller){
				currentParams.controller.setTitle(null);
			}			
		}
		// An empty message leaves the message blank. An empty btn1 or btn2 hides that button, and
		// its listener is ignored.
		if (!TextUtils.isEmpty(message)) {
			currentParams.message = message;
			if(null != currentParams.controller){
				currentParams.controller.setMessage(message);
			}
		}
		if (!TextUtils.isEmpty(btn1)) {
			View.OnClickListener listener1;
			listener1 = (l1 == null) ? new PositiveTextListener() : l1;
			currentParams.positiveText = btn1;
			currentParams.positiveListener = listener1;
		}
		if (!TextUtils.isEmpty(btn2)) {
			View.OnClickListener listener2;
			listener2 = (l2 == null) ? new NegativeTextListener() : l2;
			currentParams.negativeText = btn2;
			currentParams.negativeListener = listener2;
		}
		currentParams.show();
	}

}
