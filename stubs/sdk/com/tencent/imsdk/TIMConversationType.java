// Stand-in for the Tencent IM SDK (com.tencent.imsdk): conversation kinds (only one-to-one is served).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group
}
