/*
 * Holds a route's metadata: type, destination class, path, group, name and parameter types, plus a
 * source Element for annotation processing. The annotation constructors take name, path and group
 * from a RiverRoute. One sets the Element and leaves the destination null; the other sets the
 * destination and leaves the Element and param types null. The static factories leave name null.
 * Most setters return this so calls can be chained; setName does not. Postcard extends this class
 * to carry navigation data.
 */
package com.valtelin.sdk.routemodel;

import com.valtelin.sdk.router.annotation.RiverRoute;
import com.valtelin.sdk.router.annotation.model.RouteType;

import java.util.Map;

import javax.lang.model.element.Element;

public class RouteInfo {
    // Base
    private RouteType type;
    private Element rawType;
    private Class<?> destination;
    private String path;
    private String group;

    // Extend
    private Map<String, Integer> paramsType;
    private String name;

    public RouteInfo() {
    }

    public RouteInfo(RouteType type, Element rawType, Class<?> destination, String name, String path, String group, Map<String, Integer> paramsType) {
        this.type = type;
        this.name = name;
        this.destination = destination;
        this.rawType = rawType;
        this.path = path;
        this.group = group;
        this.paramsType = paramsType;
    }

    /**
     * Used when only the source Element is available, so the destination class stays null.
     */
    public RouteInfo(RiverRoute route, Element rawType, RouteType type, Map<String, Integer> paramsType) {
        this(type, rawType, null, route.name(), route.path(), route.group(), paramsType);
    }

    /**
     * Used when the target class is available, so rawType and paramsType stay null.
     */
    public RouteInfo(RiverRoute route, Class<?> destination, RouteType type) {
        this(type, null, destination, route.name(), route.path(), route.group(), null);
    }

    public static RouteInfo create(RouteType type, Class<?> destination, String path, String group) {
        return new RouteInfo(type, null, destination, null, path, group, null);
    }

    public static RouteInfo createWithParams(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        return new RouteInfo(type, null, destination, null, path, group, paramsType);
    }

    // Getter && Setter

    public String getGroup() {
        return group;
    }

    public RouteInfo setGroup(String group) {
        this.group = group;

        return this;
    }

    public RouteInfo setDestination(Class<?> destination) {
        this.destination = destination;
        return this;
    }

    public RouteInfo setRawType(Element rawType) {
        this.rawType = rawType;
        return this;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public RouteInfo setParamsType(Map<String, Integer> paramsType) {
        this.paramsType = paramsType;

        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Integer> getParamsType() {
        return paramsType;
    }

    public Element getRawType() {
        return rawType;
    }

    public String getPath() {
        return path;
    }

    public RouteInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public RouteType getType() {
        return type;
    }

    public RouteInfo setType(RouteType type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "RouteInfo{" +
                "type=" + type +
                ", rawType=" + rawType +
                ", destination=" + destination +
                ", path='" + path + '\'' +
                ", group='" + group + '\'' +
                ", paramsType=" + paramsType +
                ", name='" + name + '\'' +
                '}';
    }
}
