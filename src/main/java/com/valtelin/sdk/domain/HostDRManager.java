/*
 * Facade for domain disaster recovery: most public methods hand their work straight to the
 * BrandUrlResolver singleton, which holds the domain lists, builds URLs and notifies change
 * listeners. init forwards the context, provider and brand SLD and TLD to that resolver. As a
 * DataCallback it also turns a received string map into a JSON upgrade request for the resolver.
 * URL getters pass results through toUrl, which returns either a plain URL or a JSON form.
 */
package com.valtelin.sdk.domain;

import android.content.Context;

import com.valtelin.sdk.callback2.DataCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.net.URLInfo;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.hostmodel.HostRequestResult;
import com.valtelin.sdk.hosts.BrandUrlResolver;
import com.valtelin.sdk.hosts.DomainProvider;
import com.valtelin.sdk.network.listener.DomainChangeListener;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名灾备 管理器
 */
public final class HostDRManager implements DataCallback<Map<String, String>> {

    private static final String TAG = "HostDRManager";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile HostDRManager instance;

    private HostDRManager() {
    }

    public static HostDRManager getInstance() {
        if (instance == null) {
            synchronized (HostDRManager.class) {
                if (instance == null) {
                    instance = new HostDRManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context, DomainProvider provider, String brandSLD, String brandTLD) {
        BrandUrlResolver.getInstance().init(context, provider, brandSLD, brandTLD);
    }

    /**
     * Returns the resolver's primary host list.
     */
    public List<String> getBackupDomains() {
        return BrandUrlResolver.getInstance().getPrimaryHosts();
    }

    /**
     * Returns the resolver's backup host list.
     */
    public List<String> getBackupIps() {
        return BrandUrlResolver.getInstance().getBackupHosts();
    }

    public boolean isDrEnabled() {
        return BrandUrlResolver.getInstance().isReady();
    }

    public String getPrimaryDomain() {
        DomainInfo domainInfo = BrandUrlResolver.getInstance().getAvailableDomain();

        return domainInfo.getDomain();
    }


    public String getBackupDomain() {
        return BrandUrlResolver.getInstance().getBrandDomain().getDomain();
    }

    public String getDomainByFunction(int function) {
        return BrandUrlResolver.getInstance().buildBaseUrl(function);
    }

    /**
     * Asks the resolver with all three flags false; the result is a plain URL unless the resolver
     * picked an IP, as handled in toUrl.
     */
    public String getUrl3(int domainFunction, String path) {
        URLInfo urlInfo = BrandUrlResolver.getInstance().getUrl(domainFunction, path, false, false, false);
        return toUrl(urlInfo, domainFunction, path);
    }

    /**
     * For a host-name URL returns the URL string; for an IP URL returns the whole URLInfo
     * serialised to JSON, so callers must handle both forms. If Gson throws, it falls back to a
     * fresh getUrl with the first flag true and returns that plain URL.
     */
    public String toUrl(URLInfo urlInfo, int domainFunction,  String path){
        if (!urlInfo.isIP()) {
            return urlInfo.getUrl();
        } else {
            String urlJson = "";
            try {
                urlJson = GsonProvider.getGson().toJson(urlInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return BrandUrlResolver.getInstance().getUrl(domainFunction, path, true, false, false).getUrl();
            }
            return urlJson;
        }
    }

    public String getUrlBySld(String sld, int domainFunction, String path) {
        return BrandUrlResolver.getInstance().getUrlWithSld(sld, domainFunction, path).getUrl();
    }

    /**
     * 获取某个具体api在所有可用环境下的地址
     *
     * @param domainFunction 当前api的域名功能ID
     * @param path           api路径
     * @param excludeIP      是否排除ip地址
     * @return 地址集合
     */
    public List<String> getUrls(int domainFunction, String path, boolean excludeIP) {
        List<URLInfo> urlInfos = BrandUrlResolver.getInstance().getUrls(domainFunction, path, excludeIP);
        // One output entry per URLInfo in the resolver's order, each converted by toUrl, so the
        // list can mix URL strings and JSON.
        List<String> urlList = new ArrayList<>(urlInfos.size());

        for (URLInfo urlInfo : urlInfos) {
            String url = toUrl(urlInfo, domainFunction, path);
            urlList.add(url);
        }
        return urlList;
    }

    /**
     * 升级域名
     *
     * @param upgradeInfo 升级信息
     * @param brandSLD    品牌二级域名
     * @param brandTLD    品牌顶级域名
     */
    public <T> void upgrade(T upgradeInfo, String brandSLD, String brandTLD) {
        BrandUrlResolver.getInstance().upgradeDomain(upgradeInfo, brandSLD, brandTLD);
    }

    /**
     * 域名结果上报
     *
     * @param requestResult 结果信息
     */
    public void reportResult(HostRequestResult requestResult) {
        BrandUrlResolver.getInstance().reportResult(requestResult);
    }

    public String resolveUrl(String url) {
        // Empty input and URLs WebViewUtil considers blank are returned unchanged.
        if (StringUtils.isEmpty(url) || WebViewUtil.isBlankUrl(url)) {
            return url;
        }

        return BrandUrlResolver.getInstance().replaceWebLinkWithBrandDomain(url);
    }

    /**
     * @param listener 域名变化时回调
     */
    public void addListener(DomainChangeListener listener) {
        BrandUrlResolver.getInstance().addDomainChangeListener(listener);
    }

    /**
     * 取消域名的监听
     */
    public void removeListener(DomainChangeListener listener) {
        BrandUrlResolver.getInstance().removeDomainChangeListener(listener);
    }


    @Override
    public void onDataReceived(Map<String, String> data) {

        LogHelper.i(TAG, "onDataReceived: " + StringUtils.toJson(data));

        // Missing keys give null, and org.json's put drops a key whose value is null, so the
        // upgrade JSON then simply lacks that field.
        String reserveDomain = data.get("reserveDomain");
        String reserveIP = data.get("reserveIP");

        String brandSLD = data.get("brandSLD");
        String brandTLD = data.get("brandTLD");


        // If building the JSON throws, the error is only printed and no upgrade happens.
        try {
            JSONObject json = new JSONObject();
            json.put("reserveDomain", reserveDomain);
            json.put("reserveIP", reserveIP);
            BrandUrlResolver.getInstance().upgradeDomain(json, brandSLD, brandTLD);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

}
