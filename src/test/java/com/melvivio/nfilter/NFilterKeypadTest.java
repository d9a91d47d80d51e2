package com.melvivio.nfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** The keypad as the program opens and closes it. */
@RunWith(RobolectricTestRunner.class)
public class NFilterKeypadTest {

    /** NFilterKeyboard.show gets no further than NFilter's field colours, whose names are hidden (empty). */
    @Test
    public void showEndsAtTheHiddenColourOfTheNFilterConstructor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            NFilterKeyboard.show(activity, new EditText(activity), NFilter.KEYPADCHAR, "title", "KOR", 16, null, 7);
            fail("the keypad started");
        } catch (RuntimeException e) {
            StackTraceElement[] trace = e.getStackTrace();
            int nfilter = 0;
            while (!trace[nfilter].getClassName().equals(NFilter.class.getName())) nfilter++;
            assertEquals("<init>", trace[nfilter].getMethodName());
            assertEquals("parseColor", trace[nfilter - 1].getMethodName());
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** NFilter.finish() broadcasts its (hidden) action; the open char keypad ends as cancelled (110). */
    @Test
    public void closeBroadcastFinishesTheCharKeypad() {
        NFilterChar keypad = Robolectric.buildActivity(NFilterChar.class, new Intent()).create().get();
        keypad.sendBroadcast(new Intent(TextDecoder.decode("")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
        assertEquals(110, shadowOf(keypad).getResultIntent().getIntExtra(SecurityHelper.decode(""), 0));
    }

    /** A char keypad started without the max length extra reads its other extras and goes on to lay out its screen. */
    @Test
    public void charKeypadWithoutMaxLengthGoesOnToItsScreen() {
        NFilterChar keypad = Robolectric.buildActivity(NFilterChar.class, new Intent()).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(keypad.getPackageName(), NFilterChar.getPackageName(keypad));
    }

    /** The char keypad's input box with an icon spec of one part (the icon alone) still binds its two buttons. */
    @Test
    public void inputBoxWithIconOnlySpecBindsItsButtons() {
        ViewsInOrder activity = Robolectric.buildActivity(ViewsInOrder.class).setup().get();
        LinearLayout actionRow = new LinearLayout(activity);
        actionRow.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        ImageButton clear = new ImageButton(activity), toggle = new ImageButton(activity);
        activity.views.addAll(Arrays.asList(new RelativeLayout(activity), new RelativeLayout(activity),
                new LinearLayout(activity), new LinearLayout(activity), new LinearLayout(activity), actionRow,
                new TextView(activity), new EditText(activity), new LinearLayout(activity), new ImageView(activity), clear, toggle));
        SecureEditView box = new SecureEditView(activity, activity.getPackageName());
        box.iconSpec = "a";
        box.requestBind();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(clear, box.clearButton);
        assertSame(toggle, box.toggleButton);
    }

    /** The serial, number and char keypads' input fields with a size spec of two parts (no bottom margin), or an empty one, are sized as far as it says. */
    @Test
    public void inputFieldsWithShortSizeSpecAreSized() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NFilterInputLayout serial = new NFilterInputLayout(activity, activity.getPackageName());
        EditText serialField = fieldOfSize(activity, 7);
        serial.editTextSize = "12";
        layOut(serial, "applyEditTextLayout", serialField);
        serial.editTextSize = "";
        layOut(serial, "applyEditTextLayout", serialField);
        assertEquals(Arrays.asList(1, 2, 7), sizeOf(activity, serialField));

        SecureInputLayout number = new SecureInputLayout(activity, activity.getPackageName());
        EditText numberField = fieldOfSize(activity, 7);
        number.sizeSpecImage = "12";
        layOut(number, "applyEditTextLayout", numberField);
        assertEquals(Arrays.asList(1, 2, 7), sizeOf(activity, numberField));

        SecureEditView chars = new SecureEditView(activity, activity.getPackageName());
        EditText charField = fieldOfSize(activity, 7);
        chars.sizeSpec = "12";
        layOut(chars, "layoutInput", charField);
        assertEquals(Arrays.asList(1, 2, 7), sizeOf(activity, charField));
    }

    /** The number keypad's button with a size spec of its width alone gets that width instead of crashing the layout. */
    @Test
    public void numberKeypadButtonWithWidthOnlySpecIsSized() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecureInputLayout layout = new SecureInputLayout(activity, activity.getPackageName());
        layout.firstButton = new ImageButton(activity);
        layout.firstButton.setLayoutParams(new LinearLayout.LayoutParams(7, 7));
        layout.sizeSpecFirst = "5";
        Method margins = SecureInputLayout.class.getDeclaredMethod("setFirstButtonMargins", int.class, int.class);
        margins.setAccessible(true);
        margins.invoke(layout, 0, 0);
        assertEquals(NFilterUtils.convertDpToPixel(5, activity), layout.firstButton.getLayoutParams().width);
        assertEquals(7, layout.firstButton.getLayoutParams().height);
    }

    private static EditText fieldOfSize(Activity activity, int size) {
        EditText field = new EditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.bottomMargin = size;
        field.setLayoutParams(params);
        return field;
    }

    private static void layOut(Object layout, String method, EditText field) throws Exception {
        Method apply = layout.getClass().getDeclaredMethod(method, EditText.class, int.class, int.class, int.class, int.class);
        apply.setAccessible(true);
        apply.invoke(layout, field, -1, -1, -1, -1);
    }

    private static List<Integer> sizeOf(Activity activity, EditText field) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) field.getLayoutParams();
        int dp = NFilterUtils.convertDpToPixel(1, activity);
        return Arrays.asList(params.width / dp, params.height / dp, params.bottomMargin);
    }

    /** A screen whose views are found in the order the input box looks them up. */
    public static class ViewsInOrder extends Activity {
        final Deque<View> views = new ArrayDeque<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T extends View> T findViewById(int id) {
            return views.isEmpty() ? super.findViewById(id) : (T) views.poll();
        }
    }
}
