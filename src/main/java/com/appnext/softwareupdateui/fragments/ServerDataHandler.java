/*
 * Turns an update-check server reply into listener callbacks. The reply's data field is decrypted
 * with MCrypt and the plain text is parsed as a CheckUpdateResponse. The listener then gets either
 * the list of app details or an error message. One Gson and one MCrypt are created per handler and
 * shared by both public entry points, and a null reply produces no callback at all.
 */
package com.appnext.softwareupdateui.fragments;

import com.appnext.softwareupdateapi.request.DataResponse;
import com.appnext.softwareupdateapi.request.MCrypt;
import com.appnext.softwareupdateapi.response.AppDetailsResponse;
import com.appnext.softwareupdateapi.response.CheckUpdateResponse;
import com.google.gson.Gson;

import engine.app.AppLogger;

import java.util.ArrayList;

public class ServerDataHandler {

    private MCrypt mCrypt;
    private Gson gson;

    public ServerDataHandler() {
        gson = new Gson();
        mCrypt = new MCrypt();
    }

    /**
     * Success needs both status "0" and at least one app detail. Any other status, or status "0"
     * with an empty list, goes to onError with the server's message. The list handed to
     * onUpdateFound is a fresh ArrayList copy.
     */
    private void parseDecryptUpdateData(String response, checkUpdateFound checkUpdateFound) {
        if (response != null) {
            CheckUpdateResponse checkUpdateResponse = gson.fromJson(response, CheckUpdateResponse.class);
            if (checkUpdateResponse.status.equals("0") && checkUpdateResponse.app_details.size() > 0) {
                ArrayList<AppDetailsResponse> list = new ArrayList<>(checkUpdateResponse.app_details);
                System.out.println("ServerDataHandler.parseDecryptUpdateData " + list.size());
                checkUpdateFound.onUpdateFound(list);
            } else {
                checkUpdateFound.onError(checkUpdateResponse.message);
            }
        }
    }

    /**
     * Decrypts the data field and decodes the bytes with the platform default charset. Any
     * exception, including one thrown from a callback, is printed and passed to onError.
     */
    public void parseUpdateVersionData(DataResponse response, checkUpdateFound checkUpdateFound) {
        if (response != null) {
            try {
                String decryptedData = new String(mCrypt.decrypt(response.data));
                AppLogger.log("parsing check update data decrypt value " + decryptedData);
                parseDecryptUpdateData(decryptedData, checkUpdateFound);
            } catch (Exception e) {
                e.printStackTrace();
                checkUpdateFound.onError(e.getMessage());
            }
        }
    }

    /**
     * Takes the raw JSON envelope, reads its data field and then follows the same
     * decrypt-and-parse path as the DataResponse overload. A malformed envelope or a failed
     * decryption ends in onError with the exception's message.
     */
    public void parseUpdateVersionData(String response, checkUpdateFound checkUpdateFound) {
        if (response != null) {
            try {
                DataResponse dataResponse = gson.fromJson(response, DataResponse.class);
                AppLogger.log("parsing check update data " + dataResponse.data);
                String decryptedData = new String(mCrypt.decrypt(dataResponse.data));
                AppLogger.log("parsing check update data decrypt value " + decryptedData);
                parseDecryptUpdateData(decryptedData, checkUpdateFound);
            } catch (Exception e) {
                e.printStackTrace();
                checkUpdateFound.onError(e.getMessage());
            }
        }
    }

    /**
     * Implemented by callers of parseUpdateVersionData. onError can receive null when the caught
     * exception carries no message.
     */
    public interface checkUpdateFound {
        void onUpdateFound(ArrayList<AppDetailsResponse> list);

        void onError(String msg);
    }
}
