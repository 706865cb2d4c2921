/*
 * Shows a list of pay type labels, one text row per item, inflated from pay_type_info. The row's
 * text view is cached in a PayTypeViewHolder set as the tag, so recycled rows only rebind their
 * text. The row count and each label come straight from the list passed to the constructor.
 */
package com.evvinia.appayassistex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex20.controller.PayTypeSelectController;

import java.util.List;

public final class PayTypeAdapter extends BaseAdapter {

	@Override
	public final int getCount() {
		return items.size();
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
		PayTypeViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pay_type_info, null);
			holder = new PayTypeViewHolder();
			holder.payType = (UygurTextView) convertView
					.findViewById(R.id.pay_type);
			convertView.setTag(holder);
		} else {
			holder = (PayTypeViewHolder) convertView.getTag();
		}
		// Items are cast to CharSequence, so the list must hold strings or other CharSequence
		// values.
		holder.payType.setText((CharSequence) items.get(position));
		return convertView;
	}

	/**
	 * The caller's list is kept as given; its size at each getCount call sets the row count.
	 */
	private List items;

	private LayoutInflater inflater;

	public PayTypeAdapter(PayTypeSelectController context, List items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

}
