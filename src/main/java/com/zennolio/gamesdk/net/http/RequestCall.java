/*
 * Runs a built request on AsyncTask's thread pool and delivers the body to a Callback on the main
 * thread. doGetData checks connectivity first; when offline, it toasts and hands an error message
 * straight to the callback. Otherwise the task shows the optional loading dialog and calls
 * callHttpRequestAndResponse in the background. It then closes the dialog and forwards the result
 * by HTTP status. The class also listens for dialog cancellation, which cancels the running task
 * so no result is delivered.
 */
package com.zennolio.gamesdk.net.http;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.XXSDK;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.net.HttpCallResult;
import com.zennolio.gamesdk.net.net.HttpUtility;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

public class RequestCall extends HttpUtility implements DialogInterface.OnCancelListener {

	private XxHttpRequest xxHttpRequest;
	private Callback callback;
	private HttpMethod method;
	private long readTimeOut;
	private long writeTimeOut;
	private long connTimeOut;
	private AsyncTask<String, Integer, HttpCallResult> postAsyncTask;
	
	public RequestCall(XxHttpRequest xxHttpRequest, HttpMethod method) {
		this.xxHttpRequest = xxHttpRequest;
		this.method = method;
	}
	
	public long getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public long getWriteTimeOut() {
		return writeTimeOut;
	}

	public void setWriteTimeOut(long writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
	}

	public long getConnTimeOut() {
		return connTimeOut;
	}

	public void setConnTimeOut(long connTimeOut) {
		this.connTimeOut = connTimeOut;
	}
	
	public void execute()
	{
		doGetData();
	}

	/**
	 * The callback must be stored before doGetData runs. The no-argument execute keeps whatever
	 * callback was set before, null if none, and then results are dropped.
	 */
	public void execute(Callback callback)
	{
		this.callback = callback;
		doGetData();
	}
	public void doGetData(){
		if(!CommonFunctionUtils.isNetWorkAvailable(XxBaseInfo.gContext)){
			ToastUtils.toastShow(XxBaseInfo.gContext, "网络错误");
			if (callback != null) {
				callback.onAfter(getErrMsgInner(null));
			}

		}else{
			postAsyncTask = new AsyncTask<String, Integer, HttpCallResult>() {

				@Override
				protected HttpCallResult doInBackground(String... params) {
					HttpCallResult mResult;
					try {
						Log.i("xinxin", "url=" + xxHttpRequest.url);
						Log.i("xinxin",
								"xxHttpRequest.mParameters="
										+ xxHttpRequest.mParameters.toString());
					} catch (Exception e) {
						// 日志输出失败时忽略
					}

					mResult = callHttpRequestAndResponse(xxHttpRequest.url,
							"utf8",
							xxHttpRequest.mParameters, method);
					Log.i("xinxin", "result = " + mResult.result);

					return mResult;
				}

				@Override
				protected void onPostExecute(HttpCallResult result) {

					super.onPostExecute(result);
					try {
						// For the reg_msg action, the loading dialog is left open after the
						// response.
						if (!"reg_msg"
								.equals(xxHttpRequest.params.get("do"))) {
							Log.i("xinxin",
									"do = " + xxHttpRequest.params.get("do"));
							XxLoadingDialog.cancelDialogForLoading();
						}
						Log.i("xinxin", "http result = " + result.result);
					} catch (Exception e) {
						// 日志输出失败时忽略
					}
					if (result != null && !TextUtils.isEmpty(result.result)) {

						// Status 200 passes the raw body to the callback. 555 passes
						// getErrMsgInner's text and also toasts it. Any other status with a
						// non-empty body reaches no callback.
						if (result.state == 200) {
							if(callback != null){
								callback.onAfter(result.result);

							}

						} else if (result.state == 555) {
							if (callback != null) {
								callback.onAfter(getErrMsgInner(result));

								ToastUtils.toastShow(XXSDK.getInstance().getContext().getApplicationContext(), getErrMsgInner(result));
							}

						}
					} else {
						// 发生网络错误
						if (callback != null) {
							// A null result or an empty body is treated as a network failure.
							callback.onAfter(getErrMsgInner(result));
						}
					}

				}

				@Override
				protected void onPreExecute() {

					// Registering this object as the cancel listener lets the user abort the
					// request by dismissing the dialog.
					if (xxHttpRequest.paramsBean.isShowprogressDia()) {
						XxLoadingDialog.showDialogForLoading(
								xxHttpRequest.paramsBean.getmActivity(), xxHttpRequest.paramsBean.getDiaMsg(), true).setOnCancelListener(RequestCall.this);
					}
				}

			};
			// The thread pool executor lets several requests run in parallel instead of queueing
			// on AsyncTask's serial default.
			postAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (postAsyncTask != null) {
			if (!postAsyncTask.isCancelled()) {
				// Only a task still in its background step is cancelled. cancel(true) interrupts
				// that thread, and AsyncTask then skips onPostExecute, so the callback never
				// fires.
				if (postAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					postAsyncTask.cancel(true);
					postAsyncTask = null;

				}
			}
		}
	}
}
