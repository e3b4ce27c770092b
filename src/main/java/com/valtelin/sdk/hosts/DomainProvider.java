/*
 * The contract a brand implementation fills in so requests know their hosts. Callers pass integer
 * function ids to getDomainName and matchesFunction, and domainToFunction maps a host back to such
 * an id.
 */
package com.valtelin.sdk.hosts;

import android.content.Context;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 品牌的域名配置：默认 API 域名、各功能的域名前缀、品牌二级/顶级域，以及向服务端请求域名升级
 */
public interface DomainProvider {

    String getPassportDomain();

    /**
     * 该功能与路径的请求是否走 API 域名（否则走品牌域名）
     */
    boolean matchesFunction(int domainFunction, String path);

    void initDomains(Context context, Map<String, DomainInfo> apiDomainInfos, Set<String> staticHosts);

    List<String> getStaticHosts();

    String getBackstopDomain();

    List<String> getPrimaryHosts();

    String getSld();

    String getMainDomain();

    String getDomainName(int function);

    String getEncodedSecret();

    /**
     * The server's answer comes back through callback rather than as a return value.
     */
    void requestHostUpgrade(String sld, JsonCallback<JSONObject> callback);

    String getTld();

    int domainToFunction(String domain);
}
