/*
 * Code-button countdown on FirstQuickPayController's mobileVerifyButton.
 */
package com.evvinia.appayassistex.controller;

// 获取验证码按钮倒计时
final class QuickPayCodeTimer extends CodeButtonTimer {

	public QuickPayCodeTimer(FirstQuickPayController firstQuickPayController) {
		super(firstQuickPayController, firstQuickPayController.mobileVerifyButton);
	}
}
