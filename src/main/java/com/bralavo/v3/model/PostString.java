/*
 * Wraps a single string that stays null until setSt stores one.
 */
package com.bralavo.v3.model;

public class PostString {
    private String st;

    public void setSt(String str){
        st = str;
    }

    public String getSt(){
        return this.st;
    }
}
