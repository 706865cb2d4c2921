package com.evvinia.appayassistex20.controller;

import android.view.View;
import android.widget.AdapterView;

final class QuickPayItemSelectListener implements AdapterView.OnItemSelectedListener {
    final QuickPayController20 controller;

    QuickPayItemSelectListener(QuickPayController20 quickPayController) {
        this.controller = quickPayController;
    }

    @Override
    public final void onItemSelected(AdapterView av, View view, int position, long id) {
        // Stores the value mapped to the key at this position. The value is null when idTypeMap
        // has no entry for that key.
        this.controller.idType = (String) this.controller.idTypeMap.get(this.controller.idTypeList.get(position));
    }

    @Override
    public final void onNothingSelected(AdapterView av) {
    }
}
