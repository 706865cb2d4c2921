/*
 * Code-button countdown on ForgetPwdController's mobileVerifyButton, built on CodeButtonTimer.
 */
package com.evvinia.appayassistex.controller;

// 获取验证码按钮倒计时
final class ForgetPwdCodeTimer extends CodeButtonTimer {

	public ForgetPwdCodeTimer(ForgetPwdController forgetPwdController) {
		super(forgetPwdController, forgetPwdController.mobileVerifyButton);
	}
}
