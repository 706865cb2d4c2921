/*
 * On OK, closes the dialog held in AlertHelper.currentParams, then asks the controller to finish
 * with the deleted card.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;

import com.evvinia.appayassistex.dialog.AlertHelper;

// 解绑成功提示的确定按钮：关闭对话框，再把删除的卡返回给卡列表
final class DeleteConfirmListener implements View.OnClickListener {

	final DeleteCardController controller;

	DeleteConfirmListener(DeleteCardController deleteCardController) {
		this.controller = deleteCardController;
	}

	@Override
	public final void onClick(View view) {
		// Relies on currentParams still holding this alert's dialog.
		AlertHelper.currentParams.dialog.dismiss();
		controller.finishWithDeletedCard();
	}
}
