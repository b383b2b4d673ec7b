/*
 * Dialog made by its Builder. The builder collects a title, a message and up to two button texts
 * with listeners. create() inflates dialog_custom and fills it in. Each button is wired so that a
 * click calls its listener and then dismisses the dialog.
 */
package com.jallenor.driverclient.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallenor.driverclient.R;

/**
 * 自定义提示框: 标题、内容和两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before the findViewById calls below, which look up views in this layout.
			dialog.setContentView(R.layout.dialog_custom);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			bind(dialog, R.id.dialog_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, R.id.dialog_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bind(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A button whose text was never set is hidden.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the dialog still closes.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Runs after the listener, so the listener sees the dialog still showing.
					dialog.dismiss();
				}
			});
		}
	}

}
