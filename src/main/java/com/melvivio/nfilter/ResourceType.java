package com.melvivio.nfilter;

/** The resource type an activity looks its layout up with. */
public enum ResourceType {
    layout
}
