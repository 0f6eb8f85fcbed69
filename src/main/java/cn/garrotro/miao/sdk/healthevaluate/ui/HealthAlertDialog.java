/*
 * Themed dialog whose layout and view ids are resolved by name when it is created. One click
 * listener is shared by all three buttons, so it must tell them apart by view if it needs to.
 * setMode sets the title and picks which buttons are visible. The views exist only after onCreate,
 * which runs on the first show(), so setMode must be called after show().
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.miao.sdk.healthevaluate.device.SdkHelper;

public class HealthAlertDialog extends Dialog {

	private Context				context;
	private View.OnClickListener	listener;
	private Button				sureButton, cancelButton, knowButton;
	private TextView			titleView;

	private int					mode	= 1;

	/**
	 * The context is kept for the name-based resource lookups in onCreate and initViews.
	 */
	public HealthAlertDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	private void initViews() {
		sureButton = (Button) this.findViewById(SdkHelper.getResourceId(
				context,
						"id",
								"button_sure"));
		cancelButton = (Button) this.findViewById(SdkHelper.getResourceId(
				context,
						"id",
								"button_cancel"));
		knowButton = (Button) this.findViewById(SdkHelper.getResourceId(
				context,
						"id",
								"i_know"));
		titleView = (TextView) this.findViewById(SdkHelper.getResourceId(
				context,
						"id",
								"textView_title_mydialog"));

		// All three buttons share one listener. LoginDialogClickListener, for example, finishes
		// the activity whichever button is pressed.
		sureButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		knowButton.setOnClickListener(listener);
	}

	// 模式1显示确定和取消按钮，模式2只显示“我知道了”按钮
	public void setMode(int mode, String title) {
		this.mode = mode;
		// Any mode other than 1 or 2 changes only the stored value and leaves the title and
		// buttons as they are.
		switch (mode) {
			case 1:
				titleView.setText(title);
				sureButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				knowButton.setVisibility(View.GONE);
				break;
			case 2:
				titleView.setText(title);
				sureButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				knowButton.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(SdkHelper.getResourceId(
				context,
						"layout",
								"mm_health_evaluate_alert_dialog"));
		initViews();
	}

}
