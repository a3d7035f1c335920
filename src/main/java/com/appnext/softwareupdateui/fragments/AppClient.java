/*
 * Builds, encrypts and sends the check-update request with Volley and reports results to an
 * UpdateResponse. Communicate records the request type, lazily creates one static RequestQueue,
 * builds the JSON body through getJsonObject and queues it. The Volley listeners then call back
 * with the stored responseType. The package list must be supplied through checkUpdateRequest
 * before Communicate, because getJsonObject reads it when building the body.
 */
package com.appnext.softwareupdateui.fragments;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import engine.app.encryption.Encrypter;
import engine.app.fcm.StoreAdvData;
import engine.app.server.request.EncryptedDataRequest;
import engine.app.server.utils.IdUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client class sending the request to server
 *
 */

class AppClient {

    private WeakReference<Context> weakReference;
    private int responseType = 0;
    private UpdateResponse resp;
    private ArrayList<String> list;
    private static RequestQueue queue;

    /**
     * Makes sure an ID is stored: when StoreAdvData still holds "NA", a new one from IdUtils is
     * saved.
     */
    AppClient(Context context, UpdateResponse resp) {
        weakReference = new WeakReference<>(context);
        this.resp = resp;
        StoreAdvData storeAdvData = new StoreAdvData(context);
        if (storeAdvData.getStoredId()
                .equalsIgnoreCase("NA")) {
            storeAdvData.setStoredId(IdUtils.createId());
        }
    }

    /**
     * All calls share one RequestQueue. responseType is a shared field, so when requests
     * overlap, callbacks report the most recent type.
     */
    void Communicate(String url, Object obj, int requestType) {
        System.out.println("json check request : url: " + url + " value: " + obj.toString());

        // Must be set before getJsonObject runs, because that method picks the body format from
        // this field.
        responseType = requestType;
        try {
            if (queue == null) {
                // The queue is static, so it is built from the context of whichever instance sends
                // first and is then shared by all instances.
                queue = Volley.newRequestQueue(weakReference.get());
            }

            JSONObject requestBody = getJsonObject(obj);
            JsonObjectRequest objRequest = new JsonObjectRequest(url, requestBody, createResponseListener(), createErrorListener());

            // 40000 ms timeout, one retry and backoff multiplier 1.0, so the retry's timeout grows
            // to 80000 ms.
            objRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));

            if (isCacheRequestApplicable(requestType)) {

                String checkCacheResponse = getCachedValue(queue, objRequest);

                System.out.println("65656 cache status is here " + checkCacheResponse + " and " + requestType);

                System.out.println("7869 response obtained id " + checkCacheResponse);
                // A cached body counts as a hit only if it is longer than one character; it is
                // then reported as a String, not a JSONObject, with no network call.
                if (checkCacheResponse != null && checkCacheResponse.length() > 1)
                    resp.onResponseObtained(checkCacheResponse, requestType, false);
                else
                    queue.add(objRequest);

            } else {
                queue.add(objRequest);
                System.out.println("json obtained is here " + url + " a,d " + objRequest + " and ");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCacheRequestApplicable(int requestType) {
        boolean flag = false;

        return flag;
    }

    /**
     * Looks up Volley's cache under the request's cache key and decodes the stored bytes with the
     * platform default charset; a missing entry or body gives null.
     */
    private String getCachedValue(RequestQueue queue, JsonObjectRequest objRequest) {

        Cache cache = queue.getCache();
        Cache.Entry entry = cache.get(objRequest.getCacheKey());

        System.out.println("78989 status of cache entry is here " + objRequest.getCacheKey());

        if (entry != null && entry.data != null) {
            return new String(entry.data);
        } else {
            return null;
        }
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("response is here " + error);


                resp.onErrorObtained(String.valueOf(error), responseType);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                System.out.println("7869 response obtained id " + response);
                resp.onResponseObtained(response, responseType, false);
            }
        };
    }

    /**
     * For REQUEST_CHECK_UPDATE, serializes a CheckUpdateRequest built from the context and package
     * list, encrypts and encodes that JSON into obj's data field, then converts the whole obj to a
     * JSONObject, so obj must be an EncryptedDataRequest. Any other type returns null, and
     * Volley's constructor then sends a GET instead of a POST.
     */
    private JSONObject getJsonObject(Object obj) throws JSONException {

        String requestJson;


        Gson gson = new Gson();

        if (responseType == AppApiController.REQUEST_CHECK_UPDATE) {


            String plainJson = gson.toJson(new CheckUpdateRequest(weakReference.get(), list));
            ((EncryptedDataRequest) obj).data = getEncrypterString(plainJson);

        } else {
            return null;
        }

        requestJson = gson.toJson(obj);
        System.out.println("check app update request " + requestJson);
        return new JSONObject(requestJson);
    }

    /**
     * If encryption throws, the error is printed and an empty string is returned, so the request
     * still goes out with empty data.
     */
    private String getEncrypterString(String plainJson) {
        Encrypter encrypter = new Encrypter();
        String encrypted = "";
        try {
            encrypted = Encrypter.encode(encrypter.encrypt(plainJson));
        } catch (Exception e) {
            System.out.println("exception encryption " + e);
            e.printStackTrace();
        }
        return encrypted;
    }

    void checkUpdateRequest(ArrayList<String> list) {
        this.list = list;
    }
}
