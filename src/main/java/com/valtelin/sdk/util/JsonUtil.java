/*
 * Converts between JSON and string-keyed maps, and pretty-prints JSON text. jsonStringToMap parses
 * text and hands the object to jsonObjectToMap; both return an empty map, not null, on missing
 * input or any failure. For output, mapToJsonGson and genericMapToJson try Gson from GsonProvider
 * and fall back to the org.json builders mapToJsonString and mapToJsonObject. mapToJsonObject
 * recurses into nested maps and passes lists, sets and Bundles to collectionToJsonArray and
 * bundleToJson. formatJson works on any JSON text and does not depend on the other methods.
 */
package com.valtelin.sdk.util;

import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsonUtil {

    public static final String TAG = "JsonUtil";

    /**
     * optString gives every value in string form, so a nested object or array becomes its JSON
     * text and a number 3 becomes "3".
     */
    public static Map<String , String> jsonObjectToMap(JSONObject jsonObject) {
        LogHelper.d(TAG , "jsonObject2Map the jsonObject = " + (jsonObject == null ? "" : jsonObject.toString()));
        Map<String , String> deviceDescriptor = new HashMap<String , String>();
        if (jsonObject == null) {
            LogHelper.w(TAG , "the jsonObject is null!");
            return deviceDescriptor;
        }
        try {
            Iterator<?> ite = jsonObject.keys();
            while (ite.hasNext()) {
                String key = ite.next().toString();
                String value = jsonObject.optString(key);
                deviceDescriptor.put(key , value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG , "jsonObject2Map error = " + e);
            // Clearing on failure means a partly filled map is never returned.
            deviceDescriptor.clear();
        }
        return deviceDescriptor;
    }

    public static Map<String , String> jsonStringToMap(String jsondeviceInfo) {
        Map<String , String> deviceDescriptor = new HashMap<String , String>();
        if (StringUtils.isEmpty(jsondeviceInfo)) {
            LogHelper.w(TAG , "the jsonString is null!");
            return deviceDescriptor;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsondeviceInfo);
            // The parsed map replaces the empty one; on a parse failure this step is skipped and
            // the catch clears the still-empty map.
            deviceDescriptor = JsonUtil.jsonObjectToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG , "jsonString2Map error = " + e);
            deviceDescriptor.clear();
        }
        return deviceDescriptor;
    }

    /**
     * Null values are written as the text "null" and a null key as the name "null"; a null or
     * empty map gives "{}". If put throws midway, the entries added so far are still returned.
     */
    public static String mapToJsonString(Map<String , String> deviceInfo) {
        if (null != deviceInfo && !deviceInfo.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : deviceInfo.keySet()) {
                    if (null == key) {
                        key = "null";
                    }
                    String value = deviceInfo.get(key);
                    if (null == value) {
                        value = "null";
                    }

                    jsonObject.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "{}";
    }

    public static String mapToJsonGson(Map<String , String> data){
        // Null and empty maps skip Gson and get "{}" from the fallback; any exception from Gson is
        // swallowed and the map is rebuilt with org.json.
        if(null!=data&&!data.isEmpty()){
            try {
                return GsonProvider.getGson().toJson(data);
            }catch (Exception e){
                // fall back to org.json below
            }
        }
        return mapToJsonString(data);
    }

    public static  <K, V> String genericMapToJson(Map<K , V> data){
        if(null!=data&&!data.isEmpty()){
            try {
                return GsonProvider.getGson().toJson(data);
            }catch (Exception e){
                // fall back to org.json below
            }
        }
        return mapToJsonObject(data);
    }

    /**
     * Appends indent tab characters; a zero or negative count appends nothing.
     */
    private static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++){
            try{
                sb.append('\t');
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 格式化 json 字符串（制表符缩进，反斜杠不输出）
     */
    public static String formatJson(String json) {
        try{
            if (null == json || "".equals(json)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            int indent = 0;
            // last holds the previous input character even when that character was a dropped
            // backslash, which keeps an escaped quote (\") from toggling inQuotation.
            char last = 0;
            boolean inQuotation = false;
            for (int i = 0;i < json.length();i++) {
                char ch = json.charAt(i);
                // Brackets and commas outside strings start new lines, so {"a":[1,2]} becomes the
                // lines {, \t"a":[, \t\t1,, \t\t2, \t] and }.
                switch (ch) {
                    case '{':
                    case '[':
                        sb.append(ch);
                        if (!inQuotation) {
                            sb.append('\n');
                            indent++;
                            appendIndent(sb, indent);
                        }
                        break;
                    case '}':
                    case ']':
                        if (!inQuotation) {
                            sb.append('\n');
                            indent--;
                            appendIndent(sb, indent);
                        }
                        sb.append(ch);
                        break;
                    case '"':
                        sb.append(ch);
                        if (last != '\\') {
                            inQuotation = !inQuotation;
                        }
                        break;
                    case ',':
                        sb.append(ch);
                        if (last != '\\' && !inQuotation) {
                            sb.append('\n');
                            appendIndent(sb, indent);
                        }
                        break;
                    case '\\':
                        // Backslashes are never copied, so escape sequences lose their backslash
                        // in the output.
                        break;
                    // All other characters, including whitespace already present, are copied
                    // unchanged.
                    default:
                        sb.append(ch);
                }
                last = ch;
            }
            return sb.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /** Same as mapToJsonObject: JSON text of a map whose values may be strings, lists, maps... */
    public static <K, V> String mapToJsonAny(Map<K, V> map) {
        return mapToJsonObject(map);
    }

    /**
     * Strings are put as they are. Nested lists, sets, maps and Bundles are first turned into JSON
     * text and stored as string values, so a value ["a","b"] under key k produces
     * {"k":"[\"a\",\"b\"]"}. Other non-null values are stored as their toString().
     */
    public static  <K, V> String mapToJsonObject(Map<K , V> deviceInfo) {
        if (null != deviceInfo && !deviceInfo.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (K key : deviceInfo.keySet()) {
                    String name = "";
                    if(null==key){
                        name = "";
                    }else{
                        name = key.toString();
                    }
                    V object = deviceInfo.get(key);
                    if(object instanceof String){
                        jsonObject.put(name , object);
                    }else if(object instanceof List){
                        jsonObject.put(name , collectionToJsonArray((List<?>) object));
                    }else if(object instanceof Set){
                        jsonObject.put(name , collectionToJsonArray((Set<?>) object));
                    }else if(object instanceof Map){
                        jsonObject.put(name , mapToJsonObject((Map<?, ?>) object));
                    }else if(object instanceof Bundle){
                        jsonObject.put(name , bundleToJson((Bundle) object));
                    }else{
                        String value = "";
                        if(null!=object){
                            value = object.toString();
                        }
                        jsonObject.put(name, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "{}";
    }

    /**
     * Each element's toString() is wrapped in double quotes and followed by a comma, and the last
     * comma is deleted before closing. For example, [1, null] gives ["1","null"], and a null or
     * empty collection gives "[]".
     */
    private static String collectionToJsonArray(Collection<?> res) {
        if (null != res && !res.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            String value = "";
            for (Object o : res) {
                if (null == o) {
                    value = "null";
                } else {
                    value = o.toString();
                }
                sb.append("\"");
                sb.append(value);
                sb.append("\",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");
            return sb.toString();
        }
        return "[]";
    }

    /**
     * Each value is stored as the string from its toString(), so an int 5 becomes "5" and a null
     * value becomes the text "null"; a null or empty Bundle gives "{}".
     */
    public static String bundleToJson(Bundle bundle){
        if (null != bundle && !bundle.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (Object key : bundle.keySet()) {
                    String name = "null";
                    if (null == key) {
                        name = "null";
                    } else {
                        name = key.toString();
                    }
                    String value = "null";
                    if(null!=bundle.get(name)){
                        value = bundle.get(name).toString();
                    }
                    jsonObject.put(name, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "{}";
    }
}
