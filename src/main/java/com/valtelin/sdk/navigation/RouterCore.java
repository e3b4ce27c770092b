/*
 * Resolves route paths into Postcards and carries out navigation or service lookup. init3 must run
 * first: it sets the shared initialized flag and application context that every public call
 * checks. On a cache miss, navigate and getService call ensureRouteLoaded, which builds a
 * generated class name from the card's path, instantiates it and caches its RouteInfo in
 * RouteRegistry.routes. dispatch then either returns the card's service or starts an Activity on
 * the main thread. Services are created once per class, initialized with the stored context and
 * cached in RouteRegistry.services, while destroy clears the flag and the registries.
 */
package com.valtelin.sdk.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valtelin.sdk.json.ClassInstantiator;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.router.ClassScanner;
import com.valtelin.sdk.router.RouterLog;
import com.valtelin.sdk.routing.NavigationCallback;
import com.valtelin.sdk.routing.RouteRegistry;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.postcard.Postcard;
import com.valtelin.sdk.router.template.IRouteGroup;
import com.valtelin.sdk.router.template.IRouteInfo;
import com.valtelin.sdk.router.template.IRouteRoot;
import com.valtelin.sdk.router.template.IServices;
import com.valtelin.sdk.router.template.IServicesGroup;

/**
 * RouterCore 路由核心实现
 * 封装了路由初始化、扫描、路径解析、服务获取、导航执行等核心逻辑
 * 内部单例，由 RiverRouter 门面持有
 */
