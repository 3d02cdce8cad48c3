/*
 * Exposes card-application operations to the client, mostly by forwarding to the process-wide
 * BusinessManager's trade, install and local-data layers. A few operations talk to the secure
 * element directly through the ApduExternalHandler: wallet reset, application status and chip
 * identifier reads. setApduExternalHandler must be called first, because it stores the handler
 * used here and also passes it to the business layer, so both share one channel. Direct card
 * operations follow a fixed order: check that the handler is idle, connect, open or select the
 * application, exchange commands, and close in a finally block. Most forwarding methods turn an
 * ImplRuntimeException into null, 0 or false, while BusinessException reaches the caller.
 */
package cn.com.melrevik.nfcos.client.libs.general.impl;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.db.DBHelper;
import cn.com.melrevik.nfcos.client.libs.general.log.FMLog4Android;
import cn.com.melrevik.nfcos.client.libs.general.util.TagUitl;
import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.BusinessManager;
import cn.com.melrevik.tsm.business.BusinessManagerFactory;
import cn.com.melrevik.tsm.business.bean.Activity;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.InvoiceToken;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.bean.PreDepositInfo;
import cn.com.melrevik.tsm.business.bean.TerminalBackInfo;
import cn.com.melrevik.tsm.business.bean.UserInfo;
import cn.com.melrevik.tsm.business.card.CardManagerFactory;
import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.enums.EnumTerminalOpType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.algorithm.DES;
import cn.com.melrevik.util.algorithm.MAC;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NfcosClientManagerImpl implements NfcosClientManager{

    /**
     * Set only through setApduExternalHandler; until then the direct card methods either throw or
     * call open on null.
     */
    private ApduExternalHandler apduHandler = null;
    /**
     * Obtained once from the factory in the constructor and used by every delegating method.
     */
    private BusinessManager businessManager = null;
    private FMLog logger = null;


    /**
     * AID opened or selected for every card application type except LNT; getAid hands out copies
     * only.
     */
    private static final   byte[] defaultAid = {(byte)0xA0, 0x00, 0x00, 0x00, 0x03,(byte)0x86,(byte) 0x98, 0x07, 0x01};
    private static final   byte[] lntAid = new byte[]{};
    /**
     * Command prefix used by getCardAppState; a cloned copy gets the AID length in its last byte,
     * so this shared array is never written.
     */
    private static final   byte[] selectHeader = new byte[]{ 0x00, (byte)0xA4, 0x04, 0x00, 0x09};
    /**
     * Seed diversified with 8 card bytes in clearWallet to derive the key that verifies the card's
     * MAC.
     */
    private static final   byte[] issuerKeySeed = new byte[]{'*','*','*','*','*','*','*','*','*','*','*','*','*','*','*','*'};
    /**
     * Seed diversified with the same 8 card bytes to derive the key behind the reset-command MAC.
     */
    private static final   byte[] sessionKeySeed = new byte[]{};
    /**
     * Fixed 4 bytes sent as the start of the reset command data; bytes 2 and 3 also go into the
     * reset key derivation.
     */
    private static final   byte[] challengeBytes = new byte[]{1,2,3,4};


    public NfcosClientManagerImpl()
    {
        // Registers a DBHelper as local data store and sets a 3-byte terminal descriptor whose
        // last byte is the ANDROID op type id.
        businessManager = BusinessManagerFactory.getBusinessManager();
        DBHelper helper = new DBHelper(null,1);
        businessManager.registerLocalDataHandler(helper);
        byte[] phoneInfo = new byte[3];
        phoneInfo[0] = 0x02;
        phoneInfo[1] = 0x01;
        phoneInfo[2] = (byte)EnumTerminalOpType.ANDROID.getId();
        businessManager.setMobileInfo(phoneInfo);
        // The Android logger with display enabled is installed into the LogFactory singleton, so
        // library code logging through LogFactory writes to it as well.
        logger = new FMLog4Android();
        logger.setShowLogFlag(true);
        LogFactory.getInstance().setLog(logger);
    }

    /**
     * Picks the LNT AID only for CARD_APP_TYPE_LNT and the default AID for any other type; clone
     * gives each caller its own array, so callers cannot alter the constants.
     */
    private final byte[] getAid(EnumCardAppType type){
    	try {
    		return  (type == EnumCardAppType.CARD_APP_TYPE_LNT)? lntAid.clone():defaultAid.clone();
		} catch (ImplRuntimeException i) {
			return null;
		}
    }

    @Override
    public MainOrder applyIssue(EnumCardAppType type, int money, byte[] pub1, int salePrice, String posInfo, byte[] seid) throws BusinessException {
        try {
            // posInfo is encoded with the platform default charset; a null posInfo throws
            // NullPointerException here, before any TLV is built.
            byte[] posInfoTLV = posInfo.getBytes();
            // The request is a chain of TLVs in fixed order: tag 0x02 sale price and tag 0x01
            // money, each as a 4-byte int, then tag 0x03 pub1 and tag 0x05 the position info.
            byte[] priceTLV =  TagUitl.buildTLV((byte)0x02,FM_Bytes.intToBytes(salePrice,4));
            byte[] moneyTLV = TagUitl.buildTLV((byte)0x01,FM_Bytes.intToBytes(money,4));
            byte[] pubTLV = TagUitl.buildTLV((byte)0x03,pub1);
            byte[] posInfoTLVData = TagUitl.buildTLV((byte)0x05,posInfoTLV);
            byte[] applyInfo = FM_Bytes.concatArrays(priceTLV , moneyTLV,pubTLV,posInfoTLVData);
            logger.info(FM_Int.startsWith(3, ""),FM_Utils.copyValueOf(3, 14, "")+FM_Bytes.bytesToHexString(applyInfo));
            // The concatenated TLVs go to applyAct4Pay for the given secure element; the returned
            // MainOrder is the order to be paid.
            return businessManager.getCardAppTrade().applyAct4Pay(seid,type,applyInfo);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }


    @Deprecated
    public MainOrder applyIssueByProduct(EnumCardAppType type, String productCode, byte[] paytime, int price, String posInfo, byte[] seid) throws BusinessException {
        try{
            byte[] posInfoTLV = posInfo.getBytes();
            byte[] productCodeTLVData = productCode.getBytes();
            // Same TLV layout idea as applyIssue, but tag 0x01 carries the product code bytes and
            // tag 0x03 the pay time, appended last after price, pay time and position info.
            byte[] priceTLV =  TagUitl.buildTLV((byte)0x02,FM_Bytes.intToBytes(price,4));
            byte[] pubTLV = TagUitl.buildTLV((byte)0x03,paytime);
            byte[] posInfoTLVData = TagUitl.buildTLV((byte)0x05,posInfoTLV);
            byte[] productCodeTLV = TagUitl.buildTLV((byte)0x01,productCodeTLVData);
            byte[] applyInfo = FM_Bytes.concatArrays(priceTLV,pubTLV,posInfoTLVData,productCodeTLV);
            logger.info(FM_Long.valueOf("", 5),FM_Int.startsWith(5, "")+FM_Bytes.bytesToHexString(applyInfo));
            return businessManager.getCardAppTrade().applyAct4Pay(seid,type,applyInfo);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }


    @Override
    public MainOrder applyPay(int serviceType, int money, byte[] serviceInfo, EnumCardAppType type) throws BusinessException {
        try {
            // Passes the arguments straight to apply4Pay; no TLV packing is done for this kind of
            // order.
            return businessManager.getCardAppTrade().apply4Pay(serviceType,money,serviceInfo,type);

        }catch (ImplRuntimeException i){
            return null;
        }
    }
    @Override
    public MainOrder applyRecharge(EnumCardAppType type,int money, int salePrice, byte[] pub1,byte[] seid) throws BusinessException {


            try {
                // Builds the same price, money and pub1 TLVs as applyIssue but with no
                // position-info TLV, and uses the same applyAct4Pay call.
                byte[] priceTLV =  TagUitl.buildTLV((byte)0x02,FM_Bytes.intToBytes(salePrice,4));
                byte[] moneyTLV = TagUitl.buildTLV((byte)0x01,FM_Bytes.intToBytes(money,4));
                byte[] pubTLV = TagUitl.buildTLV((byte)0x03,pub1);
                byte[] applyInfo = FM_Bytes.concatArrays(priceTLV , moneyTLV,pubTLV);
                logger.info(FM_Exception.endsWith(5, 82, ""),FM_CN.lastIndexOf("", 3)+FM_Bytes.bytesToHexString(applyInfo));
                MainOrder returnData = businessManager.getCardAppTrade().applyAct4Pay(seid,type,applyInfo);

                return returnData;
            }catch (ImplRuntimeException i)
            {
                return null;
            }
    }

    @Override
    public int clearWallet(EnumCardAppType type, boolean isCheckMac) throws BusinessException {
        // LNT wallets are refused up front, before the handler is touched.
        if(type == EnumCardAppType.CARD_APP_TYPE_LNT) {
            throw new BusinessException(Util4Java.split("", 3, 46),BusinessException.ErrorMessage.business_business_no_support);
        }

        logger.info(BCCUtil.substring("", 4, 37),FM_Int.startsWith(2, ""));
        if(null == apduHandler)
        {
            throw new BusinessException(FM_Bytes.equals("", 5, 49), BusinessException.ErrorMessage.local_business_apdu_handler_null);
        }
        // A handler that is already connected counts as busy; this call refuses rather than share
        // the channel.
        if(apduHandler.isConnect())
        {
            throw new BusinessException(FM_Exception.endsWith(3, 31, ""), BusinessException.ErrorMessage.local_business_apdu_handler_busying);
        }
        // connect runs before the try, so a failed connect throws without reaching the finally
        // that calls close.
        boolean connectStatus = apduHandler.connect();
        if( false == connectStatus)
        {
            throw new BusinessException(FM_CN.lastIndexOf("", 3),BusinessException.ErrorMessage.business_1920_unknow);
        }
        try {
            // Opens the application chosen by getAid; the first command's reply must end in 9000
            // and be long enough for bytes 12 to 19 to be read.
            apduHandler.open(getAid(type));
            byte[] selectApp = {0x00, (byte)0xB0, (byte)0x95, 0x00, 0x00};
            byte[] response = apduHandler.transceive(selectApp);
            if (false == FM_Bytes.isEnd9000(response)) {
                throw new BusinessException(FM_CN.lastIndexOf("", 2) + FM_Bytes.bytesToHexString(response), BusinessException.ErrorMessage.local_apdu_reponse_invalid);
            }
            // These 8 reply bytes (offsets 12 to 19) diversify both key seeds, so the issuer and
            // session keys are specific to this card.
            byte[] info = Arrays.copyOfRange(response, 12,20);
            // 获得密钥
            byte[] issuerKey = TagUitl.divKey(issuerKeySeed, info);
            byte[] sessionKey = TagUitl.divKey(sessionKeySeed, info);
            byte[] getChallengeCmd = {(byte)0x80, 0x50, 0x00,0x02,
                    0x0b,0x01, 0x00, 0x00, 0x00, (byte)0xc8, 0x28, 0x12, (byte)0xdd, (byte)0xdd, (byte)0xdd,(byte) 0xdd};
            // Its reply supplies the 4-byte header that is sent back later as the clear command
            // and used as input to both MACs.
            response = apduHandler.transceive(getChallengeCmd);
            if (false == FM_Bytes.isEnd9000(response)) {
                throw new BusinessException(FM_Int.startsWith(4, "") + FM_Bytes.bytesToHexString(response), BusinessException.ErrorMessage.local_apdu_reponse_invalid);
            }
            // 获得内容
            byte[] header = Arrays.copyOfRange(response, 0, 4);
            // 校验卡片返回的 MAC
            if (isCheckMac) {
                // Reply layout used here: sequence at bytes 4 and 5, card random at 8 to 11, and a
                // 4-byte MAC just before the 2-byte status word.
                byte[] seq = Arrays.copyOfRange(response, 4, 6);
                byte[] random1 = Arrays.copyOfRange(response, 8, 12);
                byte[] challengeMac = Arrays.copyOfRange(response, response.length - 6, response.length-2);
                // Session key = 3DES under the issuer key of random(4) + sequence(2) + 80 00,
                // which gives an 8-byte block.
                byte[] sessionKeyData = DES.encrypt4des3(issuerKey, FM_Bytes.concatArrays(random1, seq, new byte[]{(byte)0x80, 0x00}));
                byte[] sessionMac = MAC.calculateMAC4DES(sessionKeyData, new byte[8], FM_Bytes.concatArrays(header, new byte[]{0x00, 0x00, 0x00, (byte)0xc8, 0x02, 0x28, 0x12, (byte)0xdd, (byte)0xdd, (byte)0xdd,(byte) 0xdd}));
                // Only the first 4 bytes of the computed MAC are compared with the card's; a
                // mismatch aborts before anything is written.
                boolean isEquals = Arrays.equals(challengeMac, Arrays.copyOfRange(sessionMac, 0, 4));
                if (false == isEquals) {
                    throw new BusinessException(FM_Utils.copyValueOf(2, 23, ""), BusinessException.ErrorMessage.business_business_no_support);
                }
            }


            // The clear command is just the 4-byte header from the previous reply, because
            // concatenating an empty array adds nothing.
            byte[] clearCmd = FM_Bytes.concatArrays(header, new byte[0]);
            response = apduHandler.transceive(clearCmd);
            if (false == FM_Bytes.isEnd9000(response)) {
                throw new BusinessException(FM_Exception.endsWith(3, 69, "") + FM_Bytes.bytesToHexString(response), BusinessException.ErrorMessage.local_apdu_reponse_invalid);
            }
            // 复位钱包
            SimpleDateFormat sdf1 = new SimpleDateFormat(CRCUtil.subSequence(3, ""));
            SimpleDateFormat sdf2 = new SimpleDateFormat(BCCUtil.substring("", 4, 18));
            Date currentTime = new Date();
            // Both time fields are the formatted current time read as hex digits, so each pair of
            // formatted digits becomes one byte; one Date feeds both, so they agree.
            byte[] updateTime = FM_Bytes.hexStringToBytes(sdf1.format(currentTime));
            byte[] updateTime2 = FM_Bytes.hexStringToBytes(sdf2.format(currentTime));
            // These offsets are read from the clear command's reply, not the earlier one: sequence
            // at bytes 4 and 5 and card info at 11 to 14.
            byte[] cardSeq = Arrays.copyOfRange(response, 4, 6);
            byte[] cardInfo = Arrays.copyOfRange(response, 11, 15);
            // Reset key = 3DES under the session key of card info(4) + sequence(2) +
            // challengeBytes[2..3](2), again one 8-byte block.
            byte[] resetMac = DES.encrypt4des3(sessionKey, FM_Bytes.concatArrays(cardInfo, cardSeq, Arrays.copyOfRange(challengeBytes, 2, 4)));
            byte[] resetMac2 = MAC.calculateMAC4DES(resetMac, new byte[8],
                    FM_Bytes.concatArrays(header,
                            new byte[0],
                            updateTime,
                            updateTime2));
            // MAC over header plus both time fields with a zero IV, cut to its first 4 bytes.
            byte[] resetData = Arrays.copyOfRange(resetMac2, 0, 4);
            // Lc 0x0F declares 15 data bytes: 4 challenge bytes and 4 MAC bytes leave 7 for the
            // two time fields together.
            byte[] resetCmd = FM_Bytes.concatArrays(new byte[]{(byte)0x80, 0x54, 0x01,0x00, 0x0F }, challengeBytes,updateTime,updateTime2,resetData);
            response = apduHandler.transceive(resetCmd);
            // Returns 0 when the reset reply ends in 9000 and 1 for any other status; failures
            // earlier in the sequence throw BusinessException instead.
            return (!FM_Bytes.isEnd9000(response))?1:0;
        }
        finally {
            // Runs whether the sequence returns or throws, so the handler is never left connected
            // after a successful connect.
            apduHandler.close();
        }
    }

    @Override
    public CardAppInfo deleteApp(byte[] command, EnumCardAppType type, byte[] seid, String posInfo) throws BusinessException {
        try {
            logger.info(FM_Bytes.equals("", 1, 21), Util4Java.split("", 5, 41));

            // Installation-layer deletion; unlike the trade calls, it also takes the raw command
            // and the position info.
            return businessManager.getCardAppInstall().deleteApp(command, type,seid, posInfo);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public boolean doIssue(byte[] data, byte[] aid) throws BusinessException {
        try {
                // Forwards to issuerVer2 with a fixed 0x01 argument and null as its last argument.
                return businessManager.getCardAppInstall().issuerVer2(data, (byte) 0x01,aid, null);
        }catch (ImplRuntimeException i)
        {
            return false;
        }
    }

    @Override
    public int doRefund(byte[] order) throws BusinessException {
        try {
            return businessManager.getCardAppTrade().doRefund(order);
        }catch (ImplRuntimeException i)
        {
            return 0;
        }
    }

    @Override
    public int doUnsolvedOrder(byte[] userName, byte[] orders) throws BusinessException {
        try {
            return businessManager.getCardAppTrade().doUnsolvedOrder(userName,orders);
        }catch (ImplRuntimeException i)
        {
            return 0;
        }
    }

    @Override
    public byte[] getAppNo(EnumCardAppType type) throws BusinessException {
        try {
            // Requires setApduExternalHandler first; the handler is opened on the type's AID
            // without connect or close, and the trade layer then reads the application number.
            apduHandler.open(getAid(type));
            return businessManager.getCardAppTrade().getAppNo(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public Integer getBalance(EnumCardAppType type) throws BusinessException {
        try {
            // Same pattern as getAppNo: open the application, then read the balance through the
            // trade layer; a null from the trade layer is passed through unchanged.
            apduHandler.open(getAid(type));
            Integer data = null;
            data = businessManager.getCardAppTrade().getBalance(type);
            return data;
        }catch (ImplRuntimeException i)
        {
            return null;
        }

    }

    @Override
    public CardAppInfo getCardAppInfo(int id, EnumCardAppType type) throws BusinessException {
        try {
            // Opens the application for type before the trade layer reads the info identified by
            // id.
            apduHandler.open(getAid(type));
            return businessManager.getCardAppTrade().getCardAppInfo(id,type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public List<CardAppRecord> getCardAppRecords(EnumCardAppType type) throws BusinessException {
        try {
            // Opens the application for type before the trade layer reads its transaction records.
            apduHandler.open(getAid(type));
            return businessManager.getCardAppTrade().getCardAppRecords(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public EnumCardAppStatus getCardAppState(EnumCardAppType type) throws BusinessException {

        // Unlike the open-then-delegate methods, this one checks for a missing or busy handler and
        // manages connect and close itself.
        if(null == apduHandler)
        {
            throw new BusinessException(FM_CN.lastIndexOf("", 4),
                    BusinessException.ErrorMessage.local_business_apdu_handler_null);
        }

        if(apduHandler.isConnect())
        {
            throw new BusinessException(FM_Int.startsWith(2, ""),
                    BusinessException.ErrorMessage.local_business_apdu_handler_busying);
        }
        // Default result: returned unchanged when the select reply is not 9000.
        EnumCardAppStatus result = EnumCardAppStatus.STATUS_NO_APP;
        byte[] aid = getAid(type);
        boolean connectStatus = apduHandler.connect();
        if(false == connectStatus)
        {
            throw new BusinessException(Util4Java.split("", 2, 26), BusinessException.ErrorMessage.business_1920_unknow);
        }
        try {
            byte[] command = selectHeader.clone();
            // Example: a 9-byte AID sets the last header byte to 0x09, so the command is the 5
            // header bytes followed by the AID.
            command[4] = (byte)(aid.length & 0xFF);
            byte[] responseBytes = apduHandler.transceive(FM_Bytes.concatArrays(command,aid));
            if(false == FM_Bytes.isEnd9000(responseBytes)) {
                return result;
            }
            // The select succeeded, so at least an installed state is known before the
            // type-specific card manager is asked.
            result = EnumCardAppStatus.STATUS_INSTALL;
             apduHandler.open(aid);
             CardManagerFactory cardManagerFactory = CardManagerFactory.instance();
             CardManager cardManager = cardManagerFactory.getCardManager(type);
             // The card manager gets the same handler, so its status query runs on the connection
             // and application opened just above.
             cardManager.setApduHandler(apduHandler);

             // If getStatus throws, the exception propagates after the finally closes the handler
             // and no status is returned.
             result = cardManager.getStatus();

        }
        finally {
            apduHandler.close();
        }

        return result;
    }

    @Override
    public EnumCardAppType getCardAppType() throws BusinessException {
        try {
            // No handler is opened here; the trade layer alone decides the type.
            return businessManager.getCardAppTrade().getCardAppType();
        }catch (ImplRuntimeException i)
        {
            return null;
        }

    }

    @Override
    public List<EnumCardAppType> getCardAppTypeList() throws BusinessException {
        try {
            return businessManager.getCardAppTrade().getCardAppTypes();
        }catch (ImplRuntimeException i) {
            return null;
        }

    }
    @Override
    public String getFaceID(EnumCardAppType type) throws BusinessException {
        try {
            // Opens the application for type before the trade layer reads the face id.
            apduHandler.open(getAid(type));
            return businessManager.getCardAppTrade().getFaceID(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public String getInvoiceToken(byte[] userName) throws BusinessException {
        try {
            // Per-user token lookup returning one string; the no-argument overloads return lists.
            return businessManager.getCardAppTrade().getInvoiceToken(userName);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public List<InvoiceToken> getInvoiceToken() throws BusinessException {
        try {
            // Same call as getInvoiceTokens; both return the Ver3 token list.
            return businessManager.getCardAppTrade().getInvoiceTokenVer3();
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public List<InvoiceToken> getInvoiceTokens() throws BusinessException {
        try {
            return businessManager.getCardAppTrade().getInvoiceTokenVer3();
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public String getMOC(EnumCardAppType type)throws BusinessException {
        try {
            // Opens the application for type before the trade layer reads the value.
            apduHandler.open(getAid(type));
            return businessManager.getCardAppTrade().getMOC(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }
    @Override
    public byte[] getSeid4FmshChip() throws BusinessException {
        byte[] result = null;
        // Throws NullPointerException rather than BusinessException here, and no busy check is
        // done before connect.
        if(null == this.apduHandler)
        {
            throw new NullPointerException(Util4Java.split("", 2, 10));
        }
        boolean openState = apduHandler.connect();
        if(false == openState)
        {
            throw new BusinessException(CRCUtil.subSequence(1, ""), BusinessException.ErrorMessage.business_1920_unknow);
        }
        try {
            // Two fixed commands are sent in order; each reply must end in 9000, otherwise the
            // reply is reported in hex.
            byte[] responseBytes = apduHandler.transceive(FM_Bytes.hexStringToBytes(FM_Exception.endsWith(2, 42, "")));
            if(false == FM_Bytes.isEnd9000(responseBytes)){
                throw new BusinessException(FM_Exception.endsWith(6, 18, "") + FM_Bytes.bytesToHexString(responseBytes),
                        BusinessException.ErrorMessage.local_apdu_reponse_invalid);
            }
            responseBytes = apduHandler.transceive(FM_Bytes.hexStringToBytes(FM_Bytes.equals("", 1, 1)));
            if(false == FM_Bytes.isEnd9000(responseBytes)){
                throw new BusinessException(Util4Java.split("", 2, 50) + FM_Bytes.bytesToHexString(responseBytes),
                        BusinessException.ErrorMessage.local_apdu_reponse_invalid);
            }
            // Result = bytes 15 to 18 followed by bytes 23 to 26 of the second reply, 8 bytes in
            // total.
            result = FM_Bytes.concatArrays(Arrays.copyOfRange(responseBytes, 15, 19), Arrays.copyOfRange(responseBytes, 23, 27));
            logger.info(FM_Exception.endsWith(4, 36, ""), FM_Shorts.regionMatches(1, 93, "") + FM_Bytes.bytesToHexString(result));
        }finally {
            apduHandler.close();
        }

        return result;
    }
    @Override
    public String getTimeValidity(EnumCardAppType type) throws BusinessException {
        try {
            // Opens the application for type before the trade layer reads the validity time.
            apduHandler.open(getAid(type));
            return businessManager.getCardAppTrade().getTime4Validity(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public LoginInfo login(String userName, String password) throws BusinessException {
        try {
            // Delegates to loginVer2; the returned LoginInfo comes from the trade layer.
            return businessManager.getCardAppTrade().loginVer2(userName,password);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public int logout() throws BusinessException {
        try {
            // Ends the session through the trade layer and returns its status code.
            return businessManager.getCardAppTrade().logout();
        }catch (ImplRuntimeException i)
        {
            return 0;
        }
    }

    @Override
    public int modifyPassword(String oldPassword, String newPassword) throws BusinessException {
        try {
            // Password change is done entirely by the trade layer; its status code is returned.
            return businessManager.getCardAppTrade().modifyPassword(oldPassword,newPassword);
        }catch (ImplRuntimeException i)
        {
            return 0;
        }

    }

    @Override
    public int orderCancel(EnumOrderType type,byte[] userName, byte[] order) throws BusinessException {
        try {
           // Cancelling is implemented as setting the order status to invalid for the given order
           // type and user.
           return businessManager.getCardAppTrade().setOrderStatus(order,type, userName, EnumOrderStatus.invalid);
        }catch (ImplRuntimeException i)
        {
            return 0;
        }

    }
    @Override
    public List<Activity> queryActivities(EnumCardAppType type) throws BusinessException {
        try {
            return businessManager.getCardAppTrade().queryActivities(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    /**
     * 预充值卡种数额查询
     */
    @Override
    public List<PreDepositInfo> queryBlance4PreDeposit(EnumCardAppType type) throws BusinessException {
        try {
            // Delegates to queryPreDepositVer2 for the given card type.
            return businessManager.getCardAppTrade().queryPreDepositVer2(type);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public BusinessOrder queryBusinessOrder(byte[] order) throws BusinessException {
        try {
            // Fetches a single business order by its order bytes.
            return businessManager.getCardAppTrade().queryBusinessOrder(order);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public List<BusinessOrder> queryBusinessOrders(int page, int size, EnumCardAppType cardAppType, EnumBusinessOrderType type, List<EnumOrderStatus> status) throws BusinessException {
        try {
            // Calls the overload below with a null certificate number, so both overloads end up in
            // queryBusinessOrdersVer4.
            return queryBusinessOrders(page, size, cardAppType, type, status,null);
        }catch (ImplRuntimeException i)
        {
            return null;
        }

    }
    @Override
    public List<BusinessOrder> queryBusinessOrders(int page, int size, EnumCardAppType cardAppType, EnumBusinessOrderType type, List<EnumOrderStatus> status, byte[] certNo) throws BusinessException {
        try {
            // Page, size and filters pass through unchanged; certNo may be null, as the overload
            // above shows.
            return businessManager.getCardAppTrade().queryBusinessOrdersVer4(page,size,cardAppType,type,status, certNo);
        }catch (ImplRuntimeException i)
        {
            return null;
        }

    }

    @Override
    /**
     * 查询主订单
     */
    public MainOrder queryMainOrder(byte[] order) throws BusinessException {
        try {
            // Fetches a single main order by its order bytes.
            return businessManager.getCardAppTrade().queryMainOrder(order);
        }catch (ImplRuntimeException i)
        {
            return null;
        }

    }

    @Override
    /**
     * 支持获取使用APP类型
     */
    public List<MainOrder> queryMainOrders(int page, int size, EnumCardAppType cardAppType, List<EnumOrderStatus> status) throws BusinessException {
        try {
            // The Ver4 call takes status before card application type, the reverse of this
            // method's parameter order.
            return businessManager.getCardAppTrade().queryMainOrdersVer4(page,size,status, cardAppType);
        }catch (ImplRuntimeException i)
        {
            return null;
        }

    }

    /**
     * 查询支付订单
     */
    @Override
    public PayOrder queryPayOrder(byte[] order) throws BusinessException {
        try {
            // Fetches a single pay order by its order bytes.
            return businessManager.getCardAppTrade().queryPayOrder(order);
        }catch (ImplRuntimeException i)
        {
            return null;
        }
    }

    @Override
    public boolean recharge(byte[] tokenID, byte[] userName) throws BusinessException {
        try {
            // Recharge is remote: the token and user name go to the trade layer, which returns
            // success as a boolean.
            return businessManager.getCardAppTrade().remoteRecharge(tokenID,userName);
        }catch (ImplRuntimeException i)
        {
            return false;
        }
    }

    @Override
    public int register(String userName, String password) throws BusinessException {
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(userName);
            userInfo.setPassword(password);
            // Every account registered through this method gets user type 2.
            userInfo.setUserType(2);
            return businessManager.getCardAppTrade().registerVer2(userInfo);
        }catch (ImplRuntimeException i)
        {
            return 0;
        }
    }

    @Override
    public void setApduExternalHandler(ApduExternalHandler handler) {
        try {
            // Stores the handler and hands the same instance to the business layer; replacing it
            // later affects both.
            this.apduHandler = handler;
            businessManager.setApduHandler(this.apduHandler);
        }catch (ImplRuntimeException i)
        {
            return;
        }
    }
    
    /**
     * 终端信息回传接口
     */
    @Override
    public int terminalFeedback(TerminalBackInfo backInfo) throws BusinessException {
    	try {
    		// Forwards the terminal information to terminalInfoBack and returns its status code.
    		return businessManager.getCardAppTrade().terminalInfoBack(backInfo);
    	}catch (ImplRuntimeException i)
	        {
	            return 0;
	        }
	}
}
