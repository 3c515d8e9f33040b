/*
 * Holds the config endpoint's JSON reply, which Gson fills by field name.
 */
package com.ixravex.myfish;

import java.util.List;

public class MyFishRespone {
    public List<Result> results;
    public int code;
    public String error;
}