public final class RouterCore {
    /**
     * Static and volatile, so a change made by init3 or destroy on one thread is seen by the
     * checks in every public method on others.
     */
    private volatile static boolean initialized = false;
    /**
     * Given to each newly created service's init and used by dispatch when navigate receives a
     * null context.
     */
    private volatile static Context appContext = null;
    /**
     * Bound to the main looper, so runnables posted from background threads run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class RouterCoreHolder {
        private static final RouterCore instance = new RouterCore();
    }

    public static RouterCore getInstance() {
        return RouterCoreHolder.instance;
    }

    /**
     * 提取路由组名（第一级路径）
     */
    private String extractGroup(String path) {
        // A bad path is only logged here and processing continues; any resulting failure below is
        // caught and turned into null.
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            RouterLog.error("RiverRouter::", "RiverRouter::Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        try {
            // Takes the text between the first slash and the next one, so "/main/home" gives
            // "main". For "/main" indexOf returns -1, substring throws, and the catch returns
            // null.
            String defaultGroup = path.substring(1, path.indexOf("/", 1));
            if (TextUtils.isEmpty(defaultGroup)) {
                // Reached for input like "//home", where two slashes are adjacent; the catch below
                // turns this into a warning and a null group.
                throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            }
            return defaultGroup;
        } catch (Exception e) {
            RouterLog.warn("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            return null;
        }
    }

    /**
     * 扫描路由包，注册路由组与服务
     */
    @Deprecated
    private void loadRoutes(Context context) {
        RouterLog.info("RiverRouter::", "loadRoutes");
        if (!initialized) {
            RouterLog.error("RiverRouter::", "Invoke init(context) first!");
            return;
        }
        try {
            // The scan routes each generated class by name prefix: service classes fill
            // deprecatedRoutes and root classes fill deprecatedGroups. The first exception ends
            // the whole loop.
            for (String className : ClassScanner.scan(context, "com.valtelin.sdk.router.routes")) {
                if (className.startsWith("com.valtelin.sdk.router.routes." + "RiverRouter$$Serivces")) {
                    ((IServicesGroup) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteRegistry.deprecatedRoutes);
                } else if (className.startsWith("com.valtelin.sdk.router.routes." + "RiverRouter$$Root")) {
                    ((IRouteRoot) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteRegistry.deprecatedGroups);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化路由
     */
    public synchronized void init3(Context applicationContext) {
        RouterLog.info("RiverRouter::", "init");
        // Only records state; routes are resolved lazily by ensureRouteLoaded when first needed,
        // not scanned here.
        initialized = true;
        this.appContext = applicationContext;
    }

    /**
     * 构建路由卡片（使用默认组名）
     */
    public Postcard buildCard(String path) {
        RouterLog.info("RiverRouter::", "build path=" + path);
        if (!initialized) {
            RouterLog.error("RiverRouter::", "Invoke init(context) first!");
            // Before init an empty Postcard is returned instead of throwing.
            return new Postcard();
        }
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        } else {
            // The group may be null, for example for "/main", which has no second slash.
            return new Postcard(path, extractGroup(path));
        }
    }

    /**
     * 构建路由卡片（指定组名）
     */
    public Postcard buildCard(String path, String group) {
        RouterLog.info("RiverRouter::", "build path=" + path + " group=" + group);
        if (!initialized) {
            RouterLog.error("RiverRouter::", "Invoke init(context) first!");
            return new Postcard();
        }
        // Both values must be non-empty; unlike the one-argument version, no group is derived from
        // the path.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        } else {
            return new Postcard(path, group);
        }
    }

    /**
     * 获取跨模块服务
     */
    public <T> T getService(Class<? extends T> service) {
        // A null service is logged with an empty name; getServiceInstance then fails on getName,
        // and its catch turns that into null.
        String message = "navigation service=" + (service == null ? "" : service.getName());
        RouterLog.info("RiverRouter::", message);

        if (!initialized) {
            RouterLog.error("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        return getServiceInstance(service);
    }

    /**
     * 通过 service 全名查找对应的 Postcard
     * serviceName：类全名
     * return 返回一个RouteCard
     */
    private Postcard lookupServiceCard(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            RouterLog.info("RiverRouter::", "serviceName is empty!!");
            return null;
        }
        // Keyed by the service's full class name; on a miss the caller gets null instead of an
        // exception.
        RouteInfo info = RouteRegistry.deprecatedRoutes.get(serviceName);
        if (info == null) {
            return null;
        }
        // Only path and group are set here; ensureRouteLoaded later fills destination, type and
        // service.
        return new Postcard(info.getPath(), info.getGroup());
    }

    /**
     * 获取服务实例
     */
    private <T> T getServiceInstance(Class<? extends T> service) {
        try {
            Postcard postcard = lookupServiceCard(service.getName());
            if (postcard == null) {
                return null;
            }
            ensureRouteLoaded(postcard);
            // The cast to T is erased at runtime, so a type mismatch surfaces at the caller's
            // assignment, not here.
            return (T) postcard.getServices();
        } catch (Exception ex) {
            // Any failure, including a missing generated route class, is logged and becomes null.
            RouterLog.warn("RiverRouter::", ex.getMessage());
        }
        return null;
    }

    /**
     * 1、完善路由卡片
     * 2、缓存已注册过的路由：routes、services
     * @param card 引用传递
     */
    @Deprecated
    private synchronized void completeCard(Postcard card) {
        if (card == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        }
        // On a miss, the group's class from deprecatedGroups loads all of that group's routes into
        // routes. The group is then removed so it loads only once, and the method recurses to take
        // the found branch.
        RouteInfo routeMeta = RouteRegistry.routes.get(card.getPath());
        if (null == routeMeta) {
            Class<? extends IRouteGroup> groupMeta = RouteRegistry.deprecatedGroups.get(card.getGroup());
            if (null == groupMeta) {
                throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
            } else {
                try {
                    IRouteGroup iGroupInstance = groupMeta.getConstructor().newInstance();
                    iGroupInstance.loadInto(RouteRegistry.routes);
                    RouteRegistry.deprecatedGroups.remove(card.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }
                // If the loaded group did not contain this path, the recursive call finds the
                // group removed and throws the no-route error.
                completeCard(card);
            }
        } else {
            card.setDestination(routeMeta.getDestination());
            card.setType(routeMeta.getType());

            switch (routeMeta.getType()) {
                case CUSTOM_SERVICE:
                    Class<? extends IServices> services = (Class<? extends IServices>) routeMeta.getDestination();
                    IServices serviceInstance = RouteRegistry.services.get(services);
                    if (null == serviceInstance) {
                        try {
                            IServices newInstance = services.getConstructor().newInstance();
                            newInstance.init(appContext);
                            RouteRegistry.services.put(services, newInstance);
                            serviceInstance = newInstance;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            RouterLog.error("RiverRouter::", "Init services failed! " + ex.getMessage());
                        }
                    }
                    card.withServices(serviceInstance);
                // CUSTOM_SERVICE falls into default, which only breaks; other types need no extra
                // setup.
                default:
                    break;
            }
        }
    }

    /**
     * 导航
     */
    public Object navigate(final Context context, final Postcard card, final int requestCode, final NavigationCallback callback) {
        RouterLog.info("RiverRouter::", "card=" + StringUtils.describe(card) + "requestCode=" + requestCode);
        if (!initialized) {
            RouterLog.error("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        // Only a non-null card with a path is resolved; anything else is logged and yields null
        // without calling the callback.
        if (null != card && card.hasPath()) {
            try {
                ensureRouteLoaded(card);
            } catch (Exception ex) {
                RouterLog.warn("RiverRouter::", ex.getMessage());
                RouterLog.warn("RiverRouter::", "There's no route matched!\n" + " Path = [" + card.getPath() + "]\n" + " Group = [" + card.getGroup() + "]");
                // On an unresolved route the callback gets onError and navigate returns null.
                if (null != callback) {
                    callback.onError("There's no route matched! Path = [" + card.getPath() + "]");
                }
                return null;
            }

            // onFound fires before dispatch, so it is reported even when the Activity start is
            // later interrupted.
            if (null != callback) {
                callback.onFound(card);
            }

            // Returns the service for CUSTOM_SERVICE routes and null for Activity routes.
            return dispatch(context, card, requestCode, callback);
        } else {
            RouterLog.error("RiverRouter::", "card is null or invalid!");
            return null;
        }
    }

    /**
     * 1、完善路由卡片
     * 2、缓存已注册过的路由：routes、services
     * @param card 引用传递
     */
    private synchronized void ensureRouteLoaded(Postcard card) {
        if (card == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        }
        // Synchronized on this instance, so two threads missing the same path cannot both register
        // it or create the same service twice.
        RouteInfo routeMeta = RouteRegistry.routes.get(card.getPath());
        if (null == routeMeta) {
            // The class name comes from the path with each '/' replaced by '$': "/main/home"
            // becomes com.valtelin.sdk.router.routes.RiverRouter$$Serivces$main$home.
            String className = "RiverRouter$$Serivces" + card.getPath().replace('/', '$');
            String classFullName = "com.valtelin.sdk.router.routes" + "." + className;
            try {
                // Both an instantiation failure and an object that is not IRouteInfo end in the
                // catch below, which rethrows one RuntimeException that navigate catches.
                Object obj = ClassInstantiator.instantiate(classFullName);
                if (obj instanceof IRouteInfo) {
                    IRouteInfo iRouteInfo = (IRouteInfo) obj;
                    // Caching by path makes the recursive call and every later call take the found
                    // branch without reflection.
                    RouteRegistry.routes.put(card.getPath(), iRouteInfo.getRouteInto());
                } else {
                    throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("RiverRouter::Fatal exception when loading services. [" + e.getMessage() + "]");
            }
            // Runs again to fill the card from the entry just stored.
            ensureRouteLoaded(card);
        } else {
            card.setDestination(routeMeta.getDestination());
            card.setType(routeMeta.getType());

            switch (routeMeta.getType()) {
                case CUSTOM_SERVICE:
                    // For service routes the destination holds the service implementation class.
                    Class<? extends IServices> services = (Class<? extends IServices>) routeMeta.getDestination();
                    IServices serviceInstance = RouteRegistry.services.get(services);
                    // Created once per class and cached. If construction or init throws, nothing
                    // is cached and the card gets a null service, so the next lookup tries again.
                    if (null == serviceInstance) {
                        try {
                            IServices newInstance = services.getConstructor().newInstance();
                            newInstance.init(appContext);
                            RouteRegistry.services.put(services, newInstance);
                            serviceInstance = newInstance;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            RouterLog.error("RiverRouter::", "Init services failed! " + ex.getMessage());
                        }
                    }
                    card.withServices(serviceInstance);
                default:
                    break;
            }
        }
    }

    /**
     * 分发：使用上下文、已注册过的路由、卡片信息完成路由跳转
     */
    private Object dispatch(Context currentContext, final Postcard card, final int requestCode, final NavigationCallback callback) {
        // A null context falls back to the application context; createIntent then adds NEW_TASK
        // because it is not an Activity.
        Context context = currentContext == null ? appContext : currentContext;
        // Types other than CUSTOM_SERVICE and ACTIVITY do nothing and return null.
        switch (card.getType()) {
            case CUSTOM_SERVICE:
                return card.getServices();
            case ACTIVITY:
                // From a background thread the start is posted, so navigate may return before the
                // Activity is started or the callback is called.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startIntent(context, card, createIntent(context, card), requestCode, callback);
                    }
                });
                break;
        }
        return null;
    }

    /**
     * 创建跳转的Intent
     */
    private Intent createIntent(Context context, Postcard card) {
        // The destination is the Activity class to start.
        Intent intent = new Intent(context, card.getDestination());
        int flags = card.getFlags();
        // -1 means no flags were set. From a non-Activity context NEW_TASK is always added.
        if (-1 != flags) {
            // setFlags replaces the intent's flags, so it has to come before the addFlags call
            // below; in the other order NEW_TASK would be lost.
            intent.setFlags(flags);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String action = card.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    /**
     * 启动Intent（处理requestCode）
     */
    private void startIntent(Context currentContext, Postcard card, Intent intent, int requestCode, NavigationCallback callback) {
        // A non-negative requestCode needs an Activity. Otherwise nothing is started; a warning is
        // logged and the callback gets onInterrupt.
        if (requestCode >= 0) {
            if (currentContext instanceof Activity) {
                ((Activity) currentContext).startActivityForResult(intent, requestCode);
            } else {
                RouterLog.warn("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
                if (null != callback) {
                    callback.onInterrupt(card);
                }
                return;
            }
        } else {
            // A negative requestCode, such as -1, uses plain startActivity with any context, which
            // is valid from a non-Activity context only because createIntent added NEW_TASK.
            currentContext.startActivity(intent);
        }
        // Called after every start; when nothing was started the callback gets onInterrupt.
        if (null != callback) {
            callback.onArrival(card);
        }
    }

    /**
     * 主线程执行
     */
    private void runOnMainThread(Runnable runnable) {
        // Compares the main looper's thread with the caller's to decide whether to run inline or
        // post.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 销毁并清理内存
     */
    public synchronized void destroy() {
        RouterLog.info("RiverRouter::", "destroy");
        // After this, every public call logs and returns early until init3 runs again; appContext
        // is left as it was.
        initialized = false;
        // Cached routes and service instances are dropped, so the next lookups re-create them by
        // reflection.
        RouteRegistry.clearAll();
    }
}
