/*
 * Looks up a hardware address for the device. getMacAddress2 first asks WifiManager for the
 * current connection's MAC. When that yields null or throws, it reads the sysfs address file of
 * wlan0 and then eth0, and returns the first non-null result. readInterfaceAddress returns the
 * file's whole content, or null on an IOException. removeWhitespace strips all whitespace and
 * turns an all-blank result into null, while getFallbackId returns a constant without using its
 * context.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MacAddressUtil {

    /**
     * mac地址：先取 WifiManager，再读 wlan0、eth0
     * @param context
     * @return
     */
    private static String getMacAddress2(Context context){
        String bestMacAddress = null;
        try{
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            bestMacAddress = wifiInfo.getMacAddress();
            if(null!=bestMacAddress){
                return bestMacAddress;
            }
        }catch (Exception e){

        }

        // A WifiManager lookup that throws, including one with no wifi service, is caught and
        // falls through to here.
        bestMacAddress = readInterfaceAddress("wlan0");
        if(null!=bestMacAddress){
            return bestMacAddress;
        }

        bestMacAddress = readInterfaceAddress("eth0");
        if(null!=bestMacAddress){
            return bestMacAddress;
        }
        return bestMacAddress;
    }

    private static String readInterfaceAddress(final String interfaceName) {
        // For "wlan0" the path is /sys/class/net/wlan0/address; the content is returned as read,
        // with any whitespace kept.
        String addressPath
                = "/sys/class/net/" + interfaceName + "/address";
        try {
            StringBuilder buf = new StringBuilder( 1000 );
            BufferedReader reader = new BufferedReader(new FileReader( addressPath ), 1024);
            int numRead;
            char[] buffer = new char[1024];
            while( (numRead = reader.read( buffer )) != -1 ) {
                buf.append( String.valueOf( buffer, 0, numRead ) );
            }

            reader.close();
            return buf.toString();
        } catch( IOException ioe ) {
            ioe.printStackTrace();
            return null;
        }
    }

    private static String removeWhitespace( final String inputString ) {
        if( inputString == null ) {
            return null;
        }

        String returnString = inputString.replaceAll( "\\s", "" );
        return TextUtils.isEmpty( returnString ) ?
                null :
                returnString;
    }

    public static String getFallbackId(Context context){
        String mac = "";
        return mac;
    }

}
