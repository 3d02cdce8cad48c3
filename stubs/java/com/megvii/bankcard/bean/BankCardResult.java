// Stand-in for megvii's bank card engine result (com.megvii.bankcard.bean, see BankCardRecognition).
package com.megvii.bankcard.bean;

public class BankCardResult {
    public String bankCardNumber;
    public float confidence;
    public CharacterResult[] characters;

    public static class CharacterResult {
        public float confidence;
    }

    public BankCardResult(String bankCardNumber, float confidence, CharacterResult[] characters) {
        this.bankCardNumber = bankCardNumber;
        this.confidence = confidence;
        this.characters = characters;
    }
}
