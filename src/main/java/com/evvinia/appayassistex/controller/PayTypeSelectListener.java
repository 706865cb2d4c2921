/*
 * Records the chosen pay type name and looks up its method in payTypeMap.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;
import android.widget.AdapterView;

// 支付方式下拉框：记录所选的支付方式名称及其对应的method
final class PayTypeSelectListener implements AdapterView.OnItemSelectedListener {

	final CardNoInputController controller;

	PayTypeSelectListener(CardNoInputController cardNoInputController) {
		this.controller = cardNoInputController;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		controller.payMethod = (String) controller.payTypes.get(position);
		// A name missing from payTypeMap gives a null cardMethod.
		controller.cardMethod = (String) controller.payTypeMap.get(controller.payMethod);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
