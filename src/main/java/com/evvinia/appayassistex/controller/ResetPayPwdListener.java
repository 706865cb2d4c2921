/*
 * On OK, closes the dialog in AlertHelper.currentParams, then ends the page through
 * finishWithResultCode.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;

import com.evvinia.appayassistex.dialog.AlertHelper;

// 支付密码重置成功提示的确定按钮：关闭对话框，再以结果码10结束界面
final class ResetPayPwdListener implements View.OnClickListener {

	final SetPayPwdController controller;

	ResetPayPwdListener(SetPayPwdController setPayPwdController) {
		this.controller = setPayPwdController;
	}

	@Override
	public final void onClick(View view) {
		// Relies on currentParams still holding this alert's dialog.
		AlertHelper.currentParams.dialog.dismiss();
		controller.finishWithResultCode();
	}
}
