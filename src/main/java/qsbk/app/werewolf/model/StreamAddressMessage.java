package qsbk.app.werewolf.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 直播流地址消息
 */
public class StreamAddressMessage extends BaseMessage {

    /**
     * 推流地址
     */
    @JsonProperty("p")
    public String push;

    /**
     * 拉流地址
     */
    @JsonProperty("f")
    public List<String> pull;

    /**
     * pull地址模板
     */
    @JsonProperty("m")
    public String pullTemplate;

    @JsonIgnore
    public List<String> getPullAddresses() {
        // Returns null when pull is null or the template is null or empty, so callers must handle
        // null.
        if (pull == null || TextUtils.isEmpty(pullTemplate)) {
            return null;
        }

        // 用模板替换 "$" 生成完整地址
        for (int i = 0; i < pull.size(); i++) {
            // Overwrites each entry in place and every "$" is replaced; e.g. template "a/$/b" with
            // entry "x" gives "a/x/b".
            pull.set(i, pullTemplate.replace("$", pull.get(i)));
        }

        return pull;
    }

    @JsonIgnore
    public String getPushAddress() {
        return push;
    }
}
