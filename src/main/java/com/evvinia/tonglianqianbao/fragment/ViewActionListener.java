/*
 * Callback pair for a view's primary and secondary actions, each receiving the view involved.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.view.View;

/**
 * 视图操作监听器
 */
public interface ViewActionListener {

  void onSecondaryAction(View v);

  void onPrimaryAction(View v);
}
