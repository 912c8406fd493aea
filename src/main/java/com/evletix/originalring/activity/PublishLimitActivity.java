package com.evletix.originalring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evletix.originalring.R;

/**
 * 价格与免费名单: 价格(玫瑰 "1" 或钻石 "2")和关注的人里免费的人, 带回 free_list, free_first_name,
 * price, pricetype
 */
public class PublishLimitActivity extends PublishRemindActivity {
	private EditText priceEt;

	{
		listKey = "free_list";
		nameKey = "free_first_name";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.publish_limit_price_row).setVisibility(View.VISIBLE);
		priceEt = (EditText) findViewById(R.id.publish_limit_price);
		priceEt.setText(String.valueOf(getIntent().getIntExtra("price", 0)));
	}

	@Override
	protected Intent result() {
		String p = priceEt.getText().toString().trim();
		return super.result().putExtra("price", TextUtils.isEmpty(p) ? 0 : Integer.parseInt(p))
				.putExtra("pricetype",
						((RadioButton) findViewById(R.id.publish_limit_diamond)).isChecked() ? 2 : 1);
	}
}
