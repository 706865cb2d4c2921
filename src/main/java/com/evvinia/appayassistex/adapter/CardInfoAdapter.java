/*
 * Binds a JSONArray of card records to rows of an Android list. Each row is inflated from
 * card_info once, and its logo and three text views are cached in a CardViewHolder stored as the
 * row's tag. Recycled rows reuse that holder, so getView only rebinds the image and text for the
 * new position. Each record supplies resId, bankName, cardNo and cardTypeLabel, and the card
 * number is shown masked through CardValidator.
 */
package com.evvinia.appayassistex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvinia.appayassistex.controller.CardListController;
import com.evvinia.appayassistex.controller.DeleteCardListController;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurTextView;

import org.json.JSONArray;

public final class CardInfoAdapter extends BaseAdapter {

	@Override
	public final int getCount() {
		// The row count follows the array's length each time the list asks, so entries added to
		// the same JSONArray show after the list is notified.
		return cards.length();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder built; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_info, null);
			// The frame is applied only when a row is inflated, which is enough because showFrame
			// is fixed in the constructor and recycled rows already carry it.
			if (showFrame) {
				convertView.findViewById(R.id.card_frame).setBackgroundResource(
						R.drawable.card_frame2);
			}
			holder = new CardViewHolder();
			holder.bankLogo = (ImageView) convertView
					.findViewById(R.id.bank_logo);
			holder.bankName = (UygurTextView) convertView
					.findViewById(R.id.bank_name);
			holder.cardNo = (UygurTextView) convertView
					.findViewById(R.id.card_No);
			holder.cardType = (UygurTextView) convertView
					.findViewById(R.id.card_type);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		// Each entry must be a JSON object; missing keys fall back to 0 for resId and an empty
		// string for the text fields.
		holder.bankLogo.setImageResource(cards
				.optJSONObject(position).optInt("resId"));
		holder.bankName
				.setText(cards.optJSONObject(position)
						.optString("bankName"));
		holder.cardNo
				.setText(CardValidator.maskCardNumber(cards
						.optJSONObject(position).optString("cardNo")));
		holder.cardType.setText(cards.optJSONObject(position).optString(
				"cardTypeLabel"));
		return convertView;
	}

	private JSONArray cards;

	private LayoutInflater inflater;
	
	/**
	 * The DeleteCardListController constructor leaves this false, so those rows keep the layout's
	 * own frame.
	 */
	private Boolean showFrame = false;

	public CardInfoAdapter(CardListController context, JSONArray cards, Boolean showFrame) {
		this.inflater = LayoutInflater.from(context);
		this.cards = cards;
		this.showFrame = showFrame;
	}

	public CardInfoAdapter(DeleteCardListController context, JSONArray cards) {
		this.inflater = LayoutInflater.from(context);
		this.cards = cards;
	}
	
}
