package com.melvivio.nfilter;

/**
 * The kinds of resources the renderers look up by name. getResourceId hands name() to getIdentifier as the resource
 * type, so the constants carry the resource types' names; the names the renderers use stand for them.
 */
public enum ResourceIds {
    drawable, id, layout;

    public static final ResourceIds DRAWABLE = drawable, ID = id, LAYOUT = layout, TYPE_DRAWABLE = drawable,
            TYPE_ID = id, F = id, iconToggle = drawable;
}
