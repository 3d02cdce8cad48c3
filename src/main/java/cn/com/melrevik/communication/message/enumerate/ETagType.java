package cn.com.melrevik.communication.message.enumerate;

/** Tag value types: S ASCII, N BCD digits, U UTF-8, H hex, G GBK. */
public enum ETagType {
    S, N, U, H, G
}
