/*
 * Unchecked exception type for the impl package, adding nothing to RuntimeException.
 */
package cn.com.melrevik.nfcos.client.libs.general.impl;

public class ImplRuntimeException extends RuntimeException {

}
