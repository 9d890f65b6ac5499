/*
 * Gson maps the update response onto these public fields, so their names must match the JSON keys,
 * and toString serialises the object back to JSON.
 */
package com.gartatia.videomanager.presentation.update.pojo;

import com.google.gson.Gson;

public class UpgradePOJO {
    public  static  final  String TYPE_FORCE = "force";
    public  static  final String TYPE_FORCE2 = "force2";
    public  static  final String TYPE_FORCE3 = "force3";
    public  static  final String TYPE_MANUAL = "manual";

    public boolean third;
    public String notification;
    public String url;
    public String type;
    public String version_name;
    public int version_code;
    public  String  markets;
    public long ctime;
    public String file;
    public String md5;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }


    /**
     * Prefix match, so true for "force", "force2" and "force3"; like the exact checks below, it
     * needs type to be non-null.
     */
    public boolean isForce(){
        return  type.startsWith(TYPE_FORCE);
    }

    public boolean isForce2(){
        return  type.equals(TYPE_FORCE2);
    }

    public boolean isForce3(){
        return  type.equals(TYPE_FORCE3);
    }



}
