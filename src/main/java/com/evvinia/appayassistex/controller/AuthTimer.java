/*
 * Code-button countdown on QuickPayController's mobileVerifyButton; all timing is in
 * CodeButtonTimer.
 */
package com.evvinia.appayassistex.controller;

// 获取验证码按钮倒计时
final class AuthTimer extends CodeButtonTimer {

	public AuthTimer(QuickPayController quickPayController) {
		super(quickPayController, quickPayController.mobileVerifyButton);
	}
}
