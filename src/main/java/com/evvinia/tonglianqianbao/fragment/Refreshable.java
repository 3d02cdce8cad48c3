/*
 * Contract for screens that update themselves on request; AccountCloudFragment ignores the
 * arguments.
 */
package com.evvinia.tonglianqianbao.fragment;

public interface Refreshable {
  void refresh(Object... params);
}
