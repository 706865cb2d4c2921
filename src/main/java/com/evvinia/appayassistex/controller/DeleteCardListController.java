/*
 * Shows the card array passed as formData.data with the add-card and bottom buttons hidden, and
 * hands item taps to DeleteCardItemClickListener so the user can pick a card to unbind. When a
 * later page returns result code 20 with data, this page passes that intent up with code 20 and
 * closes, so the deletion reaches CardListController.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinia.appayassistex.adapter.CardInfoAdapter;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.widget.ExtendListView;

import org.json.JSONArray;

public class DeleteCardListController extends PayCallDispatcher {
	private ExtendListView cardListView;
	private CardInfoAdapter cardAdapter;
	JSONArray cardList;


	@Override
	final protected void setLayout() {
		setContentView(R.layout.activity_card_list_controller);
	}
	@Override
	final protected String getTitleText() {
		return formData.optString("title");
	}
	
	@Override
	final protected String getSubtitle() {
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(20 == resultCode){
			// 删除卡了
			if(data != null){
				setResult(20, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏添加卡按钮和底部按钮
		UygurButton addCard= (UygurButton) findViewById(R.id.add_card);
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_btn);
		addCard.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		formData.optJSONArray("data").toString();
		// Unlike CardListController, data here is the card array itself, and the adapter is built
		// without a bottomHidden flag.
		cardList = formData.optJSONArray("data");
		
		
		cardAdapter = new CardInfoAdapter(DeleteCardListController.this, cardList);
		cardListView = (ExtendListView) findViewById(R.id.card_list);
		cardListView.setAdapter(cardAdapter);
		
		DeleteCardItemClickListener deleteCardItemClickListener = new DeleteCardItemClickListener(
				DeleteCardListController.this);
		cardListView.setOnItemClickListener(deleteCardItemClickListener);
	}
}
