/*
 * Builds a dialog that shows a given title and content text and does not close when the user
 * touches outside it. Its close icon logs the click with RiverDataMonitor and then dismisses the
 * dialog.
 */
package com.valtelin.sdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;

public class QuestionDialog extends BaseDialog {

	public QuestionDialog(Context context, String title, String content) {
		super(context);
		initViewElement(context, title, content);
	}

	private void initViewElement(Context context, String title, String content) {
		// 将布局设置给Dialog
		View view = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(getContext(), "i1_sdk_fb_social_question_dialog"), null);
		setContentView(view);

		setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tvTitle"));
		TextView tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(context,
				"tvContent"));
		tvTitle.setText(title);
		tvContent.setText(content);

		ImageView close = (ImageView) view.findViewById(ResourceUtils.getResourceId(context,
				"iv_dialog_close"));
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Here this is the anonymous listener, not the dialog, so the listener object is
				// what gets passed to the tracker.
				RiverDataMonitor.getInstance().trackViewClick(this, paramView);
				dismiss();
			}
		});

	}

}
