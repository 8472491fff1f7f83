// Stand-in for the Tencent IM SDK (com.tencent.imsdk): log levels (the stand-in does not log by level).
package com.tencent.imsdk;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
