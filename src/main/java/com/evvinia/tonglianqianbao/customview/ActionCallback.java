package com.evvinia.tonglianqianbao.customview;

/**
 * The two actions a drop-down panel of MerchantExpandTabView offers its host.
 */
public interface ActionCallback {
    void onPrimary();

    void onSecondary();
}
