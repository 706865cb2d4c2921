/*
 * Builds and shows an AlertDialog from an AlertParams, replacing the dialog window's content with
 * the material_layout_dialog layout and filling it from the params. The constructor does all the
 * work in one pass: it shows the dialog, inflates and binds the title, message, buttons,
 * background and custom content, then applies the cancelable and dismiss settings. It writes the
 * dialog and both button views back into the shared AlertParams. AlertParams.show creates one
 * controller on the first call and only reshows the dialog after that. A value of -1 for button or
 * background resource ids, and 0 for title or message ids, means unset.
 */
package com.evvinia.appayassistex.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurTextView;

final class AlertController {
	
	/** Holder for all the parameters for the dialog */
	final AlertParams params;

	/** Stores the window with dialog view in */
	private Window window;

	AlertController(AlertParams params) {
		// Setup the params reference
		this.params = params;

		// Initialize the dialog
		params.dialog = new AlertDialog.Builder(params.context).create();
		// The dialog is shown before its window content is set, so setContentView below replaces
		// the dialog's default layout.
		params.dialog.show();
		
		// Clearing these flags lets text fields in the custom layout take focus and raise the soft
		// keyboard.
		params.dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        params.dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        window = params.dialog.getWindow();
		// Inflate and set the layout for the dialog
		View layout = LayoutInflater.from(params.context).inflate(
                R.layout.material_layout_dialog, null);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
		
		window.setContentView(layout);
		titleView = (UygurTextView) window.findViewById(R.id.title);
		messageView = (UygurTextView) window.findViewById(R.id.message);
		
		buttonLayout =  (LinearLayout) window.findViewById(R.id.buttonLayout);
		// The buttons are stored back into params, so they can be reached through the params after
		// construction.
		params.positiveButton = (UygurButton) buttonLayout.findViewById(R.id.btn_p);
		params.negativeButton = (UygurButton) buttonLayout.findViewById(R.id.btn_n);
		
		messageContentRoot = (ViewGroup) window.findViewById(R.id.message_content_root);
		
		//Set custom view
        if (params.customView != null) {
            // customView replaces everything in contentView, not just the message area.
            LinearLayout custom = (LinearLayout) window.findViewById(R.id.contentView);
            custom.removeAllViews();
            custom.addView(params.customView);
        }

		// Set title
		if (params.titleResId != 0) {
			titleView.setText(params.titleResId);
		}

		// A text title is applied after titleResId, so it wins when both are set.
		if (params.title != null) {
			setTitle(params.title);
		}

		// With neither title form set, the title row is removed from the layout entirely.
		if (params.title == null && params.titleResId == 0) {
			titleView.setVisibility(View.GONE);
		}
		
		if (params.messageResId != 0) {
			setMessage(params.messageResId);
		}
		// As with the title, a text message overrides messageResId when both are present.
		if(params.message != null){
			setMessage(params.message);
		}
		
        // Set the buttons click events
        if (params.positiveTextResId != -1) {
        	params.positiveButton.setVisibility(View.VISIBLE);
        	params.positiveButton.setText(params.positiveTextResId);
        	params.positiveButton.setOnClickListener(params.positiveListener);
        }
        if (params.negativeTextResId != -1) {
        	params.negativeButton.setVisibility(View.VISIBLE);
        	params.negativeButton.setText(params.negativeTextResId);
        	params.negativeButton.setOnClickListener(params.negativeListener);
        }
        
        if(!TextUtils.isEmpty(params.positiveText)){
        	params.positiveButton.setVisibility(View.VISIBLE);
        	params.positiveButton.setText(params.positiveText);
        	params.positiveButton.setOnClickListener(params.positiveListener);
        }
        if(!TextUtils.isEmpty(params.negativeText)){
        	params.negativeButton.setVisibility(View.VISIBLE);
        	params.negativeButton.setText(params.negativeText);
        	params.negativeButton.setOnClickListener(params.negativeListener);
        }
        
        // A button is hidden only when it has neither a resource id nor non-empty text.
        if(TextUtils.isEmpty(params.positiveText) && params.positiveTextResId == -1){
        	params.positiveButton.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(params.negativeText) && params.negativeTextResId == -1){
        	params.negativeButton.setVisibility(View.GONE);
        }
 
        
        // Set background
        if (params.backgroundResId != -1) {
            LinearLayout backgroundNew = (LinearLayout) window.findViewById(R.id.material_background);
            backgroundNew.setBackgroundResource(params.backgroundResId);
        }
        // A Drawable is applied after the resource id, so it takes precedence.
        if (params.background != null) {
            LinearLayout backgroundNew = (LinearLayout) window.findViewById(R.id.material_background);
            backgroundNew.setBackground(params.background);
        }
        
        //Inflate message layout
        if (params.messageView != null) {
            addCustomView(params.messageView);
        } else if (params.messageLayoutResId != 0) {
            setCustomMessage(messageContentRoot,params.messageLayoutResId);
        }
        
        // Set cancelable
        params.dialog.setCanceledOnTouchOutside(params.cancelable);
        params.dialog.setCancelable(params.cancelable);

        //Register listeners
        if (params.dismissListener != null) {
        	params.dialog.setOnDismissListener(params.dismissListener);
        }

	}
	
