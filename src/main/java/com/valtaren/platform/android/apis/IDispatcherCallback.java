package com.valtaren.platform.android.apis;

/**
 * 游戏传给平台的结果回调（登录、退出）。
 */
public interface IDispatcherCallback {
	/**
	 * 操作完成
	 * @param data 登录时为服务器返回的内容，退出时为 "exitGame"
	 */
	public void onFinished(String data);

	/**
	 * 用户取消
	 */
	public void onCancel();

	/**
	 * 操作失败
	 * @param error 错误信息
	 */
	public void onError(String error);
}
