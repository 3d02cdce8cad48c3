/*
 * Unchecked exception type for the db package, adding nothing to RuntimeException.
 */
package cn.com.melrevik.nfcos.client.libs.general.db;

public class DbRuntimeException extends RuntimeException {

}
