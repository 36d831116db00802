package com.valtaren.platform.android.apis;

import com.valtaren.platform.android.utils.GetResultCallback;

/**
 * 平台网络线程（HttpGetUtils、HttpPostUtils）的回调：与 GetResultCallback 是同一个接口，
 * onSuccess(String) 收到服务器返回的内容，onFail() 表示请求失败。
 */
public interface ResultCallback extends GetResultCallback {
}
