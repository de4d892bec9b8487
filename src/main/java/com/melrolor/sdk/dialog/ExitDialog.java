/*
 * Asks the user to confirm leaving and reports the result to a GZCallback. On confirm, if a
 * callback exists, it closes all SDK dialogs, releases the SdkManager and reports success code 0.
 * It then calls release once more inside a try. Cancel only closes all SDK dialogs.
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.openapi.GZCallback;

public class ExitDialog extends BaseDialog implements View.OnClickListener {

	private GZCallback callback;

	public ExitDialog(Context context, GZCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected int getLayoutId() {
		return CheckUtils.getLayoutId(getContext(), "gz_dialog_exit");
	}

	@Override
	protected void initViews() {
		// This replaces the non-cancelable setting that onCreate applied just before calling
		// initViews, so a touch outside the dialog closes it.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		Button confirmBtn = findViewById(CheckUtils.getId(
				getContext(), "gz_btn_exit"));
		Button cancelBtn = findViewById(CheckUtils.getId(
				getContext(), "gz_btn_cancel"));
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onShown() {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by resource name at each click and compared with the id of the clicked
		// view.
		if (id == CheckUtils.getId(getContext(), "gz_btn_exit")) {
			if (callback != null) {
				SdkManager.GZYX.dismissAllDialogs();
				SdkManager.GZYX.release();//资源释放
				callback.onSuccess(0, "Success");
			}
			try {
				SdkManager.GZYX.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == CheckUtils.getId(getContext(), "gz_btn_cancel")) {
			SdkManager.GZYX.dismissAllDialogs();
		}
	}
}
