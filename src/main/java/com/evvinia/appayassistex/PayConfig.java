/*
 * Static, mutable settings read across the plugin: mode, certificate type, PinEncryptor's modulus,
 * and CommandBridge's server address.
 */
package com.evvinia.appayassistex;

/**
 * 插件的全局配置：WelcomeController 按 mode 设定证书类型与 RSA 模数；serverUrl 指向支付服务器。
 */
public final class PayConfig {

	public static String mode;

	// 密码控件使用的证书类型
	public static int certType;

	// PIN 加密使用的 RSA 模数（十进制）
	public static String rsaModulus;

	// 支付服务器的指令地址，测试时指向本机的替身服务器
	public static String serverUrl = "http://127.0.0.1:8787/apay";
}
