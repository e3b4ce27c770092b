/*
 * Defines the storage operations for connection statistics kept per host, IP and date, and keeps
 * older address-record operations that are marked deprecated. Rows can be looked up, listed from a
 * start date, and pruned before a date.
 */
package com.valtelin.sdk.dns2;

import com.valtelin.sdk.dns3.IPAddressData;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

interface DnsDao {

    @Deprecated
    void addAddressData(IPAddressData data);

    @Deprecated
    List<IPAddressData> getAllAddressData();

    @Deprecated
    void updateAddressData(IPAddressData data);

    IPConnectInfo getConnectInfo(String host, String ip, String date);

    void addConnectInfo(IPConnectInfo ipConnectInfo);

    List<IPConnectInfo> getAllConnectInfos(String date);

    void updateConnectInfo(IPConnectInfo ipConnectInfo);

    void deleteConnectInfos(String date);

    /**
     * 清空IP_CONNECT_INFO表的所有数据
     */
    void deleteTable();
}
