/*
 * Caches the pay type row's text view for PayTypeAdapter.
 */
package com.evvinia.appayassistex.adapter;

import com.evvinia.appayassistex.uygur.UygurTextView;

final class PayTypeViewHolder {

	UygurTextView payType;

}
