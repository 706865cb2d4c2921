package com.evvinia.appayassistex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evvinia.appayassistex.uygur.UygurButton;

/**
 * All fields must be set before the first show(), because AlertController reads them only once,
 * when it is built.
 */
public final class AlertParams {
	
	Context context;
	
	/**
	 * -1 means no background resource. The title and message resource ids use 0 for none.
	 */
	int backgroundResId = -1;
	
	Drawable background;
	
	CharSequence title;
	
	int titleResId;
	
	CharSequence  message;
	
	int messageResId;
	
	int messageLayoutResId;
	
	View customView;
	
	String positiveText;
	
	/** Resource id for the positive button text */
    int positiveTextResId = -1;
    
    String negativeText;
    
    /** Resource id for the negative button text */
    int negativeTextResId = -1;

    /** Flag indicates if the dialog is cancelable or not */
    boolean cancelable;

    /** OnClickListener to receive the events of positive button */
    View.OnClickListener positiveListener;

    /** OnClickListener to receive the events of negative button */
    View.OnClickListener negativeListener;
    
    DialogInterface.OnDismissListener dismissListener;
    
    View messageView;
    
    /** Internal dialog controller */
    AlertController controller;
    
    /** Stores the internal dialog reference */
    public AlertDialog dialog;
    
    UygurButton positiveButton;
    
    UygurButton negativeButton;
    
    /** Stores the show state */
    private boolean shown = false;

	/** Constructor with context param */
	public AlertParams(Context context) {
		this.context = context;
	}
	
	/** Show the dialog */
    public final void show() {
    	// The first call builds and shows the dialog. Later calls only reshow it, so field changes
    	// made after that are not applied.
    	if (!shown) {
            controller = new AlertController(this);
    	} else {
    		dialog.show();
    	}
        shown = true;
    }
    
}
