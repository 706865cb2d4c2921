/*
 * Runs the screen that signs a card up for quick pay. onCreate splits the formData "data"
 * paramList into card, order and field-config entries. initCardView fills the card header and,
 * unless returnParam QYLX is "02", sets up one input row per config through applyFieldConfig.
 * mobileVerifyReq validates the inputs, saves them in savedValues and sends
 * "Apay.reqMobileVerifyForQuickPay". Its reply reaches applyProperty, which stores the QYLS log
 * number and marks the code as requested. goNext needs that reply and unchanged inputs (outside
 * QYLX "02"), then sends "Apay.mobilePay", whose reply opens QuickPay20.
 */
package com.evvinia.appayassistex20.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvinia.appayassistex.IdTypeData;
import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.dialog.AlertHelper;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex.util.AdapterFactory;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SignQuickPayCardController extends PayCallDispatcher {
    /**
     * Maps each ID type name in the ZJLX config's "value" object to its code;
     * SignQuickPayIdTypeSelectListener reads it to set idType.
     */
    Map idTypeMap;
    /**
     * Holds the values sent with the last code request under the keys KHMC, SJHM, ZJLX, ZJHM, CVV2
     * and KYXQ; isInfoChanged compares the current inputs with them.
     */
    private Map savedValues;
    private org.json.JSONObject orderJson, cardJson, returnParam;
    /**
     * otherParams keeps every paramList entry that is neither ORDERVIEW nor CARDVIEW, in paramList
     * order, one field config each.
     */
    private org.json.JSONArray paramList, otherParams;
    /**
     * codeRequested turns true only when a "reqMobileVerifyForQuickPay" reply arrives. verifyReady
     * is false while such a request waits for its reply. infoChanged keeps the last result of
     * isInfoChanged.
     */
    private Boolean codeRequested, verifyReady, infoChanged;
    private UygurEditText nameEdit, idEdit, mobileEdit, authCodeEdit, cvv2Edit, expiredDateEdit;
    /**
     * Package-private so SignQuickPayCountDownTimer can relabel it and enable it again.
     */
    UygurButton sendCodeButton;
    private Dialog expiredDateDialog, cvv2Dialog;
    /**
     * quickPayLogNo is the QYLS value from the last code reply; a "code" event or changed inputs
     * clear it. yxdeFlag is "2" when the YXDE box is ticked.
     */
    private String quickPayLogNo, mobileText, yxdeFlag;
    /**
     * Code of the chosen ID type, set by the spinner listener; it stays null when the chosen name
     * has no entry in idTypeMap.
     */
    String idType;
    private UygurTextView bankNameView, cardNoView, cardTypeView, yxdeView;
    private CheckBox agreeYxdeBox, agreeLicenseBox;
    private Spinner idTypeSpinner;
    List idTypeList;

    /**
     * Sets up the input row for one field config. The config's "key" picks the row, which is made
     * visible and given the config's "hint", an input type from "inputLimit" and, for most keys, a
     * length limit from "maxLen". The edit views are looked up again on each call, so configs may
     * come in any order. A key not listed here leaves every row unchanged.
     */
    private void applyFieldConfig(org.json.JSONObject paramJson) {
        String key = paramJson.optString("key");
        nameEdit = (UygurEditText) this.findViewById(R.id.name);
        idEdit = (UygurEditText) this.findViewById(R.id.id);
        mobileEdit = (UygurEditText) this.findViewById(R.id.mobile);
        expiredDateEdit = (UygurEditText) this.findViewById(R.id.expired_date);
        cvv2Edit = (UygurEditText) this.findViewById(R.id.cvv2);
            if (key.equals("KHMC")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.name_item);
                itemLayout.setVisibility(View.VISIBLE);
                nameEdit.setHint(paramJson.optString("hint"));
                nameEdit.setInputType(toInputType(paramJson.optString("inputLimit")));
            } else if (key.equals("ZJLX")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.sp_id_type_item);
                idTypeSpinner = (Spinner) this.findViewById(R.id.sp_id_type);
                itemLayout.setVisibility(View.VISIBLE);
                // A new map is made for each ZJLX config, so a later ZJLX entry replaces the codes
                // of an earlier one instead of adding to them.
                this.idTypeMap = new HashMap<>();
                org.json.JSONObject idTypeInfos = paramJson.optJSONObject("value");
                // The config must hold a "value" object: optJSONObject returns null otherwise, and
                // keys() then throws.
                Iterator<String> keyIterator = idTypeInfos.keys();
                while (keyIterator.hasNext()) {
                    try {
                        String idTypeName = keyIterator.next();
                        String idTypeCode = idTypeInfos.get(idTypeName).toString();
                        this.idTypeMap.put(idTypeName, idTypeCode);
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The spinner lists the names from IdTypeData, not the map keys, so only names
                // present in both give a code.
                idTypeList = IdTypeData.getIdTypeList();
                ArrayAdapter idTypeAdapter = AdapterFactory.createSpinnerAdapter(this, idTypeList);
                idTypeSpinner.setAdapter(idTypeAdapter);
                idTypeSpinner.setOnItemSelectedListener(new SignQuickPayIdTypeSelectListener(this));

            } else if (key.equals("ZJHM")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.id_item);
                itemLayout.setVisibility(View.VISIBLE);
                idEdit.setHint(paramJson.optString("hint"));
                idEdit.setInputType(toInputType(paramJson.optString("inputLimit")));
                // "maxLen" must be a decimal integer: a missing key makes optString return "", and
                // parseInt then throws NumberFormatException, which nothing here catches.
                idEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(paramJson.optString("maxLen")))});
            } else if (key.equals("KYXQ")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.expired_date_item);
                itemLayout.setVisibility(View.VISIBLE);
                expiredDateEdit.setHint(paramJson.optString("hint"));
                expiredDateEdit.setInputType(toInputType(paramJson.optString("inputLimit")));
                expiredDateEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(paramJson.optString("maxLen")))});
            } else if (key.equals("CVV2")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.cvv2_item);
                itemLayout.setVisibility(View.VISIBLE);
                cvv2Edit.setHint(paramJson.optString("hint"));
                cvv2Edit.setInputType(toInputType(paramJson.optString("inputLimit")));
                cvv2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(paramJson.optString("maxLen")))});
            } else if (key.equals("SJHM")) {
                this.mobileText = paramJson.optString("text");
                // The mobile row is shown only when the config has no preset "text"; with a
                // preset, mobileText keeps that value and the row stays as the layout has it.
                if (this.mobileText.equals("") || this.mobileText == null) {
                    LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.mobile_item);
                    itemLayout.setVisibility(View.VISIBLE);
                    mobileEdit.setHint(paramJson.optString("hint"));
                    mobileEdit.setInputType(toInputType(paramJson.optString("inputLimit")));
                    mobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(paramJson.optString("maxLen")))});
                }
            } else if (key.equals("DXYZ")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.mobile_verify_req_item);
                authCodeEdit = (UygurEditText) this.findViewById(R.id.auth_code);
                itemLayout.setVisibility(View.VISIBLE);
                authCodeEdit.setHint(paramJson.optString("hint"));
                authCodeEdit.setInputType(toInputType(paramJson.optString("inputLimit")));
                authCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(paramJson.optString("maxLen")))});
            } else if (key.equals("YXDE")) {
                LinearLayout itemLayout = (LinearLayout) this.findViewById(R.id.yxde_item);
                this.yxdeView = (UygurTextView) this.findViewById(R.id.yxde);
                itemLayout.setVisibility(View.VISIBLE);
                yxdeView.setText(paramJson.optString("hint"));
                this.yxdeFlag = paramJson.optString("text");
                // A YXDE "text" of "2" ticks the box and locks it, so the user cannot untick it.
                if (this.yxdeFlag.equals("2")){
                    agreeYxdeBox.setChecked(true);
                    agreeYxdeBox.setClickable(false);
                }
            }
    }

    /**
     * Maps an inputLimit string to an InputType class: "NUMBER" and "NUMBER|DESC" give number,
     * "PHONE" gives phone, and any other value, including "", gives text.
     */
    private static int toInputType(String inputLimit) {
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (inputLimit.equals("NUMBER") || inputLimit.equals("NUMBER|DESC")) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (inputLimit.equals("PHONE")) {
            inputType = InputType.TYPE_CLASS_PHONE;
        }
        return inputType;
    }

    /**
     * Resolves the four event tags this screen handles to the window's decor view, so their events
     * carry the non-null view that applyProperty requires. A null tag gives null; other tags go to
     * the superclass.
     */
    @Override
    protected final View findViewByName(String tag) {
        if (tag == null)
            return null;
        else if ("verifyCd".equals(tag))
            return this.getWindow().getDecorView();
        else if ("reqMobileVerifyForQuickPay".equals(tag))
            return this.getWindow().getDecorView();
        else if ("mobilePay".equals(tag))
            return this.getWindow().getDecorView();
        else if ("mobileVerifyView".equals(tag))
            return this.getWindow().getDecorView();
        return super.findViewByName(tag);
    }

    /**
     * Needs cardJson with a "value" object, returnParam, formData "data", and the views found in
     * onCreate.
     */
    private void initCardView() {
        // Both help dialogs are built once here, shown later by onWhatCvv2 and onWhatExpiredDate,
        // and closed by a tap outside them.
        this.cvv2Dialog = new Dialog(this, R.style.dialog_noTitleAndBg);
        this.cvv2Dialog.setContentView(R.layout.dialog_whatcvv2);
        this.cvv2Dialog.setCanceledOnTouchOutside(true);

        this.expiredDateDialog = new Dialog(this, R.style.dialog_noTitleAndBg);
        this.expiredDateDialog.setContentView(R.layout.dialog_what_expireddate);
        this.expiredDateDialog.setCanceledOnTouchOutside(true);

        this.bankNameView.setText(this.cardJson.optJSONObject("value").optString("bankName"));
        this.cardNoView.setText(CardValidator.maskCardNumber(this.formData.optJSONObject("data").optString("cardNo")));
        // cardType "00" shows as credit card and "01" as deposit card; any other value leaves the
        // view's text unchanged. "00" also turns on the CVV2 and expiry handling in isInfoChanged
        // and mobileVerifyReq.
        if (this.cardJson.optJSONObject("value").optString("cardType").equals("00")) {
            this.cardTypeView.setText(R.string.credit_card);
        } else if (this.cardJson.optJSONObject("value").optString("cardType").equals("01")) {
            this.cardTypeView.setText(R.string.deposit_card);
        }
        ImageView bankLogo = (ImageView) this.findViewById(R.id.bank_logo);
        String bankCode = this.cardJson.optJSONObject("value").optString("bankCode");
        if (bankCode.equals("")) {
            bankLogo.setImageResource(R.drawable.defaultlogo);
        } else {
            // The logo is the drawable whose resource name equals bankCode; getIdentifier returns
            // 0 when no such drawable exists.
            bankLogo.setImageResource(this.getResources().getIdentifier(this.cardJson.optJSONObject("value").optString("bankCode"),
                    "drawable", this.getPackageName()));
        }
        this.infoChanged = false;
        // For QYLX "02", only the YXDE row is shown, with its box ticked and locked, and the field
        // configs are not applied; goNext then skips the identity and code checks.
        if (this.returnParam.optString("QYLX").equals("02")) {
            LinearLayout yxdeLayout = (LinearLayout) this.findViewById(R.id.yxde_item);
            yxdeLayout.setVisibility(View.VISIBLE);
            this.yxdeFlag = "2";
            if (this.yxdeFlag.equals("2")){
                agreeYxdeBox.setChecked(true);
                agreeYxdeBox.setClickable(false);
            }
        } else {
            // Configs are applied in paramList order, so a later config with the same key
            // overrides the hint and limits set by an earlier one.
            for (int i = 0; i < this.otherParams.length(); i++) {
                this.applyFieldConfig(this.otherParams.optJSONObject(i));
            }
        }
        if (ShapeFactory.createRoundedBackground() != null) {
            UygurButton nextButton = (UygurButton) this.findViewById(R.id.btn_goNext);
            nextButton.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
        }
    }

    /**
     * Reports whether the inputs differ from the values saved at the last code request, and stores
     * the answer in infoChanged. Name and mobile are always compared. ID type and number are
     * compared only while the ID row is shown. CVV2 and expiry are compared only for a "00" card
     * with the CVV2 row shown. Any exception counts as unchanged. For example, before the first
     * code request savedValues has no "KHMC": the cast gives null, equals throws
     * NullPointerException, and the result is false.
     */
    private Boolean isInfoChanged() {
        try {
            if (!((String) savedValues.get("KHMC")).equals(nameEdit.getText().toString())
                    || !((String) savedValues.get("SJHM")).equals(mobileEdit.getText().toString())) {
                this.infoChanged = true;
                return true;
            } else if (idEdit.isShown() && (!((String) savedValues.get("ZJLX")).equals(idType)
                    || !((String) savedValues.get("ZJHM")).equals(idEdit.getText().toString()))) {
                this.infoChanged = true;
                return true;
            } else if (cardJson.optJSONObject("value").optString("cardType").equals("00") && cvv2Edit.isShown() &&
                    (!((String) savedValues.get("CVV2")).equals(cvv2Edit.getText().toString())
                            || !((String) savedValues.get("KYXQ")).equals(expiredDateEdit.getText().toString()))) {
                this.infoChanged = true;
                return true;
            } else {
                this.infoChanged = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.infoChanged = false;
        }
        return false;
    }

    @Override
    protected final String getTitleText() {
        return this.getString(R.string.auth_title);
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    @Override
    protected final void setLayout() {
        this.setContentView(R.layout.activity_sign_quick_pay_card_controller);
    }

    @Override
    protected final void applyProperty(View view, String eventType, Object eventData) {
        org.json.JSONObject data, requestData;
        // Events without a view or a type are dropped before the superclass sees them.
        if (view == null || eventType == null)
            return;

        // Disables the send-code button for the 60-second countdown; SignQuickPayCountDownTimer
        // enables it again when the countdown ends.
        if (eventType.equals("startTimer")) {
            sendCodeButton.setEnabled(false);
            new SignQuickPayCountDownTimer(this).start();
        } else if (eventType.equals("reqMobileVerifyForQuickPay")) {
            // The reply's QYLS becomes the log number that goNext sends and that a repeat code
            // request reuses. This branch returns without calling the superclass.
            data = (org.json.JSONObject) eventData;
            this.quickPayLogNo = data.optString("QYLS");
            this.codeRequested = true;
            this.verifyReady = true;
            return;
        } else if (eventType.equals("mobilePay")) {
            data = (org.json.JSONObject) eventData;
            // If the reply's returnParam is an array whose first item is an object, the error is
            // logged and nothing more happens. When the key is missing, is not an array or the
            // array is empty, a JSONException is printed and the payment page still opens.
            try {
                org.json.JSONObject returnParam = data.getJSONArray("returnParam").getJSONObject(0);
                if (returnParam != null) {
                    Log.e("error", "returnParam is an array!!!");
                    return;
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            // The formData cardPay flag is copied into the reply, so the QuickPay20 page receives
            // it.
            if(formData.optJSONObject("data").optBoolean("cardPay"))
            {
                try {
                    ((org.json.JSONObject) eventData).put("cardPay", true);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            // Opens QuickPay20 in "firstQuickPay" mode with the whole reply as its data, then
            // falls through to the superclass.
            requestData = new org.json.JSONObject();
            try {
                requestData.put("name", "QuickPay20");
                requestData.put("actionType", "firstQuickPay");
                requestData.put("data", eventData);
                requestData.put("title", this.getString(R.string.input_pay_info_title));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            PayAssistant.getInstance().openPage(requestData);
        } else if (eventType.equals("code")) {
            // Dropping the log number makes the next code request go out with CZMA "01" and no
            // QYLS; the superclass is skipped.
            this.quickPayLogNo = null;
            return;
        }
        super.applyProperty(view, eventType, eventData);
    }

    /**
     * Checks and sends the signing request. Outside QYLX "02", it needs a code reply first. It
     * then needs a valid identity (only while the ID row is shown), a valid code, and inputs
     * unchanged since the code request. Any failure shows a message and stops. Every path that
     * gets through adds the card number and the returnParam fields, and the request goes out only
     * when the license box is ticked.
     */
    public void goNext(View view) {
        String authCode = this.authCodeEdit.getText().toString();
        if (this.agreeYxdeBox.isChecked()){
            this.yxdeFlag = "2";
        }else {
            this.yxdeFlag = "1";
        }

        org.json.JSONObject param = new org.json.JSONObject();
        try {
            if (this.returnParam.optString("QYLX").equals("02")) {
            } else if (!this.codeRequested) {
                // verifyReady false means a code request is still waiting for its reply, so the
                // user is told to request again; true means no request has been sent yet.
                if (!this.verifyReady) {
                    PayAssistant.getInstance().showMessage(this.getString(R.string.reget_verify_code));
                } else {
                    PayAssistant.getInstance().showMessage(this.getString(R.string.get_verify_code_first));
                }
                return;
            } else {
                param.put("KHMC", nameEdit.getText().toString());
                param.put("ZJLX", this.idType);
                param.put("ZJHM", idEdit.getText().toString());
                param.put("QYLS", this.quickPayLogNo);
                param.put("DXYZ", authCode);
                org.json.JSONObject identity = new org.json.JSONObject();
                try {
                    identity.put("name", nameEdit.getText().toString());
                    identity.put("id", idEdit.getText().toString());
                    identity.put("idType", this.idType);
                    identity.put("authCode", authCode);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                if (this.idEdit.isShown()) {
                    if (!CardValidator.validateIdentity(identity))
                        return;
                }
                if (!CardValidator.validateVerifyCode(identity))
                    return;
                // Inputs edited after the code request stop the flow with a dialog asking for a
                // new code.
                if (this.isInfoChanged()) {
                    AlertHelper.showResMessageDialog(this, R.string.reget_verify_code_2, null, 0);
                    return;
                }
            }
            param.put("QYKH", this.formData.optJSONObject("data").optString("cardNo"));
            param.put("TLDD", this.returnParam.optString("TLDD"));
            param.put("QYLX", this.returnParam.optString("QYLX"));
            // QYLX "01" with the YXDE box ticked is sent as "01|02"; any other QYLX is sent
            // unchanged.
            if (param.get("QYLX").equals("01") && this.yxdeFlag.equals("2")){
                param.put("QYLX", "01|02");
            }
            param.put("YHBH", this.returnParam.optString("YHBH"));
            param.put("SHBH", this.returnParam.optString("SHBH"));
            param.put("YWMA", this.returnParam.optString("YWMA"));
            param.put("JYMA", this.returnParam.optString("JYMA"));
            param.put("CZMA", this.returnParam.optString("CZMA"));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (!agreeLicenseBox.isChecked()) {
            AlertHelper.showResMessageDialog(this, R.string.check_license, null, 0);
        } else {
            PayCallDispatcher.sendCommand("Apay.mobilePay", param);
        }
    }

    /**
     * Validates the inputs and asks for a verification code. The name and ID must pass
     * validateIdentity and the mobile must pass isValidMobile before the values go into
     * savedValues. For a "00" card with the CVV2 row shown, the expiry and CVV2 must also pass
     * validateExpiryAndCvv. The request carries the inputs, the returnParam fields and fixed YWMA,
     * JYMA and CZMA codes.
     */
    public void mobileVerifyReq(View view) {
        // 校验客户名称、证件号码
        org.json.JSONObject verify = new org.json.JSONObject();
        try {
            verify.put("name", nameEdit.getText().toString());
            verify.put("id", idEdit.getText().toString());
            verify.put("idType", this.idType);

            // With the ID row hidden, fixed id and idType values replace the field contents in
            // verify only; requestData below still carries the field text and idType.
            if (!idEdit.isShown()) {
                verify.put("id", "310111201410011111");
                verify.put("idType", "01");
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        if (CardValidator.validateIdentity(verify)) {
            String mobile = mobileEdit.getText().toString();
            if(!CardValidator.isValidMobile(mobile))
                return;
            // This check must run before savedValues is overwritten below, or it would always find
            // no change. A change drops the log number, so this request goes out with CZMA "01".
            if (this.isInfoChanged())
                this.quickPayLogNo = null;
            // savedValues is updated before the expiry and CVV2 check, so a failure there still
            // leaves the new name, ID and mobile saved.
            this.savedValues.put("KHMC", nameEdit.getText().toString());
            if (idEdit.isShown()) {
                this.savedValues.put("ZJHM", idEdit.getText().toString());
                this.savedValues.put("ZJLX", this.idType);
            }
            this.savedValues.put("SJHM", mobile);
            org.json.JSONObject requestData = new org.json.JSONObject();
            try {
                requestData.put("SJHM", mobile);
                requestData.put("QYKH", this.formData.optJSONObject("data").optString("cardNo"));
                requestData.put("KHMC", this.nameEdit.getText().toString());
                requestData.put("ZJLX", this.idType);
                requestData.put("ZJHM", this.idEdit.getText().toString());
                if (this.cardJson.optJSONObject("value").optString("cardType").equals("00") && this.cvv2Edit.isShown()) {
                    String expiredDate = this.expiredDateEdit.getText().toString();
                    String cvv2 = this.cvv2Edit.getText().toString();
                    verify.put("expiredDate", expiredDate);
                    verify.put("cvv2", cvv2);
                    if (!CardValidator.validateExpiryAndCvv(verify))
                        return;
                    requestData.put("CVV2", cvv2);
                    // swap the two halves of the entered expiry date
                    requestData.put("KYXQ", expiredDate.substring(2, 4) + expiredDate.substring(0, 2));
                    this.savedValues.put("CVV2", cvv2);
                    this.savedValues.put("KYXQ", expiredDate);
                }
                requestData.put("TLDD", this.returnParam.optString("TLDD"));
                requestData.put("QYLX", this.returnParam.optString("QYLX"));
                requestData.put("YHBH", this.returnParam.optString("YHBH"));
                requestData.put("SHBH", this.returnParam.optString("SHBH"));
                requestData.put("YWMA", "1013");
                requestData.put("JYMA", "0002");
                requestData.put("CZMA", "01");
                // CZMA "02" with the old QYLS is sent only when a log number exists and the
                // isInfoChanged call above found no change.
                if (this.quickPayLogNo != null && !this.infoChanged) {
                    requestData.put("QYLS", this.quickPayLogNo);
                    requestData.put("CZMA", "02");
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            // Set back to true when the "reqMobileVerifyForQuickPay" reply reaches applyProperty.
            this.verifyReady = false;
            PayCallDispatcher.sendCommand("Apay.reqMobileVerifyForQuickPay", requestData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 30 closes this screen and passes the same code up. The data is dropped for
        // QYLX "02" or when formData "sign" is true. The superclass is still called either way.
        if (resultCode == 30) {
            if (this.returnParam.optString("QYLX").equals("02") || this.formData.optBoolean("sign"))
                data = null;
            this.setResult(resultCode, data);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With the cardPay flag, the quick pay flow's abortPay runs and this method does not
        // finish the screen itself.
        if(this.formData.optJSONObject("data").optBoolean("cardPay"))
        {
            PayAssistant.getInstance().session.quickPayFlow.abortPay();
        }
        else
        {
            // Result 30 is the code that onActivityResult in this class answers by closing and
            // passing the code up.
            this.setResult(30, null);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without formData the screen closes at once.
        if (this.formData != null) {
            // formData "data" must hold "paramList": otherwise optJSONArray returns null and
            // length() below throws.
            this.returnParam = this.formData.optJSONObject("data").optJSONObject("returnParam");
            this.paramList = this.formData.optJSONObject("data").optJSONArray("paramList");
            this.otherParams = new org.json.JSONArray();
            // Sorts paramList by "widget". The last ORDERVIEW and the last CARDVIEW entry are
            // kept, and every other entry goes to otherParams in order. An entry that is not an
            // object throws, is printed and is skipped.
            for (int i = 0; i < this.paramList.length(); i++) {
                try {
                    org.json.JSONObject param = this.paramList.getJSONObject(i);
                    if (param.optString("widget").equals("ORDERVIEW")) {
                        this.orderJson = param;
                    } else if (param.optString("widget").equals("CARDVIEW")) {
                        this.cardJson = param;
                    } else {
                        this.otherParams.put(param);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
            // Starts with no code requested, no request pending and nothing saved to compare
            // against.
            this.verifyReady = true;
            this.codeRequested = false;
            this.savedValues = new HashMap<>();
            this.bankNameView = (UygurTextView) this.findViewById(R.id.bank_name);
            this.cardNoView = (UygurTextView) this.findViewById(R.id.card_No);
            this.cardTypeView = (UygurTextView) this.findViewById(R.id.card_type);
            this.nameEdit = (UygurEditText) this.findViewById(R.id.name);
            this.idEdit = (UygurEditText) this.findViewById(R.id.id);
            this.mobileEdit = (UygurEditText) this.findViewById(R.id.mobile);
            this.authCodeEdit = (UygurEditText) this.findViewById(R.id.auth_code);
            this.sendCodeButton = (UygurButton) this.findViewById(R.id.mobile_verify_req);
            this.agreeYxdeBox = (CheckBox) this.findViewById(R.id.agree_yxde);
            this.agreeLicenseBox = (CheckBox) this.findViewById(R.id.agree_license);
            // Runs after all views are found, because initCardView and applyFieldConfig use the
            // YXDE box and the edit views.
            this.initCardView();
        } else {
            this.finish();
        }
    }

    public void onServiceAgreement(View view) {
        org.json.JSONObject request = new org.json.JSONObject();
        try {
            request.put("name", "UserService");
            // A ticked YXDE box opens "largeQuickPayService"; an unticked one opens
            // "quickPayService".
            if (this.agreeYxdeBox.isChecked())
                request.put("fileName", "largeQuickPayService");
            else
                request.put("fileName", "quickPayService");
            request.put("title", this.getString(R.string.license_title));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        PayAssistant.getInstance().openPage(request);
    }

    public void onWhatCvv2(View view) {
        // The isShowing check stops a second tap from showing the open dialog again.
        if (!this.cvv2Dialog.isShowing()) {
            this.cvv2Dialog.show();
        }
    }

    public void onWhatExpiredDate(View view) {
        if (!this.expiredDateDialog.isShowing()) {
            this.expiredDateDialog.show();
        }
    }
}
