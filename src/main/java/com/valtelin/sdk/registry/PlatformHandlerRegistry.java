/*
 * Maps each platform to the route path of its auth, social or purchase handler, and resolves those
 * handlers lazily through the router. Each handler found is cached in a shared static map for its
 * component type. A ComponentChecker takes the three maps for one component type and reports
 * whether a platform has its config set and its handler reachable. The checked method runs the
 * config check first and the handler lookup second, so a missing config is logged and stops the
 * check before any routing happens.
 */
package com.valtelin.sdk.registry;

import static com.valtelin.sdk.component.core.model.PlatformInfo.Platform.*;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.component.core.model.PlatformInfo.PlatformConfig;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.routing.Router;
import com.valtelin.sdk.request5.RouteRequest;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformHandlerRegistry {

  private static final String logTag = "RiverComponentHandler";

  /**
   * Handler caches, filled only by resolveHandler; each one is shared by every checker of its
   * component type.
   */
  protected static final Map<Platform, ComponentHandler> authHandlers =
      new HashMap<>();
  protected static final Map<Platform, String> authRoutes = new HashMap<>();

  protected static final Map<Platform, ComponentHandler> socialHandlers =
      new HashMap<>();
  protected static final Map<Platform, String> socialRoutes = new HashMap<>();

  protected static final Map<Platform, ComponentHandler> purchaseHandlers =
      new HashMap<>();
  protected static final Map<Platform, String> purchaseRoutes = new HashMap<>();

  static {
    // A platform with no entry in a route map has no handler of that type; for example KAKAO
    // appears only in socialRoutes, so an AUTH check for KAKAO fails at the jar step.
    socialRoutes.put(NAVER, "/naver/social");
    authRoutes.put(NAVER, "/naver/auth");

    purchaseRoutes.put(GOOGLEPLAY, "/googleplay/purchasev9");
    authRoutes.put(GOOGLEPLAY, "/googleplay/auth");

    purchaseRoutes.put(ONESTORE, "/onestore/purchase");

    purchaseRoutes.put(AMAZON, "/amazon/purchase");

    authRoutes.put(TWITTER, "/twitter/auth");

    authRoutes.put(HUAWEI, "/huawei/auth");
    purchaseRoutes.put(HUAWEI, "/huawei/purchase");

    authRoutes.put(FACEBOOK, "/facebook/auth");
    socialRoutes.put(FACEBOOK, "/facebook/social");

    socialRoutes.put(LINE, "/line/social");
    authRoutes.put(LINE, "/line/auth");

    socialRoutes.put(KAKAO, "/kakao/social");

    socialRoutes.put(TWITTER, "/twitter/social");

    purchaseRoutes.put(DMM, "/dmm/purchase");
    authRoutes.put(DMM, "/dmm/auth");

    authRoutes.put(VK, "/vk/auth");
    socialRoutes.put(VK, "/vk/social");

    purchaseRoutes.put(SAMSUNG, "/samsung/purchase");

    purchaseRoutes.put(APTOIDE, "/aptoide/purchase");

    authRoutes.put(GOOGLE_PLAY_GAME, "/pgs/auth");
    socialRoutes.put(GOOGLE_PLAY_GAME, "/pgs/social");
    authRoutes.put(GOOGLE_CREDENTIAL, "/googleplay/credential_auth");
    authRoutes.put(SCAN_CODE, "/scancode/auth");

  }


  protected static Map<Platform, ComponentHandler> getHandlerMap(ComponentType type) {
    switch (type) {
      case AUTH:
        return authHandlers;
      case SOCIAL:
        return socialHandlers;
      case PURCHASE:
        return purchaseHandlers;
      default:
        return null;
    }

  }

  protected static Map<Platform, String> getRoutePathMap(ComponentType type) {
    switch (type) {
      case AUTH:
        return authRoutes;
      case SOCIAL:
        return socialRoutes;
      case PURCHASE:
        return purchaseRoutes;
      default:
        return null;
    }
  }

  /**
   * Purchase platforms are configured by API key and every other type by app id, so a SOCIAL
   * checker reads appIdConfigs.
   */
  protected static Map<Platform, PlatformConfig> getPlatformInfoMap(ComponentType type) {
    switch (type) {
      case PURCHASE:
        return PlatformInfo.apiKeyConfigs;
      default:
        return PlatformInfo.appIdConfigs;
    }
  }

  protected ComponentChecker checker;

  /**
   * The type matters only on the first call; after that the same checker is returned whatever type
   * is passed.
   */
  protected ComponentChecker getChecker(ComponentType type) {
    if (checker == null) {
      checker = new ComponentChecker(type);
    }
    return checker;
  }

  /**
   * Returns the cached handler if there is one; otherwise it builds a request for the platform's
   * route, navigates it and casts the result. An empty route, a null request or a null result
   * yields null and leaves the cache unchanged, so a later call tries the routing again.
   */
  protected static  ComponentHandler resolveHandler (
      Platform platform, Map<Platform, ComponentHandler> handlers, Map<Platform, String> routes) {
    if (handlers.containsKey(platform)) {
      return handlers.get(platform);
    }
    String route = routes.get(platform);
    if (StringUtils.isEmpty(route)) {
      return null;
    }
    RouteRequest rq = Router.getInstance().buildPath(route);
    if (rq == null) {
      return null;
    }
    ComponentHandler handler = (ComponentHandler) rq.navigate();
    if (handler == null) {
      return null;
    }
    // Once a route succeeds it is not navigated again for that platform and type.
    handlers.put(platform, handler);
    return handler;
  }


  public static class ComponentChecker {

    private Map<Platform, String> routePaths = null;
    private Map<Platform, ComponentHandler> handlers = null;
    private Map<Platform, PlatformConfig> platformInfos = null;

    /**
     * Binds this checker to the static maps of one type, so handlers it resolves are visible to
     * every other checker of that type.
     */
    public ComponentChecker(ComponentType type) {
      routePaths = getRoutePathMap(type);
      handlers = getHandlerMap(type);
      platformInfos = getPlatformInfoMap(type);
    }

    /**
     * 检查平台的jar是否打包,配置是否完整
     */
    public boolean checked(Platform platform) {
      synchronized (this) {
        if (platform == null) {
          return false;
        }
        PlatformConfig platformInfo = platformInfos.get(platform);
        // A config entry must both exist and report itself configured; for example checked(LINE)
        // on a PURCHASE checker reads apiKeyConfigs and returns false if LINE has no entry there,
        // before any routing.
        if (platformInfo == null || !platformInfo.isConfigured()) {
          LogHelper.e(logTag, "请配置 " + platform + " 参数!!");
          return false;
        }
        if (!checkedJar(platform)) {
          return false;
        }
      }
      return true;
    }

    public boolean checkedJar(Platform platform) {
      // A handler already in the cache is returned without routing; only an uncached platform goes
      // through resolveHandler.
      ComponentHandler handler = handlers.containsKey(platform) ?
          handlers.get(platform) : resolveHandler(platform, handlers, routePaths);
      if (handler == null) {
        LogHelper.e(logTag, "未找到 " + platform + " 的JAR包！");
        return false;
      }
      return true;
    }
  }

}
