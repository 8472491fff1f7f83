// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a message as the stand-in server stores it
// (sequence number, time in seconds, one custom element carrying the JSON text).
package com.tencent.imsdk;

public class TIMMessage {
    final long seq;
    private final long time;
    private final TIMElem elem;

    TIMMessage(long seq, long time, TIMElem elem) {
        this.seq = seq;
        this.time = time;
        this.elem = elem;
    }

    public long getElementCount() {
        return elem == null ? 0 : 1;
    }

    public TIMElem getElement(int i) {
        return i == 0 ? elem : null;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return time;
    }
}
