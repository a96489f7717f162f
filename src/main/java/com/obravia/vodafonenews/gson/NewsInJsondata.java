/*
 * Empty class with only a no-argument constructor, holding no data.
 */
package com.obravia.vodafonenews.gson;

public class NewsInJsondata {

    public NewsInJsondata(){

    }

}
