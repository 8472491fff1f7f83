// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a custom element; its data is the JSON text of the message.
package com.tencent.imsdk;

import java.nio.charset.StandardCharsets;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public TIMCustomElem() {
    }

    TIMCustomElem(String json) {
        data = json.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
