/*
 * Mutable holder for one host group: a main host, a brand host and a set of backup hosts. The
 * no-argument constructor leaves all three null, and the set is stored by reference, so later
 * changes the caller makes to it show through here.
 */
package com.valtelin.sdk.hostmodel;

import java.util.Set;

/**
 * host集合
 */
public class HostGroup {
    //主域名
    private String mainHost;

    private String brandHost;

    //备用域名
    private Set<String> backupHosts;

    public HostGroup() {
    }

    public Set<String> getBackupHosts() {
        return backupHosts;
    }

    public void setMainHost(String mainHost) {
        this.mainHost = mainHost;
    }

    public String getMainHost() {
        return mainHost;
    }

    public HostGroup(String mainHost, Set<String> backupHost, String brandHost){
        this.mainHost = mainHost;
        this.backupHosts = backupHost;
        this.brandHost = brandHost;
    }

    public void setBackupHosts(Set<String> backupHost) {
        this.backupHosts = backupHost;
    }

    public String getBrandHost() {
        return brandHost;
    }

    public void setBrandHost(String brandHost) {
        this.brandHost = brandHost;
    }
}
