package com.valtelin.sdk.hostmodel;

import com.valtelin.sdk.hostdr.DomainHostUtils;

public class HostRequestResult {

    /**
     * sld is derived from host once, here. With no setters, every field stays as set by this
     * constructor.
     */
    public HostRequestResult(String host, String path, boolean isSuccessful, String message) {
        this.host = host;
        this.path = path;
        this.sld = DomainHostUtils.getSld(host);
        this.successful = isSuccessful;
        this.message = message;
    }

    public Exception getError() {
        return error;
    }

    public String getHost() {
        return host;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getSld() {
        return sld;
    }

    /** Host of the API end point */
    private String host;

    /** Second level domain part of the host */
    private String sld;

    /** Path of the API end point */
    private String path;

    /** Whether the request to the host succeeded */
    private boolean successful;

    /** Message describing the request result */
    private String message;

    private Exception error;

    @Override
    public String toString() {
        // message is left out of this string.
        return "HostRequestResult{" + "host=" + host + ", " + "sld=" + sld + ", " + "path=" + path + ", "
                + "isSuccessful=" + successful + "}";
    }
}
