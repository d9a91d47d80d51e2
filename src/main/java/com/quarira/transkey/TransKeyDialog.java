/*
 * Collects keypad input in a dialog and returns it to a listener in encrypted form. Each key press
 * from a KeypadViewDialog arrives in onKey. handleKeyInput encodes it as a 16-byte block holding
 * the keypad type and key code, encrypts it with TransKeyCipher and appends it to
 * viewData.encryptedData. Only a random placeholder character goes into displayText, and keyLayout
 * shows key images or bullets. init (through parseIntent) must run before showKeypad, because it
 * creates the cipher and the TransKeyViewData that every other method reads. showKeypad then sizes
 * and shows the dialog, onStart builds the keypad, and closing keys call completeTransKey or
 * cancelTransKey, which pack the result into an Intent.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

/**
 * Acts both as the dialog and as the key listener of every KeypadViewDialog it creates, so all key
 * events come back through onKey.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {
    private LinearLayout keyLayout;
    private EditText editText;
    private Context context;
    private HorizontalScrollView keyScroll;

    /**
     * Drawable name for a masked character; it also sizes the invisible placeholder that addCursor
     * adds.
     */
    static String passwordImageName = "transkey_input_password";
    /**
     * drawStoredKeys uses indices 0 to 3 of these prefixes: lower case, upper case, digit or key
     * position, and symbol. A number is appended to pick one image.
     */
    static String[] inputImageNames = { "transkey_input_eng_", "transkey_input_cap_", "transkey_input_key_",
            "transkey_input_sym_", "transkey_input_key_" };

    private KeypadViewDialog keypadDialog;
    private FrameLayout keypadContainer;
    private TransKeyCipher cipher;

    int dialogType;
    private float density;
    /**
     * Created on the thread that builds the dialog; it runs hideCharRunnable 2000 ms after a key
     * image or bullet is added.
     */
    private Handler handler = new Handler();
    private SoundPool soundPool;
    private int tockSoundId;
    /**
     * Supplies the placeholder characters for displayText, so displayText tracks how many keys
     * were entered but not which ones.
     */
    private final SecureRandom dummyRandom = new SecureRandom();
    /**
     * Posted after a delay to swap the newest readable key image for the masked image. It is
     * cancelled whenever the input is cleared, completed or cancelled, so it never runs on a stale
     * layout.
     */
    private Runnable hideCharRunnable = new Runnable() {

        public void run() {
            addCharImage();
        }

    };

    ITransKeyActionListener transKeyListener;
    ITransKeyActionListenerEx transKeyListenerEx;

    private TransKeyViewData viewData = null;
    Resources resources;

    /**
     * Copy of viewData.cursorPosition (already scaled by density). It is passed as the margin
     * argument to each non-number KeypadViewDialog.
     */
    int keypadMargin = 0;
    /**
     * Kept so a repeated max-length warning replaces the text of the toast already showing instead
     * of stacking new toasts.
     */
    Toast toast = null;

    @Override
    public void onClick(View v) {
        if ((transKeyListener != null) && (clearButton != null) && v.getId() == clearButton.getId()) {
            if (toast != null) {
                toast.cancel();
            }

            handler.removeCallbacks(hideCharRunnable);
            ClearAllData();
            resumeCursor();
            FetchComplete();

            if (transKeyListenerEx != null) {
                transKeyListenerEx.input(2);
            }
        }
    }

    /**
     * Resets the encrypted buffer, the entered count and the placeholder text together, because
     * other methods expect all three to agree. viewData must already exist, so init must have run.
     */
    public void ClearAllData() {
        if ((keyLayout != null) && (keyLayout.getChildCount() > 0)) {
            keyLayout.removeAllViews();
        }

        viewData.encryptedData = null;
        viewData.selectedIndex = 0;
        viewData.displayText = "";

        FetchComplete();
    }

    /**
     * selectedIndex is the number of keys entered. With none entered, the hint shows and the clear
     * button is made invisible (4); otherwise the hint is blanked and the button shown (0). The
     * space key state is refreshed each time because it depends on the same count.
     */
    public void FetchComplete() {
        if (viewData.selectedIndex == 0) {
            if (editText != null) {
                editText.setHint(viewData.inputText);
            }

            if (clearButton != null) {
                clearButton.setVisibility(4);
            }
        } else {
            if (editText != null) {
                editText.setHint("");
            }

            if (clearButton != null) {
                clearButton.setVisibility(0);
            }
        }

        updateSpaceKey();
    }

    public String GetUniqueID() {
        return ITranskeyCommon.GetUniqueID(context);
    }

    /**
     * finishing is set before dismiss so cancelTransKey clears the data after reporting it.
     * completeTransKey does not clear, so a completed result stays in viewData.
     */
    public void finishTransKey(boolean result) {
        FetchComplete();
        finishing = true;
        dismiss();

        if (result) {
            completeTransKey((String) null);
        } else {
            cancelTransKey((String) null);
        }
    }

    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    public void init(Intent intent) {
        parseIntent(intent);
    }

    /**
     * retryCount holds the size read from mTK_setHintTextSize and is applied in SP units (unit 2).
     * The keypad is hidden here and made visible again in onStart.
     */
    public void initSetEx() {
        ClearAllData();

        if ((this.viewData.retryCount > 0) && (this.editText != null)) {
            this.editText.setTextSize(2, this.viewData.retryCount);
        }

        if (this.viewData.displayText.length() > 0) {
            if ((this.viewData.rowCount == 0) || (this.viewData.rowCount == 2) || (this.viewData.rowCount == 3)) {
                drawStoredKeys();
            } else {
                addBulletViews();
            }

        }

        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(4);
        }

        // isLocked comes from mTK_PlayResButtonSound and selects the bundled tock sound over the
        // system click.
        if (this.viewData.isLocked) {
            loadTockSound(this.context);
        }
    }

    public boolean isShowKeypad() {
        return isShowing();
    }

    @Override
    public void onBackPressed() {
        // Calls removeCursor before reporting, so cancelTransKey sees the layout without the
        // cursor views.
        super.onBackPressed();

        if (viewData.isFocused) {
            removeCursor(keyLayout);
        }

        finishing = true;
        dismiss();
        cancelTransKey((String) null);
    }

    /**
     * Feature 1 removes the title bar and must be requested before setContentView. Layout and view
     * ids are looked up by name, so a missing resource gives id 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);

        // dialogType 4 is the phone-number pad, the type that also gets a narrower default width
        // in showKeypad.
        if (dialogType == 4) {
            setContentView(resources.getIdentifier("transkey_dialog_number_main", "layout", context.getPackageName()));
        } else {
            setContentView(resources.getIdentifier("transkey_dialog_main", "layout", context.getPackageName()));
        }

        int bg_resId = resources.getIdentifier("transkey_keypad_bg_not_boundary", "drawable", context.getPackageName());
        View rel = findViewById(resources.getIdentifier("mainlayout", "id", context.getPackageName()));
        rel.setBackgroundResource(bg_resId);

        findViews();
        initSetEx();

        byte[] secureKey = cipher.getSecureKey();

        // A key is generated here only if parseIntent left none, for example when mTK_cryptType
        // was 1 and no mTK_secureKey extra was given.
        if ((secureKey == null) || (secureKey.length == 0)) {
            cipher.generateSecureKey();
        }
    }

    @Override
    public void onDrawPopup(Key key) {
        if (Global.debug) {
            Log.d("TransKeyCtrl", "onDrawPopup");
        }
    }

    @Override
    public void onKey(Key key) {
        if (key.keyCode == KeypadViewDialog.KEY_CODE_CLOSE_2COLUM) {
            if (viewData.isFocused) {
                removeCursor(keyLayout);
            }

            finishing = true;
            dismiss();
            cancelTransKey((String) null);

            return;
        }

        if (key.keyCode == KeypadViewDialog.KEY_CODE_ENTER) {
            // keyState is the minimum length from mTK_minLength. With keyState 4 and 3 keys
            // entered, an alert shows mTK_minLengthMessage, or a built-in message with the number,
            // and the dialog stays open.
            if ((viewData.keyState > 0) && (viewData.selectedIndex < viewData.keyState))
                if (viewData.labelText != null && viewData.labelText.length() > 0) {
                    new AlertDialog.Builder(context).setTitle(viewData.labelText).setPositiveButton("확인",
                                                                                                 new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
                } else {
                    new AlertDialog.Builder(context).setTitle(String.valueOf(viewData.keyState) + " 글자 이상 입력해 주세요.")
                                                    .setPositiveButton("확인",
                                                                       new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();

                } else {

                if (viewData.isFocused) {
                    removeCursor(keyLayout);
                }

                finishing = true;
                dismiss();
                completeTransKey((String) null);

                playTockSound(key);
            }

            return;
        }

        if (key.keyCode == KeypadViewDialog.KEY_CODE_SYMBOL_CHANGE) {
            // isShuffled comes from mTK_disableSymbol and blocks the symbol keypad, with
            // mTK_disableSymbolMessage as the alert text when given.
            if (viewData.isShuffled) {
                String errorText = "이 화면에서는 사용할 수 없는 키입니다.";

                if ((viewData.errorText != null) && (viewData.errorText.length() > 0)) {
                    errorText = viewData.errorText;
                }

                new AlertDialog.Builder(context).setTitle(errorText)
                                                .setPositiveButton("확인",
                                                                   new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
            } else if (keypadDialog.keyPadType != KeypadViewDialog.mTK_TYPE_KEYPAD_SYMBOL) {
                // The current keypad type is saved in keyCount so the alpha key can return to it
                // after the symbol keypad.
                viewData.keyCount = keypadDialog.keyPadType;
                showKeypadType(KeypadViewDialog.mTK_TYPE_KEYPAD_SYMBOL);
            }

            playTockSound(key);
            FetchComplete();

            return;
        }

        if (key.keyCode == KeypadViewDialog.KEY_CODE_DELETE) {
            removeLastKey();

            if (transKeyListenerEx != null) {
                transKeyListenerEx.input(1);
            }

            playTockSound(key);
            FetchComplete();

            return;
        }

        if (key.keyCode == KeypadViewDialog.KEY_CODE_SYMBOL_CHANGE_ALPHA) {
            // A keyCount of 0 means nothing was saved, so lower-case QWERTY is the fallback.
            if (viewData.keyCount == 0) {
                viewData.keyCount = KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_LOWER;
            }

            showKeypadType(viewData.keyCount);
            playTockSound(key);

            FetchComplete();

            return;
        }

        if (key.keyCode == KeypadViewDialog.KEY_CODE_LAYOUT_CHANGE) {
            // isSecure comes from mTK_sequencialkey. When it is false the current type is simply
            // rebuilt. When it is true, QWERTY and ABCD swap, and either case lands on the
            // lower-case layout.
            if (!viewData.isSecure) {
                showKeypadType(keypadDialog.keyPadType);
            } else {
                int keypadType = keypadDialog.keyPadType;

                if ((keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_LOWER) || (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_UPPER)) {
                    showKeypadType(KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_LOWER);
                } else if ((keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_LOWER) || (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_UPPER)) {
                    showKeypadType(KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_LOWER);
                }
            }

            playTockSound(key);
            FetchComplete();

            return;
        }

        if (key.keyCode == KeypadViewDialog.KEY_CODE_SHIFT) {
            switchKeypadType();
            playTockSound(key);
            FetchComplete();

            return;
        }

        // isEnabled holds mTK_disableSpace, so when it is set a space press is ignored without
        // sound or refresh.
        if ((viewData.isEnabled) && (key.keyCode == KeypadViewDialog.KEY_CODE_SPACE)) {
            return;
        }

        // input(0) is reported whenever handleKeyInput returns true, which also includes negative
        // non-space key codes that store nothing.
        if (handleKeyInput(key) &&
            (transKeyListenerEx != null)) {
            transKeyListenerEx.input(0);
        }

        playTockSound(key);
        FetchComplete();
    }

    @Override
    protected void onStart() {
        // onStop releases the sound pool, so it is reloaded here when the dialog becomes visible
        // again.
        super.onStart();

        if ((viewData != null) && viewData.isLocked && (soundPool == null)) {
            loadTockSound(this.context);
        }

        if (keypadDialog != null) {
            keypadDialog.setVisibility(0);
        }
        
        // The input is cleared each time the dialog starts, and the keypad is rebuilt with
        // dialogType as the keypad type and keypadWidth as its width argument.
        ClearAllData();
        setKeypadType(this.dialogType, this.keypadWidth);

        if ((int) this.keypadDialog.getKeypadWidth() > 0) {
            // The outer layout is the keypad width plus a margin on both sides; a 700 px keypad
            // with a 10 px dialog_out_margin gives 720. The height -2 is WRAP_CONTENT.
            final int dialog_out_magrin = (int) resources.getDimension(resources.getIdentifier("dialog_out_margin", "dimen",
                                                                                         context.getPackageName()));
            findViewById(resources.getIdentifier("mainlayout_out", "id", context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams((int) keypadDialog.getKeypadWidth() + dialog_out_magrin
                    * 2,
                    -2));
        } else {
            // Falls back to the width computed in showKeypad when the keypad reports no width of
            // its own.
            findViewById(resources.getIdentifier("mainlayout_out", "id", context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(this.keypadWidth, -2));
        }

        TextView ts = (TextView) findViewById(resources.getIdentifier("label", "id", context.getPackageName()));
        ts.setText(this.viewData.layoutName);

        resumeCursor();
        FetchComplete();

        // When the keypad reports itself unsupported, no input is kept.
        if (!this.keypadDialog.isSupported()) {
            ClearAllData();
        }
    }

    @Override
    protected void onStop() {
        // tockSoundId is reset along with the pool so playTockSound skips playing until
        // loadTockSound runs again.
        super.onStop();

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            tockSoundId = 0;
        }
    }

    public void pauseCursor() {
        if (viewData.isFocused) {
            removeCursor(keyLayout);
        }
    }

    public void resumeCursor() {
        if (viewData.isFocused) {
            addCursor(keyLayout, context);
        }
    }

    /**
     * Fills the result Intent from viewData. With input, mTK_cipherData is the hex of all
     * encrypted blocks, so 3 keys give 48 bytes and 96 hex digits. mTK_secureData is a fixed
     * prefix, then the key hex, then that cipher hex. mTK_cipherDataEx puts an HMAC-SHA1 (keyed
     * with the secure key) of the lower-cased cipher hex in front of the same hex.
     */
    public void setIntentData(Intent intent) {
        if (viewData.displayText.length() > 0) {
            String hexdata = TransKeyCipher.asHexString(viewData.encryptedData);
            intent.putExtra("mTK_cipherData", hexdata);
            intent.putExtra("mTK_dummyData", viewData.displayText);
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dataLength", viewData.selectedIndex);
            intent.putExtra("mTK_secureData",
                            "4d544b31" + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(viewData.encryptedData));

            byte[] secureKey = cipher.getSecureKey();

            String hash = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(hexdata.toLowerCase(), secureKey, 16));
            intent.putExtra("mTK_cipherDataEx", hash + hexdata);

            // viewData.maxLength holds the 0 or 1 read from mTK_uniqueId. When it is 1, the device
            // id is added both plain and with its own HMAC prefix.
            if (viewData.maxLength == 1) {
                String uniqueID = GetUniqueID();
                String uniqueHashID = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(uniqueID.toLowerCase(), secureKey,
                                                                                                16));
                String uniqueIDEx = uniqueHashID + uniqueID;

                intent.putExtra("mTK_uniqueId", uniqueID);
                intent.putExtra("mTK_uniqueIdEx", uniqueIDEx);
            }
        } else {
            intent.putExtra("mTK_cipherData", "");
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_cipherDataEx", "");

            if (viewData.maxLength == 1) {
                byte[] secureKey = cipher.getSecureKey();
                String uniqueID = GetUniqueID();
                String uniqueHashID = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(uniqueID.toLowerCase(), secureKey,
                                                                                                16));
                String uniqueIDEx = uniqueHashID + uniqueID;

                intent.putExtra("mTK_uniqueId", uniqueID);
                intent.putExtra("mTK_uniqueIdEx", uniqueIDEx);
            }
        }
    }

    public void setSecureKey(byte[] key) {
        cipher.setSecureKey(key);
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        transKeyListener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        transKeyListenerEx = listener;
    }
    
    /**
     * The cipher must already exist, so init has to come first. The type and width are stored
     * before show because onStart reads them.
     */
    public void showKeypad(int dialogType, int width) {
        byte[] secureKey = cipher.getSecureKey();
        if ((secureKey == null) || (secureKey.length == 0)) {
            cipher.generateSecureKey();
        }
        
        WindowManager wm = (WindowManager) context.getSystemService("window");
        final Display display = wm.getDefaultDisplay();
        
        this.dialogType = dialogType;
        this.keypadWidth = width;
        
        int defWidth = 750;
        if (this.dialogType == 4) {
            defWidth = 300; //전화번호패드의 기본 넓이
        }

        // A width of 0 means automatic: 90% of the display width, capped at 750 (300 for the
        // number pad). A 1080 px display gives 972, capped to 750; a 320 px display gives 288.
        if(this.keypadWidth == 0) {
            this.keypadWidth = (int)(display.getWidth() * 0.9f); //화면 사이즈의 90%
            if(this.keypadWidth > defWidth) {
                this.keypadWidth = defWidth;
            }
        }
        
        this.show();
        // finishing is reset after show so that later closing actions start from a cleared flag.
        this.finishing = false;
    }

    /**
     * Draws one bullet for a key in the text-style input types. The cursor is taken out first and
     * re-added afterwards so it stays the last child.
     */
    private void addBulletView(Key key) {
        if (viewData.isFocused) {
            removeCursor(keyLayout);
        }

        // Scrolls to the end once the new view gets its size, so the newest input stays visible.
        TextView iv = new TextView(this.context) {

            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                scrollToEnd();
            }

        };
        iv.setText("•");
        iv.setTextColor(Color.BLACK);
        // Unit 0 is pixels, matching the raw pixel size returned by getTextSize.
        iv.setTextSize(0, editText.getTextSize());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.rightMargin = ((int) (3.0F * density));
        iv.setLayoutParams(lp);
        keyLayout.addView(iv);

        if (viewData.isFocused) {
            addCursor(keyLayout, this.context);
        }

        if (!viewData.isVisible) {
            handler.removeCallbacks(hideCharRunnable);
            handler.postDelayed(hideCharRunnable, 2000L);
        }
    }

    /**
     * Rebuilds one bullet per placeholder character, so the count follows displayText.length().
     */
    private void addBulletViews() {
        if (viewData.displayText.length() > 0) {
            for (int i = 0; i < viewData.displayText.length(); i++) {
                TextView iv = new TextView(this.context) {

                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        scrollToEnd();
                    }

                };
                iv.setText("•");
                iv.setTextColor(Color.BLACK);
                iv.setTextSize(0, editText.getTextSize());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                lp.rightMargin = ((int) (3.0F * density));
                iv.setLayoutParams(lp);
                keyLayout.addView(iv);
            }

            if (viewData.isFocused) {
                addCursor(keyLayout, this.context);
            }
        }
    }

    /**
     * Applies only to input types 2 and 3. The last child is assumed to be the newest key image,
     * so the cursor and its placeholder are removed first. The cursor comes back only if one was
     * actually removed.
     */
    private void addCharImage() {
        if ((viewData.rowCount != 2) && (viewData.rowCount != 3)) {
            return;
        }

        boolean bCursor = false;

        if (viewData.isFocused) {
            bCursor = removeCursor(keyLayout);
        }

        int count = keyLayout.getChildCount();
        if (count > 0) {
            keyLayout.removeViewAt(count - 1);
            final ImageView iv = new ImageView(context) {

                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    scrollToEnd();
                }

            };
            int res = context.getResources().getIdentifier(passwordImageName, "drawable", context.getPackageName());

            Drawable drawable = context.getResources().getDrawable(res);

            // endPosition is a reduce rate in percent (0 to 100). An image 40 px wide with
            // endPosition 25 and scale 1.0 becomes 40 × 75/100 = 30 px.
            if (viewData.endPosition > 0) {
                int intrinsicWidth = (int) (drawable.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
                int intrinsicHeight = (int) (drawable.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
                iv.setLayoutParams(new LinearLayout.LayoutParams(intrinsicWidth, intrinsicHeight));
            }

            // Platform level 3 or lower gets a fixed top margin of 7 instead of the scaled size.
            if (Integer.parseInt(Build.VERSION.SDK) <= 3) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                lp.topMargin = 7;
                iv.setLayoutParams(lp);
            }

            iv.setImageDrawable(drawable);
            keyLayout.addView(iv);

            if ((viewData.isFocused) && (bCursor)) {
                addCursor(keyLayout, this.context);
            }
        }
    }

    /**
     * Appends a 2 px wide, full-height CursorView and then an invisible placeholder sized like a
     * masked character. The placeholder keeps the row height, and removeCursor takes both views
     * out as a pair.
     */
    private void addCursor(LinearLayout linearLayout, Context context) {
        ImageView cursor = new CursorView(context);
        cursor.setLayoutParams(new LinearLayout.LayoutParams(2, -1));

        linearLayout.addView(cursor);

        int res = this.context.getResources().getIdentifier(passwordImageName, "drawable", this.context.getPackageName());

        Drawable drawable = this.context.getResources().getDrawable(res);

        ImageView placeHolder = new ImageView(context);
        placeHolder.setImageDrawable(drawable);

        if (viewData.endPosition > 0) {
            int intrinsicWidth = (int) (drawable.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
            int intrinsicHeight = (int) (drawable.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
            placeHolder.setLayoutParams(new LinearLayout.LayoutParams(intrinsicWidth, intrinsicHeight));
        }

        placeHolder.setVisibility(4);
        linearLayout.addView(placeHolder);
    }

    /**
     * Masks the previous key image before adding the new one, so only the newest key can be
     * readable. For input type 3 even the new key uses the masked image.
     */
    private void addKeyImage(Key key) {
        addCharImage();

        int keyCode = key.keyCode;

        // The image name depends on both the current keypad type and the key code.
        String imageName = ITranskeyCommon.getImageName(keypadDialog.keyPadType, keyCode);

        int res = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

        Drawable drawable = context.getResources().getDrawable(res);

        if (viewData.rowCount == 3) {
            res = context.getResources().getIdentifier(passwordImageName, "drawable", context.getPackageName());
            drawable = context.getResources().getDrawable(res);
        }

        if (viewData.isFocused) {
            removeCursor(keyLayout);
        }

        final ImageView iv = new ImageView(context) {

            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                scrollToEnd();
            }

        };

        if (Integer.parseInt(Build.VERSION.SDK) <= 3) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.topMargin = 7;
            iv.setLayoutParams(lp);
        }

        if (viewData.endPosition > 0) {
            int intrinsicWidth = (int) (drawable.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
            int intrinsicHeight = (int) (drawable.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
            iv.setLayoutParams(new LinearLayout.LayoutParams(intrinsicWidth, intrinsicHeight));
        }

        iv.setImageDrawable(drawable);
        keyLayout.addView(iv);

        // With isVisible the new image is masked at once; otherwise it stays readable until
        // hideCharRunnable runs 2 seconds later, and each new key restarts that delay.
        if (viewData.isVisible) {
            addCharImage();
        } else {
            handler.removeCallbacks(hideCharRunnable);
            handler.postDelayed(hideCharRunnable, 2000L);
        }

        if (viewData.isFocused) {
            addCursor(keyLayout, this.context);
        }
    }

    /**
     * Reports the current data to the listener even on cancel, with an error extra only when a
     * message is given. It clears the input afterwards only on a finishing close.
     */
    private void cancelTransKey(String msg) {
        if (viewData.isFocused) {
            removeCursor(keyLayout);
        }

        handler.removeCallbacks(hideCharRunnable);

        if (transKeyListener != null) {
            Intent retIntent = new Intent();

            if ((msg != null) && (msg.length() > 0)) {
                retIntent.putExtra("mTK_error", 0);
                retIntent.putExtra("mTK_errorMessage", msg);
            }

            setIntentData(retIntent);

            transKeyListener.cancel(retIntent);
        }

        if (finishing) {
            ClearAllData();
        }
    }

    /**
     * Finds the first CursorView and removes it together with the child right after it, the
     * placeholder. That child is fetched before the removal shifts the indices. Returns whether a
     * cursor was found.
     */
    private boolean removeCursor(LinearLayout linearLayout) {
        int childCount = linearLayout.getChildCount();
        boolean bCursor = false;

        for (int i = 0; i < childCount; i++) {
            View v = linearLayout.getChildAt(i);
            View placeHolder = linearLayout.getChildAt(i + 1);

            if ((v instanceof CursorView)) {
                linearLayout.removeView(v);

                if (placeHolder != null) {
                    linearLayout.removeView(placeHolder);
                }

                bCursor = true;
                break;
            }
        }

        return bCursor;
    }

    private void drawStoredKeys() {
        // Redraws the stored input by decrypting each 16-byte block in turn.
        byte[] cipherData = new byte[16];
        int drawableRes;

        if (viewData.selectedIndex > 0) {
            for (int i = 0; i < viewData.selectedIndex; i++) {
                // 입력 유형 2, 3은 마지막 글자만 실제 이미지로 표시한다
                if (((viewData.rowCount != 2) && (viewData.rowCount != 3)) || (i == viewData.selectedIndex - 1)) {
                    // Blocks are read at offset i × 16, so the third key (i = 2) is read from
                    // bytes 32 to 47.
                    System.arraycopy(viewData.encryptedData, i * 16, cipherData, 0, 16);
                    byte[] decrytedData = cipher.decryptData(cipherData, 16);
                    // Reverses the +1 applied in handleKeyInput: byte 0 gives the keypad type and
                    // byte 1 gives the key position.
                    int keyLayer = decrytedData[0] - 1;
                    int keyPos = decrytedData[1] - 1;

                    int ch = 0;

                    switch (keyLayer) {
                    case 4:
                        ch = KeypadViewDialog.STRING_TABLE4[keyPos];
                        break;
                    case 5:
                        ch = KeypadViewDialog.STRING_TABLE5[keyPos];
                        break;
                    case 6:
                        ch = KeypadViewDialog.STRING_TABLE6[keyPos];
                        break;
                    case 7:
                        ch = KeypadViewDialog.STRING_TABLE7[keyPos];
                        break;
                    case 8:
                        ch = KeypadViewDialog.STRING_TABLE8[keyPos];
                        break;
                    case 9:
                        ch = KeypadViewDialog.STRING_TABLE9[keyPos];
                    }

                    ch = (char) TransKeyCipher.DEC_WORD(ch);

                    String strName = null;

                    // A lower-case character indexes from 'a', so 'c' gives transkey_input_eng_2;
                    // upper case indexes from 'A' in the same way. Digits use the key position
                    // instead of the character.
                    if (Character.isLowerCase((char) ch)) {
                        strName = new StringBuilder(String.valueOf(inputImageNames[0])).append(ch - 97).toString();
                    } else if (Character.isUpperCase((char) ch)) {
                        strName = new StringBuilder(String.valueOf(inputImageNames[1])).append(ch - 65).toString();
                    } else if (Character.isDigit((char) ch)) {
                        strName = new StringBuilder(String.valueOf(inputImageNames[2])).append(keyPos).toString();
                    } else if (Character.isSpace((char) ch)) {
                        strName = "transkey_input_eng_26";
                    } else {
                        // Symbol positions below 10 keep their index, and positions 21 and up are
                        // shifted down by 11, so 23 becomes transkey_input_sym_12. Positions 10 to
                        // 20 use the key_ images.
                        if ((keyPos < 10) || (keyPos >= 21)) {
                            if (keyPos >= 21) {
                                keyPos -= 11;
                            }

                            strName = new StringBuilder(String.valueOf(inputImageNames[3])).append(keyPos).toString();
                        } else {
                            strName = new StringBuilder(String.valueOf(inputImageNames[2])).append(keyPos).toString();
                        }

                    }

                    drawableRes = context.getResources().getIdentifier(strName, "drawable", context.getPackageName());
                } else {
                    drawableRes = context.getResources().getIdentifier(passwordImageName, "drawable", context.getPackageName());
                }

                Drawable drawable = context.getResources().getDrawable(drawableRes);

                ImageView iv = new ImageView(context) {

                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        scrollToEnd();
                    }

                };

                if (Integer.parseInt(Build.VERSION.SDK) <= 3) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                    lp.topMargin = 7;
                    iv.setLayoutParams(lp);
                }

                if (viewData.endPosition > 0) {
                    int intrinsicWidth = (int) (drawable.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
                    int intrinsicHeight = (int) (drawable.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0F * keypadDialog.getEditCharScaleRate());
                    iv.setLayoutParams(new LinearLayout.LayoutParams(intrinsicWidth, intrinsicHeight));
                }

                iv.setImageDrawable(drawable);
                keyLayout.addView(iv);
            }
        }
    }

    /**
     * Masks the last readable image before reporting, then hands the data to done. The data is not
     * cleared here.
     */
    private void completeTransKey(String msg) {
        if (viewData.isFocused) {
            removeCursor(keyLayout);
        }

        addCharImage();

        handler.removeCallbacks(hideCharRunnable);

        if (transKeyListener != null) {
            Intent retIntent = new Intent();

            if ((msg != null) && (msg.length() > 0)) {
                retIntent.putExtra("mTK_error", 0);
                retIntent.putExtra("mTK_errorMessage", msg);
            }

            setIntentData(retIntent);

            transKeyListener.done(retIntent);
        }
    }

    /**
     * Returns a random printable character: nextInt(93) gives 0 to 92, so the result is 33 to 125.
     * The key code has no effect on it.
     */
    private char getKeyChar(int keyCode) {
        char ch = (char) (dummyRandom.nextInt(93) + 33);

        return ch;
    }

    private boolean handleKeyInput(Key key) {
        int keyCode = key.keyCode;

        // Negative codes other than space store nothing but still count as handled, so onKey
        // reports input(0).
        if ((keyCode < 0) && (keyCode != KeypadViewDialog.KEY_CODE_SPACE)) {
            return true;
        }

        // pressedIndex holds the maximum length from mTK_maxLength (default 16). With 16 keys
        // already entered the key is rejected, and the mTK_maxLengthMessage toast shows if such a
        // message was given.
        if (viewData.pressedIndex <= viewData.selectedIndex) {
            if ((viewData.hintText == null) || (viewData.hintText.length() == 0))
                return false;

            if (toast != null) {
                toast.setText(viewData.hintText);
            } else {
                toast = Toast.makeText(context, viewData.hintText, 1);
            }

            // The toast is placed a tenth of the screen height above centre. For example, 1920
            // gives -192. Gravity 17 is CENTER and duration 1 is LENGTH_LONG.
            int yHeight = 0 - this.keypadDialog.deviceProperty.height / 10;
            toast.setGravity(17, 0, yHeight);
            toast.show();

            return false;
        }

        byte[] keyInfo = new byte[16];
        // The block stores keypad type + 1 and key code + 1 in its first two bytes; the other 14
        // bytes stay zero. drawStoredKeys subtracts the 1 again. Space uses the fixed pair 6 and
        // 37 whatever the current keypad is.
        keyInfo[0] = ((byte) (keypadDialog.keyPadType + 1));
        keyInfo[1] = ((byte) (key.keyCode + 1));

        if (key.keyCode == KeypadViewDialog.KEY_CODE_SPACE) {
            keyInfo[0] = 6;
            keyInfo[1] = 37;
        }

        try {
            byte[] encryptedData = cipher.encryptData(keyInfo, 16);

            // The buffer grows by one block per key: with 2 keys stored, a 48-byte array receives
            // the old 32 bytes and then the new 16.
            if (viewData.selectedIndex > 0) {
                byte[] newData = new byte[(viewData.selectedIndex + 1) * 16];
                System.arraycopy(viewData.encryptedData, 0, newData, 0, viewData.encryptedData.length);
                System.arraycopy(encryptedData, 0, newData, viewData.encryptedData.length, encryptedData.length);
                viewData.encryptedData = newData;
            } else {
                viewData.encryptedData = encryptedData;
            }

            viewData.selectedIndex += 1;
        } catch (Exception e) {
            completeTransKey(e.getMessage());
            e.printStackTrace();

            return false;
        }

        playKeySound(key);

        char ch = getKeyChar(key.keyCode);
        viewData.displayText = new StringBuilder(String.valueOf(viewData.displayText)).append(ch).toString();

        if ((viewData.rowCount == 0) || (viewData.rowCount == 2) || (viewData.rowCount == 3)) {
            addKeyImage(key);
        } else {
            addBulletView(key);
        }

        return true;
    }

    /**
     * Removes the newest view, then re-adds the cursor so it stays last. The removal also happens
     * when there is no stored input, in which case only the cursor is restored.
     */
    private void removeLastKey() {
        if ((viewData.rowCount != 0) && (viewData.rowCount != 2) && (viewData.rowCount != 3)) {
            handler.removeCallbacks(hideCharRunnable);

            if (viewData.isFocused) {
                removeCursor(keyLayout);
            }

            int count = keyLayout.getChildCount();
            if (count <= 0) {
                if ((count == 0) && (viewData.isFocused)) {
                    addCursor(keyLayout, this.context);
                }
            } else {
                keyLayout.removeViewAt(count - 1);

                if (viewData.isFocused) {
                    addCursor(keyLayout, this.context);
                }

                scrollToEnd();
            }
        } else {
            handler.removeCallbacks(hideCharRunnable);

            if (viewData.isFocused) {
                removeCursor(keyLayout);
            }

            int count = keyLayout.getChildCount();
            if (count <= 0) {
                if ((count == 0) && (viewData.isFocused)) {
                    addCursor(keyLayout, this.context);
                }
            } else {
                keyLayout.removeViewAt(count - 1);

                if (viewData.isFocused) {
                    addCursor(keyLayout, this.context);
                }

                scrollToEnd();
            }
        }

        // The encrypted buffer drops its last block only when there is placeholder text, keeping
        // the two in step. With 3 keys the buffer shrinks to 32 bytes; with 1 it becomes null.
        if (viewData.displayText.length() > 0) {
            try {
                if (viewData.selectedIndex > 1) {
                    byte[] newData = new byte[(viewData.selectedIndex - 1) * 16];
                    System.arraycopy(viewData.encryptedData, 0, newData, 0, (viewData.selectedIndex - 1) * 16);
                    viewData.encryptedData = newData;
                    viewData.selectedIndex -= 1;
                } else {
                    viewData.encryptedData = null;
                    viewData.selectedIndex = 0;
                }
            } catch (Exception e) {
                completeTransKey(e.getMessage());
                e.printStackTrace();

                return;
            }

            viewData.displayText = viewData.displayText.substring(0, viewData.displayText.length() - 1);
        }
    }

    /**
     * The system click plays only when the bundled tock sound is not in use, so a key never plays
     * both.
     */
    private void playKeySound(Key key) {
        if (!viewData.isLocked) {
            key.playSoundEffect(0);
        }
    }

    private void playTockSound(Key key) {
        if (viewData.isLocked) {
            // An id of 0 means no sound is loaded, either because the raw resource is missing or
            // because onStop released the pool.
            if (this.tockSoundId != 0) {
                this.soundPool.play(this.tockSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }

        }
    }

    private void findViews() {
        keyLayout = ((LinearLayout) findViewById(resources.getIdentifier("keylayout", "id", context.getPackageName())));
        editText = ((EditText) findViewById(resources.getIdentifier("entry", "id", context.getPackageName())));
        keyScroll = ((HorizontalScrollView) findViewById(resources.getIdentifier("keyscroll", "id", context.getPackageName())));
        int id = resources.getIdentifier("clearall", "id", context.getPackageName());
        // The clear button is optional: the listener is attached only when its id resolves, and
        // the other methods check it for null.
        clearButton = ((ImageButton) findViewById(id));

        if (id != 0) {
            clearButton.setOnClickListener(this);
        }

        keypadContainer = ((FrameLayout) findViewById(resources.getIdentifier("keypadContainer", "id", context.getPackageName())));
    }

    private void showKeypadType(int keyPadType) {
        setKeypadType(keyPadType, this.keypadWidth);
    }

    /**
     * Shift toggles between the paired types 5 and 6, and 7 and 8. Any other keypad type is left
     * unchanged.
     */
    private void switchKeypadType() {
        int keyPadType = keypadDialog.keyPadType;

        switch (keyPadType) {
        case 5:
            showKeypadType(6);
            break;
        case 6:
            showKeypadType(5);
            break;
        case 7:
            showKeypadType(8);
            break;
        case 8:
            showKeypadType(7);
            break;
        }
    }

    private void loadTockSound(Context context) {
        // A previous pool is released first so repeated calls from initSetEx and onStart do not
        // leak it.
        if (this.soundPool != null) {
            this.soundPool.release();
            this.tockSoundId = 0;
        }
        // Allows up to 5 streams on stream type 3, which is the music stream.
        this.soundPool = new SoundPool(5, 3, 0);
        int res = this.context.getResources().getIdentifier("transkey_tock", "raw", context.getPackageName());

        if (res != 0)
            this.tockSoundId = this.soundPool.load(context, res, 1);
    }

    /**
     * Builds a fresh TransKeyViewData and cipher from the extras, replacing any earlier input.
     * Out-of-range values are reset to defaults, for example a max length of 0 or less becomes 16.
     */
    private void parseIntent(Intent data) {
        this.viewData = new TransKeyViewData();

        int cryptType = data.getIntExtra("mTK_cryptType", 0);
        if ((cryptType != 0) && (cryptType != 1)) {
            cryptType = 0;
        }

        String cryptAlgorithm = data.getStringExtra("mTK_cryptAlgorithm");

        if (cryptAlgorithm == null) {
            cryptAlgorithm = "SEED";
        }

        cipher = new TransKeyCipher(cryptAlgorithm);

        // cryptType 0 generates a new key. cryptType 1 uses the key supplied in mTK_secureKey.
        if (cryptType == 0) {
            cipher.generateSecureKey();
        } else {
            byte[] key = data.getByteArrayExtra("mTK_secureKey");

            cipher.setSecureKey(key);
        }

        int keypadType = data.getIntExtra("mTK_keypadType", 5);

        int rowCount = data.getIntExtra("mTK_inputType", 0);
        int maxLength = data.getIntExtra("mTK_maxLength", 16);
        int keyState = data.getIntExtra("mTK_minLength", 0);

        String strLayoutName = data.getStringExtra("mTK_label");
        boolean isShuffled = data.getBooleanExtra("mTK_disableSymbol", false);
        String errorText = data.getStringExtra("mTK_disableSymbolMessage");
        boolean isEnabled = data.getBooleanExtra("mTK_disableSpace", false);
        boolean isSecure = data.getBooleanExtra("mTK_sequencialkey", false);
        boolean isFocused = data.getBooleanExtra("mTK_showCursor", false);

        if (maxLength <= 0) {
            maxLength = 16;
        }

        if (keyState < 0) {
            keyState = 0;
        }

        if ((rowCount != 0) && (rowCount != 1) && (rowCount != 2) && (rowCount != 3)) {
            rowCount = 0;
        }

        if (strLayoutName == null) {
            strLayoutName = "보안입력";
        }

        int uniqueID = data.getIntExtra("mTK_uniqueId", 0);

        if (uniqueID != 1) {
            uniqueID = 0;
        }

        String strSetHint = data.getStringExtra("mTK_setHint");
        int retryCount = data.getIntExtra("mTK_setHintTextSize", 0);
        String strhintText = data.getStringExtra("mTK_maxLengthMessage");
        String labelText = data.getStringExtra("mTK_minLengthMessage");

        if (strSetHint == null) {
            strSetHint = "보안입력필드입니다.";
        }

        int cursorPosition = data.getIntExtra("mTK_SetKeypadMargin", 0);
        int startPosition = data.getIntExtra("mTK_SetKeypadTopMargin", 0);

        int endPosition = data.getIntExtra("mTK_SetEditCharReduceRate", 0);

        if ((endPosition < 0) || (endPosition > 100)) {
            endPosition = 0;
        }

        boolean isLocked = data.getBooleanExtra("mTK_PlayResButtonSound", false);
        int touchX = data.getIntExtra("mTK_ButtonEventListenerType", 0);

        // The view data fields hold values under other names: maxLength stores the unique-id flag,
        // pressedIndex the maximum length, keyState the minimum length, and columnCount the keypad
        // type.
        this.viewData.keyboardType = keypadType;
        this.viewData.rowCount = rowCount;
        this.viewData.maxLength = uniqueID;

        this.viewData.layoutName = strLayoutName;
        this.viewData.columnCount = keypadType;
        this.viewData.pressedIndex = maxLength;

        this.viewData.keyState = keyState;
        this.viewData.isShuffled = isShuffled;
        this.viewData.isEnabled = isEnabled;
        this.viewData.isSecure = isSecure;
        this.viewData.inputText = strSetHint;
        this.viewData.retryCount = retryCount;

        this.viewData.hintText = strhintText;
        this.viewData.labelText = labelText;

        // Margins arrive in scaled units and are turned into pixels with the density from the
        // constructor, so 10 at density 2.0 becomes 20 px.
        this.viewData.cursorPosition = (int) (cursorPosition * density);

        this.viewData.startPosition = (int) (startPosition * density);

        this.viewData.endPosition = endPosition;

        this.viewData.isFocused = isFocused;
        this.viewData.errorText = errorText;

        this.viewData.isLocked = isLocked;
        this.viewData.touchX = touchX;

        this.keypadMargin = this.viewData.cursorPosition;
        // Ends with initSetEx so the cleared state and hint size match the new settings.
        initSetEx();
    }

    private void scrollToEnd() {
        // Scrolls in direction 66, View.FOCUS_RIGHT, to show the newest input.
        keyScroll.fullScroll(66);
    }

    /**
     * Hides the old keypad and builds a new one for the requested type. The second argument is the
     * keypad width, passed where the constructors take it. A type matching none of the branches
     * keeps the previous keypad and shows it again.
     */
    private void setKeypadType(int keypadType, int vibration) {
        if (keypadDialog != null) {
            keypadDialog.setVisibility(4);
        }

        if (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_NUMBER) {
            // The number pad uses a shorter constructor without margins or the symbol flag, and
            // does not update columnCount.
            keypadDialog = new KeypadViewDialog(context, KeypadViewDialog.mTK_TYPE_KEYPAD_NUMBER, 2, viewData.selectedIndex, viewData.isSecure, vibration, viewData.isLocked,
                                                viewData.touchX);

            keypadDialog.setKeypadActionListener(this);
            // keyBuffers[0] is refreshed only for the number pad and lower-case QWERTY.
            viewData.keyBuffers[0] = keypadDialog.keyChars;
        } else {
            if (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_LOWER) {
                keypadDialog = new KeypadViewDialog(context, KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_LOWER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin,
                                                    viewData.startPosition, viewData.isShuffled, vibration, viewData.isLocked, viewData.touchX);

                keypadDialog.setKeypadActionListener(this);
                viewData.keyBuffers[0] = keypadDialog.keyChars;
            } else if (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
                keypadDialog = new KeypadViewDialog(context, KeypadViewDialog.mTK_TYPE_KEYPAD_QWERTY_UPPER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin,
                                                    viewData.startPosition, viewData.isShuffled, vibration, viewData.isLocked,
                                                    viewData.touchX);

                keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_LOWER) {
                keypadDialog = new KeypadViewDialog(context, KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_LOWER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin,
                                                    viewData.startPosition, viewData.isShuffled, vibration, viewData.isLocked,
                                                    viewData.touchX);

                keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_UPPER) {
                keypadDialog = new KeypadViewDialog(context, KeypadViewDialog.mTK_TYPE_KEYPAD_ABCD_UPPER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin,
                                                    viewData.startPosition, viewData.isShuffled, vibration, viewData.isLocked,
                                                    viewData.touchX);

                keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == KeypadViewDialog.mTK_TYPE_KEYPAD_SYMBOL) {
                keypadDialog = new KeypadViewDialog(context, KeypadViewDialog.mTK_TYPE_KEYPAD_SYMBOL, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin,
                                                    viewData.startPosition, viewData.isShuffled, vibration, viewData.isLocked,
                                                    viewData.touchX);

                keypadDialog.setKeypadActionListener(this);
            }

            keypadDialog.setVisibility(0);
            viewData.columnCount = keypadDialog.keyPadType;
        }

        // The container holds exactly one keypad view, so old content is removed before the new
        // keypad is added.
        if (keypadContainer != null) {
            keypadContainer.removeAllViews();
            keypadContainer.addView(keypadDialog);
        }
    }

    /**
     * 입력필드의 Space에 대한 처리를 한다.
     * 숫자패드가 아닐 때 최대 길이에 도달하면 Space 키를 누를 수 없게 한다
     */
    private void updateSpaceKey() {
        if ((keypadDialog == null) || (viewData == null)) {
            return;
        }

        ImageView space;

        // The space key stays clickable on the number pad or while the count differs from the
        // maximum; with a maximum of 8 and 8 keys entered on QWERTY it becomes unclickable.
        if ((keypadDialog.keyPadType == KeypadViewDialog.mTK_TYPE_KEYPAD_NUMBER) || (viewData.pressedIndex != viewData.selectedIndex)) {
            space = keypadDialog.getSpaceKey();
            if (space == null) {
                return;
            }

            space.setClickable(true);
        } else {
            space = keypadDialog.getSpaceKey();
            if (space == null) {
                return;
            }

            space.setClickable(false);
        }
    }

    /**
     * Set just before a closing dismiss so cancelTransKey clears the input; showKeypad resets it.
     */
    private boolean finishing = false;
    private int keypadWidth = 0;
    ImageButton clearButton = null;


    public TransKeyDialog(Context context) {
        super(context);
        this.context = context;
        resources = context.getResources();
        // scaledDensity is used for the bullet margin and for the margins read in parseIntent, so
        // it must be set before init.
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
    }
}
