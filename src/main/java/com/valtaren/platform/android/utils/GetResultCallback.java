package com.valtaren.platform.android.utils;

/**
 * <p/>
 * 网络请求类回调统一接口
 */
public interface GetResultCallback {
    /**
     *  网络请求成功后的回调接口
     * @param result
     */
    public void onSuccess(String result);

    /**
     * 网络请求失败后的回调接口
     */
    public void onFail();
}
