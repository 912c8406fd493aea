package com.evletix.originalring.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** A choice on the recharge screen (an amount or a way to pay) that shows whether it is chosen. */
public class ChargeItemButon extends TextView {
	public static Drawable chekedDrawable;
	public static Drawable notChekedDrawable;
	private boolean checked;

	public ChargeItemButon(Context context) {
		super(context);
		if (chekedDrawable == null) {
			float density = context.getResources().getDisplayMetrics().density;
			chekedDrawable = frame(0xFFFFF1E6, 0xFFFF7A00, density);
			notChekedDrawable = frame(0xFFFFFFFF, 0xFFCCCCCC, density);
		}
		setGravity(Gravity.CENTER);
		setTextColor(0xFF333333);
		setClickable(true);
	}

	private static Drawable frame(int fill, int stroke, float density) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		d.setStroke((int) (1.5f * density), stroke);
		d.setCornerRadius(4 * density);
		return d;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setIsChecked(boolean checked) {
		this.checked = checked;
		setBackgroundDrawable(checked ? chekedDrawable : notChekedDrawable);
	}
}
