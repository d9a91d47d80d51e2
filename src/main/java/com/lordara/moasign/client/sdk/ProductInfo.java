/*
 * Holds the product name and version constants that MoaSignClientSdk's static initializer passes
 * to the IniSafe exception classes, and prints a product banner to the Android log on request.
 */
package com.lordara.moasign.client.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductInfo {

    /**
     * Product Information
     */
    public static final String PRODUCT_NAME = "MoaSign S Client SDK";
    public static final String PRODUCT_SHORT_NAME 	= "";
    public static final String PRODUCT_CODE_NAME = "INISAFE_MoaSign_S_Client_SDK(J)";
    public static final String PRODUCT_VERSION = "1.1.10";
    public static final String PRODUCT_UPDATE_DATE = "2018/09/13";												// Build Date


    /**
     * Prints product information to the Android log.
     **/
    public static void printProductInfo() {
        // The current time is formatted down to the second and printed beside the fixed build
        // date, so a log reader can tell when the banner was written.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd HH:mm ss");
        String nowTime = sdf.format(new Date());

        StringBuffer br = new StringBuffer();
        br.append("\n").append("\n***************************************************");
        br.append("\n* EXAMPLESOFT PRODUCT INFO").append("\n***************************************************");
        br.append("\n- Product : ").append(PRODUCT_NAME);
        br.append("\n- Version : ").append(PRODUCT_VERSION).append(" release");
        br.append("\n- Build Date :").append(PRODUCT_UPDATE_DATE );
        br.append("\n- Current Time : " + nowTime);
        br.append("\n***************************************************");
        br.append("\n* Copyright(c) 1997-2013 by EXAMPLESOFT");
        br.append("\n===================================================").append("\n\n");

        // The banner is written once as a single info-level entry under the tag ProductInfo, which
        // keeps its lines together.
        Log.i("ProductInfo", br.toString());
    }


}
