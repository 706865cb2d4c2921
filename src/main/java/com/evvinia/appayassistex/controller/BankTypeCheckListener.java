package com.evvinia.appayassistex.controller;

import android.widget.RadioGroup;

import com.evvinia.appayassistex.uygur.R;

final class BankTypeCheckListener implements RadioGroup.OnCheckedChangeListener {

	final BankListControllerV2 controller;

	BankTypeCheckListener(BankListControllerV2 bankListController) {
		this.controller = bankListController;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radiogroup, int cardTypeId) {
		controller.showCreditBanks(cardTypeId == R.id.rbCreditBank);
	}

}
