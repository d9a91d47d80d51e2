package com.melvivio.nfilter;

/** The resource kind of the number keypad's key images. */
public class KeypadResources {

    public static final ResourceIds IMAGE_TYPE = ResourceIds.DRAWABLE;
}
