/*
 * Resolves route paths to destinations and either launches an activity or returns a cached service
 * instance. init only records the application context and sets a flag. The build, service and
 * navigate calls check that flag first and return an empty request or null before init. Route info
 * is loaded lazily: prepareService derives a generated class name from the path, stores its route
 * info in RouteRegistry.routes, then calls itself again to fill the card. Services are created
 * once per destination class and kept in RouteRegistry.services until destroy clears the registry.
 */
package com.valtelin.sdk.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.RouteCallback;
import com.valtelin.sdk.router.RouteRegistry;
import com.valtelin.sdk.request5.RouteRequest;
import com.valtelin.sdk.router.template.IRouteGroup;
import com.valtelin.sdk.router.template.IRouteInfo;
import com.valtelin.sdk.router.template.IRouteRoot;
import com.valtelin.sdk.router.template.IServices;
import com.valtelin.sdk.router.template.IServicesGroup;
import com.valtelin.sdk.router.ClassScanner;
import com.valtelin.sdk.router.RouterLog;
import com.valtelin.sdk.util.ObjectFactory;
import com.valtelin.sdk.util.ObjectPrinter;

public final class RouterImpl {

    /**
     * Set by init and cleared by destroy. It is volatile so the build and navigate calls, which
     * take no lock, see the latest value from any thread.
     */
    private static volatile boolean initialized = false;

    /**
     * Context given to init. It is passed to each new service's init and used by dispatch when the
     * caller supplies no context. destroy does not reset it.
     */
    private static volatile Context appContext = null;

