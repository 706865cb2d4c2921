/*
 * Shows bank names in two lists, credit and deposit, loaded from string-array resources, with a
 * radio group switching between them. onCreate builds an adapter for each list, registers
 * BankTypeCheckListener on the group and then shows the credit list first.
 */
package com.evvinia.appayassistex.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evvinia.appayassistex.uygur.R;

public class BankListControllerV2 extends PayCallDispatcher
{

	private String[] creditBankNames;// 信用卡银行名称列表
	private String[] depositBankNames;// 储蓄卡银行名称列表
	/**
	 * 信用卡银行列表
	 */
	private ListView creditBankList;
	/**
	 * 储蓄卡银行列表
	 */
	private ListView depositBankList;
	/**
	 * 银行卡类型单选按钮组
	 */
	private RadioGroup bankTypeGroup;

	/**
	 * 在信用卡银行列表和储蓄卡银行列表之间切换显示
	 */
	void showCreditBanks(boolean showCreditBanks)
	{
		// Exactly one list is visible after each call: true shows credit and hides deposit, false
		// does the reverse.
		creditBankList.setVisibility((showCreditBanks) ? View.VISIBLE : View.GONE);
		depositBankList.setVisibility((showCreditBanks) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected final String getControllerKey()
	{
		// No controller key is supplied for this screen.
		return null;
	}

	@Override
	protected final String getTitleText()
	{
		return formData.optString("title");
	}

	@Override
	protected final void setLayout()
	{
		// 设置布局文件
		setContentView(R.layout.activity_bank_list_controller_v2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		creditBankList = (ListView) findViewById(R.id.lvCreditBank);
		depositBankList = (ListView) findViewById(R.id.lvDepositBank);
		bankTypeGroup = (RadioGroup) findViewById(R.id.rgBank);
		// The list contents come from resources, not from formData; only the title comes from
		// formData.
		creditBankNames = getResources().getStringArray(R.array.credit_bank);
		depositBankNames = getResources().getStringArray(R.array.deposit_bank);
		// 生成适配器
		ArrayAdapter<String> creditBankAdapter = new ArrayAdapter<String>(this, R.layout.list_item_uygur, creditBankNames);
		ArrayAdapter<String> depositBankAdapter = new ArrayAdapter<String>(this, R.layout.list_item_uygur, depositBankNames);
		// 为ListView设置适配器
		creditBankList.setAdapter(creditBankAdapter);
		depositBankList.setAdapter(depositBankAdapter);
		// 设置单选按钮的选中监听器
		bankTypeGroup.setOnCheckedChangeListener(new BankTypeCheckListener(this));
		// 默认显示信用卡列表
		showCreditBanks(true);
	}
}
