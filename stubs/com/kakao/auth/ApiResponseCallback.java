// Stand-in for the Kakao SDK's ApiResponseCallback: the answer to one API request.
package com.kakao.auth;

import com.kakao.network.ErrorResult;

public abstract class ApiResponseCallback<T> {

    public abstract void onSuccess(T result);

    public void onFailure(ErrorResult errorResult) {
    }

    public void onSessionClosed(ErrorResult errorResult) {
    }

    public void onNotSignedUp() {
    }

    public void onDidStart() {
    }

    public void onDidEnd() {
    }
}
