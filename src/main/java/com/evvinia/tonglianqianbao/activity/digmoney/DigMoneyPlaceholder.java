/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

class DigMoneyPlaceholder {
}