	private LinearLayout buttonLayout;

	/** Sets the custom view to the dialog layout */
	private void addCustomView(View view) {
		// The view is first sized to fill its parent; for a ListView the height is then replaced
		// below.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(view instanceof ListView){
			// 获取ListView对应的Adapter
            ListAdapter listAdapter = ((ListView)view).getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                // Each item is measured unconstrained and the heights summed, so the list shows
                // every row without scrolling.
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    // listAdapter.getCount()返回数据项的数目
                    View listItem = listAdapter.getView(i, null, (ListView)view);
                    // 计算子项View的宽高
                    listItem.measure(0,0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams layoutParams = ((ListView)view).getLayoutParams();
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                //layoutParams.height最后得到整个ListView完整显示需要的高度
                layoutParams.height = totalHeight + ((ListView)view).getDividerHeight() * (listAdapter.getCount() - 1);
                ((ListView)view).setLayoutParams(layoutParams);
            }
		}
		// If the layout has no message_content_view, the view is not attached and the focus loop
		// below runs zero times.
		LinearLayout custom = (LinearLayout) window.findViewById(R.id.message_content_view);
		if(custom != null){
			custom.removeAllViews();
			custom.addView(view);
		}
		// After the replace above, the only child is the added view, so focus is requested only
		// when that view itself is an AutoCompleteTextView, not one nested inside it.
		for (int i = 0; i < (custom==null?0:custom.getChildCount()); i++) {
			if(custom.getChildAt(i) instanceof AutoCompleteTextView){
				AutoCompleteTextView child = (AutoCompleteTextView) custom.getChildAt(i);
				child.setFocusable(true);
				child.requestFocus();
				child.setFocusableInTouchMode(true);
			}				
		}

	}
	
	/** Inflates the given layout into the parent, replacing its children */
	private void setCustomMessage(ViewGroup parent, int layoutResId) {
	    //Remove all views from parent
	    parent.removeAllViews();
	    //Inflate new layout into the parent
	    LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent);
	}
	
	/** Text for the dialog title */
	private UygurTextView titleView;
	
	/** Text for the dialog message */
	private UygurTextView messageView;
	
	/**
	 * Guarded, because the layout may lack a message view.
	 */
	public final void setMessage(int messageId) {
        if(messageView!=null)messageView.setText(messageId);
    }
	
	/**
	 * Unlike setMessage, this expects the title view to exist.
	 */
	public final void setTitle(CharSequence title) {
		titleView.setText(title);
	}
	
	 /** Sets the message to the dialog message text view */
    public final void setMessage(CharSequence message) {
        if (messageView != null) messageView.setText(message);
    }
    
    private ViewGroup messageContentRoot;

}
