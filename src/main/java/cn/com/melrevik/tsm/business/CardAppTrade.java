/*
 * Turns each account, order and card request into a JSON object and hands it to BusinessManager:
 * call for plain TSM requests, runScripts when the TSM may answer with APDU scripts to run on the
 * secure element, and onCard for reads made directly from the card application. Answers are read
 * field by field or wrapped whole in bean objects built from the JSON. Since call throws
 * BusinessException on any error answer, the methods returning int give 0 whenever they return at
 * all. Login stores the session token that every later call sends.
 */
package cn.com.melrevik.tsm.business;

import static cn.com.melrevik.tsm.business.BusinessManager.json;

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
import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.FM_Bytes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Account, order and card trade calls: the TSM's, and reads of the card application. */
public class CardAppTrade {
    private final BusinessManager manager;

    CardAppTrade(BusinessManager manager) {
        this.manager = manager;
    }

    /**
     * A null type gives a null value, and org.json's put drops a key whose value is null, so the
     * request then leaves cardAppType out.
     */
    private static Integer id(EnumCardAppType type) {
        return type == null ? null : type.getId();
    }

    /**
     * Decodes with the platform's default charset; null stays null and so is left out of the
     * request.
     */
    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes);
    }

    /**
     * An answer without an items array gives an empty one, so the list-building loops just return
     * empty lists.
     */
    private static JSONArray list(JSONObject answer) {
        JSONArray items = answer.optJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    public int registerVer2(UserInfo userInfo) throws BusinessException {
        manager.call("register", json("userName", userInfo.getUserName(), "password", userInfo.getPassword(),
                "userType", userInfo.getUserType()));
        return 0;
    }

    public LoginInfo loginVer2(String userName, String password) throws BusinessException {
        JSONObject answer = manager.call("login", json("userName", userName, "password", password));
        // The token is stored only when the answer carries one; otherwise the previously stored
        // token stays.
        if (answer.has("token")) {
            manager.saveToken(answer.optString("token"));
        }
        return new LoginInfo(answer);
    }

    public int logout() throws BusinessException {
        manager.call("logout", json());
        // Runs only after the logout call succeeded, so a failed logout keeps the stored token.
        manager.saveToken(null);
        return 0;
    }

    public int modifyPassword(String oldPassword, String newPassword) throws BusinessException {
        manager.call("modifyPassword", json("oldPassword", oldPassword, "newPassword", newPassword));
        return 0;
    }

    public int terminalInfoBack(TerminalBackInfo backInfo) throws BusinessException {
        manager.call("feedback", json("content", backInfo.getContent()));
        return 0;
    }

    /** The card types the user holds issued cards of. */
    public List<EnumCardAppType> getCardAppTypes() throws BusinessException {
        // Each item is read as an int id, a non-numeric one as 0, and mapped through
        // EnumCardAppType.instance in the order the TSM gave.
        JSONArray items = list(manager.call("cardAppTypes", json()));
        List<EnumCardAppType> types = new ArrayList<EnumCardAppType>();
        for (int i = 0; i < items.length(); i++) {
            types.add(EnumCardAppType.instance(items.optInt(i)));
        }
        return types;
    }

    /** The type of the user's first card, or null. */
    public EnumCardAppType getCardAppType() throws BusinessException {
        List<EnumCardAppType> types = getCardAppTypes();
        // First means first in the TSM's items order.
        return types.isEmpty() ? null : types.get(0);
    }

    /** An issue or recharge order (by the TLV apply info) for the card or secure element seid. */
    public MainOrder applyAct4Pay(byte[] seid, EnumCardAppType type, byte[] applyInfo) throws BusinessException {
        // seid and applyInfo travel as hex text, and the whole answer becomes the MainOrder.
        return new MainOrder(manager.call("applyOrder", json("seid", FM_Bytes.bytesToHexString(seid),
                "cardAppType", id(type), "applyInfo", FM_Bytes.bytesToHexString(applyInfo))));
    }

    /** An order of the given business type to pay money for. */
    public MainOrder apply4Pay(int serviceType, int money, byte[] serviceInfo, EnumCardAppType type) throws BusinessException {
        // money goes as price, and serviceInfo goes hex-encoded under the seid key.
        return new MainOrder(manager.call("applyPay", json("businessOrderType", serviceType, "price", money,
                "seid", FM_Bytes.bytesToHexString(serviceInfo), "cardAppType", id(type))));
    }

    /** Cancels or otherwise sets the state of an order. */
    public int setOrderStatus(byte[] other, EnumOrderType orderType, byte[] orderId, EnumOrderStatus status) throws BusinessException {
        // Only the order number, order type id and status id are sent.
        manager.call("orderStatus", json("orderNo", text(orderId), "orderType", orderType.getId(), "status", status.getId()));
        return 0;
    }

    public int doRefund(byte[] orderNo) throws BusinessException {
        manager.call("refund", json("orderNo", text(orderNo)));
        return 0;
    }

    /** Loads a paid recharge order onto the card appNo; false when the card refused it. */
    public boolean remoteRecharge(byte[] orderNo, byte[] appNo) throws BusinessException {
        // The script session's last answer decides: result 0 means loaded, and a missing result
        // defaults to 1, so it counts as refused.
        return manager.runScripts("recharge", json("orderNo", text(orderNo), "appNo", FM_Bytes.bytesToHexString(appNo)))
                .optInt("result", 1) == 0;
    }

    /** Completes an order whose card write was not done or whose outcome is unknown; 0 when done. */
    public int doUnsolvedOrder(byte[] orderNo, byte[] appNo) throws BusinessException {
        // Gives the raw result, or 1 when the last answer has none.
        return manager.runScripts("unsolved", json("orderNo", text(orderNo), "appNo", FM_Bytes.bytesToHexString(appNo)))
                .optInt("result", 1);
    }

    public BusinessOrder queryBusinessOrder(byte[] orderNo) throws BusinessException {
        // The three order queries post the same order action and differ only in which bean wraps
        // the answer.
        return new BusinessOrder(manager.call("order", json("orderNo", text(orderNo))));
    }

    public MainOrder queryMainOrder(byte[] orderNo) throws BusinessException {
        return new MainOrder(manager.call("order", json("orderNo", text(orderNo))));
    }

    public PayOrder queryPayOrder(byte[] orderNo) throws BusinessException {
        return new PayOrder(manager.call("order", json("orderNo", text(orderNo))));
    }

    private JSONArray orders(int page, int size, EnumCardAppType cardAppType, EnumBusinessOrderType type,
            List<EnumOrderStatus> statuses) throws BusinessException {
        JSONArray ids = new JSONArray();
        // A null status list sends an empty array rather than leaving statuses out, while a null
        // business type is left out of the request.
        for (EnumOrderStatus status : statuses == null ? new ArrayList<EnumOrderStatus>() : statuses) {
            ids.put(status.getId());
        }
        return list(manager.call("orders", json("page", page, "size", size, "cardAppType", id(cardAppType),
                "businessOrderType", type == null ? null : type.getId(), "statuses", ids)));
    }

    public List<BusinessOrder> queryBusinessOrdersVer4(int page, int size, EnumCardAppType cardAppType,
            EnumBusinessOrderType type, List<EnumOrderStatus> statuses, byte[] certNo) throws BusinessException {
        JSONArray items = orders(page, size, cardAppType, type, statuses);
        List<BusinessOrder> orders = new ArrayList<BusinessOrder>();
        for (int i = 0; i < items.length(); i++) {
            orders.add(new BusinessOrder(items.optJSONObject(i)));
        }
        return orders;
    }

    public List<MainOrder> queryMainOrdersVer4(int page, int size, List<EnumOrderStatus> statuses,
            EnumCardAppType cardAppType) throws BusinessException {
        // Passing null leaves businessOrderType out of the request.
        JSONArray items = orders(page, size, cardAppType, null, statuses);
        List<MainOrder> orders = new ArrayList<MainOrder>();
        for (int i = 0; i < items.length(); i++) {
            orders.add(new MainOrder(items.optJSONObject(i)));
        }
        return orders;
    }

    public List<PreDepositInfo> queryPreDepositVer2(EnumCardAppType type) throws BusinessException {
        JSONArray items = list(manager.call("preDeposits", json("cardAppType", id(type))));
        List<PreDepositInfo> infos = new ArrayList<PreDepositInfo>();
        for (int i = 0; i < items.length(); i++) {
            infos.add(new PreDepositInfo(items.optJSONObject(i)));
        }
        return infos;
    }

    public List<Activity> queryActivities(EnumCardAppType type) throws BusinessException {
        JSONArray items = list(manager.call("activities", json("cardAppType", id(type))));
        List<Activity> activities = new ArrayList<Activity>();
        for (int i = 0; i < items.length(); i++) {
            activities.add(new Activity(items.optJSONObject(i)));
        }
        return activities;
    }

    public List<InvoiceToken> getInvoiceTokenVer3() throws BusinessException {
        JSONArray items = list(manager.call("invoices", json()));
        List<InvoiceToken> tokens = new ArrayList<InvoiceToken>();
        for (int i = 0; i < items.length(); i++) {
            tokens.add(new InvoiceToken(items.optJSONObject(i)));
        }
        return tokens;
    }

    /** The text of an invoice. */
    public String getInvoiceToken(byte[] invoiceId) throws BusinessException {
        // A missing content field gives an empty string, as optString does.
        return manager.call("invoice", json("invoiceId", text(invoiceId))).optString("content");
    }

    /** The TSM keeps no pre-deposit account code for the cards it issues. */
    public String getMOC(EnumCardAppType type) throws BusinessException {
        // Always throws, without contacting the TSM.
        throw new BusinessException("MOC", BusinessException.ErrorMessage.business_business_no_support);
    }

    public Integer getBalance(EnumCardAppType type) throws BusinessException {
        // Each card read connects the APDU channel, runs one CardManager method and closes the
        // channel, even when the read throws.
        return manager.onCard(type, CardManager::getBalance);
    }

    public byte[] getAppNo(EnumCardAppType type) throws BusinessException {
        return manager.onCard(type, CardManager::getAppNo);
    }

    public List<CardAppRecord> getCardAppRecords(EnumCardAppType type) throws BusinessException {
        return manager.onCard(type, CardManager::getRecords);
    }

    public String getFaceID(EnumCardAppType type) throws BusinessException {
        return manager.onCard(type, CardManager::getFaceID);
    }

    public String getTime4Validity(EnumCardAppType type) throws BusinessException {
        return manager.onCard(type, CardManager::getTimeValidity);
    }

    public CardAppInfo getCardAppInfo(int id, EnumCardAppType type) throws BusinessException {
        // Reads the number and the balance within one connection, so both come from the same
        // channel session.
        return manager.onCard(type, cardManager -> new CardAppInfo(cardManager.getAppNo(), cardManager.getBalance()));
    }
}
