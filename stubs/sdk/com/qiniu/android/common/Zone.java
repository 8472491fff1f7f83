// Stand-in for the Qiniu upload SDK (com.qiniu.android): the upload zone; the stand-in always uploads to the
// stand-in server, so a zone is only a token.
package com.qiniu.android.common;

public class Zone {
    public static final Zone httpsAutoZone = new Zone();
}
