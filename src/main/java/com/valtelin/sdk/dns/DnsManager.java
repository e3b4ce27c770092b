/*
 * Keeps per-host lists of connect records in connectInfos, which are filled from stored rows at
 * start, from sortAddresses and from recordIpConnectInfo. init switches the manager on, loads
 * yesterday's stored rows off-thread, asks QueryManager to drop expired rows and starts a scoring
 * run that repeats every five minutes. Each run grades every record with
 * SpeedTestManager.measureRtt, hands the lists to ScorePluginManager and ends with a rate-limited
 * preLookup. sortAddresses then orders a host's addresses by those grades. connectInfos and the
 * whitelist are read by caller threads, executor tasks and the scheduler alike.
 */
package com.valtelin.sdk.dns;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.valtelin.sdk.core.net.NetworkStateManager;
import com.valtelin.sdk.core.net.dns.model.ConnectInfoList;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.dns4.CacheDnsService;
import com.valtelin.sdk.dns3.IPConnectInfo;
import com.valtelin.sdk.dns2.QueryManager;
import com.valtelin.sdk.listener.OnDomainChangedListener;
import com.valtelin.sdk.dns5.SdkDnsResolver;
import com.valtelin.sdk.score.ScorePluginManager;
import com.valtelin.sdk.speedtest.SpeedTestManager;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Collects connect results per whitelisted host, grades each IP through SpeedTestManager and puts
 * higher-graded addresses first in sortAddresses. Public entry points only log until init has run
 * with a non-empty whitelist. sortAddresses and recordIpConnectInfo also return early while
 * enabled is false; that init sets it.
 */
public class DnsManager {

    private static final String TAG = "DNSManager";

    /**
     * volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
     * sees a fully built object.
     */
    private static volatile DnsManager instance = null;

    /**
     * preLookup skips a run that starts less than this long after the previous one started.
     */
    private static final long PRELOOKUP_INTERVAL_MS = 60000; // 60 seconds

    /**
     * Created on the first scheduleScoreTask call and reused afterwards.
     */
    private ScoreCalculator scoreTask = null;

    /**
     * Set by the first getToday call and kept from then on; every new or updated record carries
     * this day string.
     */
    private String today;

    private Context context;

    /**
     * Guards preLookup itself and the preLookup call at the end of each scoring run.
     */
    private boolean preLookupEnabled = true;

    /**
     * Turned on only by init with a non-empty whitelist; start, ScoreCalculator, sortAddresses and
     * recordIpConnectInfo check it.
     */
    private boolean enabled = false;

    /**
     * volatile because listener, executor and scheduler threads read it as well as the caller of
     * init.
     */
    private volatile boolean initialized = false;

    /**
     * Set by clearDnsCache on a disconnect or a domain change, and cleared by onConnected, so one
     * reconnect triggers one preLookup.
     */
    private volatile boolean networkChanged = false;

    /**
     * 0 means no preLookup has run yet, so the first call always passes the rate check.
     */
    private volatile long lastPreLookupTime = 0;

    /**
     * preLookup calls lookup on it for each whitelisted host and keeps no result.
     */
    private final SdkDnsResolver resolver = new SdkDnsResolver();

    /**
     * measureRtt gives the grade stored on each record in calculateScores.
     */
    private final SpeedTestManager ipScorer = new SpeedTestManager();

    /**
     * Receives each list after its records are graded.
     */
    private final ScorePluginManager store = new ScorePluginManager();

    /**
     * Hosts whose addresses get sorted and recorded; if it is empty when init runs, the manager
     * stays off.
     */
    private final Set<String> hostWhitelist = new HashSet<>();

    /**
     * Exact url strings whose connect results recordIpConnectInfo drops.
     */
    private final Set<String> urlBlacklist = new HashSet<>();

    /**
     * Host to in-memory records; getConnectInfoList adds empty lists on demand, ScoreCalculator
     * regrades them and clearConnectInfos empties the map.
     */
    private final Map<String, ConnectInfoList> connectInfos = new ConcurrentHashMap<>();

    /**
     * Day keys are year, month and day joined by underscores, used to stamp records and to query
     * stored rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    /**
     * Two core threads; runs the periodic ScoreCalculator.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2,
            ExecutorManager.THREAD_FACTORY);

    /**
     * The day before, computed once by getYesterday and passed to QueryManager when loading stored
     * rows and when clearing expired ones.
     */
    private String yesterday;

