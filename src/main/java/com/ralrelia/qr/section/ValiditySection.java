package com.ralrelia.qr.section;

import com.ralrelia.qr.util.QrNumberFormat;

import java.util.List;

/**
 * The floors the code is valid for: lowest auto floor, span of the auto floors, count of listed
 * floors, then each floor; each one byte (2 hex digits, floors below ground as two's complement).
 */
public class ValiditySection extends Section {
    public ValiditySection(int maxAutoFloor, List<Integer> floorList, int minAutoFloor) {
        StringBuilder text = new StringBuilder();
        text.append(QrNumberFormat.format(minAutoFloor & 0xFF, 2));
        text.append(QrNumberFormat.format(maxAutoFloor - minAutoFloor, 2));
        text.append(QrNumberFormat.format(floorList.size(), 2));
        for (Integer floor : floorList) {
            text.append(QrNumberFormat.format(floor & 0xFF, 2));
        }
        this.content = text.toString();
        this.length = content.length();
    }
}
