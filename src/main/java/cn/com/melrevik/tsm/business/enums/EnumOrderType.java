package cn.com.melrevik.tsm.business.enums;

/** Order kinds: a main order (what is paid) or one of its business orders. */
public enum EnumOrderType {
    ORDER_TYPE_MAIN(1),
    ORDER_TYPE_BUSINESS(2);

    private final int id;

    EnumOrderType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