    /**
     * State codes for recordConnectInfo: NONE only stamps or creates a record, SUCCESS raises the
     * success count and FAILURE raises the error count.
     */
    private static final int STATE_NONE = 0;

    private static final int STATE_SUCCESS = 1;

    private static final int STATE_FAILURE = 2;


    /**
     * Timeout handed to ExecutorManager.submitWithTimeout for each preLookup task.
     */
    private static final long PRELOOKUP_TIMEOUT_MS = 5000;

    private DnsManager() {
    }

    /**
     * Returns the shared instance.
     */
    public static DnsManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // racing threads from both constructing one.
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Besides emptying CacheDnsService, marks the network as changed so the next onConnected
     * reruns preLookup.
     */
    private void clearDnsCache() {
        LogHelper.d(TAG, "clearDNSCache");
        networkChanged = true;
        CacheDnsService.clearCache();
    }

    /**
     * add a host into the whitelist; only whitelisted hosts get their addresses sorted
     * and their connect results recorded
     */
    public void addHostToWhitelist(String host) {
        if (StringUtils.isNotEmpty(host)) {
            hostWhitelist.add(host);
        }
    }

    /**
     * add hosts into the whitelist; only whitelisted hosts get their addresses sorted
     * and their connect results recorded
     */
    public void addHostsToWhitelist(List<String> hosts) {
        // Null or empty lists are ignored, but the elements are not checked, unlike the
        // single-host method, so null or empty strings can enter the set.
        if (hosts != null && hosts.size() > 0) {
            hostWhitelist.addAll(hosts);
        }
    }

    /**
     * Afterwards sortAddresses and recordIpConnectInfo reject every host until hosts are added
     * again; enabled is left as it is.
     */
    public void clearHostWhitelist() {
        hostWhitelist.clear();
    }

    /**
     * add url into the blacklist; connect results of blacklisted urls are not recorded
     */
    public void addUrlToBlacklist(String url) {
        if (StringUtils.isNotEmpty(url)) {
            urlBlacklist.add(url);
        }
    }

