/*
 * Runs a quick-pay form screen. onCreate reads formData's "data" object and splits its paramList
 * into an order entry, a card entry and the remaining entries. It fills the header views from the
 * first two and hands each remaining entry to applyParam, which shows and sets up the matching
 * input row. mobileVerifyReq sends "Apay.reqMobileVerifyForQuickPay", and when applyProperty later
 * receives that key it marks verification done. Only then does goNext validate the form and send
 * "Apay.mobilePay", and the "mobilePay" key in applyProperty opens the PayResult page. The two
 * Boolean flags, returnParams and mobileNumber carry state between these steps.
 */
package com.evvinia.appayassistex20.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import apmp.cn.evvinia.passguard.APMPPassGuardEdit;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.IdTypeData;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.util.AmountFormatter;
import com.evvinia.appayassistex.util.ShapeFactory;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.AdapterFactory;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayController20 extends PayCallDispatcher {

    /**
     * Set by mobileVerifyReq and sent again as SJHM by goNext, so the payment carries the same
     * number the verify code was requested for.
     */
    private String mobileNumber;
    private UygurTextView bankNameView, cardNoView, cardTypeView, productNameView, merchantNameView, orderIdView, transAmountView, mobileToView;
    private UygurEditText cvv2Edit, expiredDateEdit, authCodeEdit, nameEdit, idEdit, mobileEdit;
    private APMPPassGuardEdit payPwdEdit;
    /**
     * orderInfo and cardInfo are the paramList entries whose widget is ORDERVIEW and CARDVIEW.
     * returnParams is data.returnParam, the source of YHKH, TLDD and the other values copied into
     * each outgoing command.
     */
    private JSONObject orderInfo, cardInfo, returnParams;
    UygurButton mobileVerifyButton;
    /**
     * otherParams keeps, in their original order, every paramList entry that is neither ORDERVIEW
     * nor CARDVIEW, for applyParam.
     */
    private JSONArray paramList, otherParams;
    /**
     * Filled only by the ZJLX branch of applyParam, mapping each key of that entry's "value"
     * object to its value as a string.
     */
    Map idTypeMap;
    List idTypeList;
    /**
     * Only read in this class: while it is null, goNext skips the identity check and leaves KHMC,
     * ZJLX and ZJHM out of the payment message.
     */
    String idType;
    private Spinner idTypeSpinner;

    /**
     * The SJHM entry's "text". An empty string means the user types the number; if no SJHM entry
     * arrives it stays null and mobileVerifyReq takes its else branch.
     */
    private String presetMobile;
    /**
     * verifyCodeNotSent starts true, drops to false when a code is requested, and returns to true
     * when the request's reply reaches applyProperty, which also sets mobileVerifyDone.
     */
    private Boolean verifyCodeNotSent, mobileVerifyDone;
    private Dialog expiredDateHelpDialog, cvv2HelpDialog;

    /**
     * Maps the four command names to the window's decor view so applyProperty gets a non-null view
     * for them, since it ignores calls with a null view.
     */
    @Override
    protected final View findViewByName(String viewName) {
        if (viewName == null)
            return null;
        if ("reqMobileVerifyForQuickPay".equals(viewName))
            return (getWindow().getDecorView());
        if ("mobilePay".equals(viewName))
            return (getWindow().getDecorView());
        if ("mobileVerifyView".equals(viewName))
            return (getWindow().getDecorView());
        if ("verifyCd".equals(viewName))
            return (getWindow().getDecorView());
        else
            return super.findViewByName(viewName);
    }

    @Override
    protected final void setLayout() {
        setContentView(R.layout.activity_quick_pay_controller);
    }

    @Override
    protected final void applyProperty(View view, String key, Object value) {
        if (view == null || key == null)
            return;
        // Disables the request button and starts the countdown, then falls through to
        // super.applyProperty.
        if (key.equals("startTimer")) {
            mobileVerifyButton.setEnabled(false);
            new QuickPayCountDownTimer(this).start();
        } else if (key.equals("reqMobileVerifyForQuickPay")) {
            // This returns early, so super.applyProperty never sees this event. "startTimer" and
            // "mobilePay" fall through to it.
            mobileVerifyDone = true;
            verifyCodeNotSent = true;
            return;
        } else if (key.equals("mobilePay")) {
            // The PayResult page receives only the formatted transAmount taken from the order
            // entry.
            JSONObject quickPayResult = new JSONObject();
            try {
                quickPayResult.put("transAmount", AmountFormatter.formatAmount(orderInfo.optJSONObject("value").optString("transAmount")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject pageToPop = new JSONObject();
            try {
                pageToPop.put("name", "PayResult");
                pageToPop.put("data", quickPayResult);
                pageToPop.put("title", getString(R.string.pay_result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result page is opened, and the event still reaches super.applyProperty afterwards.
            PayAssistant.getInstance().openPage(pageToPop);
        } else if (key.equals("code")) {
            // Consumed here: super.applyProperty is not called for "code".
            return;
        }
        super.applyProperty(view, key, value);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.input_pay_info_title);
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    /**
     * Opens the ForgetPwd page with cardType "resetPayPwd" and the ZFLX value from returnParams as
     * its data.
     */
    public void forgetPassword(View v) {
        JSONObject pageToPop = new JSONObject();
        try {
            pageToPop.put("name", "ForgetPwd");
            pageToPop.put("cardType", "resetPayPwd");
            pageToPop.put("data", returnParams.optString("ZFLX"));
            pageToPop.put("title", getString(R.string.forget_pay_pwd_title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayAssistant.getInstance().openPage(pageToPop);
    }

    /**
     * Steps in order: identity check when idType is set, the verify-code gate, cipher preparation,
     * password and code validation, then sending. Any failed check returns without sending.
     */
    public void goNext(View v) {
        JSONObject postedIdentity = new JSONObject();
        if(idType != null){
        try {
            String userName = nameEdit.getText().toString();
            // A blank name is replaced by a single space, so "name" is never sent empty.
            if(userName.equals("")||userName == null) {
                postedIdentity.put("name", " ");
            } else
            postedIdentity.put("name", nameEdit.getText().toString());
            postedIdentity.put("id", idEdit.getText().toString());
            postedIdentity.put("idType", idType);
        } catch (JSONException e) {
            e.printStackTrace();
        }if(!CardValidator.validateIdentity(postedIdentity))
                return;
        }
        // Example: the user taps a code request and then pay before the reply arrives.
        // verifyCodeNotSent is false, so the "reget" message is shown; with no request yet, the
        // "get code first" message is shown.
        if (!mobileVerifyDone) {
            if (!verifyCodeNotSent)
                PayAssistant.getInstance().showMessage(getString(R.string.reget_verify_code));
            else
                PayAssistant.getInstance().showMessage(getString(R.string.get_verify_code_first));
        }
        else {
        // prepare() runs before cipherKey is read. The key is given to payPwdEdit before
        // getOutput1 is taken, and the same cm.cipherKey is sent as ciperKey.
        CipherKeyManager cm = CipherKeyManager.getInstance();
        cm.prepare();
        payPwdEdit.setCipherKey(cm.cipherKey);
        String payPwd = payPwdEdit.getOutput1();
        String authCode = authCodeEdit.getText().toString();
        String expiredDate = expiredDateEdit.getText().toString();
        String cvv2 = cvv2Edit.getText().toString();
        // vPassed is only a validation bundle and is not sent; payPwd_len comes from getOutput3.
        JSONObject vPassed = new JSONObject();
        try {
            vPassed.put("authCode", authCode);
            vPassed.put("payPwd_len", payPwdEdit.getOutput3());
            vPassed.put("expiredDate", expiredDate);
            vPassed.put("cvv2", cvv2);
            // Expiry and CVV are checked only when the CVV row is visible; a failure returns
            // before anything is sent.
            if (cvv2Edit.isShown() && !CardValidator.validateExpiryAndCvv(vPassed))
                return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both checks must pass. Otherwise nothing is sent and this method shows nothing itself.
        if(CardValidator.validatePayPassword(vPassed)&&CardValidator.validateVerifyCode(vPassed)) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("YHKH", returnParams.optString("YHKH"));
                // CVV2 and KYXQ go into the message under the same visibility test used for their
                // validation.
                if (cvv2Edit.isShown()) {
                    msg.put("CVV2", cvv2);
                    msg.put("KYXQ", expiredDate);
                }
                msg.put("SJHM", mobileNumber);
                msg.put("MMLX", "RSA");
                // The password output is Base64-encoded with NO_WRAP, so there are no line breaks,
                // using the platform default charset for getBytes.
                msg.put("ZFMM", Base64.encodeToString(payPwd.getBytes(), Base64.NO_WRAP));
                if(idType != null){
                msg.put("KHMC", postedIdentity.get("name"));
                msg.put("ZJLX",postedIdentity.get("idType"));
                msg.put("ZJHM",postedIdentity.get("id"));
                }
                msg.put("ZFLX", returnParams.optString("ZFLX"));
                msg.put("DXYZ", authCode);
                msg.put("TLDD", returnParams.optString("TLDD"));
                msg.put("YHBH", returnParams.optString("YHBH"));
                msg.put("SHBH", returnParams.optString("SHBH"));
                msg.put("YWMA", returnParams.optString("YWMA"));
                msg.put("JYMA", returnParams.optString("JYMA"));
                msg.put("CZMA", returnParams.optString("CZMA"));
                msg.put("ciperKey", cm.cipherKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                PayCallDispatcher.sendCommand("Apay.mobilePay", msg);
            }
        }
    }


    /**
     * Uses the typed number when presetMobile is "", and returns early if isValidMobile rejects
     * it, leaving both flags unchanged. Otherwise it uses the preset number without validating it.
     */
    public void mobileVerifyReq(View view) {
        JSONObject msg = new JSONObject();
        if ("".equals(presetMobile)) {
            mobileNumber = mobileEdit.getText().toString();
            if (CardValidator.isValidMobile(mobileNumber) == false)
                return;
        }
        else
            mobileNumber = presetMobile;

        try {
            msg.put("SJHM", mobileNumber);
            msg.put("YHKH", returnParams.optString("YHKH"));
            msg.put("TLDD", returnParams.optString("TLDD"));
            msg.put("ZFLX", returnParams.optString("ZFLX"));
            msg.put("YHBH", returnParams.optString("YHBH"));
            msg.put("SHBH", returnParams.optString("SHBH"));
            // These three codes are fixed here, while goNext copies YWMA, JYMA and CZMA from
            // returnParams.
            msg.put("YWMA", "1013");
            msg.put("JYMA", "0004");
            msg.put("CZMA", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared before sending, so goNext shows the "reget" message until the reply resets it.
        verifyCodeNotSent = false;
        PayCallDispatcher.sendCommand("Apay.reqMobileVerifyForQuickPay", msg);
    }

    /**
     * Example: "NUMBER" or "NUMBER|DESC" gives a number keyboard, "PHONE" a phone keyboard, and
     * anything else, including "" for a missing inputLimit, plain text.
     */
    private static int inputTypeOf(String inputLimit) {
        if (inputLimit.equals("NUMBER") || inputLimit.equals("NUMBER|DESC"))
            return InputType.TYPE_CLASS_NUMBER;
        else if (inputLimit.equals("PHONE"))
            return InputType.TYPE_CLASS_PHONE;
        else
            return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Looks up five edit views again on every call, then configures only the one row whose key
     * matches; an unknown key changes nothing beyond those lookups.
     */
    private void applyParam(JSONObject param) {
        String key = param.optString("key");
        nameEdit = (UygurEditText) findViewById(R.id.name);
        idEdit = (UygurEditText) findViewById(R.id.id);
        mobileEdit = (UygurEditText) findViewById(R.id.mobile);
        expiredDateEdit = (UygurEditText) findViewById(R.id.expired_date);
        cvv2Edit = (UygurEditText) findViewById(R.id.cvv2);
        if (key.equals("KHMC")) {
            ((LinearLayout) findViewById(R.id.name_item)).setVisibility(View.VISIBLE);
            nameEdit.setHint(param.optString("hint"));
            nameEdit.setInputType(inputTypeOf(param.optString("inputLimit")));
        } else if (key.equals("ZJLX")) {
            ((LinearLayout)findViewById(R.id.sp_id_type_item)).setVisibility(View.VISIBLE);
            idTypeSpinner = (Spinner) findViewById(R.id.sp_id_type);
            idTypeMap = new HashMap();
            // The ZJLX "value" is an object whose keys are stored as map keys and whose values
            // become strings.
            JSONObject map = param.optJSONObject("value");
            Iterator<String> iterator = map.keys();
            while(iterator.hasNext()) {
                try {
                    String idTypeName = iterator.next();
                    String idTypeCode = map.get(idTypeName).toString();
                    idTypeMap.put(idTypeName, idTypeCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The spinner is filled from IdTypeData.getIdTypeList(), not from the keys just read into
            // idTypeMap.
            idTypeList = IdTypeData.getIdTypeList();
            ArrayAdapter adapter = AdapterFactory.createSpinnerAdapter(this, idTypeList);
            idTypeSpinner.setAdapter(adapter);
            idTypeSpinner.setOnItemSelectedListener(new QuickPayItemSelectListener(this));
        } else if (key.equals("ZJHM")) {
            ((LinearLayout) findViewById(R.id.id_item)).setVisibility(View.VISIBLE);
            idEdit.setHint(param.optString("hint"));
            idEdit.setInputType(inputTypeOf(param.optString("inputLimit")));
            // maxLen must be a decimal integer string; optString gives "" when it is absent, and
            // parseInt throws on that.
            idEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(param.optString("maxLen")))});
        } else if (key.equals("KYXQ")) {
            ((LinearLayout) findViewById(R.id.expired_date_item)).setVisibility(View.VISIBLE);
            expiredDateEdit.setHint(param.optString("hint"));
            expiredDateEdit.setInputType(inputTypeOf(param.optString("inputLimit")));
            expiredDateEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(param.optString("maxLen")))});
        } else if (key.equals("CVV2")) {
            ((LinearLayout) findViewById(R.id.cvv2_item)).setVisibility(View.VISIBLE);
            cvv2Edit.setHint(param.optString("hint"));
            cvv2Edit.setInputType(inputTypeOf(param.optString("inputLimit")));
            cvv2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(param.optString("maxLen")))});
        } else if (key.equals("ZFMM")) {
            ((LinearLayout) findViewById(R.id.pay_pwd_item)).setVisibility(View.VISIBLE);
            payPwdEdit = (APMPPassGuardEdit) findViewById(R.id.pay_Pwd);
            payPwdEdit.setHint(param.optString("hint"));
        } else if (key.equals("SJHM")) {
            // An empty text shows the editable mobile row; a non-empty one shows the masked number
            // read-only instead.
            presetMobile = param.optString("text");
            if (presetMobile.equals("") || presetMobile == null) {
                ((LinearLayout) findViewById(R.id.mobile_item)).setVisibility(View.VISIBLE);
                mobileEdit = (UygurEditText) findViewById(R.id.mobile);
                mobileEdit.setHint(param.optString("hint"));
                mobileEdit.setInputType(inputTypeOf(param.optString("inputLimit")));
            } else {
                ((LinearLayout) findViewById(R.id.mobile_to_item)).setVisibility(View.VISIBLE);
                mobileToView = (UygurTextView) findViewById(R.id.mobile_to);
                mobileToView.setText(CardValidator.maskMobile(presetMobile));
                mobileToView.setInputType(inputTypeOf(param.optString("inputLimit")));
            }
        } else if (key.equals("DXYZ")) {
            ((LinearLayout) findViewById(R.id.mobile_verify_req_item)).setVisibility(View.VISIBLE);
            authCodeEdit = (UygurEditText) findViewById(R.id.auth_code);
            authCodeEdit.setHint(param.optString("hint"));
            authCodeEdit.setInputType(inputTypeOf(param.optString("inputLimit")));
            authCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(param.optString("maxLen")))});
        }
    }

    /**
     * firstQuickPay returns result code 30 with the added card as a JSON string, then finishes. A
     * cardPay flow aborts the pay flow and returns without finishing. Any other case simply
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if ("firstQuickPay".equals(formData.optString("actionType"))) {
            Intent result = new Intent();
            JSONObject addedCard = new JSONObject();
            try {
                addedCard.put("bankCode", cardInfo.optJSONObject("value").optString("bankCode"));
                addedCard.put("bankName", cardInfo.optJSONObject("value").optString("bankName"));
                addedCard.put("cardType", cardInfo.optJSONObject("value").optString("cardType"));
                // cardType "00" gets credit labels; any other value gets debit labels plus an
                // extra btypeName.
                if ((addedCard.optString("cardType")).equals("00")) {
                    addedCard.put("cardTypeLabel", getString(R.string.credit_card));
                    addedCard.put("label", getString(R.string.pay_method_authentic));
                } else {
                    addedCard.put("btypeName", getString(R.string.debit_card));
                    addedCard.put("cardTypeLabel", getString(R.string.deposit_card));
                    addedCard.put("label", getString(R.string.pay_method_union));
                }
                addedCard.put("mobile", presetMobile);
                addedCard.put("cardNo", returnParams.optString("YHKH"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.putExtra("addedCard", addedCard.toString());
            setResult(30, result);
        } else if (formData.optJSONObject("data").optBoolean("cardPay")) {
            PayAssistant.getInstance().session.quickPayFlow.abortPay();
            return;
        }
        finish();
    }

    /**
     * A null formData finishes the activity at once. Otherwise the header is filled, both flags
     * are initialised, the password field is set up, and applyParam runs last over otherParams.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (formData != null) {
            returnParams = formData.optJSONObject("data").optJSONObject("returnParam");
            paramList = formData.optJSONObject("data").optJSONArray("paramList");
            otherParams = new JSONArray();
            for (int i = 0; i < paramList.length(); i++) {
                JSONObject param;
                try {
                    param = paramList.getJSONObject(i);
                    if (param.optString("widget").equals("ORDERVIEW"))
                        orderInfo = param;
                    else if (param.optString("widget").equals("CARDVIEW"))
                        cardInfo = param;
                    else
                        otherParams.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ImageView bankLogoView = (ImageView) findViewById(R.id.bank_logo);
            String bankCode = cardInfo.optJSONObject("value").optString("bankCode");
            // An empty bankCode uses the default logo; otherwise the drawable named by bankCode is
            // looked up, and getIdentifier returns 0 when no such resource exists.
            bankLogoView.setImageResource(bankCode.equals("") ? R.drawable.defaultlogo : getResources().getIdentifier(bankCode, "drawable", getPackageName()));
            bankNameView = (UygurTextView) findViewById(R.id.bank_name);
            cardNoView = (UygurTextView) findViewById(R.id.card_No);
            cardTypeView = (UygurTextView) findViewById(R.id.card_type);
            productNameView = (UygurTextView) findViewById(R.id.product_name);
            merchantNameView = (UygurTextView) findViewById(R.id.merchant_name);
            orderIdView = (UygurTextView) findViewById(R.id.mOrder_Id);
            transAmountView = (UygurTextView) findViewById(R.id.trans_amount);
            verifyCodeNotSent = true;
            mobileVerifyDone = false;
            bankNameView.setText(cardInfo.optJSONObject("value").optString("bankName"));
            cardNoView.setText(CardValidator.maskCardNumber(returnParams.optString("YHKH")));
            // "00" shows credit and "01" shows deposit; any other code leaves the layout's text
            // unchanged.
            if ((cardInfo.optJSONObject("value").optString("cardType")).equals("00")) {
                cardTypeView.setText(R.string.credit_card);
            } else if ((cardInfo.optJSONObject("value").optString("cardType")).equals("01")) {
                cardTypeView.setText(R.string.deposit_card);
            }
            productNameView.setText(orderInfo.optJSONObject("value").optString("productName"));
            merchantNameView.setText(orderInfo.optJSONObject("value").optString("merchantName"));
            orderIdView.setText(orderInfo.optJSONObject("value").optString("mOrderId"));
            transAmountView.setText(getString(R.string.yuan) + AmountFormatter.formatAmount(orderInfo.optJSONObject("value").optString("transAmount")));
            mobileVerifyButton = (UygurButton) findViewById(R.id.mobile_verify_req);
            authCodeEdit = (UygurEditText) findViewById(R.id.auth_code);
            // createRoundedBackground is called twice, and the drawable from the second call is
            // the one applied.
            if (ShapeFactory.createRoundedBackground() != null) {
                ((UygurButton) findViewById(R.id.btn_goNext)).setBackgroundDrawable(ShapeFactory.createRoundedBackground());
            }
            cvv2HelpDialog = new Dialog(this, R.style.dialog_noTitleAndBg);
            cvv2HelpDialog.setContentView(R.layout.dialog_whatcvv2);
            cvv2HelpDialog.setCanceledOnTouchOutside(true);
            expiredDateHelpDialog = new Dialog(this, R.style.dialog_noTitleAndBg);
            expiredDateHelpDialog.setContentView(R.layout.dialog_what_expireddate);
            expiredDateHelpDialog.setCanceledOnTouchOutside(true);
            payPwdEdit = (APMPPassGuardEdit) findViewById(R.id.pay_Pwd);
            // Limits the password input to 6 characters before bindPassGuard attaches it.
            payPwdEdit.setMaxLength(6);
            payPwdEdit.c();
            bindPassGuard(this, payPwdEdit);
            // Runs after the fixed views are bound, so a ZFMM entry only updates the hint of the
            // already-configured password field.
            for (int i = 0; i < otherParams.length(); i++)
                applyParam(otherParams.optJSONObject(i));
        } else
            finish();
    }

    /**
     * Shows the dialog only if it is not already showing; a touch outside it dismisses it.
     */
    public void onWhatCvv2(View v) {
        if (!cvv2HelpDialog.isShowing())
            cvv2HelpDialog.show();
    }

    public void onWhatExpiredDate(View v) {
        if (!expiredDateHelpDialog.isShowing())
            expiredDateHelpDialog.show();
    }
}
