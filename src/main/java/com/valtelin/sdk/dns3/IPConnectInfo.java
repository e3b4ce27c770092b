/*
 * Describes one ip of a host together with its connection statistics: grade, netSp, rtt, success
 * and error totals, last success and failure times, a date string and a timestamp. Identity is the
 * host and ip pair, used by both equals and hashCode, which ConnectInfoQueue relies on to keep one
 * entry per pair. The package-level prev and next fields make each instance its own node in a
 * ConnectInfoQueue, and isValid decides whether that queue accepts it.
 */
package com.valtelin.sdk.dns3;

import com.valtelin.sdk.util.StringUtils;

import java.util.Objects;

public class IPConnectInfo extends Object{

    private String host;
    private String ip;
    private float grade;

    private String netSp;

    private int rtt;

    private int totalSuccCount;

    private int totalErrorCount;

    private long lastSuccTime;

    private long lastFailedTime;

    private String date;

    /**
     * Sort key for ConnectInfoQueue, which keeps larger values nearer the head.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public long getLastFailedTime() {
        return lastFailedTime;
    }

    public String getNetSp() {
        return netSp;
    }

    public int getRtt() {
        return rtt;
    }

    public int getTotalErrorCount() {
        return totalErrorCount;
    }

    public int getTotalSuccCount() {
        return totalSuccCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IPConnectInfo)) return false;
        IPConnectInfo that = (IPConnectInfo) o;
        // Statistics are ignored, so an updated record for the same host and ip equals the stored
        // one and replaces it in the queue.
        return StringUtils.isEqual(getHost(), that.getHost()) && StringUtils.isEqual(getIp(), that.getIp());
    }

    @Override
    public String toString() {
        // Only host, ip, grade and date are printed.
        return "IPConnectInfo{" +
                "host='" + host + '\'' +
                ", ip='" + ip + '\'' +
                ", grade=" + grade +
                ", date='" + date + '\'' +
                '}';
    }


    public IPConnectInfo(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    public void setLastFailedTime(long lastFailedTime) {
        this.lastFailedTime = lastFailedTime;
    }

    public void setLastSuccTime(long lastSuccTime) {
        this.lastSuccTime = lastSuccTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public IPConnectInfo() {}

    @Override
    public int hashCode() {
        return Objects.hash(host, ip);
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public void setTotalErrorCount(int totalErrorCount) {
        this.totalErrorCount = totalErrorCount;
    }

    public void setTotalSuccCount(int totalSuccCount) {
        this.totalSuccCount = totalSuccCount;
    }

    public String getDate() {
        return date;
    }


    /**
     * An entry needs a non-empty host, ip and date as judged by StringUtils.isNotEmpty;
     * ConnectInfoQueue.add and remove return false for anything else, so a record without a date
     * is never queued.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(ip) &&
        StringUtils.isNotEmpty(date);
    }

    public float getGrade() {
        return grade;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Links owned by ConnectInfoQueue, which overwrites them on insert and clears them when it
     * drops the entry, so one instance must not be in two queues at once.
     */
    IPConnectInfo prev;
    IPConnectInfo next;
}
