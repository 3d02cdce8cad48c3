/*
 * Part of the wallet back end stand-in (see WalletServer): the table of actions, one line per action the
 * stand-in answers: route, name (as Call reads it from the request) and its handler. A screen part adds
 * its actions here, with their handlers in a class of its own beside CoreActions.
 */
package stubs.wallet;

final class Actions {
    private Actions() {
    }

    static void register(WalletServer s) {
        // start path (CoreActions)
        s.on("member", "base/verifyVersion", CoreActions::verifyVersion);
        s.on("member", "member/login", CoreActions::login);
        s.on("member", "member/logout", CoreActions::logout);
        s.on("memberAccess", "R1008_1001_06", CoreActions::guestLogin);
        s.on("memberAccess", "R1008_1004_09", CoreActions::loginInfo);
        s.on("memberAccess", "R1008_1001_04", CoreActions::checkAccount);
        s.on("memberAccess", "R1008_1006_04", CoreActions::openLogo);
        s.on("memberAccess", "R3008_0003_01", CoreActions::uploadToken);
        s.on("productWallet", "1013_0000_01", CoreActions::sendSms);
        s.on("productWallet", "1006_0001_00", CoreActions::register);
        s.on("productWallet", "1006_0001_28", CoreActions::payFree);
        s.on("netAccess", "/basic/get_adv", CoreActions::adverts);
        s.on("appService", "ExternalAppService.queryPublicCity", CoreActions::cities);
        // home tabs, the wallet account and forgotten login password, by SMS or by a bank card (StartActions);
        // 1006_0001_03 with MMLX "1" is the login password
        s.on("productWallet", "1006_0001_25", StartActions::lifePlatform);
        s.on("productWallet", "1006_0004_37", StartActions::lifeModules);
        s.on("productWallet", "1006_0004_42", StartActions::qualityGoods);
        s.on("productWallet", "1007_0000_01", StartActions::financeBanners);
        s.on("productWallet", "1006_0004_38", StartActions::tags);
        s.on("productWallet", "1006_0003_01", StartActions::accountInfo);
        s.on("memberAccess", "R1008_1003_31", StartActions::loginAddress);
        s.on("productWallet", "1013_0000_02", StartActions::checkSmsCode);
        s.on("productWallet", "1006_0001_30", StartActions::realName);
        s.on("productWallet", "1006_0001_44", StartActions::cardsByPhone);
        s.on("productWallet", "1006_0001_03", StartActions::resetLoginPassword);
        s.on("productWallet", "1006_0003_03", StartActions::openAccount);
        s.on("productWallet", "1006_0001_43", StartActions::cardCheck);
        s.on("productWallet", "1006_0001_41", StartActions::signResetCard);
        s.on("productWallet", "1006_0001_42", StartActions::resetByCard);
        // pay core: orders, pay, limits, fee, payees, transfer history, server time, phone plans (PayActions)
        PayActions.register(s);
        // bills, profile, security, authentication and notifications (ProfileActions; its 1006_0001_08 adds the
        // face and ID registration state to PayActions.authLevel, so it comes after PayActions)
        ProfileActions.register(s);
        // finance products (FinanceActions; 1007_0000_00 adds the member's state to StartActions.financeProducts)
        FinanceActions.register(s);
        MemberActions.register(s); // the member's activity lists: merchant orders, flash sale, medals, referrer, invitations, feedback
        // pay code, pay password, bank cards, merchant codes, prepaid cards, red packets, T+ points, cashier (PaycodeActions);
        // 1006_0001_03 hands MMLX "1" to StartActions, 1006_0003_01 adds the prepaid cards and points to StartActions' answer
        s.on("productWallet", "1006_0005_06", PaycodeActions::payCode);
        s.on("productWallet", "1006_0004_26", PaycodeActions::reverseSweepCheck);
        s.on("productWallet", "1006_0001_05", PaycodeActions::setPayPassword);
        s.on("productWallet", "1006_0001_02", PaycodeActions::changePassword);
        s.on("productWallet", "1006_0001_03", PaycodeActions::resetPassword);
        s.on("productWallet", "1006_0001_11", PaycodeActions::freeQuotas);
        s.on("productWallet", "1006_0001_09", PaycodeActions::setFree);
        s.on("memberAccess", "R4001_0001_12", PaycodeActions::pwdBankCard);
        s.on("productWallet", "1000_0000_15", PaycodeActions::cardBin);
        s.on("productWallet", "1002_0100_01", PaycodeActions::bindCardApply);
        s.on("productWallet", "1002_0100_03", PaycodeActions::addBankCard);
        s.on("productWallet", "1002_0100_04", PaycodeActions::unbindCard);
        s.on("productWallet", "1006_0001_20", PaycodeActions::merchantInfo);
        s.on("productWallet", "1006_0002_02", PaycodeActions::bindPrepaid);
        s.on("productWallet", "1006_0002_03", PaycodeActions::unbindPrepaid);
        s.on("productWallet", "1006_0006_11", PaycodeActions::prepaidBalances);
        s.on("productWallet", "1006_0006_21", PaycodeActions::prepaidBalances);
        s.on("productWallet", "1006_0006_12", PaycodeActions::prepaidTrans);
        s.on("productWallet", "1006_0006_22", PaycodeActions::prepaidTrans);
        s.on("productWallet", "1006_0003_01", PaycodeActions::accountInfo);
        s.on("productWallet", "1006_0008_03", PaycodeActions::redPacket);
        s.on("productWallet", "1006_0003_02", PaycodeActions::tPoints);
        s.on("productWallet", "1007_0004_01", PaycodeActions::cashierStatus);
        s.on("productWallet", "1007_0004_02", PaycodeActions::cashierUpdate);
        // life services: coupons, health card, FLT points, the web container's orders, cart, invoices, utility bills
        // (LifeActions); 1006_0003_01, 1006_0002_02 / 03 wrap PaycodeActions' for the health card
        LifeActions.register(s);
    }
}
