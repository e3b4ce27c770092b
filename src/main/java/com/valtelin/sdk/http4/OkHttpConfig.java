/*
 * Holds connection settings for an OkHttp client: timeouts, cookie and debug switches, interceptor
 * lists, a Dns and an EventListener factory. It only stores values; nothing here checks them or
 * builds a client.
 */
package com.valtelin.sdk.http4;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;

/** 用于配置okhttp的一些连接参数 */
public class OkHttpConfig {

  /**
   * Each of the three timeouts starts at 10 unless a setter changes it, and the setters accept any
   * int.
   */
  public static final int DEFAULT_CONNECT_TIMEOUT = 10;
  public static final int DEFAULT_WRITE_TIMEOUT = 10;
  public static final int DEFAULT_READ_TIMEOUT = 10;

  private boolean cookieEnabled = false;
  private boolean debug = false;
  private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  private int readTimeout = DEFAULT_WRITE_TIMEOUT;
  private int writeTimeout = DEFAULT_READ_TIMEOUT;
  /**
   * Both interceptor lists start empty and mutable, so the add methods work without a prior setter
   * call.
   */
  private List<Interceptor> interceptors = new ArrayList<>();
  private List<Interceptor> networkInterceptors = new ArrayList<>();
  /**
   * Dns and eventListenerFactory stay null until set.
   */
  private Dns dns;
  private EventListener.Factory eventListenerFactory;

  public boolean isCookieEnabled() {
    return cookieEnabled;
  }

  public void setCookieEnabled(boolean cookieEnabled) {
    this.cookieEnabled = cookieEnabled;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void setWriteTimeout(int writeTimeout) {
    this.writeTimeout = writeTimeout;
  }

  /**
   * Returns the live list, not a copy, so changes made through it show up in this config.
   */
  public List<Interceptor> getInterceptors() {
    return interceptors;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public List<Interceptor> getNetworkInterceptors() {
    return networkInterceptors;
  }

  public int getWriteTimeout() {
    return writeTimeout;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  /**
   * Adopts the caller's list as is; later addInterceptor calls change that list, and passing null
   * makes them throw NullPointerException.
   */
  public void setInterceptors(List<Interceptor> interceptors) {
    this.interceptors = interceptors;
  }

  public void setNetworkInterceptors(List<Interceptor> networkInterceptors) {
    this.networkInterceptors = networkInterceptors;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public Dns getDns() {
    return dns;
  }

  public EventListener.Factory getEventListenerFactory() {
    return eventListenerFactory;
  }

  public void setDns(Dns dns) {
    this.dns = dns;
  }

  public void addNetworkInterceptor(Interceptor interceptor) {
    networkInterceptors.add(interceptor);
  }

  public void addInterceptor(Interceptor interceptor) {
    interceptors.add(interceptor);
  }

  /**
   * Takes a raw List, so elements are not type-checked here; addAll appends them in the given
   * order and keeps duplicates.
   */
  public void addNetworkInterceptors(List interceptor) {
    networkInterceptors.addAll(interceptor);
  }

  public void addInterceptors(List interceptor) {
    interceptors.addAll(interceptor);
  }

  public void setEventListenerFactory(EventListener.Factory eventListenerFactory) {
    this.eventListenerFactory = eventListenerFactory;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }
}
