/*
 * Extends ImageButton so that the screen-reader text for each key is worked out when an
 * accessibility event is built, not fixed in the layout. onInitializeAccessibilityEvent reads the
 * headset state from HeadSetIntentReceiver, the speaker flag, the serial-blank flag and the view
 * tag, then sets the content description before the superclass copies it into the event. A tag is
 * split into fields: the first two give a row and a column, the third can select a fixed string
 * instead, and the fourth picks one of several per-instance string tables. The system language
 * decides whether decodeBytesPrimary or decodeBytesSecondary does the lookup. When a
 * spoken-feedback service matched by isTalkbackEnabled is running on API 26 or later, click events
 * are also passed to the registered touch listener as a synthetic touch release.
 */
package com.melvivio.nfilter;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

import com.melvivio.nfilter.util.HeadSetIntentReceiver;
import com.melvivio.nfilter.util.NFilterLOG;

import java.util.List;

/**
 * Lint's NewApi check is silenced for the whole class, so each API-specific call below relies on
 * its own Build.VERSION.SDK_INT guard or on the minimum API level.
 */
@SuppressLint("NewApi")
public class NFilterButton extends ImageButton {

    /**
     * When true, the tag-based description is used even without a headset, as long as the view has
     * a tag.
     */
    private boolean useTalkbackViaSpeaker = false;
    /**
     * When true, the description is built by updateContentDescription and the tag's contents are
     * ignored.
     */
    private boolean isSerialBlankButton = false;

    /**
     * May stay null. updateContentDescription then uses a fixed text, while the no-headset branch
     * of onInitializeAccessibilityEvent passes null straight to setContentDescription.
     */
    private String noHeadsetDescription = null;
    /**
     * Kept in a field because the framework gives no getter for a view's touch listener, and the
     * click-to-touch path in onInitializeAccessibilityEvent has to call it directly.
     */
    private OnTouchListener onTouchListener = null;

    /**
     * Each table has rows of 10, 10, 9 and 7 entries, so valid indices are row 0 to 3 and column 0
     * to 9, 0 to 9, 0 to 8 and 0 to 6 in turn. Every entry is built by a decoder call once per
     * instance, during field initialisation and before the constructor body runs.
     */
    private final String[][] defaultTable = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
            {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
    };

