/*
 * Wraps the app's default SharedPreferences for the update screens, keeping scalar settings such
 * as timers, radio choices, check flags and sizes, plus several lists. String lists are stored as
 * one numbered key per element plus a count key. AppDetail lists are stored as a single Gson JSON
 * string. One Editor is created in the constructor and reused by every setter: scalar and numbered
 * setters call commit, which writes synchronously, while the JSON savers call apply, which writes
 * in the background. Getters read straight from the preferences and return a fixed default when a
 * key is absent.
 */
package com.appnext.softwareupdateui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appnext.softwareupdateapi.updateversion.AppDetail;
import com.appnext.softwareupdateui.notification.NotificationValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Preference {

    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    Context context;

    private static final String TIME_KEY = "time_key";
    private static final String KEY_DOWN_APP = "key_down_app";
    private static final String KEY_APP_NAME = "_app_name";
    private static final String KEY_PENDING_ARRAY = "key_pending_array";
    private static final String KEY_UPDATE_ARRAY = "key_update_array";
    private static final String KEY_VARIES_ARRAY = "key_varies_array";
    private static final String KEY_SIZE = "key_size";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CHECKED = "key_checked";
    /**
     * UNINSTALL_CHECK and DIALOG_CHECK hold the same key string. isUninstallCheck/setUnintallCheck
     * and isDialogCheck/setDialogCheck therefore read and write one shared boolean, which defaults
     * to true.
     */
    private static final String UNINSTALL_CHECK = "dialog_check";
    private static final String FIXED_APP_SIZE = "fixed_size";
    private static final String TENTATIVE_APP_SIZE = "tentative_size";
    private static final String KEY_SYSTEM_APP="key_system";
    private static final String TIME_WA_KEY= "time_wa_key";
    private static final String KEY_WA_SELECTED = "key_wa_selected";
    private static final String NOTIFICATION_KEY = "notification";
    private static final String KEY_BUTTON = "key_button";
    private static final String KEY_SELECTED = "key_selected";

    private static final String DIALOG_CHECK = "dialog_check";
    private static final String KEY_UPDATE = "key_update";

    public Preference(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The single editor gathers changes until a commit or apply. Every setter ends with one of
        // the two, so no change is left waiting between calls.
        editor = preferences.edit();
    }

    public void setServiceTime(long time) {
        editor.putLong(TIME_KEY, time);
        editor.commit();
    }

    /**
     * Element i is written under "val_download"+i, then the size under KEY_DOWN_APP. Example:
     * saving [a, b, c] and then [x] leaves val_download0 = x, val_download1 = b, val_download2 = c
     * and a count of 1. The getter stops at the count, so b and c are never read back.
     */
    public void setDownloadApps(ArrayList<String> app){
        for(int i=0;i<app.size();i++)
            editor.putString("val_download"+i,app.get(i));

        editor.putInt(KEY_DOWN_APP,app.size());
        editor.commit();
    }
    /**
     * The loop reads as many entries as the count key says, using 0 when nothing was saved. The
     * result is therefore an empty list rather than null, and a missing numbered key yields a null
     * element.
     */
    public ArrayList<String> getDownloadApps() {
        ArrayList<String> app = new ArrayList<>();
        int count  = preferences.getInt(KEY_DOWN_APP,0);
        for(int i=0;i<count;i++){
            app.add(preferences.getString("val_download"+i,null));
        }
        return app;
    }

    /**
     * Uses the same numbered-key scheme as setDownloadApps, with the "val_pending" prefix and
     * KEY_PENDING_ARRAY as the count.
     */
    public void setPendingApps(ArrayList<String> app){
        for(int i=0;i<app.size();i++)
            editor.putString("val_pending"+i,app.get(i));

        editor.putInt(KEY_PENDING_ARRAY,app.size());
        editor.commit();
    }

    public void setWaRadioSelected(int pos){
        editor.putInt(KEY_WA_SELECTED,pos);
        editor.commit();
    }

    public int getWaRadioSelected(){
        // Defaults to 1 when nothing has been stored, as getRadioSelected does; getRadioButton
        // defaults to 0 instead.
        return preferences.getInt(KEY_WA_SELECTED,1);
    }

    public void setRadioSelected(int pos){
        editor.putInt(KEY_SELECTED,pos);
        editor.commit();
    }

    public int getRadioSelected(){
        return preferences.getInt(KEY_SELECTED,1);
    }

    public void setRadioButton(int pos){
        editor.putInt(KEY_BUTTON,pos);
        editor.commit();
    }

    public int getRadioButton(){
        return preferences.getInt(KEY_BUTTON,0);
    }

    public ArrayList<String> getPendingApps() {
        ArrayList<String> app = new ArrayList<>();
        int count  = preferences.getInt(KEY_PENDING_ARRAY,0);
        for(int i=0;i<count;i++){
            app.add(preferences.getString("val_pending"+i,null));
        }
        return app;
    }

    public void setPosition(int pos){
        editor.putInt(KEY_POSITION,pos);
        editor.commit();
    }

    public int getPosition(){
        return preferences.getInt(KEY_POSITION,0);
    }

    /**
     * Uses the numbered-key scheme with the "val_update" prefix and KEY_UPDATE_ARRAY as the count.
     */
    public void setUpdateApps(ArrayList<String> app){
        for(int i=0;i<app.size();i++)
            editor.putString("val_update"+i,app.get(i));

        editor.putInt(KEY_UPDATE_ARRAY,app.size());
        editor.commit();
    }
    public ArrayList<String> getUpdateApps() {
        ArrayList<String> app = new ArrayList<>();
        int count  = preferences.getInt(KEY_UPDATE_ARRAY,0);
        for(int i=0;i<count;i++){
            app.add(preferences.getString("val_update"+i,null));
        }
        return app;
    }
    /**
     * Uses the numbered-key scheme with the "val_varies" prefix and KEY_VARIES_ARRAY as the count.
     */
    public void setVariesApps(ArrayList<String> app){
        for(int i=0;i<app.size();i++)
            editor.putString("val_varies"+i,app.get(i));

        editor.putInt(KEY_VARIES_ARRAY,app.size());
        editor.commit();
    }
    public ArrayList<String> getVariesApps() {
        ArrayList<String> app = new ArrayList<>();
        int count  = preferences.getInt(KEY_VARIES_ARRAY,0);
        for(int i=0;i<count;i++){
            app.add(preferences.getString("val_varies"+i,null));
        }
        return app;
    }

    public void setDeleteAppName(String app){
        editor.putString(KEY_APP_NAME,app);
        editor.commit();
    }
    public String getDeletedApp() {
        // Returns an empty string, not null, when no name has been saved.
        return preferences.getString(KEY_APP_NAME,"");
    }

    public void setKeyChecked(boolean b){
        editor.putBoolean(KEY_CHECKED,b);
        editor.commit();
    }
    public boolean isKeyChecked(){
        // Defaults to true, so the check counts as on until something stores false.
        return preferences.getBoolean(KEY_CHECKED,true);
    }

    public boolean isUninstallCheck(){
        return preferences.getBoolean(UNINSTALL_CHECK,true);
    }

    public void setUnintallCheck(boolean check){
        editor.putBoolean(UNINSTALL_CHECK,check);
        editor.commit();
    }

    public boolean isDialogCheck(){
        return preferences.getBoolean(DIALOG_CHECK,true);
    }
    public void setDialogCheck(boolean b){
        editor.putBoolean(DIALOG_CHECK,b);
        editor.commit();
    }

    public void setBackPress(Boolean back){
        editor.putBoolean("BackPress",back);
        editor.commit();
    }

    public Boolean getBackPress(){
       // Stored under the literal key "BackPress" rather than a constant, and false until set.
       return preferences.getBoolean("BackPress",false);
    }



    public int getFixedUpdateSize(){
        return preferences.getInt(FIXED_APP_SIZE,0);
    }

    public void setFixesUpdateSize(int size){
        editor.putInt(FIXED_APP_SIZE,size);
        editor.commit();
    }

    public int getTentativeSize(){
        return preferences.getInt(TENTATIVE_APP_SIZE,0);
    }

    public void setTentativeSize(int size){
        editor.putInt(TENTATIVE_APP_SIZE,size);
        editor.commit();
    }


    /**
     * System app names use the numbered-key scheme under "val_system", with the count in
     * KEY_SYSTEM_APP.
     */
    public void setSystemApps(ArrayList<String> app){
        for(int i=0;i<app.size();i++)
            editor.putString("val_system"+i,app.get(i));

        editor.putInt(KEY_SYSTEM_APP,app.size());
        editor.commit();
    }
    public ArrayList<String> getSystemApps() {
        ArrayList<String> app = new ArrayList<>();
        int count  = preferences.getInt(KEY_SYSTEM_APP,0);
        for(int i=0;i<count;i++){
            app.add(preferences.getString("val_system"+i,null));
        }
        return app;
    }

    public long getServiceTime() {
        // Default: 48 hours in milliseconds
        return preferences.getLong(TIME_KEY, NotificationValue.NOTIFICATIOM_TWODAY);
    }

    public void setWaServiceTime(long time) {
        editor.putLong(TIME_WA_KEY, time);
        editor.commit();
    }

    public void setLastUpdateTime(long time) {
        editor.putLong(KEY_UPDATE, time);
        editor.commit();
    }

    public long getLastUpdateTime() {
        // A value of 0 means no update time has been stored yet; the same holds for
        // getLastNotificationTime.
        return preferences.getLong(KEY_UPDATE, 0);
    }

    public void setLastNotificationTime(long time) {
        editor.putLong(NOTIFICATION_KEY, time);
        editor.commit();
    }

    public long getLastNotificationTime() {
        return preferences.getLong(NOTIFICATION_KEY, 0);
    }

    /**
     * Serialises the whole list into one JSON string under "pending_list". apply returns before
     * the disk write, but the new value is visible to the getters at once. If serialisation
     * throws, the error is printed and the previously stored string stays in place.
     */
    public void savePendingObject(List<AppDetail> list) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.putString("pending_list", json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSystemObject(List<AppDetail> list) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.putString("system_list", json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When nothing is saved, the lookup yields null and Gson returns null for it. Callers
     * therefore get null both when nothing is stored and when parsing fails, while a saved empty
     * list comes back as an empty ArrayList.
     */
    public ArrayList<AppDetail> getPendingObject() {
        Gson gson = new Gson();
        String json = preferences.getString("pending_list", null);
        try {
            Type type = new TypeToken<ArrayList<AppDetail>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Prefernece",e.getMessage());
            return null;
        }
    }

    /**
     * The type token asks for List<AppDetail>, and Gson builds an ArrayList for a List type. That
     * is what lets the result be returned as an ArrayList.
     */
    public ArrayList<AppDetail> getSystemObject() {
        String json = preferences.getString("system_list", null);
        try {
            Type type = new TypeToken<List<AppDetail>>() {}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same JSON scheme as savePendingObject, keyed "downloading_list" and read back by
     * getDownloadObject.
     */
    public void saveDownloadObject(List<AppDetail> list) {
        try {
            String json = new Gson().toJson(list);
            editor.putString("downloading_list", json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ArrayList<AppDetail> getDownloadObject() {
        String json = preferences.getString("downloading_list", null);
        try {
            Type type = new TypeToken<List<AppDetail>>() {}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Boolean getScanPromp(){
        // Returns false until setScanPromp stores a value.
        return preferences.getBoolean("scan_prompt",false);
    }

    public void setScanPromp(Boolean isChecked){
        editor.putBoolean("scan_prompt",isChecked);
        editor.commit();
    }

}
