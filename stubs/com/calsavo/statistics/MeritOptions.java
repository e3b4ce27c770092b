// Replacement for the crash reporter's options (com.calsavo.statistics.MeritOptions), a library no
// registry serves: which game, key, user and version the reports belong to.
package com.calsavo.statistics;

public class MeritOptions {
    public String gameCode;
    public String gameKey;
    public String uuid;
    public String gameVersion;
    public int reportType;
}
