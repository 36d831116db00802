// Stand-in for the Kakao SDK's ErrorCode: the named error codes (numbers of this stand-in's own choosing).
package com.kakao.auth;

public enum ErrorCode {
    CLIENT_ERROR_CODE(-1),
    /** Answered with onSessionClosed when no session is open for the played account. */
    SESSION_CLOSED_CODE(-2);

    private final int errorCode;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The constant with this code, or null when no constant has it.
     */
    public static ErrorCode valueOf(int errorCode) {
        for (ErrorCode code : values()) {
            if (code.errorCode == errorCode) {
                return code;
            }
        }
        return null;
    }
}
