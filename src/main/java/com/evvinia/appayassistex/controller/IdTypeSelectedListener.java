/*
 * Translates the spinner position into a name and then a code for AuthenticPayController.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;
import android.widget.AdapterView;

// 证件类型下拉框：把所选证件类型的代码记入idType
final class IdTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final AuthenticPayController controller;

	IdTypeSelectedListener(AuthenticPayController authenticPayController) {
		this.controller = authenticPayController;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// idTypes must follow the spinner's order; a name missing from idTypeMap leaves idType
		// null.
		controller.idType = (String) controller.idTypeMap.get(controller.idTypes.get(position));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