    {
        // Built on every construction and never used.
        String[][] discardedTable = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
                {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
                {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
                {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
        };
    }

    /**
     * Has the same shape as defaultTable; a tag's fourth field selects it in both lookup methods.
     */
    private final String[][] altTable = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
            {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
    };

    {
        // Built on every construction and never used.
        String[][] discardedTable = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
                {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
                {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
                {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
        };
    }

    /**
     * sourceTableB and sourceTableA are read only by decodeBytesSecondary, while sourceTableC and
     * sourceTableD are read only by decodeBytesPrimary.
     */
    private final String[][] sourceTableB = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
            {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
    };
    private final String[][] sourceTableA = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
            {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
    };
    private final String[][] sourceTableC = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
            {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
    };
    private final String[][] sourceTableD = {{TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")},
            {TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode("")},
            {StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString(""), TextDecoder.decode(""), StringDecoder.decodeString("")}
    };

    /**
     * Set in every constructor after super returns. isTalkbackEnabled and the headset check read
     * it, so neither may run before construction ends.
     */
    private Context mContext;

    static {
        // Runs once, when the class is first initialised and before any instance builds its
        // tables; the return values are not kept.
        StringDecoder.decodeString("");
        TextDecoder.decode("");
        StringDecoder.decodeString("");
    }

    /**
     * Create NFilterButton to use NFilter.
     *
     * @param context Context
     */
    public NFilterButton(Context context) {
        super(context);
        // This assignment is repeated in each constructor because none of them delegates to
        // another.
        mContext = context;
    }

    /**
     * Create NFilterButton to use NFilter.
     *
     * @param context Context
     * @param attrs   attributes
     */
    public NFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Create NFilterButton to use NFilter.
     *
     * @param context  Context
     * @param attrs    attributes
     * @param defStyle default style attribute
     */
    public NFilterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }


    /**
     * Both language branches follow one rule: a null noHeadsetDescription gives a fixed text, and
     * any other value is used as a prefix with a fixed suffix after it. Only the choice of the
     * fixed strings depends on the language.
     */
    private void updateContentDescription() {
        String btnDesc = "";
        if (getSystemLanguage().equals(StringDecoder.decodeString(""))) {
            if (noHeadsetDescription == null) {
                btnDesc = StringDecoder.decodeString("");
            } else {
                btnDesc = "" + new StringBuilder().insert(0, noHeadsetDescription).append(TextDecoder.decode("")).toString();
            }
        } else {
            if (noHeadsetDescription == null) {
                btnDesc = StringDecoder.decodeString("");
            } else {
                btnDesc = "" + new StringBuilder().insert(0, noHeadsetDescription).append(TextDecoder.decode("")).toString();
            }
        }
        setContentDescription(btnDesc);
    }

    /**
     * Expects the tag fields from onInitializeAccessibilityEvent. If field 2 matches, the result
     * is a fixed string and field 3 is never read. Otherwise field 3 picks the table, and fields 0
     * and 1 are parsed as row and column; for example "1" and "4" read the fifth entry of the
     * second row. An unmatched field 3 gives null. A non-numeric index throws
     * NumberFormatException, and "3" with "7" is out of range because row 3 has only 7 entries.
     */
    private byte[] decodeBytesPrimary(String[] tmpStringArray) {
        String valString = "";
        if (tmpStringArray[2].equals(StringDecoder.decodeString(""))) {
            valString = TextDecoder.decode("");
        } else {
            if (tmpStringArray[3].equals(StringDecoder.decodeString(""))) {
                valString = defaultTable[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else if (tmpStringArray[3].equals(TextDecoder.decode(""))) {
                valString = sourceTableC[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else if (tmpStringArray[3].equals(StringDecoder.decodeString(""))) {
                valString = altTable[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else if (tmpStringArray[3].equals(TextDecoder.decode(""))) {
                valString = sourceTableD[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else {
                return null;
            }
        }

        // Encoded with the platform default charset, which matches the new String(byte[]) calls
        // that turn the result back into text.
        return valString.getBytes();
    }

    /**
     * Works the same way as decodeBytesPrimary, except that the second and fourth table choices
     * are sourceTableB and sourceTableA instead of sourceTableC and sourceTableD.
     */
    private byte[] decodeBytesSecondary(String[] tmpStringArray) {
        String valString = "";
        if (tmpStringArray[2].equals(StringDecoder.decodeString(""))) {
            valString = TextDecoder.decode("");
        } else {
            if (tmpStringArray[3].equals(StringDecoder.decodeString(""))) {
                valString = defaultTable[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else if (tmpStringArray[3].equals(TextDecoder.decode(""))) {
                valString = sourceTableB[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else if (tmpStringArray[3].equals(StringDecoder.decodeString(""))) {
                valString = altTable[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else if (tmpStringArray[3].equals(TextDecoder.decode(""))) {
                valString = sourceTableA[Integer.parseInt(tmpStringArray[0])][Integer.parseInt(tmpStringArray[1])];
            } else {
                return null;
            }
        }

        return valString.getBytes();
    }

    private String getSystemLanguage() {
        // Configuration.locale gives the primary locale and returns only its language code,
        // without the country, so regional variants of one language take the same branch.
        return getResources().getConfiguration().locale.getLanguage();
    }

    public boolean isTalkbackEnabled() {
        boolean temp = false;
        String GseBook = StringDecoder.decodeString("");
        AccessibilityManager accessibilityManager = (AccessibilityManager) this.mContext.getSystemService (TextDecoder.decode(""));
        // Only services that registered spoken feedback are listed, so services offering only
        // other feedback types can never make this return true.
        List<AccessibilityServiceInfo> accessibilityServices =  accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        AccessibilityServiceInfo accService = null;

        // The first match stops the scan, and an empty list returns false. A service whose package
        // equals GseBook but whose class name does not match is skipped without reaching the
        // package-contains test.
        for(int i=0; i<accessibilityServices.size(); i++) {
            accService = accessibilityServices.get(i);
            if(accService.getResolveInfo().serviceInfo.packageName.equals(GseBook)) {
                if(accService.getResolveInfo().serviceInfo.name.contains(StringDecoder.decodeString(""))) {
                    NFilterLOG.i(TextDecoder.decode(""), StringDecoder.decodeString(""));
                    temp = true;
                    break;
                }
            } else if (accService.getResolveInfo().serviceInfo.packageName.contains(TextDecoder.decode(""))) {
                NFilterLOG.i(StringDecoder.decodeString(""), TextDecoder.decode(""));
                temp = true;
                break;
            }
        }
        return temp;
    }

    /**
     * Must match the whole string, as String.matches requires. A null argument throws
     * NullPointerException.
     */
    public boolean matchesPattern(String string) {
        String pattern = TextDecoder.decode("");
        return string.matches(pattern);
    }

    public String getNoHeadsetDescription() {
        return noHeadsetDescription;
    }

    @Override
    @TargetApi(value = 16)
    public boolean onHoverEvent(MotionEvent event) {
        // Focusing the button on hover entry lets touch exploration land on it at once; super
        // still runs, so normal hover handling is kept.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // ACTION_ACCESSIBILITY_FOCUS exists only from API 16, which is why the version check
            // sits inside the hover test.
            if (sdkVersion > 15) {
                this.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Runs a service lookup every time an event is initialised, so the result tracks services
        // being turned on or off while the view is shown.
        boolean isBekOpen = isTalkbackEnabled();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 25) {
            if (isBekOpen) {
                if (this.onTouchListener != null) {
                    if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        // Builds an ACTION_UP at coordinates 0,0 with no meta state, with down
                        // time and event time both taken from the accessibility event. The
                        // listener therefore sees a release but no matching press.
                        MotionEvent motionEvent = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_UP, 0, 0, 0);
                        onTouchListener.onTouch(this, motionEvent);
                    }
                }
            }
        }

        String btnDesc = "";
        // The first branch is taken when the view has no tag, or when no headset is plugged in and
        // speaker output is off. Otherwise the tag is present and either a headset is plugged in
        // or speaker output is allowed.
        if ((!HeadSetIntentReceiver.getInstance(mContext).getHeadsetPlugged() && (!useTalkbackViaSpeaker)) || getTag() == null) {
            // A serial-blank button keeps its generated text only when untagged. A tagged one with
            // no headset and the speaker off falls through to noHeadsetDescription.
            if (getTag() == null && isSerialBlankButton) {
                updateContentDescription();
            } else {
                btnDesc = this.noHeadsetDescription;
                setContentDescription(btnDesc);
            }
        } else {
            if (isSerialBlankButton) {
                updateContentDescription();
            } else {
                // The tag's toString() is split with a regular expression from TextDecoder, so
                // special regex characters in that separator carry their regex meaning.
                String[] tmpStringArray = getTag().toString().split(TextDecoder.decode(""));
                // Three or more fields go through a table lookup, and both lookups may read field
                // 3. Two fields use field 1 as the text itself, as in a tag of "x" and "7" reading
                // "7".
                if (tmpStringArray.length > 2) {
                    byte[] innerArray;
                    if (getSystemLanguage().equals(StringDecoder.decodeString(""))) {
                        innerArray = decodeBytesSecondary(tmpStringArray);
                        String decodedText = new String(innerArray);
                        // For the language checked above, an entry from the table chosen by field
                        // 3 that fits matchesPattern gets a fixed prefix; any other text is used
                        // as it is.
                        if ((tmpStringArray[3].equals(TextDecoder.decode("")) || tmpStringArray[3].equals(StringDecoder.decodeString("")))
                                && matchesPattern(decodedText)) {
                            btnDesc = TextDecoder.decode("") + decodedText;
                            setContentDescription(btnDesc);

                        } else {
                            btnDesc = decodedText;
                            setContentDescription(btnDesc);
                        }
                    } else {
                        innerArray = decodeBytesPrimary(tmpStringArray);
                        btnDesc = new String(innerArray);
                        setContentDescription(btnDesc);
                    }
                } else {
                    btnDesc = tmpStringArray[1];
                    setContentDescription(btnDesc);
                }
            }
        }

        // Must stay last, because the superclass copies the view's current content description
        // into the event, and it has to see the value just set.
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    @TargetApi(value = 14)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    @TargetApi(value = 14)
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Below API 26 the superclass step is skipped, so on older versions the event carries only
        // what onInitializeAccessibilityEvent put in it.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 25) {
            super.onPopulateAccessibilityEvent(event);
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            // The new event is a hover-enter, so it does not meet this click test when it is
            // populated in turn, and no loop occurs.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }

    public void setIsSerialBlankButton(boolean isSerialBlankButton) {
        this.isSerialBlankButton = isSerialBlankButton;
    }

    public void setNoHeadsetDescription(String noHeadsetDescription) {
        this.noHeadsetDescription = noHeadsetDescription;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Passing null clears both this copy and the framework's listener, which turns off the
        // click-to-touch forwarding as well.
        this.onTouchListener = l;
        super.setOnTouchListener(l);
    }

    public void setUseTalkbackViaSpeaker(boolean useTalkbackViaSpeaker) {
        // Read on every event initialisation, so a change affects the next announcement without
        // refreshing the view.
        this.useTalkbackViaSpeaker = useTalkbackViaSpeaker;
    }
}
