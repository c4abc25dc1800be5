/*
 * Builds a cancelable loading dialog from the goat_loading layout on the GoatMainDialog style,
 * with no title and a transparent window background.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.util.ResUtils;

public class LoadingDialog extends BaseDialog implements DialogInterface.OnCancelListener {

	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, ResUtils.getStyleId(context, "GoatMainDialog"));
		// The title feature must be requested before setContentView, since Window rejects feature
		// requests after content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		int layoutId = ResUtils.getLayoutId(context, "goat_loading");
		setContentView(layoutId);
		messageView = (TextView) findViewById(ResUtils.getId(context, "goat_loading_txt"));

		// Back cancels the dialog but a touch outside does not, and each cancel is routed to this
		// class's onCancel.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
