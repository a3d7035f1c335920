/*
 * Turns a list of app details into an encrypted request body, and turns an encrypted reply back
 * into an AppVersionResponse. createRequest gathers device data through UpdateRequest, serializes
 * it with Gson, and stores the MCrypt output as hex in DataRequest.data. parseDecryptResponse runs
 * the reverse path: it decrypts, reads the bytes as UTF-8 and parses the JSON. Its exceptions
 * reach the caller.
 */
package com.appnext.softwareupdateapi.controller

import android.content.Context
import com.appnext.softwareupdateapi.request.DataRequest
import com.appnext.softwareupdateapi.request.MCrypt
import com.appnext.softwareupdateapi.request.UpdateRequest
import com.appnext.softwareupdateapi.updateversion.AppDetail
import com.appnext.softwareupdateapi.updateversion.AppVersionResponse
import com.google.gson.Gson
import java.util.ArrayList

class DataHelper {

    fun createRequest(context: Context, list: ArrayList<AppDetail>): DataRequest {
        val updateRequest = UpdateRequest(context, list)
        val jsonString = Gson().toJson(updateRequest)
        val dataRequest = DataRequest()
        dataRequest.data = getEncrypterString(jsonString)
        return dataRequest
    }

    fun getEncrypterString(jsonStr:String): String{
        val mCrypt = MCrypt()
        // This stays empty if encryption throws, so the caller gets an empty data field instead of
        // an exception.
        var encryptedHex = ""
        try {
            encryptedHex = MCrypt.bytesToHex(mCrypt.encrypt(jsonStr))
        } catch (e:Exception){
            println("exception encryption $e")
            e.printStackTrace()
        }
        return encryptedHex
    }

    fun parseDecryptResponse(response: String): AppVersionResponse {
        val mCrypt = MCrypt()
        val decryptedBytes =  mCrypt.decrypt(response)
        val json = String(decryptedBytes, Charsets.UTF_8)
        return Gson().fromJson(json, AppVersionResponse::class.java)
    }
}
