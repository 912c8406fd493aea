package com.evletix.originalring.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletix.originalring.R;

/**
 * The app's dialog: a title, a message or a content view, and up to two buttons, as the
 * Builder sets them. A dialog with only a content view shows just that view.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private int theme = R.style.WhiteBg_Dialog;
		private String title, message, positiveText, negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTheme(int theme) {
			this.theme = theme;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButtonText(context.getString(text), listener);
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButtonText(context.getString(text), listener);
		}

		public Builder setPositiveButtonText(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButtonText(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** Builds the dialog under the given title (none when empty). */
		public CustomDialog createDialog(String title) {
			this.title = title;
			return create();
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, theme);
			dialog.setCancelable(cancelable);
			if (TextUtils.isEmpty(title) && message == null && positiveText == null
					&& negativeText == null && contentView != null) {
				dialog.setContentView(contentView);
				return dialog;
			}
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(0xFFFFFFFF);
			root.setMinimumWidth(pad * 16);
			if (!TextUtils.isEmpty(title)) {
				TextView tv = new TextView(context);
				tv.setText(title);
				tv.setTextSize(18);
				tv.setTextColor(0xFF222222);
				tv.setPadding(pad, pad, pad, 0);
				root.addView(tv);
			}
			if (message != null) {
				TextView tv = new TextView(context);
				tv.setText(message);
				tv.setTextSize(16);
				tv.setTextColor(0xFF444444);
				tv.setPadding(pad, pad, pad, pad);
				root.addView(tv);
			} else if (contentView != null) {
				root.addView(contentView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.END);
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			if (buttons.getChildCount() > 0) {
				root.addView(buttons);
			}
			dialog.setContentView(root, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void addButton(LinearLayout parent, final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
