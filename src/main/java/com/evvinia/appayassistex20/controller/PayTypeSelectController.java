/*
 * Pay-type selection page: it lists quickPayFlow.payTypes through PayTypeAdapter and hands item
 * clicks to a CardNoInputItemClickListener. Back aborts the whole pay flow when formData's
 * cardList has no first card object, and otherwise behaves normally.
 */
package com.evvinia.appayassistex20.controller;

import android.os.Bundle;
import android.widget.ListView;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.adapter.PayTypeAdapter;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.uygur.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayTypeSelectController extends PayCallDispatcher  {

    @Override
    protected final void setLayout() {
        setContentView(R.layout.activity_pay_type_select_controller);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.select_pay_type);
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // cardList must exist; an empty list gives a null first entry, and then the pay flow is
        // aborted instead of going back.
        JSONArray cardList = formData.optJSONObject("data").optJSONArray("cardList");
        JSONObject firstCard = cardList.optJSONObject(0);

        if(firstCard == null) {
            PayAssistant.getInstance().session.quickPayFlow.abortPay();
        } else {
            super.onBackPressed();
        }
    }

    private PayTypeAdapter adapter;
    private ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without formData the page closes.
		if(formData == null) {
			this.finish();
		}else {
		JSONObject obj = formData.optJSONObject("data");
		obj.toString();	
		// The list shows the session's payTypes, not entries from formData.
		adapter = new PayTypeAdapter(this, PayAssistant.getInstance().session.quickPayFlow.payTypes);
	    listView = (ListView) findViewById(R.id.pay_type_list);
	    listView.setAdapter(adapter);
	    CardNoInputItemClickListener itemlistener = new CardNoInputItemClickListener(this);
	    listView.setOnItemClickListener(itemlistener);
}

}

}
