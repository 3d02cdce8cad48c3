package cn.com.melrevik.tsm.business.card;

import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;

/** Gives the card reader for a card application type. */
public class CardManagerFactory {
    private static final CardManagerFactory instance = new CardManagerFactory();

    public static CardManagerFactory instance() {
        return instance;
    }

    /** All card types the TSM issues are PBOC-style purses, read alike. */
    public CardManager getCardManager(EnumCardAppType type) {
        return new CardManager();
    }
}
