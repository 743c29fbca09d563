/*
 * Holds one user record as mutable fields: an int id, name parts, country, phone, two email
 * addresses and a referral field, each read and written through a plain getter/setter pair, plus
 * an open map for any further named values. Setters store whatever they receive, null included.
 */
package com.bralavo.v3.model;

import java.util.HashMap;
import java.util.Map;

public class Model {

    /**
     * Being a primitive, id reads 0 until setId is called.
     */
    private int id;
    private String UserName;
    private String  SurName;
    private String GivenName;

    private String Country;
    private String  PhoneNo;
    private String  PrimaryEmail;
    private String SecondEmail;
    private String  HeardFrom;

    /**
     * Each instance starts with its own empty HashMap, so getAdditionalProperties never yields
     * null on a new object; a null key or value is accepted.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The id
     */
    public int getId() {
        return id;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return
     *     The UserName
     */
    public String getUserName() {
        return UserName;
    }

    /**
     *
     * @param UserName
     *     The UserName
     */
    public void setUserName(String UserName) {
        this.UserName = UserName;
    }


    public String getSurName() {
        return SurName;
    }


    public void setSurName(String SurName) {
        this.SurName = SurName;
    }


    public String getGivenName() {
        return GivenName;
    }


    public void setGivenName(String GivenName) {
        this.GivenName = GivenName;
    }

    public String getCountry() {
        return Country;
    }


    public void setCountry(String Country) {
        this.Country = Country;
    }


    public String getPhoneNo() {
        return PhoneNo;
    }


    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }


    public String getPrimaryEmail() {
        return PrimaryEmail;
    }


    public void setPrimaryEmail(String PrimaryEmail) {
        this.PrimaryEmail = PrimaryEmail;
    }


    public String getSecondEmail() {
        return SecondEmail;
    }


    public void setSecondEmail(String SecondEmail) {
        this.SecondEmail = SecondEmail;
    }


    public String getHeardFrom() {
        return HeardFrom;
    }


    public void setHeardFrom(String HeardFrom) {
        this.HeardFrom = HeardFrom;
    }


    /**
     * Returns the live map itself, so changes a caller makes through it alter this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    /**
     * A repeated name replaces the earlier entry: setting "a" to 1 then 2 leaves only 2.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
