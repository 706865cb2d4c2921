/*
 * Shows descriptive text read from an asset file whose name comes from formData fileName, looked
 * up under files/ with a .txt suffix.
 */
package com.evvinia.appayassistex.controller;

import android.os.Bundle;

import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex.util.AssetReader;

/**
 * 显示介绍的基础Controller
 * 
 * 
 */
public class BaseDescriptionController extends PayCallDispatcher
{
	@Override
	protected final String getControllerKey()
	{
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
		setContentView(R.layout.activity_description_controller);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without formData the screen finishes before any text is loaded.
		if (formData == null)
		{
			finish();
		} else
		{
			String fileName = formData.optString("fileName");
			String assetContent = null;
			if (fileName != null)
			{
				// For example, fileName authenticPayService reads files/authenticPayService.txt.
				assetContent = AssetReader.readAssetText(this, "files/" + fileName + ".txt");
			}
			UygurTextView descriptionView = (UygurTextView) findViewById(R.id.description_lb_desc);
			// Whatever AssetReader returns is set directly as the text.
			descriptionView.setText(assetContent);
		}
	}
}
