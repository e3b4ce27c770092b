/*
 * Resolves a hostname over HTTPS with Google's public DNS JSON endpoint. lookup runs the request
 * on the shared executor through resolveJson, waits at most 3000 ms, then parseAnswers turns the
 * JSON into InetAddress objects bound to the queried hostname. A timeout, HTTP failure or parse
 * error ends in an empty list rather than an exception. recordResolution is called only when at
 * least one address came back.
 */
package com.valtelin.sdk.dns4;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google公共DNS
 */
public class GooglePublicDnsService extends BaseDnsService {
    private static final String TAG = "GooglePublicDNS";

    /**
     * Created lazily on the first httpGet and reused for later requests by this instance.
     */
    private HttpClientManager httpClient;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    private String resolveJson(String hostname) {
        // GET
        Future<String> future = ExecutorManager.getInstance().submitWithTimeout(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return httpGet("https://dns.google/resolve?name=" + hostname);
            }
        }, null);

        // Stays empty when the wait times out or the task fails, which parseAnswers treats as no
        // answer.
        String res = "";
        try {
            // The wait is bounded here; a timed-out request task is not cancelled by get, its
            // result is just ignored.
            res = future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + hostname + "' timeout!!!");
            LogHelper.w(TAG, e);
        }

        return res;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long startTime = System.currentTimeMillis();
        String resolveResultStr = resolveJson(hostname);
        LogHelper.d(TAG, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - startTime));
        List<InetAddress> parseResult = parseAnswers(hostname, resolveResultStr);
        LogHelper.d(TAG, "lookup(" + hostname + ") res:" + StringUtils.toJson(parseResult));

        if (parseResult != null && parseResult.size() > 0) {
            recordResolution(getName(), hostname);
        }
        return parseResult;
    }

    private String httpGet(String url) {
        if (httpClient == null) {
            httpClient = (new HttpClientManager.HttpClientBuilder()).build();
        }
        try {
            Response resp = httpClient.createRequester().url(url)
                    .tag(url)
                    .addHeader("Content-Type", "application/json")
                    .execute();
            // A null response or a status outside 2xx falls through to the empty string, as does
            // any exception thrown while executing.
            if (resp != null && resp.isSuccessful()) {
                return resp.body().string();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private List<InetAddress> parseAnswers(String hostname, String jsonResultStr) {
        LogHelper.d(TAG, "parseResult hostname=" + hostname + " jsonResultStr=" + jsonResultStr);
        List<InetAddress> addressList = new ArrayList<>();

        if (StringUtils.isEmpty(jsonResultStr)) {
            return addressList;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonResultStr);
            // Status 为 0 表示成功
            int status = jsonObject.optInt("Status");
            // Status 0 is the DNS NOERROR code; any other response code, such as 3 for a name that
            // does not exist, yields an empty list.
            if (status != 0) {
                return addressList;
            }

            //没有查询
            JSONArray questionArray = jsonObject.optJSONArray("Question");
            if (questionArray == null || questionArray.length() == 0) {
                return addressList;
            }

            JSONObject question = null;
            int questionArrayLen = questionArray.length();
            for (int i=0;i<questionArrayLen;i++) {
                JSONObject itemQuestion = questionArray.getJSONObject(i);
                // Prefix match, so a response name with a trailing dot such as "example.com."
                // matches the hostname "example.com".
                if (itemQuestion.getString("name").startsWith(hostname)) {
                    question = itemQuestion;
                    break;
                }
            }

            // Answers are read only when the response's Question list echoes this hostname; the
            // matched question itself is not used further.
            if (question == null) {
                return addressList;
            }

            JSONArray questionAnswerArray = jsonObject.optJSONArray("Answer");
            if (questionAnswerArray == null || questionAnswerArray.length() == 0) {
                return addressList;
            }

            int answerArrayLen = questionAnswerArray.length();
            for (int i = 0; i < answerArrayLen; i++) {
                JSONObject answer = questionAnswerArray.getJSONObject(i);
                // data goes to getByName only after the address-type check. Only values NetworkUtils
                // reports as IPv4 or IPv6 are kept.
                String ipStr = answer.getString("data");
                if (!NetworkUtils.isIPv4(ipStr) && !NetworkUtils.isIPv6(ipStr)) {
                    continue;
                }

                // 将IP字符串转换成byte数组
                InetAddress inet = InetAddress.getByName(ipStr);
                byte[] addrBytes = inet.getAddress();
                if (NetworkUtils.isIPv4(ipStr)) {
                    addressList.add(InetAddress.getByAddress(hostname, addrBytes));
                } else if (NetworkUtils.isIPv6(ipStr)) {
                    addressList.add(InetAddress.getByAddress(hostname, addrBytes));
                }
            }

        } catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            // Partial results are discarded on any parse failure, so one bad record empties the
            // whole result.
            addressList.clear();
        }

        return addressList;
    }
}