    /**
     * Bound to the main looper, so activity launches requested from background threads run on the
     * UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RouterImpl getInstance() {
        return RouterImplHolder.INSTANCE;
    }

    private static class RouterImplHolder {
        private final static RouterImpl INSTANCE = new RouterImpl();
    }

    /**
     * Takes the text between the leading slash and the next slash. For "/app/main", indexOf("/",
     * 1) is 4, so the group is "app". A bad path only logs a warning and still reaches the try,
     * and every failure there returns null.
     */
    private String getDefaultGroup(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            RouterLog.warn("RiverRouter::",
                    "RiverRouter::Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        // For "/app", indexOf returns -1 and substring throws. For "//x" the group is empty and
        // the explicit throw fires. A null path throws too. All three are caught below.
        try {
            String defaultGroup =
                    path.substring(1, path.indexOf("/", 1));

            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException(
                        "RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            RouterLog.info("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            return null;
        }
    }


    /**
     * Scans the routes package and loads each services-prefixed class into legacyRoutes and each
     * root-prefixed class into legacyRouteGroups. It returns early before init. Any failure stops
     * the loop and is only printed.
     */
    @Deprecated
    private void loadRoutes(Context context) {
        RouterLog.debug("RiverRouter::", "loadRoutes");
        if (!initialized) {
            RouterLog.warn("RiverRouter::", "Invoke init(context) first!");
            return;
        }
        try {
            Iterable<String> classFileNames = ClassScanner.scan(context, "com.valtelin.sdk.router.routes");
            for (String className : classFileNames) {
                if (className.startsWith("com.valtelin.sdk.router.routes.RiverRouter$$Serivces")) {
                    ((IServicesGroup) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteRegistry.legacyRoutes);
                } else if (className.startsWith("com.valtelin.sdk.router.routes.RiverRouter$$Root")) {
                    ((IRouteRoot) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteRegistry.legacyRouteGroups);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records state and scans nothing; prepareService loads each route the first time it is
     * used.
     */
    public synchronized void init(Context application) {
        RouterLog.debug("RiverRouter::", "init");
        initialized = true;
        appContext = application;
    }

    /**
     * Before init this returns an empty RouteRequest instead of throwing. A non-empty path that
     * yields no default group still builds a request, with a null group.
     */
    public RouteRequest buildPath(String path) {
        RouterLog.debug("RiverRouter::", "build path=" + path);
        if (!initialized) {
            RouterLog.warn("RiverRouter::", "Invoke init(context) first!");
            return new RouteRequest();
        }
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        } else {
            return new RouteRequest(path, getDefaultGroup(path));
        }
    }

    /**
     * Same pre-init behaviour as buildPath, but the caller's group is used as given, and both
     * values must be non-empty.
     */
    public RouteRequest buildPathGroup(String path, String group) {
        RouterLog.debug("RiverRouter::", "build path=" + path + " group=" + group);
        if (!initialized) {
            RouterLog.warn("RiverRouter::", "Invoke init(context) first!");
            return new RouteRequest();
        }

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        } else {
            return new RouteRequest(path, group);
        }
    }

    /**
     * Returns null before init, or when no service is registered under the class name.
     */
    public <T> T getService(Class<? extends T> service) {
        RouterLog.debug("RiverRouter::", "navigation service=" + (service == null ? "" : service.getName()));
        if (!initialized) {
            RouterLog.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        return getServiceInstance(service);
    }

    /**
     * Looks up legacyRoutes by the fully qualified class name, so it finds only services already
     * loaded into that map. Otherwise it returns null.
     */
    private RouteRequest createServiceCard(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            RouterLog.debug("RiverRouter::", "serviceName is empty!!");
            return null;

        } else {
            RouteInfo routeMeta = RouteRegistry.legacyRoutes.get(serviceName);
            if (null != routeMeta) {
                return new RouteRequest(routeMeta.getPath(), routeMeta.getGroup());
            } else {
                return null;
            }
        }

    }


    /**
     * Builds a card from the service's legacy route, lets prepareService create or reuse the
     * instance, and casts it unchecked to T. A null class or a preparation failure is logged and
     * gives null. A missing route gives null without logging.
     */
    private <T> T getServiceInstance(Class<? extends T> service) {
        try {

            RouteRequest serviceCard = createServiceCard(service.getName());
            if (null != serviceCard) {
                prepareService(serviceCard);
                return (T) serviceCard.getServices();
            } else {
                return null;
            }
        } catch (Exception e) {
            RouterLog.info("RiverRouter::", e.getMessage());
        }
        return null;
    }


    /**
     * Resolves through the legacy group table. On a miss it instantiates the group class, loads
     * all its routes into RouteRegistry.routes and removes the group so it loads only once, then
     * retries. The hit branch matches prepareService.
     */
    @Deprecated
    private synchronized void prepareRoute(RouteRequest card) {
        if (null == card) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        RouteInfo routeMeta = RouteRegistry.routes.get(card.getPath());
        if (null == routeMeta) {
            Class<? extends IRouteGroup> groupMeta = RouteRegistry.legacyRouteGroups.get(card.getGroup());
            if (null == groupMeta) {
                throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
            } else {
                try {
                    IRouteGroup iGroupInstance = groupMeta.getConstructor().newInstance();
                    iGroupInstance.loadInto(RouteRegistry.routes);
                    RouteRegistry.legacyRouteGroups.remove(card.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }
                prepareRoute(card);
            }

        } else {
            card.setDestination(routeMeta.getDestination());
            card.setType(routeMeta.getType());
            switch (routeMeta.getType()) {
                case CUSTOM_SERVICE:
                    Class<?> destination = routeMeta.getDestination();
                    IServices instance = RouteRegistry.services.get(destination);
                    if (null == instance) {
                        try {
                            IServices created = (IServices) destination.getConstructor().newInstance();
                            created.init(appContext);
                            RouteRegistry.services.put(destination, created);
                            instance = created;
                        } catch (Exception e) {
                            e.printStackTrace();
                            RouterLog.warn("RiverRouter::", "Init services failed! " + e.getMessage());
                        }
                    }
                    card.setServices(instance);
                    break;
            }
        }
    }


    /**
     * Returns the service instance for CUSTOM_SERVICE routes and null for activities, whose launch
     * may run later on the main thread. Callbacks fire as onRouteFailed alone, or as onRouteFound
     * then, for activities, onRouteCompleted after the launch, or onRouteInterrupted when nothing
     * could be started.
     */
    public Object navigate(final Context context, final RouteRequest card, final int requestCode, final RouteCallback callback) {

        RouterLog.debug("RiverRouter::", "card=" + ObjectPrinter.safeToString(card) + "requestCode=" + requestCode);
        if (!initialized) {
            RouterLog.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }

        // A card without a path is rejected here and no callback is invoked.
        if (null == card || !card.hasPath()) {

            RouterLog.warn("RiverRouter::", "card is null or invalid!");
            return null;

        } else {
            try {
                // Any failure to resolve the route, including a missing generated class, ends in
                // onRouteFailed and a null return.
                prepareService(card);
            } catch (Exception e) {
                RouterLog.info("RiverRouter::", e.getMessage());
                RouterLog.info("RiverRouter::", "There's no route matched!\n" +
                        " Path = [" + card.getPath() + "]\n" +
                        " Group = [" + card.getGroup() + "]");
                if (null != callback) {
                    callback.onRouteFailed(card);
                }
                return null;
            }

            // onRouteFound fires before dispatch, so for activities it always precedes the launch,
            // even when the launch is posted to the main thread.
            if (null != callback) {
                callback.onRouteFound(card);
            }

            return dispatch(context, card, requestCode, callback);
        }
    }

    /**
     * Synchronized on this instance so concurrent callers do not load the same route or create the
     * same service twice. For example, path "/app/login" gives the class name ending
     * "RiverRouter$$Serivces$app$login". On a miss the route info is stored and the method calls
     * itself once more to take the hit branch.
     */
    private synchronized void prepareService(RouteRequest card) {
        if (null == card) {
            throw new RuntimeException("RiverRouter::card is null!");
        }
        RouteInfo routeMeta = RouteRegistry.routes.get(card.getPath());
        if (null == routeMeta) {
            // The generated route info class is looked up by the path on first use.
            String classFullName = "com.valtelin.sdk.router.routes." + "RiverRouter$$Serivces" + card.getPath().replace('/', '$');
            // A missing class and a class that is not an IRouteInfo both end in the catch below.
            // They are rethrown as a fatal loading exception, which navigate turns into
            // onRouteFailed.
            try {
                Object routeObject = ObjectFactory.createObject(classFullName);
                if (routeObject instanceof IRouteInfo) {
                    IRouteInfo iRouteInfo = (IRouteInfo) routeObject;
                    RouteRegistry.routes.put(card.getPath(), iRouteInfo.getRouteInto());
                } else {
                    throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("RiverRouter::Fatal exception when loading services. [" + e.getMessage() + "]");
            }
            prepareService(card);

        } else {
            // Copies the destination and type onto the card. Only CUSTOM_SERVICE needs any further
            // work.
            card.setDestination(routeMeta.getDestination());
            card.setType(routeMeta.getType());
            switch (routeMeta.getType()) {
                case CUSTOM_SERVICE:
                    Class<?> destination = routeMeta.getDestination();
                    IServices instance = RouteRegistry.services.get(destination);
                    // The first request for a destination builds it with its no-argument
                    // constructor and initializes it with appContext. Later requests reuse the
                    // cached instance. If construction fails, nothing is cached and the card gets
                    // null services.
                    if (null == instance) {
                        try {
                            IServices created = (IServices) destination.getConstructor().newInstance();
                            created.init(appContext);
                            RouteRegistry.services.put(destination, created);
                            instance = created;
                        } catch (Exception e) {
                            e.printStackTrace();
                            RouterLog.warn("RiverRouter::", "Init services failed! " + e.getMessage());
                        }
                    }
                    card.setServices(instance);
                    break;
            }
        }
    }

    /**
     * Returns the service for CUSTOM_SERVICE. It returns null for ACTIVITY and for every other
     * type; other types get no action and no further callback.
     */
    private Object dispatch(Context currentContext, final RouteRequest card, final int requestCode, final RouteCallback callback) {
        // Without a caller context the application context is used. That leads buildIntent to add
        // FLAG_ACTIVITY_NEW_TASK.
        final Context resolvedContext = currentContext == null ? appContext : currentContext;

        switch (card.getType()) {

            case ACTIVITY:

                // The intent is built and the activity launched on the main thread. When navigate
                // is called off that thread, it returns before the activity starts and the
                // callbacks fire later.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = buildIntent(resolvedContext, card);
                        launchActivity(resolvedContext, card, intent, requestCode, callback);
                    }
                });
                break;

            case CUSTOM_SERVICE:
                return card.getServices();
            default:
                break;
        }
        return null;
    }

    private Intent buildIntent(Context context, RouteRequest card) {
        Intent intent = new Intent(context, card.getDestination());
        int flags = card.getFlags();
        // -1 means no flags were set on the request
        if (-1 != flags) {
            // setFlags replaces every flag, so it has to run before NEW_TASK is added below;
            // otherwise that flag would be lost.
            intent.setFlags(flags);
        }
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The request's second path value, when set, becomes the intent action.
        String action = card.getPath2();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    private void launchActivity(Context currentContext, RouteRequest card, Intent intent, int requestCode, RouteCallback callback) {
        // A request code needs an Activity. From any other context nothing is started; it is only
        // logged and reported as interrupted.
        if (requestCode >= 0) {
            if (currentContext instanceof Activity) {
                ((Activity) currentContext).startActivityForResult(intent, requestCode);
            } else {
                RouterLog.info("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
                if (null != callback) {
                    callback.onRouteInterrupted(card);
                }
                return;
            }
        } else {
            // A negative request code means no result is wanted, so any context can start the
            // activity.
            currentContext.startActivity(intent);
        }
        // Called after every start; when nothing was started the callback gets onRouteInterrupted.
        if (null != callback) {
            callback.onRouteCompleted(card);
        }
    }

    /**
     * On the main thread the runnable runs at once, so the launch and its callbacks finish before
     * navigate returns.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * Clears the flag and every registry map. Later calls then behave as before init, and routes
     * and services load afresh after another init.
     */
    public synchronized void destroy() {
        RouterLog.debug("RiverRouter::", "destroy");
        initialized = false;
        RouteRegistry.clearAll();
    }


}
