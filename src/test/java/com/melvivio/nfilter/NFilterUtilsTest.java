package com.melvivio.nfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keypads' input buffer and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public class NFilterUtilsTest {

    /** Engines store nSaferEncryptIntenal(buf)[i] or encrypt(key)[0] per typed key and decrypt the whole buffer. */
    @Test
    public void inputBufferDecryptsWhateverPositionAKeyWasStoredAt() {
        NFilterUtils utils = NFilterUtils.getInstance();
        byte[] buffer = new byte[3];
        buffer[0] = utils.nSaferEncryptIntenal(new byte[]{'7'})[0];
        buffer[1] = utils.nSaferEncryptIntenal(new byte[]{0, 'a'})[1];
        buffer[2] = utils.encrypt(new byte[]{'Z'})[0];
        assertFalse(new String(buffer).equals("7aZ") && utils.encrypt(new byte[]{'7'})[0] == '7');
        assertEquals("7aZ", new String(utils.decrypt(buffer)));
        assertEquals("7aZ", new String(utils.nSaferDecryptWithBase64(utils.encryptBase64("7aZ".getBytes()))));
    }

    /** The dynamic char keypad keeps each typed key masked in its buffer, up to the maximum length. */
    @Test
    public void charKeypadBufferTakesKeysUpToTheMaximumLength() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigBuilder config = new ConfigBuilder();
        config.setMaxLength(3);
        KeypadButtonPanel panel = new KeypadButtonPanel(activity, config);
        View key = new View(activity);
        for (String label : new String[]{"7", "a", "Z", "x"}) {
            key.setTag(label);
            new InputClickListener(panel).onClick(key);
        }
        assertEquals(2, KeypadButtonPanel.getBufferIndex(panel));
        assertEquals("7aZ", new String(NFilterUtils.getInstance().decrypt(KeypadButtonPanel.getValueBuffer(panel))));
    }

    /** What the dynamic char keypad hands its listener names the field that NFilter handed in (setData). */
    @Test
    public void charKeypadResultCarriesTheFieldName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigBuilder config = new ConfigBuilder();
        config.setMaxLength(4);
        config.setData("pin".getBytes());
        NFilterTO[] result = new NFilterTO[1];
        config.setOnClickListener(to -> result[0] = to);
        KeypadButtonPanel panel = new KeypadButtonPanel(activity, config);
        panel.registerListener();
        KeypadButtonPanel.triggerSendKeys(panel, 0);
        assertEquals("pin", new String(result[0].getFieldName()));
        assertEquals(0, result[0].getPlainLength());
    }

    @Test
    public void screenGridAndRecycleFollowTheDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] size = NFilterUtils.getRealDisplaySize(activity);
        ScreenGrid grid = new ScreenGrid(activity);
        assertArrayEquals(size, new int[]{grid.getWidth(), grid.getHeight()});

        LinearLayout root = new LinearLayout(activity);
        LinearLayout[] children = {new LinearLayout(activity), new LinearLayout(activity)};
        for (LinearLayout child : children) {
            child.addView(new LinearLayout(activity));
            root.addView(child);
        }
        ViewUtils.recycleView(root);
        assertEquals(0, root.getChildCount());
        assertEquals(0, children[0].getChildCount());
        assertEquals(0, children[1].getChildCount());
    }
}
