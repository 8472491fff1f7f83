// Stand-in for the Qiniu upload SDK (com.qiniu.android): the outcome of an upload request (HTTP status, error text).
package com.qiniu.android.http;

public final class ResponseInfo {
    /** HTTP status, or -1 when the server could not be reached. */
    public final int statusCode;
    /** null on success. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
