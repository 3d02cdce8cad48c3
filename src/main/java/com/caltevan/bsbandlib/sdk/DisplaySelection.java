package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a display mode and the items the band can show. Bit i of a support or enable mask
 * corresponds to the DisplayItem with index i.
 */
public class DisplaySelection {


    private int displayMode = 0;
    /**
     * Supported information to be displayed
     */
    private DisplayItem[] items;

    DisplaySelection() {
    }

    public DisplaySelection(int displayMode, DisplayItem[] items) {
        this.items = items;
        this.displayMode = displayMode;
    }

    public DisplayItem[] getItems() {
        return items;
    }

    public void setItems(DisplayItem[] items) {
        this.items = items;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * ORs every item's bit into one mask, whether the item is enabled or not. Null or empty input
     * gives 0.
     */
    static long combineBits(DisplayItem[] items) {
        long result = 0;

        if (items == null || items.length == 0) {
            return 0;
        }

        for (DisplayItem item : items) {
            result |= item.bit;
        }

        return result;
    }

    /**
     * Works like combineBits, but disabled items contribute 0, so only enabled items set bits.
     * Null or empty input gives 0.
     */
    static long combineEnabledBits(DisplayItem[] items) {
        long result = 0;

        if (items == null || items.length == 0) {
            return 0;
        }

        for (DisplayItem item : items) {
            result |= item.getEnabledBit();
        }

        return result;
    }

    /**
     * Parse the bit mask code to the list of items.
     *
     * @param displaySupport bit mask of the supported items
     * @param displayEnable bit mask of the enabled items
     * @return the supported items with their enabled state
     */
    static DisplayItem[] parseDisplaySelection(long displaySupport, long displayEnable) {
        // Scans all 64 bits from the lowest up, so items come out ordered by index. Example:
        // support 0b101 with enable 0b100 gives index 0 disabled and index 2 enabled. No support
        // bits gives an empty array, never null.
        List<DisplayItem> temp = new ArrayList<>();
        int i = 0;

        Logger.debug(TAG, String.format(" displaySupport=%08X displayEnable=%08X", displaySupport, displayEnable));
        for (i = 0; i < 64; i++) {
            // if supported
            if (((displaySupport >> i) & 1) == 1) {
                Logger.debug(TAG, "parseDisplaySelection--->" + i);
                DisplayItem item = new DisplayItem(i);
                // if enabled
                item.setEnabled(((displayEnable >> i) & 1) == 1);
                temp.add(item);
            }// end of if supported
        }// end of for

        DisplayItem[] result = new DisplayItem[temp.size()];
        for (i = 0; i < result.length; i++) {
            result[i] = temp.get(i);
        }

        return result;
    }

    private static final String TAG = DisplaySelection.class.getSimpleName();

    /**
     * A single display item: its bit index and whether it is enabled.
     */
    public static class DisplayItem {
        private long bit;
        private int index = 0;
        private boolean enabled = false;

        /**
         * @param index A value of 0 up to 63. 0 is lowest bit.
         */
        public DisplayItem(int index) {
            // Out-of-range indexes are clamped, so 70 becomes 63 and -3 becomes 0.
            this.index = Math.max(0, Math.min(63, index));
            this.bit = 1L << this.index;
        }

        /**
         * @param bit the item's bit; the index is derived from it
         */
        DisplayItem(long bit) {
            this.bit = bit;
            // The index is the base-2 logarithm of the bit, e.g. bit 8 gives index 3.
            this.index = (int) (Math.log(bit) / Math.log(2));
        }

        long getBit() {
            return bit;
        }

        public int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Contributes the bit only while enabled, which combineEnabledBits relies on.
         */
        long getEnabledBit() {
            return enabled ? bit : 0;
        }

    }

}
