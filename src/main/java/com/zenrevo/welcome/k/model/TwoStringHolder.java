/*
 * Holds two public strings, first and second, which the constructor fills from its str1 and str2
 * arguments.
 */
package com.zenrevo.welcome.k.model;

public class TwoStringHolder {

    public String first;
    public String second;

    public TwoStringHolder(String str1,int x, String str2, String y){
        this.first = str1;
        this.second = str2;
    }

}
