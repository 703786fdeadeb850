package com.galnotra.sdk.core.async;

/**
 * The outcome of an asynchronous SDK call: its data, or an error code.
 */
public abstract class CallResult<T> {

    private CallResult() {
    }

    public static final class Success<T> extends CallResult<T> {
        private final T mData;

        public Success(T data) {
            mData = data;
        }

        public T getData() {
            return mData;
        }
    }

    public static final class Error<T> extends CallResult<T> {
        private final int mErrCode;
        private final String mErrMsg;

        public Error(int errCode, String errMsg) {
            mErrCode = errCode;
            mErrMsg = errMsg;
        }

        /** With the error's data, which callers that have none pass as Unit. */
        public Error(int errCode, String errMsg, Object data) {
            this(errCode, errMsg);
        }

        public int getErrCode() {
            return mErrCode;
        }

        public String getErrMsg() {
            return mErrMsg;
        }
    }
}
