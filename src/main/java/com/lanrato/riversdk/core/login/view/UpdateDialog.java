/*
 * Shows a dialog with a message and two buttons, set up through Builder, which fills one
 * DialogParams object; touching outside the dialog does not close it. The constructor inflates the
 * layout, finds its views by resource name, and then copies the non-empty params onto them.
 * Cancel, Confirm and the back key each close the dialog and forward to the optional
 * OnBtnClickListener. Back and Cancel both reach onCancel.
 */
package com.lanrato.riversdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 在线升级弹框
 *
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

	private DialogParams mParams;
	private Context mContext;
	private TextView tvContent, tvCancel, tvConfirm;

	public UpdateDialog(Context context, DialogParams params) {
		super(context);
		setCanceledOnTouchOutside(false);
		this.mParams = params;
		this.mContext = context;
		// initView must run before initData, because initData writes into the text views that
		// initView looks up.
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		// dismiss runs before the callback, so the listener is called with the dialog already
		// closed.
		if(v.equals(tvCancel)){
			dismiss();
			if(mParams.onBtnClickListener != null){
				mParams.onBtnClickListener.onCancel();
			}
		} else if(v.equals(tvConfirm)){
			dismiss();
			if(mParams.onBtnClickListener != null){
				mParams.onBtnClickListener.onConfirm();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key reports onCancel, the same as the Cancel button, so the caller sees a
		// single cancel path.
		super.onBackPressed();
		if(mParams.onBtnClickListener != null){
			mParams.onBtnClickListener.onCancel();
		}
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_user_update_dialog"), null);
		setContentView(view);

		tvContent = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
		tvCancel = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
		tvConfirm = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	private void initData(){
		if(StringVerifyUtil.isNotEmpty(mParams.content)){
			tvContent.setText(mParams.content);
		}
		// -1 is the DialogParams default and means keep the layout's own size. Any other value
		// replaces it, read as scaled pixels by setTextSize(float); for example, 16 gives 16sp.
		if(mParams.contentSize != -1){
			tvContent.setTextSize(mParams.contentSize);
		}
		if(StringVerifyUtil.isNotEmpty(mParams.cancelText)){
			tvCancel.setText(mParams.cancelText);
		}
		if(StringVerifyUtil.isNotEmpty(mParams.comfirmText)){
			tvConfirm.setText(mParams.comfirmText);
		}
	}

	/**
	 * Holds what the Builder collects. A null or empty string leaves the layout's own text in
	 * place.
	 */
	public static class DialogParams {

		public String content;  //提示内容
		public int contentSize = -1; // 提示内容字体大小
		public String comfirmText; //确定按钮文字显示
		public String cancelText; //取消按钮文字显示
		public OnBtnClickListener onBtnClickListener;

	}

	public static final class Builder {

		private DialogParams mParams;

		public Builder(){
			mParams = new DialogParams();
		}

		public Builder setContent(String content){
			mParams.content = content;
			return this;
		}

		public Builder setContentSize(int contentSize){
			mParams.contentSize = contentSize;
			return this;
		}

		public Builder setComfirmText(String comfirmText){
			mParams.comfirmText = comfirmText;
			return this;
		}

		public Builder setCancelText(String cancelText){
			mParams.cancelText = cancelText;
			return this;
		}

		public Builder setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
			mParams.onBtnClickListener = onBtnClickListener;
			return this;
		}

		/**
		 * Dialogs built from the same Builder share its single DialogParams object. A setter
		 * called after build therefore also changes the listener that an earlier dialog calls on
		 * click, because the listener is read at click time.
		 */
		public UpdateDialog build(Context context){
			return new UpdateDialog(context, mParams);
		}
	}

}
