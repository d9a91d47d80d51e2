package com.melvivio.nfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvivio.NSaferJNI;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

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

    /** A delete on the dynamic char keypad keeps the key records of all the keys still typed. */
    @Test
    public void charKeypadDeleteKeepsTheRemainingKeyRecords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigBuilder config = new ConfigBuilder();
        config.setMaxLength(4);
        KeypadButtonPanel panel = new KeypadButtonPanel(activity, config);
        panel.keyboard = keysForANewKey();
        for (String record : new String[]{"r0", "r1", "r2"}) {
            KeypadButtonPanel.postIncrementBufferIndex(panel);
            KeypadButtonPanel.getStringBuffer(panel)[KeypadButtonPanel.getBufferIndex(panel)] = record;
        }
        panel.onReady();
        assertEquals(1, KeypadButtonPanel.getBufferIndex(panel));
        assertEquals("r0r1", new String(config.getInputData()));
    }

    /** Showing the dynamic char keypad (or changing its mode) tags and wires all 36 keys, row by row (10, 10, 9, 7). */
    @Test
    public void charKeypadModeChangeSetsUpEveryKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeypadButtonPanel panel = new KeypadButtonPanel(activity, new ConfigBuilder());
        panel.keyboard = keysForANewKey();
        for (int i = 0; i < panel.buttons.length; i++) panel.buttons[i] = new NFilterButton(activity);
        KeypadButtonPanel.applyMode(panel, -339311549335331991L);
        assertEquals("09", panel.buttons[9].getTag());
        assertEquals("28", panel.buttons[28].getTag());
        assertEquals("36", panel.buttons[35].getTag());
        assertEquals(35, ((KeypadTouchListener) shadowOf(panel.buttons[35]).getOnTouchListener()).buttonIndex);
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

    /** A char keypad paused before its keys and optional buttons were found unhooks the keys it has. */
    @Test
    public void charKeypadPausedBeforeItsButtonsAreSetUnhooksWhatItHas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardHelper helper = new KeyboardHelper(activity, new ConfigBuilder());
        helper.buttons[3] = new ImageButton(activity);
        helper.buttons[3].setOnClickListener(v -> { });
        helper.onPrepare();
        assertFalse(helper.buttons[3].hasOnClickListeners());
    }

    /** Keypads closed before their start got their keys release what they hold. */
    @Test
    public void keypadsClosedBeforeTheirKeysReleaseCleanly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardHelper helper = new KeyboardHelper(activity, new ConfigBuilder());
        helper.destroy();
        assertNull(helper.keyboard);
        KeypadButtonPanel panel = new KeypadButtonPanel(activity, new ConfigBuilder());
        panel.release();
        assertNull(panel.keyboard);
    }

    /** With tooltips off the dynamic char keypad lays out in the host's view; it stops only at the hidden view names. */
    @Test
    public void charKeypadWithoutTooltipsLaysOutInTheHostView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(""); // the keypad's permission, named by a hidden (empty) string
        ConfigBuilder config = new ConfigBuilder();
        FrameLayout host = new FrameLayout(activity);
        config.setNfilterView(host);
        config.setXmlUrl("");
        config.setPublicKeyBytes(Base64.getEncoder().encodeToString(new NSaferJNI().N_GenerateKeypair(5, 2)[0]).getBytes());
        KeypadButtonPanel panel = new KeypadButtonPanel(activity, config);
        try {
            panel.isSupported(new ScreenGrid(activity));
        } catch (NullPointerException hiddenViewName) {
            assertEquals("layoutFromConfig", hiddenViewName.getStackTrace()[0].getMethodName());
        }
        assertSame(host, KeypadButtonPanel.getContainer(panel));
    }

    /** The dynamic number keypad's encData: its public key, then the key record it stored, sealed for the key's holder. */
    @Test
    public void numberKeypadEncDataCarriesTheStoredKeyRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NSaferJNI server = new NSaferJNI();
        byte[][] pair = server.N_GenerateKeypair(5, 2);
        ConfigBuilder config = new ConfigBuilder();
        config.setMaxLength(4);
        NFilterTO[] result = new NFilterTO[1];
        config.setOnClickListener(to -> result[0] = to);
        DigitKeypadView pad = new DigitKeypadView(activity, config);
        pad.keyboard = new KeyManager(null);
        pad.keyboard.setCurrentKey(Base64.getEncoder().encodeToString(pair[0]));
        pad.keyboard.refreshKeys();
        pad.registerListener();
        View key = new View(activity);
        key.setTag(3);
        new KeypadClickListener(pad, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}).onClick(key);

        String first = pad.keyboard.getFirstKey();
        byte[] shared = server.N_DeriveKey(5, 2, Base64.getDecoder().decode(first), pair[1]);
        byte[] body = Base64.getDecoder().decode(result[0].getEncData().substring(first.length()));
        assertEquals(10, config.getInputData().length);
        assertEquals(new String(config.getInputData()), new String(server.N_Decrypt(5, shared, body)));
    }

    /** With the library's debug log on, a digit typed on the serial keypad leaves no key order, index or digit in the log. */
    @Test
    public void serialKeypadDigitIsNotLogged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigBuilder config = new ConfigBuilder();
        config.setMaxLength(4);
        ActionHost host = new ActionHost(activity, config);
        host.keyboard = keysForANewKey();
        View key = new View(activity);
        key.setTag("3");
        int[] keys = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        int[] options = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        NFilterLOG.debug = true;
        try {
            ActionHost.recordInput(host, key, keys, options);
        } finally {
            NFilterLOG.debug = false;
        }
        List<String> secrets = Arrays.asList("3", "6", Arrays.toString(keys), Arrays.toString(options), new String(config.getInputData()));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, secrets.contains(item.msg));
    }

    /** Images and views a host names (key and button drawables) are found under their resource type. */
    @Test
    public void renderersFindNamedResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DigitKeypadView pad = new DigitKeypadView(activity, new ConfigBuilder());
        assertEquals(activity.getResources().getIdentifier("bg_default", "drawable", activity.getPackageName()),
                pad.getResourceId("bg_default", ResourceIds.DRAWABLE));
    }

    /** A closed keypad's key leaves the resource image it shares with other keys and later keypads drawable. */
    @Test
    public void recycledKeyLeavesItsSharedBackgroundImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DigitKeypadView pad = new DigitKeypadView(activity, new ConfigBuilder());
        int background = pad.getResourceId("bg_default", ResourceIds.DRAWABLE);
        ImageButton closed = new ImageButton(activity), other = new ImageButton(activity);
        closed.setBackgroundResource(background);
        other.setBackgroundResource(background);
        pad.recycleView(closed);
        assertFalse(((BitmapDrawable) other.getBackground()).getBitmap().isRecycled());
        assertFalse(((BitmapDrawable) activity.getDrawable(background)).getBitmap().isRecycled());
    }

    /** With the helper app installed at the version the assets carry, the update check starts no install. */
    @Test
    public void updateCheckLeavesAnUpToDateHelperApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager manager = new ServiceManager(activity);
        PackageInfo installed = new PackageInfo();
        installed.packageName = ConfigBuilder.decode(""); // the helper app, named by a hidden (empty) string
        installed.versionCode = manager.readAssetVersion();
        shadowOf(activity.getPackageManager()).installPackage(installed);
        manager.updateIfOutdated();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** On a device without Wi-Fi the connection parameter lookup finds no parameters. */
    @Test
    public void connectionParamsWithoutWifiAreNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Context device = new ContextWrapper(activity) {
            @Override public Object getSystemService(String name) { return manager; }
        };
        assertNull(new NetworkInfoProvider().getConnectionParams(device));
    }

    @Test
    public void screenGridAndRecycleFollowTheDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] size = NFilterUtils.getRealDisplaySize(activity);
        ScreenGrid grid = new ScreenGrid(activity);
        assertArrayEquals(size, new int[]{grid.getWidth(), grid.getHeight()});
        ScreenGrid fixed = new ScreenGrid(activity, true, 600, 400);
        fixed.configure("", 2);
        assertArrayEquals(new int[]{400, 600}, new int[]{fixed.getWidth(), fixed.getHeight()});
        fixed.configure("", 1);
        assertArrayEquals(new int[]{600, 400}, new int[]{fixed.getWidth(), fixed.getHeight()});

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

        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildCount() > 0);
        ViewUtils.recycleView(list);
    }

    /** A key manager holding the keys of a freshly generated public key, as the keypads set one up. */
    private static KeyManager keysForANewKey() {
        KeyManager keys = new KeyManager(null);
        keys.setCurrentKey(Base64.getEncoder().encodeToString(new NSaferJNI().N_GenerateKeypair(5, 2)[0]));
        keys.refreshKeys();
        return keys;
    }
}
