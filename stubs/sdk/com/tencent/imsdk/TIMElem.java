// Stand-in for the Tencent IM SDK (com.tencent.imsdk): base of the message elements.
package com.tencent.imsdk;

public abstract class TIMElem {
}
