/*
 * Adds the card-scan, face-detection and notify entries to the table passed in. The dispatcher
 * calls it after its own puts, so a key repeated here would win.
 */
package com.minofen.finance.web.bridge;

import java.util.HashMap;

public class HandlerRegistry {
    public static void registerHandlers(HashMap<String, Class<?>> map) {
        map.put("scanBankID", ScanBankCardHandler.class);
        map.put("scanIDCard", ScanIdCardHandler.class);
        map.put("faceDetect", LivenessHandler.class);
        map.put("notify", NotifyHandler.class);
    }
}
