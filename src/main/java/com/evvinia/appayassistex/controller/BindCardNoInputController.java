/*
 * Adds a new card. goNext strips spaces from the typed number, checks it with the Luhn test and
 * against cards already in data.cardList, then sends an Apay.bindCard request signed by
 * buildSignature. strPayData, read from formData in onCreate, supplies the merchant, user, serial
 * and time values shared by the request and the signature. When the host answers with
 * paymentTransfer, applyProperty opens AuthenticPay or FirstQuickPay depending on the returned
 * QYFS.
 */
package com.evvinia.appayassistex.controller;

import android.os.Bundle;
import android.view.View;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex20.controller.CardNoInputController20;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加卡号Controller
 * 
 * 
 */
public class BindCardNoInputController extends CardNoInputController20
{
	/**
	 * Claims paymentTransfer so that result is routed to this screen; other names go to the
	 * parent.
	 */
	@Override
	public final View findViewByName(String name)
	{
		if (name != null)
		{
			if ("paymentTransfer".equals(name))
			{
				return getWindow().getDecorView();
			}
			return super.findViewByName(name);
		}
		return null;
	}

	@Override
	public final void applyProperty(View v, String key, Object object)
	{
		if (v != null && key != null)
		{
			if (key.equals("paymentTransfer"))
			{
				JSONObject popup = new JSONObject();
				try
				{
					((JSONObject) object).put("addBindCard", true);
					// 根据签约方式选择下一个界面
					if (((JSONObject) object).optJSONArray("XXXG").optJSONObject(0).optString("QYFS").equals("1"))
					{
						popup.put("name", "AuthenticPay");
					} else
					{
						popup.put("name", "FirstQuickPay");
					}
					popup.put("data", object);
					popup.put("title", getString(R.string.add_card));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				PayAssistant.getInstance().openPage(popup);
			}
			// The parent handler runs for every key, including after paymentTransfer.
			super.applyProperty(v, key, object);
		}
	}

	@Override
	public void goNext(View v)
	{
		// 卡号位校验
		cardNo = clearableCardNoEdit.getText().toString();
		// Removes every space, e.g. "6222 0200 1234" becomes "622202001234"; runs of spaces yield
		// empty pieces that add nothing.
		StringBuffer sb = new StringBuffer();
		for (String s : cardNo.split(" "))
		{
			sb.append(s);
		}
		cardNo = sb.toString();
		if (CardValidator.isValidLuhn(cardNo))// 必须通过合法性校验
		{
			// A number already present in cardList stops with the authed_card message, compared on
			// the space-free number.
			JSONArray resultCardList = formData.optJSONObject("data").optJSONArray("cardList");
			for (int i = 0; i < resultCardList.length(); i++)
			{
				if (resultCardList.optJSONObject(i).optString("cardNo").equals(cardNo))
				{
					PayAssistant.getInstance().showMessage(getString(R.string.authed_card));
					return;
				}
			}
		} else
		{
			PayAssistant.getInstance().showMessage(getString(R.string.input_correct_cardno));
			return;
		}

		JSONObject data = new JSONObject();
		try
		{
			// The signature is built from the same strPayData values and cardNo, so cardNo must
			// already be stripped of spaces.
			data.put("QMXX", buildSignature());
			data.put("YWMA", "1013");
			data.put("JYMA", "0001");
			data.put("CZMA", "03");
			// SHBH 商户编号
			data.put("SHBH", strPayData.optString("merchantId"));
			// YHBH 用户编号
			data.put("YHBH", strPayData.optString("userId"));
			data.put("QYKH", cardNo);// 签约卡号
			data.put("SQLS", strPayData.optString("serialNo"));// "serialNo"
			data.put("SQSJ", strPayData.optString("queryDatetime"));
			// v4.2, signing mode 0 and sign type 1 match the values buildSignature hashes;
			// changing one side alone breaks the signature.
			data.put("SQBB", "v4.2");
			data.put("QYFS", "0");
			data.put("QMLX", "1");
			PayCallDispatcher.sendCommand("Apay.bindCard", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (formData == null)
		{
			finish();
		} else
		{
			strPayData = formData.optJSONObject("data").optJSONObject("strPayData");
		}
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first; the unsigned shift and mask
	 * handle negative bytes, so byte -1 gives "FF".
	 */
	private static String toHex(byte[] data)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			byte b = data[i];
			char[] c = { "0123456789ABCDEF".charAt((b >>> 4) & 0x0F), "0123456789ABCDEF".charAt(b & 0x0F) };
			result.append(new String(c));
		}
		return result.toString();
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and returns 32 uppercase hex characters; both checked
	 * exceptions are rethrown as RuntimeException.
	 */
	private static String md5Hex(String signSrc)
	{
		byte[] hashBytes;
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			hashBytes = algorithm.digest(signSrc.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		return toHex(hashBytes);

	}

	/**
	 * dic holds value/name pairs, value first. The loop emits name=value& for each pair in array
	 * order, not sorted, and the trailing & is cut before hashing, giving
	 * serialNo=...&version=v4.2&...&key=....
	 */
	private String buildSignature()
	{
		// 生成本地签名
		String signXml = "";
		String[] dic = { strPayData.optString("serialNo"), "serialNo", "v4.2", "version", strPayData.optString("merchantId"),
				"merchantId", strPayData.optString("userId"), "userId", cardNo, "pan", "0", "signingWay", strPayData.optString("queryDatetime"),
				"applyDatetime", "1", "signType", "YOUR_SIGN_KEY", "key" };
		for (int i = 0; i < dic.length;)
		{
			signXml += dic[i + 1] + "=" + dic[i] + "&";
			i = i + 2;
		}
		return md5Hex(signXml.substring(0, signXml.length() - 1));
	}

	private JSONObject strPayData;

}
