package cn.com.melrevik.tsm.business.card.base;

import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an electronic purse application (PBOC style) that is already selected on the channel:
 * file 0x15 (issuer info: app serial at 10..20, validity dates at 20..28), the balance and the
 * transaction records of file 0x18.
 */
public class CardManager {
    private static final byte[] READ_INFO = {0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00};
    private static final byte[] GET_BALANCE = {(byte) 0x80, 0x5C, 0x00, 0x02, 0x04};
    private static final int MAX_RECORDS = 10;

    private ApduHandler apduHandler;

    public void setApduHandler(ApduHandler apduHandler) {
        this.apduHandler = apduHandler;
    }

    /** Personalized when its issuer info file can be read, else only installed. */
    public EnumCardAppStatus getStatus() throws BusinessException {
        byte[] response = send(READ_INFO);
        return FM_Bytes.isEnd9000(response) ? EnumCardAppStatus.STATUS_PERSONALIZED : EnumCardAppStatus.STATUS_INSTALL;
    }

    /** The issuer info file 0x15 without its status word. */
    public byte[] getInfo() throws BusinessException {
        return check(send(READ_INFO));
    }

    /** The application number: the last 8 bytes of the 10-byte app serial. */
    public byte[] getAppNo() throws BusinessException {
        return Arrays.copyOfRange(getInfo(), 12, 20);
    }

    /** The number printed on the card: the app serial's BCD digits. */
    public String getFaceID() throws BusinessException {
        return FM_CN.bcdBytesToString(Arrays.copyOfRange(getInfo(), 10, 20));
    }

    /** Start and end date of validity, yyyyMMdd-yyyyMMdd. */
    public String getTimeValidity() throws BusinessException {
        byte[] info = getInfo();
        return FM_Bytes.bytesToHexString(Arrays.copyOfRange(info, 20, 24)) + "-"
                + FM_Bytes.bytesToHexString(Arrays.copyOfRange(info, 24, 28));
    }

    /** The purse balance in cents. */
    public int getBalance() throws BusinessException {
        return toInt(check(send(GET_BALANCE)), 0, 4);
    }

    /** The transaction records, newest first, each with the balance it left. */
    public List<CardAppRecord> getRecords() throws BusinessException {
        List<CardAppRecord> records = new ArrayList<CardAppRecord>();
        int balance = getBalance();
        for (int i = 1; i <= MAX_RECORDS; i++) {
            byte[] record = send(new byte[] {0x00, (byte) 0xB2, (byte) i, (byte) 0xC4, 0x00});
            if (!FM_Bytes.isEnd9000(record)) {
                break;
            }
            EnumTradeType type = EnumTradeType.instance(record[9]);
            int amount = toInt(record, 5, 4);
            records.add(new CardAppRecord(type, amount, balance,
                    FM_Bytes.bytesToHexString(Arrays.copyOfRange(record, 16, 20)),
                    FM_Bytes.bytesToHexString(Arrays.copyOfRange(record, 20, 23))));
            balance += (type == EnumTradeType.TRADE_TYPE_LOAD) ? -amount : amount;
        }
        return records;
    }

    private byte[] send(byte[] apdu) throws BusinessException {
        byte[] response = apduHandler.transceive(apdu);
        if (response == null) {
            throw new BusinessException("no response to " + FM_Bytes.bytesToHexString(apdu),
                    BusinessException.ErrorMessage.local_apdu_reponse_invalid);
        }
        return response;
    }

    private static byte[] check(byte[] response) throws BusinessException {
        if (!FM_Bytes.isEnd9000(response)) {
            throw new BusinessException("card answered " + FM_Bytes.bytesToHexString(response),
                    BusinessException.ErrorMessage.local_apdu_reponse_invalid);
        }
        return Arrays.copyOf(response, response.length - 2);
    }

    private static int toInt(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
