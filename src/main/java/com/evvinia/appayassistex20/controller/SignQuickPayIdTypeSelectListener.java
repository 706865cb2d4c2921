package com.evvinia.appayassistex20.controller;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the controller's idType in step with the id type spinner.
 */
final class SignQuickPayIdTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final SignQuickPayCardController controller;

    SignQuickPayIdTypeSelectListener(SignQuickPayCardController signQuickPayCardController) {
        this.controller = signQuickPayCardController;
    }
    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Looks up the key at this position in idTypeMap, which is filled from the ZJLX entry. A
        // key with no entry there sets idType to null.
        this.controller.idType = (String) this.controller.idTypeMap.get(this.controller.idTypeList.get(position));
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
