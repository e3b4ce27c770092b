/*
 * Holds the database file name, the version, and the table and column names shared by the DAO and
 * the helper, which implement this interface to use them unqualified.
 */
package com.valtelin.sdk.dns2;

interface DnsDbSchema {

    String DB_FILE_NAME = "LAASGlobal_dns.db";

    /**
     * Raising this makes the helper drop and recreate the connection table on the next open,
     * losing its rows.
     */
    int DB_VERSION = 1;

    String IP_CONNECT_INFO_TABLE = "IP_CONNECT_INFO";

    String ID_COLUMN = "ID";

    String HOSTNAME_COLUMN = "HOSTNAME";

    String IP_COLUMN = "IP";

    String NET_SP_COLUMN = "NET_SP";

    String RTT_COLUMN = "RTT";

    String ERROR_COUNT_COLUMN = "ERROR_COUNT";

    String SUCC_COUNT_COLUMN = "SUCC_COUNT";

    String LAST_SUCC_TIME_COLUMN = "LAST_SUCC_TIME";

    String LAST_FAIL_TIME_COLUMN = "LAST_FAIL_TIME";

    String TIMESTAMP_COLUMN = "TIMESTAMP";

    String DATE_COLUMN = "DATE";

    /**
     * The column names here are written out and must stay equal to the constants above. INTEGER
     * PRIMARY KEY makes ID the rowid, filled in when an insert omits it. Times are stored as
     * VARCHAR and parsed back to long on read.
     */
    String CREATE_IP_CONNECT_INFO_SQL = "CREATE TABLE IP_CONNECT_INFO (" +
            "ID INTEGER PRIMARY KEY," +
            "HOSTNAME TEXT," +
            "IP VARCHAR(256)," +
            "NET_SP VARCHAR(100)," +
            "RTT INTEGER," +
            "SUCC_COUNT INTEGER," +
            "ERROR_COUNT INTEGER," +
            "LAST_SUCC_TIME VARCHAR(50)," +
            "LAST_FAIL_TIME VARCHAR(50)," +
            "TIMESTAMP VARCHAR(50)," +
            "DATE VARCHAR(25)" +
            ");";

    @Deprecated
    String ADDRESS_DATA_TABLE = "ADDRESS_DATA";

    String EXPIRED_TIME_COLUMN = "EXPIRED_TIME";

    String TTL_COLUMN = "TTL";

    @Deprecated
    String CREATE_ADDRESS_TABLE_SQL = "CREATE TABLE ADDRESS_DATA (" +
            "ID INTEGER PRIMARY KEY," +
            "HOSTNAME TEXT," +
            "IP VARCHAR(256)," +
            "NET_SP VARCHAR(100)," +
            "TTL INTEGER," +
            "EXPIRED_TIME VARCHAR(50)," +
            "TIMESTAMP" + " VARCHAR(50)" +
            ");";

}