    /**
     * add urls into the blacklist; connect results of blacklisted urls are not recorded
     */
    public void addUrlsToBlacklist(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            urlBlacklist.addAll(urls);
        }
    }

    /**
     * Whitelisted hosts must be added before this call. With an empty whitelist init returns at
     * once and initialized and enabled stay false.
     */
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);

        // 初始化dns时没有配置域名，直接退出，不做dns优选
        if (hostWhitelist.size() == 0) {
            return;
        }

        // The flags are set before preLookup below, which returns early unless initialized is
        // true.
        this.context = context;
        initialized = true;
        enabled = true;

        // The interceptor answers true only for a url equal to DnsConfig.DNS_RESOLVE_URL.
        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
            @Override
            public boolean intercept(String url, String hostHeader) {
                return DnsConfig.DNS_RESOLVE_URL.equals(url);
            }
        });

        // Each init call registers another interceptor and listener and adds another fixed-rate
        // schedule of the same task.
        NetworkStateManager.getInstance().addListener(new NetworkChangeListener());
        // This sets lastPreLookupTime, so the scoring run scheduled at delay 0 just below skips
        // its own preLookup, as less than 60 s have passed.
        preLookup();
        start();
        // The first scoring run starts at once and repeats every 300,000 ms.
        scheduleScoreTask(0);
    }

    /**
     * On a domain change, drops in-memory and stored records, empties the DNS cache and replaces
     * the whitelist with HostDRManager's backup ips; init is not rerun and enabled keeps its
     * value.
     */
    public static class DomainChangeListener implements OnDomainChangedListener {

        @Override
        public void onDomainChanged(String domain) {
            DnsManager dnsManager = DnsManager.getInstance();
            dnsManager.clearConnectInfos();
            dnsManager.clearHostWhitelist();
            dnsManager.clearDnsCache();
            dnsManager.addHostsToWhitelist(HostDRManager.getInstance().getBackupIps());
        }
    }

    private class NetworkChangeListener implements NetworkStateManager.NetworkStateListener {

        @Override
        public void onConnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onConnected");
            // The flag is cleared before preLookup, so a later reconnect without a new disconnect
            // does nothing; preLookup may still skip if its last run started less than 60 s ago.
            if (networkChanged) {
                networkChanged = false;
                preLookup();
            }
        }

        @Override
        public void onDisconnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onDisconnected");
            clearDnsCache();
        }
    }

    private class ScoreCalculator implements Runnable {
        @Override
        public void run() {
            if (connectInfos != null && !connectInfos.isEmpty() && enabled) {

                long startTime = System.currentTimeMillis();

                // The copy holds the same ConnectInfoList objects, so the lists graded in the loop
                // are the ones put back after the clear.
                Map<String, ConnectInfoList> connectInfosClone = new HashMap<>(connectInfos);
                for (Map.Entry<String, ConnectInfoList> infoListEntry : connectInfos.entrySet()) {
                    LogHelper.i(TAG, "calScore host:" + infoListEntry.getKey() + " size:" + infoListEntry.getValue().size());
                    calculateScores(infoListEntry.getValue());
                }
                connectInfos.clear();

                // 合并评分好的数据
                connectInfos.putAll(connectInfosClone);

                connectInfosClone.clear();

                LogHelper.i(TAG, "calScore cost " + (System.currentTimeMillis() - startTime) + "ms");
            }

            // Each scheduled run also refreshes lookups, subject to preLookup's 60 s gap.
            if (preLookupEnabled) {
                preLookup();
            }
        }
    }

    private void start() {
        if (enabled) {
            // QueryManager is initialised before the async load and expiry calls that follow use
            // it.
            QueryManager.init(context);
            today = getToday();
            yesterday = getYesterday();
            // Stored rows are read and graded on an executor thread, so start does not block on
            // storage.
            runPreLookupAsync();
            persistYesterdayRecords();
        }
    }

    /**
     * With the default lenient Calendar, day 1 minus one rolls back to the last day of the
     * previous year; the result is cached after the first call.
     */
    private String getYesterday() {
        if (StringUtils.isEmpty(yesterday)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
            yesterday = dateFormat.format(calendar.getTime());
        }
        return yesterday;
    }

    private String getToday() {
        if (StringUtils.isEmpty(today)) {
            today = dateFormat.format(new Date());
        }
        return today;
    }

    /**
     * Reads every stored row for the yesterday key once and hands the full list to loadHostRecords
     * for each whitelisted host.
     */
    private void runPreLookupAsync() {
        Runnable task = new Runnable() {
            public void run() {
                List<IPConnectInfo> ipConnectInfos = getAllIpConnectInfos();
                for (String host : hostWhitelist) {
                    loadHostRecords(ipConnectInfos, host);
                }
            }
        };
        ExecutorManager.getInstance().submitTask(task);
    }

    /**
     * Example: a run at time t proceeds; a call at t + 30,000 ms is skipped, as 30,000 < 60,000; a
     * call at t + 60,000 ms runs.
     */
    private void preLookup() {
        LogHelper.d(TAG, "preLookup");
        if (!preLookupEnabled) {
            return;
        } else if (initialized) {
            if (hostWhitelist.size() == 0) {
                return;
            }
            long now = System.currentTimeMillis();
            if (lastPreLookupTime != 0 && now - lastPreLookupTime < PRELOOKUP_INTERVAL_MS) {
                LogHelper.d(TAG, "preLookup error, too frequently!");
                return;
            }
            // The time is stored before the task is submitted, so a task that fails or times out
            // still counts toward the 60 s gap.
            lastPreLookupTime = now;

            Callable preLookupTask = new Callable<Object>() {
                public Object call() throws Exception {
                    for (String host : hostWhitelist) {
                        // UnknownHostException is caught per host so one unresolvable host does
                        // not stop the others; any other exception ends the task.
                        try {
                            resolver.lookup(host);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                    }
                    LogHelper.i(TAG, "preLookup cost " + (System.currentTimeMillis() - now) + "ms.");
                    return null;
                }
            };
            ExecutorManager.getInstance().submitWithTimeout(preLookupTask, PRELOOKUP_TIMEOUT_MS);
        } else {
            LogHelper.d(TAG, "preLookup error, call init first!");
        }
    }

    private void loadHostRecords(List<IPConnectInfo> ipConnectInfos, String host) {
        // Called before the empty check, so each whitelisted host gets a list in connectInfos even
        // with no stored rows.
        ConnectInfoList ipRecords = getConnectInfoList(host);

        if (ipConnectInfos == null || ipConnectInfos.size() == 0) {
            return;
        }

        // Walks the stored rows from last to first, so matching rows are enqueued in reverse of
        // the order QueryManager returned them.
        for (int l = ipConnectInfos.size(), j = l - 1; j >= 0; j--) {
            IPConnectInfo info = ipConnectInfos.get(j);
            if (StringUtils.isEqual(host, info.getHost())) {
                ipRecords.enqueueInfo(info);
            }
        }

        // Stored rows are graded right away, before the first scheduled run reaches them.
        calculateScores(ipRecords);
    }

    /**
     * Creates an empty list on first use of a host, then returns whatever list the map holds.
     */
    private ConnectInfoList getConnectInfoList(String host) {
        if (!connectInfos.containsKey(host)) {
            connectInfos.put(host, new ConnectInfoList());
        }
        return connectInfos.get(host);
    }

    /**
     * Builds a record whose counts are 1 for the given state, or both 0 for STATE_NONE; it is
     * added in memory and inserted into storage asynchronously.
     */
    private void saveNewRecord(String host, String ip, int state) {
        ConnectInfoList ipRecords = getConnectInfoList(host);

        IPConnectInfo ipConnectInfo = new IPConnectInfo();
        long currentTime = System.currentTimeMillis();
        ipConnectInfo.setTimestamp(currentTime);
        ipConnectInfo.setHost(host);
        ipConnectInfo.setIp(ip);
        ipConnectInfo.setDate(getToday());

        if (state == STATE_SUCCESS) {
            ipConnectInfo.setTotalSuccCount(1);
            ipConnectInfo.setLastSuccTime(currentTime);
        } else if (state == STATE_FAILURE) {
            ipConnectInfo.setTotalErrorCount(1);
            ipConnectInfo.setLastFailedTime(currentTime);
        }
        ipRecords.enqueueInfo(ipConnectInfo);

        QueryManager.insertConnectInfoAsync(ipConnectInfo);

    }

    private void recordConnectInfo(String host, String ip, int state) {
        ConnectInfoList ipRecords = getConnectInfoList(host);

        // Falls back to saveNewRecord when the host's list has no record for this ip.
        IPConnectInfo ipConnectInfo = findRecord(ipRecords, ip, getToday());
        if (ipConnectInfo != null) {
            long currentTime = System.currentTimeMillis();
            ipConnectInfo.setTimestamp(currentTime);
            ipConnectInfo.setHost(host);
            ipConnectInfo.setIp(ip);
            ipConnectInfo.setDate(getToday());

            if (state == STATE_SUCCESS) {
                ipConnectInfo.setTotalSuccCount(ipConnectInfo.getTotalSuccCount() + 1);
                ipConnectInfo.setLastSuccTime(currentTime);
            } else if (state == STATE_FAILURE) {
                ipConnectInfo.setTotalErrorCount(ipConnectInfo.getTotalErrorCount() + 1);
                ipConnectInfo.setLastFailedTime(currentTime);
            }
            ipRecords.enqueueInfo(ipConnectInfo);
            // The existing row is updated asynchronously instead of being inserted again.
            QueryManager.updateConnectInfoAsync(ipConnectInfo);
        } else {
            saveNewRecord(host, ip, state);
        }
    }

    /**
     * Clears both the in-memory lists and the stored table.
     */
    private void clearConnectInfos() {
        connectInfos.clear();
        QueryManager.deleteTableAsync();
    }

    private void persistYesterdayRecords() {
        // Which rows count as expired relative to the yesterday key is decided by QueryManager.
        QueryManager.clearExpiredConnectInfoAsync(getYesterday());
    }

    private boolean isUrlBlacklisted(String url) {
        boolean isBlack = false;
        // Null or empty urls are never treated as blacklisted.
        if (StringUtils.isNotEmpty(url)) {
            isBlack = urlBlacklist.contains(url);
        }
        return isBlack;
    }

    private boolean isHostInWhitelist(String host) {
        boolean isWhite = false;
        // Null or empty hosts are never treated as whitelisted.
        if (StringUtils.isNotEmpty(host)) {
            isWhite = hostWhitelist.contains(host);
        }
        return isWhite;
    }

    private List<IPConnectInfo> getAllIpConnectInfos() {
        // Reads storage synchronously; its only caller here runs on an executor thread.
        return QueryManager.getAllConnectInfo(getYesterday());
    }

    /**
     * get the addressList by the score, the higher score host will be insert into the head of the list
     */
    public List<InetAddress> sortAddresses(final String host, final List<InetAddress> addressList) {
        LogHelper.d(TAG, "sortInetAddressList host=" + host + " addressList=" + addressList);
        // Every early return gives back the caller's own list object, unsorted.
        List<InetAddress> result = addressList;
        if (!enabled) {
            return result;
        } else if (addressList == null || addressList.size() == 0) {
            return result;
        } else if (initialized) {
            try {
                if (!isHostInWhitelist(host)) {
                    LogHelper.w(TAG, "sortInetAddressList error, host(" + host + ") not in whitelist");
                    return result;
                }

                getConnectInfoList(host);
                // Every address gets a record, either new or with a refreshed timestamp, and a
                // storage write before sorting, so each one can be found by the comparator.
                for (InetAddress address : addressList) {
                    String ip = address.getHostAddress();
                    recordConnectInfo(host, ip, STATE_NONE);
                }
                result = sortByScore(addressList, connectInfos.get(host));
            } catch (Exception e) {
                LogHelper.w(TAG, "sortInetAddressList error:" + e);
            }
            return result;
        } else {
            LogHelper.d(TAG, "sortInetAddressList error, call init first!");
            return result;
        }
    }

    private List<InetAddress> sortByScore(final List<InetAddress> addressList, final ConnectInfoList ipConnectInfos) {
        // Zero or one address, or no records for the host, returns the input list itself.
        if (addressList == null || addressList.size() <= 1 || ipConnectInfos == null || ipConnectInfos.size() == 0) {
            return addressList;
        }

        List<InetAddress> addressResult = new ArrayList<>(addressList);
        // Sorts a copy by grade, highest first; example: grades 20 for A and 50 for B give B, A.
        // Ties and addresses without a record compare as 0, and Collections.sort is stable, so
        // those keep their input order.
        Collections.sort(addressResult, new Comparator<InetAddress>() {

            public int compare(InetAddress addr1, InetAddress addr2) {
                if (addr1 == null || addr2 == null) {
                    return 0;
                }
                IPConnectInfo info1 = findRecord(ipConnectInfos, addr1.getHostAddress(), getToday());
                IPConnectInfo info2 = findRecord(ipConnectInfos, addr2.getHostAddress(), getToday());

                if (info1 == null || info2 == null) {
                    return 0;
                }

                return Float.compare(info2.getGrade(), info1.getGrade());
            }
        });
        return addressResult;
    }

    /**
     * record the connect result of an ip of a whitelisted host: a success increases the success count,
     * a failure increases the error count. Results of blacklisted urls are ignored.
     */
    public void recordIpConnectInfo(String host, String ip, String url, boolean isSucc) {
        LogHelper.d(TAG, "recordIPConnectInfo host=" + host + " ip=" + ip + " url=" + url + " isSucc=" + (isSucc ? 1 : 0));
        if (!enabled) {
            return;
        } else if (initialized) {
            try {
                // The whitelist is checked before the blacklist, so a non-whitelisted host is
                // logged as such whatever its url.
                if (!isHostInWhitelist(host)) {
                    LogHelper.w(TAG, "recordIPConnectInfo error, host(" + host + ") not in whitelist");
                    return;
                }

                if (isUrlBlacklisted(url)) {
                    LogHelper.w(TAG, "recordIPConnectInfo error, url(" + url + ") in blacklist");
                    return;
                }

                // 记录
                recordConnectInfo(host, ip, isSucc ? STATE_SUCCESS : STATE_FAILURE);

            } catch (Exception e) {
                LogHelper.w(TAG, "recordIPConnectInfo error:" + e);
            }
        } else {
            LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
        }
    }

    /**
     * Returns the first record with an equal ip string, or null for a null or empty list; the date
     * argument is not compared, so a record from any day matches.
     */
    private IPConnectInfo findRecord(ConnectInfoList ipRecords, String ip, String date) {
        if (ipRecords == null || ipRecords.size() == 0) {
            return null;
        }

        for (IPConnectInfo mIpRecord : ipRecords) {
            if (StringUtils.isEqual(ip, mIpRecord.getIp())) {
                return mIpRecord;
            }
        }

        return null;
    }

    /**
     * measureRtt runs synchronously for each record on the calling thread, which is the scheduler
     * or an executor thread, and the whole graded list then goes to store.execute.
     */
    private void calculateScores(ConnectInfoList ipConnectInfos) {
        for (IPConnectInfo ipConnectInfo : ipConnectInfos) {
            int score = ipScorer.measureRtt(ipConnectInfo.getHost(), ipConnectInfo.getIp());
            ipConnectInfo.setGrade(score);
        }
        store.execute(ipConnectInfos);
    }

    private void scheduleScoreTask(long delay) {
        if (scoreTask == null) {
            scoreTask = new ScoreCalculator();
        }
        // At a fixed rate, a run that takes longer than 300,000 ms delays the next one instead of
        // overlapping it.
        scheduler.scheduleAtFixedRate(scoreTask, delay, DnsConfig.SCHEDULE_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

}
