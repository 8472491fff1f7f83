// Stand-in for the Weibo SDK (com.sina.weibo.sdk): response codes (compile-time constants, used as case labels).
package com.sina.weibo.sdk.constant;

public final class WBConstants {
    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;

        private ErrorCode() {
        }
    }

    private WBConstants() {
    }
}
