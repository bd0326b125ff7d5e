/*
 * Connects the purchase library singleton to Unity in both directions. The static IAP_ methods
 * forward each call straight to IAPBase.Instance(). An instance registered as the listener
 * (MainActivity does this in onCreate) relays each result string unchanged to the Unity object
 * named by unityObjectName, using the callback's own name as the Unity method name.
 */
package com.welmelin.fci;

import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;
import iap.iapbase.IAPBaseListener;

public class IAPHelper implements IAPBaseListener
{
	private static final String unityObjectName = "(Singleton)_IAPManager";
	
	public static void IAP_Init()
	{
		IAPBase.Instance().Init();
	}
	
	public static void IAP_Uninit()
	{
		IAPBase.Instance().Uninit();
	}
	
	public static void IAP_SetUserInfo(String userInfo)
	{
		IAPBase.Instance().SetUserInfo(userInfo);
	}
	
	public static void IAP_Refresh()
	{
		IAPBase.Instance().Refresh();
	}
	
	public static void IAP_RequestRemoteProduct(String productId)
	{
		IAPBase.Instance().RequestRemoteProduct(productId);
	}
	
	public static void IAP_Purchase(String productId)
	{
		IAPBase.Instance().Purchase(productId);
	}
	
	public static void IAP_Finish(String purchase)
	{
		IAPBase.Instance().Finish(purchase);
	}
	
	public static void IAP_GetInfo(String args)
	{
		IAPBase.Instance().GetInfo(args);
	}
	
	/**
	 * Product data arrives as a string and is passed through without parsing.
	 */
	public void OnRemoteProduct(String products)
	{
		UnityPlayer.UnitySendMessage(unityObjectName, "OnRemoteProduct", products);
	}

	public void OnRemoteProductFailed(String error)
	{
		UnityPlayer.UnitySendMessage(unityObjectName, "OnRemoteProductFailed", error);
	}

	public void OnPurchase(String result)
	{
		UnityPlayer.UnitySendMessage(unityObjectName, "OnPurchase", result);
	}

	public void OnPurchaseFailed(String result)
	{
		UnityPlayer.UnitySendMessage(unityObjectName, "OnPurchaseFailed", result);
	}

	public void OnGetInfo(String result)
	{
		UnityPlayer.UnitySendMessage(unityObjectName, "OnGetInfo", result);
	}
}
