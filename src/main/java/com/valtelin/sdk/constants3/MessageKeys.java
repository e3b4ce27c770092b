/*
 * Provides four string key constants: one each for argument, warning and template messages, and
 * one for a resource URL.
 */
package com.valtelin.sdk.constants3;

public class MessageKeys {

    public  static  final  String  ARGUMENT_MSG = "ARGUMENTMSG";
    public static  final  String WARNING_MSG = "WARNINGMSG";
    public  static final  String TEMPLATE_MSG = "TEMPLATEMSG";
    public static final  String RESOURCE_URL = "RESOURCE_URL";
}
