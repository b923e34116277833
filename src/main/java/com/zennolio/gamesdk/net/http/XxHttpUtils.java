/*
 * Hands out fresh request builders from a lazily created shared instance. get and post return
 * empty builders, while the two named post variants come with a fixed endpoint URL already set.
 */
package com.zennolio.gamesdk.net.http;

public class XxHttpUtils {

	public static XxHttpUtils mInstance;

	public static final int BASEURLYPE = 1;// 基础url
	
	public static final int BASE_PAY_URLTYPE = 2;// 基础充值url
	public static final int DATAS_URLTYPE = 3;// 数据url

	public static XxHttpUtils getInstance()
	{
		// Double-checked creation: the lock is taken only while no instance exists yet.
		if (mInstance == null)
		{
			synchronized (XxHttpUtils.class)
			{
				if (mInstance == null)
				{
					mInstance = new XxHttpUtils();
				}
			}
		}
		return mInstance;
	}

	/**
	 * GET请求
	 */
	public GetBuilder get(){
		return new GetBuilder();
	}

	/**
	 * POST请求
	 */
	public PostFormBuilder post(){
		return new PostFormBuilder();
	}

	/**
	 * POST请求 充值支付
	 */
	public PostFormBuilder postBASE_PAY_URL(){
		return new PostFormBuilder("http://api.example/mpsw/pm.php");
	}

	/**
	 * POST请求 基础地址
	 */
	public PostFormBuilder postBASE_URL(){
		return new PostFormBuilder("http://api.example/mpsw/index.php");
	}

}
