// Stand-in for the Kakao SDK's ErrorResult: the error code of a failed request.
package com.kakao.network;

public class ErrorResult {
    private final int errorCode;

    public ErrorResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorResult{errorCode=" + errorCode + "}";
    }
}
