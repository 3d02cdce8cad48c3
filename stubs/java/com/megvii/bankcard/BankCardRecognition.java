// Stand-in for megvii's native bank card recognition engine (com.megvii.bankcard, a native AAR no
// registry serves). A plain stand-in that lets the scan screen run: it reads no digits, so every
// frame comes back with an empty number and zero confidence.
package com.megvii.bankcard;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.bankcard.bean.BankCardResult;

public class BankCardRecognition {
    private boolean ready;

    public BankCardRecognition(Context context) {
    }

    public boolean init(byte[] model) {
        ready = true;
        return true;
    }

    public BankCardResult recognizeNV21Data(byte[] data, int width, int height, Rect roi) {
        if (!ready || data == null || data.length < width * height * 3 / 2) {
            throw new IllegalStateException("engine not ready or bad frame");
        }
        return new BankCardResult("", 0f, new BankCardResult.CharacterResult[0]);
    }

    public void release() {
        ready = false;
    }
}
