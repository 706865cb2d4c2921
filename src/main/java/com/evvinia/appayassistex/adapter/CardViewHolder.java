/*
 * Caches one card row's logo and text views for CardInfoAdapter's recycled rows.
 */
package com.evvinia.appayassistex.adapter;

import android.widget.ImageView;

import com.evvinia.appayassistex.uygur.UygurTextView;

final class CardViewHolder {
	
	ImageView bankLogo;
	
	UygurTextView bankName;
	
	UygurTextView cardNo;
	
	UygurTextView cardType;
	
}
