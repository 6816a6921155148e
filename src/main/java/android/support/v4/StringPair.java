package android.support.v4;

/**
 * 本类是一般的消息类
 *
 */
public final class StringPair {

    /**
     * 键
     */
    public String key;

    /**
     * 值
     */
    public String value;

}
