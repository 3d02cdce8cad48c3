package cn.com.melrevik.tsm.business;

import static cn.com.melrevik.tsm.business.BusinessManager.json;

import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.FM_Bytes;

import org.json.JSONObject;

/** Putting card applications on the secure element and taking them off, by TSM scripts. */
public class CardAppInstall {
    private final BusinessManager manager;

    CardAppInstall(BusinessManager manager) {
        this.manager = manager;
    }

    /** Issues the card of a paid issue order onto the secure element; true when done. */
    public boolean issuerVer2(byte[] orderNo, byte issueMode, byte[] data, byte[] extra) throws BusinessException {
        return manager.runScripts("issue", json("orderNo", new String(orderNo), "issueMode", issueMode))
                .optInt("result", 1) == 0;
    }

    /** Deletes the card application of this type from the secure element; its number and the balance it had. */
    public CardAppInfo deleteApp(byte[] mainOrderId, EnumCardAppType type, byte[] seid, String posInfo) throws BusinessException {
        JSONObject answer = manager.runScripts("deleteApp", json("cardAppType", type.getId(),
                "seid", FM_Bytes.bytesToHexString(seid)));
        return new CardAppInfo(FM_Bytes.hexStringToBytes(answer.optString("appNo")), answer.optInt("balance"));
    }
}
