package cn.com.melrevik.tsm.business.enums;

/** Terminal operating systems. */
public enum EnumTerminalOpType {
    ANDROID(1);

    private final int id;

    EnumTerminalOpType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
