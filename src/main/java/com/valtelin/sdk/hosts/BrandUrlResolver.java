/*
 * init fills the state from the provider's defaults, the brand parts saved in storage and the
 * upgrade results saved earlier. The getUrl and getUrls family then read that state to build
 * URLInfo values or plain strings. reportResult counts failures per API domain; when a domain
 * drops out it saves the next choice, notifies listeners and, once none is left, asks the provider
 * for an upgrade. upgradeDomain and onDataReceived merge new domains and brand parts back in. All
 * mutable domain state is guarded by lock, and listeners are notified outside it.
 */
package com.valtelin.sdk.hosts;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.callback2.DataCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.net.URLInfo;
import com.valtelin.sdk.core.net.host.dr.model.DomainConstants;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;
import com.valtelin.sdk.core.net.host.dr.model.MultiDomainInfo;
import com.valtelin.sdk.domainupgrade.DomainUpgradeServiceMgr;
import com.valtelin.sdk.domainupgrade.DomainUpgradeSpDao;
import com.valtelin.sdk.hostdr.HostDRStorage;
import com.valtelin.sdk.hostdr.HostDRTracker;
import com.valtelin.sdk.hostmodel.HostRequestResult;
import com.valtelin.sdk.network.listener.DomainChangeListener;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名灾备核心：按域名功能与路径给出请求地址。
 *
 * <p>API 域名(由 {@link DomainProvider#initDomains} 从资源 g1_sdk_default_host 读出，或由域名升级下发)
 * 按优先级选用，请求失败达到 {@link DomainConstants#MAX_FAILED_TIMES} 次的域名被跳过；其余功能走品牌域名：
 * 功能前缀 + "." + 品牌二级域 + "." + 品牌顶级域。品牌二级/顶级域取自 SDK 设置，升级后持久化。
 */
public final class BrandUrlResolver implements DataCallback<Map<String, String>> {

    private static final String TAG = "BrandUrlResolver";

    private static final String HTTPS = "https://";

    /** Resource: one server for every URL built here (base + path), e.g. a test server; empty uses the brand's domains */
    private static final String SERVER_URL_KEY = "g1_sdk_server_url";

    /**
     * The singleton is created eagerly. Its state stays empty until init runs, and before then
     * provider is null, so URLs fall back to the brand host.
     */
    public static final BrandUrlResolver instance = new BrandUrlResolver();

    public static BrandUrlResolver getInstance() {
        return instance;
    }

    /**
     * This lock guards apiDomains, staticHosts and the brand fields. It is reentrant, so
     * reportResult can call getAvailableDomain while already holding it.
     */
    private final Object lock = new Object();

    /** API 域名，按加入顺序 */
    private final Map<String, DomainInfo> apiDomains = new LinkedHashMap<>();

    private final Set<String> staticHosts = new LinkedHashSet<>();

    /**
     * The copy-on-write list lets notifyDomainChanged iterate without the lock while listeners are
     * added or removed.
     */
    private final List<DomainChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The compare-and-set in requestHostUpgrade uses this flag to keep at most one upgrade request
     * in flight.
     */
    private final AtomicBoolean upgradeRequesting = new AtomicBoolean(false);

    /**
     * Storage persists the brand parts, the upgraded brand host and the chosen main host between
     * launches.
     */
    private final HostDRStorage storage = new HostDRStorage();

    private final DomainUpgradeServiceMgr upgradeServiceMgr = new DomainUpgradeServiceMgr(new DomainUpgradeSpDao());

    /**
     * The field is volatile so isInitialized can be read without taking the lock.
     */
    private volatile boolean initialized;

    private Context context;

    private DomainProvider provider;

    private String brandSld;

    private String brandTld;

    /** 升级下发的品牌域名(二级域.顶级域)，为空时用 brandSld.brandTld */
    private String upgradedBrandHost;

    /**
     * The single callback is notified before the listener list.
     */
    private DomainChangeListener callback;

    private BrandUrlResolver() {
    }

    /**
     * 初始化
     */
    public void init(Context context, DomainProvider provider, String brandSLD, String brandTLD) {
        synchronized (lock) {
            // The application context is kept when there is one, so later serverUrl and upgrade
            // calls use it.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.provider = provider;
            // Priority runs from the argument, to the value saved by an earlier upgrade, to the
            // provider's default. For example, a null argument with "x" in storage and "y" from
            // the provider gives "x". The result is "" when all three are empty.
            this.brandSld = firstNotEmpty(brandSLD, storage.getBrandSld(), provider.getSld());
            this.brandTld = firstNotEmpty(brandTLD, storage.getBrandTld(), provider.getTld());

            // Clearing first means a repeated init starts from the provider's defaults rather than
            // adding to old entries.
            apiDomains.clear();
            staticHosts.clear();
            Map<String, DomainInfo> defaults = new LinkedHashMap<>();
            provider.initDomains(this.context, defaults, staticHosts);
            apiDomains.putAll(defaults);

            // 此前升级得到并保存的域名
            try {
                // Saved upgrades are applied after the defaults. addDomains keeps the first entry
                // per domain, so a saved domain that repeats a default leaves the default's
                // DomainInfo in place.
                Map<String, MultiDomainInfo> saved = new DomainUpgradeSpDao().loadAll(this.context);
                if (saved != null) {
                    for (MultiDomainInfo info : saved.values()) {
                        // Besides adding domains, applyLocked may set upgradedBrandHost from the
                        // saved brand domain.
                        applyLocked(info);
                    }
                }
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
            }
            // A stored brand host overrides any brand host that the saved upgrades just set.
            String brandHost = storage.getBrandHost();
            if (StringUtils.isNotEmpty(brandHost)) {
                upgradedBrandHost = brandHost;
            }
            // The flag is set last, under the lock, after all state is filled in.
            initialized = true;
            LogHelper.i(TAG, "init brand=" + getBrandHost() + " apiDomains=" + apiDomains.values());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * This returns the same flag as isInitialized.
     */
    public boolean isReady() {
        return initialized;
    }

    public void setCallback(DomainChangeListener callback) {
        this.callback = callback;
    }

    public void addDomainChangeListener(DomainChangeListener listener) {
        // The same listener is never added twice, so it is notified once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDomainChangeListener(DomainChangeListener listener) {
        listeners.remove(listener);
    }

    // ---------------- 域名 ----------------

    private static String firstNotEmpty(String... values) {
        for (String value : values) {
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * 品牌主机：二级域.顶级域
     */
    private String getBrandHost() {
        // Example: with no upgraded host, brandSld "example" and brandTld "com" give
        // "example.com".
        if (StringUtils.isNotEmpty(upgradedBrandHost)) {
            return upgradedBrandHost;
        }
        return brandSld + "." + brandTld;
    }

    public DomainInfo getBrandDomain() {
        // A fresh entry with BRAND priority and zero failures, built on each call. getUrl treats
        // isBrandDomain as a signal to use its own brand URL.
        return new DomainInfo(DomainConstants.PriorityLevel.BRAND, 0, getBrandHost());
    }

    private String functionHost(int domainFunction, String brandHost) {
        // The function's own prefix comes first, and the passport prefix is used when it is empty.
        // Without a provider the prefix stays "".
        String prefix = provider != null ? provider.getDomainName(domainFunction) : "";
        if (StringUtils.isEmpty(prefix) && provider != null) {
            prefix = provider.getPassportDomain();
        }
        return prefix + "." + brandHost;
    }

    /** The g1_sdk_server_url setting, without a trailing "/"; "" when unset */
    private String serverUrl() {
        // The proxy's context is the fallback when init has not run, so the server override still
        // works before init.
        Context ctx = context != null ? context : LAASGlobalApplicationProxy.getContext();
        String url = ctx != null ? ResourceUtils.getString(ctx, SERVER_URL_KEY) : "";
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String join(String base, String path) {
        if (StringUtils.isEmpty(path)) {
            return base;
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    private List<DomainInfo> sortedDomains() {
        List<DomainInfo> list = new ArrayList<>(apiDomains.values());
        // Domains are sorted by descending priority. Collections.sort is stable, so equal
        // priorities keep the map's insertion order. Callers must hold lock because apiDomains is
        // read here.
        Collections.sort(list, new Comparator<DomainInfo>() {
            @Override
            public int compare(DomainInfo o1, DomainInfo o2) {
                return o2.getPriority() - o1.getPriority();
            }
        });
        return list;
    }

    /**
     * 当前可用的最高优先级 API 域名；全部失败时重置失败次数后重新选用
     */
    public DomainInfo getAvailableDomain() {
        return getAvailableDomain(false, false);
    }

    /**
     * The passes run in order: an available IP when IP is preferred, then an available named
     * domain, then any available entry unless IPs are excluded. Example: with A (priority 3,
     * failed out), B (IP, priority 2) and C (priority 1), the default choice is C, preferIP gives
     * B and excludeIP gives C.
     */
    private DomainInfo getAvailableDomain(boolean excludeIP, boolean preferIP) {
        synchronized (lock) {
            List<DomainInfo> sorted = sortedDomains();
            if (preferIP && !excludeIP) {
                for (DomainInfo info : sorted) {
                    if (info.isIP() && info.isAvailable()) {
                        return info;
                    }
                }
            }
            for (DomainInfo info : sorted) {
                if (info.isAvailable() && !info.isIP()) {
                    return info;
                }
            }
            if (!excludeIP) {
                for (DomainInfo info : sorted) {
                    if (info.isAvailable()) {
                        return info;
                    }
                }
            }
            // 全部不可用：重置后从头选用
            for (DomainInfo info : sorted) {
                info.resetFailedTimes();
            }
            // After the reset, the highest-priority allowed entry is returned.
            for (DomainInfo info : sorted) {
                if (!excludeIP || !info.isIP()) {
                    return info;
                }
            }
            // The brand domain is reached only when the list is empty, or every entry is an IP
            // while IPs are excluded.
            return getBrandDomain();
        }
    }

    public List<String> getPrimaryHosts() {
        // The result is an empty list when init has not set a provider.
        return provider != null ? provider.getPrimaryHosts() : new ArrayList<String>();
    }

    public List<String> getBackupHosts() {
        List<String> hosts = new ArrayList<>();
        synchronized (lock) {
            for (DomainInfo info : sortedDomains()) {
                // Every non-main domain is listed in priority order, including ones that are
                // currently unavailable.
                if (!info.isMainDomain()) {
                    hosts.add(info.getDomain());
                }
            }
        }
        return hosts;
    }

    // ---------------- 地址 ----------------

    /**
     * @param domainFunction 域名功能ID
     * @param path           api路径
     * @param excludeIP      是否排除ip地址
     * @param preferIP       是否优先使用ip直连
     * @param https          ip直连时是否使用 https
     */
    public URLInfo getUrl(int domainFunction, String path, boolean excludeIP, boolean preferIP, boolean https) {
        // The function host is computed first, because every branch uses it, either as the URL
        // host or as the Host value for IP entries.
        String brandHost = getBrandHost();
        String host = functionHost(domainFunction, brandHost);
        String server = serverUrl();
        // A configured server URL overrides everything: there is no domain list, no IP and no
        // failover.
        if (StringUtils.isNotEmpty(server)) {
            return new URLInfo(join(server, path), host, "", false);
        }
        // API domains are consulted only when IP is preferred, or when the provider says this
        // function and path are served by them. Everything else goes to the brand URL.
        if (provider != null && (preferIP || provider.matchesFunction(domainFunction, path))) {
            DomainInfo domain = getAvailableDomain(excludeIP, preferIP);
            // A brand entry returned by getAvailableDomain is not used here. The call falls
            // through to the brand URL below.
            if (domain != null && domain.isValid() && !domain.isBrandDomain()) {
                // The stored scheme is prepended as it stands, so it must already contain "://",
                // as HTTPS does.
                String scheme = StringUtils.isNotEmpty(domain.getScheme()) ? domain.getScheme() : HTTPS;
                if (domain.isIP()) {
                    // The https flag matters only for IP entries: it overrides the entry's own
                    // scheme.
                    if (https) {
                        scheme = HTTPS;
                    }
                    // IP 直连时请求头 Host 仍为功能域名
                    return new URLInfo(join(scheme + domain.getDomain(), path), host, domain.getDomain(), true);
                }
                return new URLInfo(join(scheme + domain.getDomain(), path), domain.getDomain(), "", false);
            }
        }
        return new URLInfo(join(HTTPS + host, path), host, "", false);
    }

    public URLInfo getUrlWithSld(String sld, int domainFunction, String path) {
        // A given sld is paired with the current brandTld, bypassing upgradedBrandHost. API
        // domains and failover are never used here, though the server override still applies.
        String brandHost = StringUtils.isNotEmpty(sld) ? sld + "." + brandTld : getBrandHost();
        String host = functionHost(domainFunction, brandHost);
        String server = serverUrl();
        return new URLInfo(join(StringUtils.isNotEmpty(server) ? server : HTTPS + host, path), host, "", false);
    }

    /**
     * 某个 api 在所有可用域名下的地址，API 域名按优先级在前，品牌域名在后
     */
    public List<URLInfo> getUrls(int domainFunction, String path, boolean excludeIP) {
        // Unlike getAvailableDomain, unavailable entries are skipped without any reset. The brand
        // URL is always appended last, so the list is never empty.
        List<URLInfo> urls = new ArrayList<>();
        String host = functionHost(domainFunction, getBrandHost());
        String server = serverUrl();
        if (StringUtils.isNotEmpty(server)) {
            urls.add(new URLInfo(join(server, path), host, "", false));
            return urls;
        }
        if (provider != null && provider.matchesFunction(domainFunction, path)) {
            synchronized (lock) {
                for (DomainInfo info : sortedDomains()) {
                    if (!info.isAvailable() || (excludeIP && info.isIP())) {
                        continue;
                    }
                    String scheme = StringUtils.isNotEmpty(info.getScheme()) ? info.getScheme() : HTTPS;
                    if (info.isIP()) {
                        urls.add(new URLInfo(join(scheme + info.getDomain(), path), host, info.getDomain(), true));
                    } else {
                        urls.add(new URLInfo(join(scheme + info.getDomain(), path), info.getDomain(), "", false));
                    }
                }
            }
        }
        urls.add(new URLInfo(join(HTTPS + host, path), host, "", false));
        return urls;
    }

    public List<String> getHosts(int domainFunction, String path, boolean excludeIP) {
        List<String> hosts = new ArrayList<>();
        for (URLInfo info : getUrls(domainFunction, path, excludeIP)) {
            // Each entry goes through resolve, so IP entries come out as JSON strings rather than
            // plain URLs.
            hosts.add(resolve(info, domainFunction, path));
        }
        return hosts;
    }

    public String getUrl(int domainFunction, String path) {
        // This shorthand means no IP exclusion, no IP preference and no forced https.
        return getUrl(domainFunction, path, false);
    }

    public String getUrl(int domainFunction, String path, boolean excludeIP) {
        URLInfo urlInfo = getUrl(domainFunction, path, excludeIP, false, false);
        return resolve(urlInfo, domainFunction, path);
    }

    /**
     * 非 IP 地址返回 url 本身；IP 地址返回整个 URLInfo 的 JSON，由请求层解析出 url 与 Host
     */
    public String resolve(URLInfo urlInfo, int domainFunction, String path) {
        if (!urlInfo.isIP()) {
            return urlInfo.getUrl();
        }
        try {
            // The caller must tell a plain URL from this JSON, for example by checking for a
            // leading brace.
            return GsonProvider.getGson().toJson(urlInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // On a serialization failure, a fresh URL is built with IPs excluded, so a plain URL
            // is always returned.
            return getUrl(domainFunction, path, true, false, false).getUrl();
        }
    }

    /**
     * 功能的根地址
     */
    public String resolve(int domainFunction) {
        return buildBaseUrl(domainFunction);
    }

    public String buildBaseUrl(int domainFunction) {
        // Callers append relative paths ("common/time") or cut the last character: ends with "/".
        String server = serverUrl();
        if (StringUtils.isNotEmpty(server)) {
            return server + "/";
        }
        return HTTPS + functionHost(domainFunction, getBrandHost()) + "/";
    }

    public String getBaseUrl() {
        String server = serverUrl();
        if (StringUtils.isNotEmpty(server)) {
            return server;
        }
        // This always uses the passport prefix, with no trailing slash.
        String prefix = provider != null ? provider.getPassportDomain() : "";
        return HTTPS + prefix + "." + getBrandHost();
    }

    public String resolve(String url) {
        // These aliases return the same result as replaceWebLinkWithBrandDomain.
        return replaceWebLinkWithBrandDomain(url);
    }

    public String resolveUrl(String url) {
        return replaceWebLinkWithBrandDomain(url);
    }

    /**
     * 把链接中 "功能前缀.二级域.顶级域" 形式的主机换成当前品牌域名；其它链接原样返回
     */
    public String replaceWebLinkWithBrandDomain(String url) {
        if (StringUtils.isEmpty(url) || provider == null) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (StringUtils.isEmpty(host)) {
                return url;
            }
            // dot <= 0 covers hosts with no dot and hosts that start with a dot.
            int dot = host.indexOf('.');
            if (dot <= 0) {
                return url;
            }
            String prefix = host.substring(0, dot);
            // Only hosts whose first label is a known function prefix, or the passport prefix, are
            // rewritten. Other sites pass through unchanged.
            if (provider.domainToFunction(prefix) == -1 && !prefix.equals(provider.getPassportDomain())) {
                return url;
            }
            String newHost = prefix + "." + getBrandHost();
            if (newHost.equals(host)) {
                return url;
            }
            // The replacement is made inside the encoded authority, so the port and user info
            // survive and the path and query are untouched.
            return uri.buildUpon().encodedAuthority(uri.getEncodedAuthority().replace(host, newHost)).build().toString();
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return url;
        }
    }

    // ---------------- 结果上报 ----------------

    /**
     * 请求结果：成功清零失败次数；失败累计，域名因此不可用时切换并通知监听者，全部不可用时向服务端请求升级
     */
    public void reportResult(HostRequestResult result) {
        if (result == null || StringUtils.isEmpty(result.getHost())) {
            return;
        }
        boolean switched = false;
        boolean allFailed = false;
        DomainInfo next = null;
        synchronized (lock) {
            // Only hosts in apiDomains are tracked. Results for brand or server hosts are ignored.
            DomainInfo info = apiDomains.get(result.getHost());
            if (info == null) {
                return;
            }
            if (result.isSuccessful()) {
                info.resetFailedTimes();
                return;
            }
            // A switch happens only on the failure that makes this domain unavailable. Later
            // failures of an already unavailable domain neither notify again nor save again.
            boolean wasAvailable = info.isAvailable();
            info.incrementFailedTimes();
            if (wasAvailable && !info.isAvailable()) {
                switched = true;
                allFailed = true;
                // The scan must come before getAvailableDomain. That call resets every counter
                // when nothing is available, which would hide the all-failed state and skip the
                // upgrade.
                for (DomainInfo d : apiDomains.values()) {
                    if (d.isAvailable()) {
                        allFailed = false;
                        break;
                    }
                }
                next = getAvailableDomain(false, false);
                HostDRTracker.reportRequestFailedSwitch(next != null ? next.getDomain() : "", info.getDomain(), info.getFailedTimes());
                if (next != null) {
                    // The next choice is saved as the main host for later launches.
                    storage.saveMainHost(next);
                }
            }
        }
        // Listeners and the upgrade request run after the lock is released, so callback code never
        // runs while lock is held.
        if (switched && next != null) {
            notifyDomainChanged(next.getDomain());
        }
        if (allFailed) {
            requestHostUpgrade();
        }
    }

    private void requestHostUpgrade() {
        // compareAndSet lets only one caller start a request. The flag is cleared in both
        // callbacks, so a failed request can be retried on the next all-failed report.
        if (provider == null || !upgradeRequesting.compareAndSet(false, true)) {
            return;
        }
        provider.requestHostUpgrade(brandSld, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                upgradeRequesting.set(false);
                if (data != null) {
                    // Null brand parts keep the current brandSld and brandTld. Only the response's
                    // domains and brand domain are merged.
                    upgradeDomain(data, null, null);
                }
            }

            @Override
            public void callbackError(String errorMessage) {
                upgradeRequesting.set(false);
                LogHelper.w(TAG, "requestHostUpgrade error:" + errorMessage);
            }
        });
    }

    private void notifyDomainChanged(String domain) {
        // The single callback is notified first, then the listeners in the order they were added.
        // The value is a domain after a failover, or a brand host after an upgrade.
        if (callback != null) {
            callback.onDomainChanged(domain);
        }
        for (DomainChangeListener listener : listeners) {
            listener.onDomainChanged(domain);
        }
    }

    // ---------------- 升级 ----------------

    /**
     * 升级域名
     *
     * @param upgradeInfo 升级信息(云控 JSONObject 或 FirebaseRemoteConfig)
     * @param brandSLD    品牌二级域名
     * @param brandTLD    品牌顶级域名
     */
    public <T> void upgradeDomain(T upgradeInfo, String brandSLD, String brandTLD) {
        String oldBrand;
        String newBrand;
        synchronized (lock) {
            // The old brand host is captured under the lock, so the comparison below sees exactly
            // what this call changed.
            oldBrand = getBrandHost();
            // Empty parts leave the current values. Non-empty parts are both applied and
            // persisted.
            if (StringUtils.isNotEmpty(brandSLD)) {
                brandSld = brandSLD;
                storage.setBrandSld(brandSLD);
            }
            if (StringUtils.isNotEmpty(brandTLD)) {
                brandTld = brandTLD;
                storage.setBrandTld(brandTLD);
            }
            if (upgradeInfo != null && context != null && provider != null) {
                // upgradeV2 decodes the payload with the provider's encoded secret, and only a
                // valid result is merged.
                MultiDomainInfo info = upgradeServiceMgr.upgradeV2(context, upgradeInfo, provider.getEncodedSecret());
                LogHelper.i(TAG, "upgradeDomain result:" + info);
                if (info != null && info.isValid()) {
                    applyLocked(info);
                }
            }
            newBrand = getBrandHost();
        }
        // Only a change of brand host is announced. Adding API domains alone notifies no one.
        if (!newBrand.equals(oldBrand)) {
            notifyDomainChanged(newBrand);
        }
    }

    /**
     * The caller must hold lock. Domains already present keep their existing entry, so an upgrade
     * never changes their priority, scheme or failure count.
     */
    private void applyLocked(MultiDomainInfo info) {
        if (info == null || !info.isValid()) {
            return;
        }
        addDomains(info.getApiDomains());
        addDomains(info.getApiIps());
        if (info.getBackstopDomain() != null && info.getBackstopDomain().isValid()) {
            addDomains(Collections.singleton(info.getBackstopDomain()));
        }
        DomainInfo brand = info.getBrandDomain();
        if (brand != null && brand.isValid()) {
            // The upgraded brand host replaces the previous one and is persisted, taking priority
            // over brandSld and brandTld.
            upgradedBrandHost = brand.getDomain();
            storage.saveBrandDomain(upgradedBrandHost);
        }
    }

    private void addDomains(Collection<DomainInfo> domains) {
        if (domains == null) {
            return;
        }
        for (DomainInfo domain : domains) {
            // The first entry per domain string wins, and invalid or null entries are dropped.
            if (domain != null && domain.isValid() && !apiDomains.containsKey(domain.getDomain())) {
                apiDomains.put(domain.getDomain(), domain);
            }
        }
    }

    public void resolve(FirebaseRemoteConfig remoteConfig, String brandSLD, String brandTLD) {
        // The Firebase config follows the same path as the cloud JSON; upgradeDomain is generic
        // over the payload type.
        upgradeDomain(remoteConfig, brandSLD, brandTLD);
    }

    /**
     * 云控下发：reserveDomain、reserveIP、brandSLD、brandTLD
     */
    @Override
    public void onDataReceived(Map<String, String> data) {
        if (data == null) {
            return;
        }
        LogHelper.i(TAG, "onDataReceived: " + StringUtils.toJson(data));
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so a missing reserveDomain or reserveIP is
            // simply absent from the payload.
            json.put("reserveDomain", data.get("reserveDomain"));
            json.put("reserveIP", data.get("reserveIP"));
            // A missing brandSLD or brandTLD arrives as null, which keeps the current value.
            upgradeDomain(json, data.get("brandSLD"), data.get("brandTLD"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
