package com.lanrato.riversdk.global.webview.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;

public class GlobalJSMethod extends SDKJSMethod
{
	public static final String TAG = "GlobalJSMethod";
	
	protected GlobalJSPresenter presenter;
	protected PurchaseInfo purchaseInfo;
	
	public GlobalJSMethod()
	{
		presenter = new GlobalJSPresenter();
	}

	public PurchaseInfo getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}


	@JavascriptInterface
	public void closeWebview() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					presenter.closeWebView(getActivity());
				}
			});

		}
	}
	
	/**
	 * h5 帐户中心跳转第3方网页
	 * @param params H5回调的数据
	 * {
			"url": "www.baidu.com", 
	        "loginDir":1,
	        "appendParams":1
	 	}

	 */
	public void openBrowser(String params){
		LogHelper.i(TAG, "bindAccount params = " + params);
	
		presenter.openBrowser(getActivity(), params);
	}

	/**
	 * h5 绑定平台帐户
	 * @param params H5回调的数据
	 * {
			"type": "fb", //fb and  tw and gp
			"callback" : "callback",//H5 回调方法
		}

	 */
	public void bindAccount(String params) {
		LogHelper.i(TAG, "bindAccount params = " + params);
	
		presenter.bindAccount(getActivity(), params, new IJSBusinessPresenter.BusinessCallback() {
				
			@Override
			public void onFinished(String callbackMethod, String result) {
				invokeJSMethod(callbackMethod, result);
			}
		});
	}
	
	/**
	 * h5 切换平台帐户
	 * @param params H5回调的数据
	 * {
			"type": "fb", //fb and  tw and gp and mg
			"callback" : "callback",//H5 回调方法
			"extend" : "", //迁移码
			"pw" : "", 	//迁移码密码
		}
	 */
	public void switchAccount(String params) {
		LogHelper.i(TAG, "swittchAccount");
		
		presenter.switchAccount(getActivity(), params, new IJSBusinessPresenter.BusinessCallback() {
			
			@Override
			public void onFinished(String callbackMethod, String result) {
				invokeJSMethod(callbackMethod, result);
			}
		});
	}
	
	/**
	 * h5 注销当前帐户
	 * @param params H5回调的数据

			
			无参数
	 */
	public void logout(String params) {
		LogHelper.i(TAG, "logout");
		
		presenter.logout(getActivity());
	}
	
	/**
	 * h5 关闭网页
	 * @param params H5回调的数据
			无参数
	 */
	public void closeWebview(String params) {
		closeWebview();
	}
	
	/**
	 * h5 打开充值
	 * @param params H5回调的数据
			因为H5需要告诉SDK用什么方式充值
			//现只分两种方式 1. 第3方支付 2. 谷歌
			
			{
				"way" : "googlePay" // googlePay 走谷歌， 第3方走其他方式
			}
			
	 */
	public void startPayPage(String params) {
		presenter.openRecharge(getActivity(), params, purchaseInfo);
	}
	
	/**
	 * 
	 * @param params
	 * 响应H5剪切功能
	 * 
	  1. 
	 	{
		"content" : "pkjBCL", //要复制到剪切功能的内容
		}
	
	 */
	public void copyText(String params){
		presenter.copyText(getActivity(), params);
	}
	
	public void initPageInfo(String params){
		LogHelper.i(TAG, "initPageInfo params = " + params);
		
		presenter.initPageInfo(getActivity(), params, new IJSBusinessPresenter.BusinessCallback() {
			
			@Override
			public void onFinished(String callbackMethod, String result) {
				invokeJSMethod(callbackMethod, result);
			}
		});
	}

}
