/*
 * Holds fourteen public String fields and no behaviour; every field stays null until the calling
 * code assigns it.
 */
package com.torrono.imusic.kalaok.model;

public class Information_term_info_list {
    public String DeviceId;
    public String DeviceSoftwareVersion;
    public String IccCard;
    public String Line1Number;
    public String NetworkCountryIso;
    public String NetworkOperator;
    public String NetworkOperatorName;
    public String NetworkType;
    public String PhoneType;
    public String SimCountryIso;
    public String SimOperator;
    public String SimOperatorName;
    public String SimSerialNumber;
    public String SubscriberId;

}
