package com.melvivio.nfilter;

/** The kinds of resources the renderers look up by name. */
public enum ResourceIds {
    DRAWABLE, ID, LAYOUT, TYPE_DRAWABLE, TYPE_ID, F, iconToggle
}
