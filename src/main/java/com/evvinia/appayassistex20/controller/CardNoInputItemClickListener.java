package com.evvinia.appayassistex20.controller;

import android.view.View;
import android.widget.AdapterView;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.uygur.R;

/**
 * Any tap on a list item opens the CardNoInput20 screen, whatever the position. It passes along
 * the same formData "data" object.
 */
final class CardNoInputItemClickListener implements AdapterView.OnItemClickListener {
    final PayTypeSelectController controller;

    CardNoInputItemClickListener(PayTypeSelectController payTypeSelectController) {
        this.controller = payTypeSelectController;
    }

    @Override
    public final void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // 新建输入卡号窗口
        org.json.JSONObject request = new org.json.JSONObject();
        try {
            request.put("name", "CardNoInput20");
            request.put("data", this.controller.formData.optJSONObject("data"));
            request.put("title", this.controller.getString(R.string.bankcard_card_no_hint));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        PayAssistant.getInstance().openPage(request);
    }
}
