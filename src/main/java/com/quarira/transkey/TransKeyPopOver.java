/*
 * Runs a secure on-screen keypad inside a QuickAction popover. It keeps each pressed key only as
 * an encrypted 16-byte block in viewData.encryptedData, and the dotContainer row shows key images,
 * mask images or bullets instead of the real text. Callers construct the object, call init (which
 * reads every option from an Intent through applyIntentOptions), then showKeypad. After that the
 * KeypadViewPopover calls onKey for each press. OK, cancel, finishTransKey or a popup dismissal
 * passes setIntentData's result Intent (hex cipher text, secure key, HMAC, dummy text) to the
 * ITransKeyActionListener. viewData, TK_cipher, the handler and the `finishing` flag are shared by
 * every path, so init must run before any other call.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * Serves as the keypad's action listener (onKey, onDrawPopup) and as the click listener for the
 * clear button held in toggleButton.
 */
public class TransKeyPopOver implements View.OnClickListener, IKeypadActionListener
{	
	//IKeypadActionListener
	public void onDrawPopup(Key key)
	{
		if(Global.debug)
			Log.d("TransKeyCtrl", "onDrawPopup");
		
	}
	
	/**
	 * Drawable name of the mask image, resolved at run time with getIdentifier against the host
	 * package, so the app must ship a drawable with exactly this name.
	 */
	static String passwordDrawableName = "transkey_input_password";
	
	private TransKeyCipher TK_cipher;
	private float scaledDensity;
	private EditText editText;
	private LinearLayout dotContainer;
	private HorizontalScrollView scrollView;
	
	private KeypadViewPopover keypadView;
	private Context context;
	private QuickAction quickAction;
	
	private SoundPool soundPool;
	/**
	 * Sound id returned by SoundPool.load in initSound; it stays 0 when the raw resource is
	 * missing, and playSoundIfEnabled plays nothing in that case.
	 */
	private int xint;
	
	/**
	 * Bound to the Looper of the thread that builds this object, so hideRunnable runs on that
	 * thread, normally the UI thread.
	 */
	private Handler handler = new Handler();
	// Masks the last shown key image after a delay
	private Runnable hideRunnable = new Runnable()
	{
		public void run()
		{
			replaceLastDot();
		}
	};
	
	/**
	 * Stays null until applyIntentOptions runs; nearly every method reads it, so init must come
	 * before showKeypad, onKey or onClick.
	 */
	private TransKeyViewData viewData = null;
	
	ITransKeyActionListener actionListener;
	ITransKeyActionListenerEx actionListenerEx;
	
	/**
	 * Pixel margin copied from viewData.cursorPosition after sp scaling; only the non-numeric
	 * keypad constructors receive it.
	 */
	int keypadMargin = 0;
	
	Resources resources;
	Toast toast = null;
	
	ImageButton toggleButton = null;
	
	/**
	 * Set to true just before the popup is dismissed on OK or cancel, so the dismiss listener set
	 * in the constructor does not send a second cancel; showKeypad sets it back to false.
	 */
	private boolean finishing = false;
	/**
	 * Width chosen by showKeypad; switchKeypad reuses it so a layout change keeps the same popup
	 * width.
	 */
	private int keypadWidth = 0;
	
    /**
     * Returns a printable ASCII character from 33 to 125, since nextInt(93) yields 0..92. It comes
     * from a fresh Random, so it is unrelated to the pressed key and only lets displayText's
     * length count the entries.
     */
    private char randomChar(int seed)
    {
        return (char)(33 + (new Random().nextInt(93)));
    }
    
    // Drawable name prefixes for entered key images
    static String keyImagePrefixes[] = 
    	{ "transkey_input_eng_", "transkey_input_cap_", "transkey_input_key_", "transkey_input_sym_", "transkey_input_key_" };    
    
    /**
     * Acts only in input modes 2 and 3 (rowCount). It replaces the last image in dotContainer with
     * the mask image, so that after the delay the most recent key is no longer readable.
     */
    private void replaceLastDot()
    {
    	int tmpColCount = viewData.rowCount;
        // Modes 0 and 1 return here untouched, which is why the delayed hideRunnable has no
        // visible effect in those modes.
        if (tmpColCount == 2 || tmpColCount == 3)
        {
        	// The cursor and its placeholder sit at the end of the row. They must be taken out
        	// first; otherwise removeViewAt(endDot) would remove the placeholder instead of the
        	// key image.
        	boolean removeCursorResult = false;
            if (viewData.isFocused)
            	removeCursorResult = removeCursor(dotContainer);           
            
            // After the cursor is gone this indexes the newest key view; it is -1 for an empty
            // row, and the block is then skipped.
            int endDot = dotContainer.getChildCount() - 1;
            if (endDot >= 0)
            {
            	dotContainer.removeViewAt(endDot);
            	
            	int password = context.getResources().getIdentifier(passwordDrawableName, "drawable", context.getPackageName());
            	Drawable passwordIcon = context.getResources().getDrawable(password);              
    	        
                ImageView dotImageView = new ImageView(context)
                {
                	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
                	{
                		super.onSizeChanged(width, height, oldWidth, oldHeight);
                		scrollToEnd();                		
                	}
                };
                
				// endPosition is a shrink percentage from 0 to 100. Example: intrinsic width 40,
				// endPosition 25 and scale rate 1.0 give 40 * 75 / 100 * 1.0 = 30 px, truncated to
				// an int.
				if(viewData.endPosition > 0)
				{	                
					int w = (int)(passwordIcon.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
					int h = (int)(passwordIcon.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
					dotImageView.setLayoutParams(params);
				}
				
                // On API level 3 or lower these wrap-content params with a 7 px top margin replace
                // the scaled size set just above.
                if(Integer.parseInt(Build.VERSION.SDK) <= 3)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
                	dotImageView.setLayoutParams(params);
				}
                
                dotImageView.setImageDrawable(passwordIcon);
                dotContainer.addView(dotImageView);

                // The cursor comes back only if one was actually removed, so the row never gains a
                // cursor it did not have.
                if (viewData.isFocused && removeCursorResult == true)
                	addCursor(dotContainer, context);
            }        
        }    	
    }
	
    // Keypad
    private void createKeypad(int type, int Width)
    {
    	if(keypadView != null) 
    		keypadView.setVisibility(View.INVISIBLE);
    	    	
        if (type == KeypadViewPopover.mTK_TYPE_KEYPAD_NUMBER)
        {
            // The number keypad uses the shorter constructor, with no margin, start position or
            // symbol flag.
            keypadView = new KeypadViewPopover(context, KeypadViewPopover.mTK_TYPE_KEYPAD_NUMBER, 2, viewData.selectedIndex, viewData.isSecure, Width, viewData.isLocked, viewData.touchX);            
            keypadView.setKeypadActionListener(this);
            
            viewData.keyBuffers[0] = keypadView.keyBuffer;
        }
        else
        {
            if (type == KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER)
            {
                keypadView = new KeypadViewPopover(context, KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin, viewData.startPosition, viewData.isShuffled, Width, viewData.isLocked, viewData.touchX);            
                keypadView.setKeypadActionListener(this);
                
                viewData.keyBuffers[0] = keypadView.keyBuffer;     
            }
            else if (type == KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_UPPER)
            {
                keypadView = new KeypadViewPopover(context, KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_UPPER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin, viewData.startPosition, viewData.isShuffled, Width, viewData.isLocked, viewData.touchX);
                keypadView.setKeypadActionListener(this);          
            }
            else if (type == KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_LOWER)
            {
                keypadView = new KeypadViewPopover(context, KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_LOWER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin, viewData.startPosition, viewData.isShuffled, Width, viewData.isLocked, viewData.touchX);
                keypadView.setKeypadActionListener(this);                
            }
            else if (type == KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_UPPER)
            {
                keypadView = new KeypadViewPopover(context, KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_UPPER, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin, viewData.startPosition, viewData.isShuffled, Width, viewData.isLocked, viewData.touchX);
                keypadView.setKeypadActionListener(this);
            }
            else if (type == KeypadViewPopover.mTK_TYPE_KEYPAD_SYMBOL)
            {
                keypadView = new KeypadViewPopover(context, KeypadViewPopover.mTK_TYPE_KEYPAD_SYMBOL, 5, viewData.selectedIndex, viewData.isSecure, keypadMargin, viewData.startPosition, viewData.isShuffled, Width, viewData.isLocked, viewData.touchX);
                keypadView.setKeypadActionListener(this);
            }
            
            keypadView.setVisibility(View.VISIBLE);
            // Records the keypad type now in use.
            viewData.columnCount = keypadView.keyPadType;
        }
        
        // update quickAction
		quickAction.removeAllActionItem();
		quickAction.addActionItem(keypadView);
    }

    /**
     * Releases any earlier pool so repeated calls do not keep old pools alive. It then allows up
     * to 5 streams on the music stream and loads the "transkey_tock" raw sound if the package has
     * one.
     */
    private void initSound(Context context) {
        if(soundPool != null)
        	soundPool.release();
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int resID = this.context.getResources().getIdentifier("transkey_tock", "raw", context.getPackageName());
        if(resID != 0)
        	xint = soundPool.load(context, resID, 1);
    }

    /**
     * Replaces viewData and TK_cipher with new instances from the Intent extras, so anything typed
     * before is lost. It then checks ranges, stores the values under field names that differ from
     * the extras, clears the row and optionally loads the click sound. Values must be read before
     * ClearAllData, because that call reads viewData.inputText for the hint.
     */
    private void applyIntentOptions(Intent intent)
    {    
        this.viewData = new TransKeyViewData();
        
        // Encryption Check
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        // Any crypt type other than 0 or 1 falls back to 0.
        if(cryptType != 0 && cryptType != 1)
            cryptType = 0;
        
        // Algorithm
        String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        // "SEED" is the algorithm name passed to TransKeyCipher when the extra is absent.
        if(cryptAlgorithm == null)
            cryptAlgorithm = "SEED";
        this.TK_cipher = new TransKeyCipher(cryptAlgorithm);
		
		// Type 0 lets the cipher create its own key; type 1 takes the key from mTK_secureKey.
		// showKeypad later creates a key if getSecureKey returns null or an empty array.
		if(cryptType == 0) // Key generated internally
			this.TK_cipher.generateSecureKey();
		else
		{
			byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey"); // Secure-Key Setting
			this.TK_cipher.setSecureKey(secureKey);
		}
        
        // Local names do not match the extras: pressedIndex holds the max length, keyState the min
        // length, selectedIndex the input mode, and isShuffled, isEnabled, isLocked and touchX
        // hold the disable-symbol, disable-space, sound and listener-type options. Go by the extra
        // keys.
        int keyboardType = intent.getIntExtra("mTK_keypadType", 5); // transKey keypad-type
        int selectedIndex = intent.getIntExtra("mTK_inputType", 0); // transKey input-type
        int pressedIndex = intent.getIntExtra("mTK_maxLength", 16); // transkey max-Input-length
        int keyState = intent.getIntExtra("mTK_minLength", 0); // transkey min-Input-length
        
        String layoutName = intent.getStringExtra("mTK_label");
        boolean isShuffled = intent.getBooleanExtra("mTK_disableSymbol", false); // transKey disable-Symbol 
        
        String errorText = intent.getStringExtra("mTK_disableSymbolMessage"); // transKey disable-Symbol-error-message
        boolean isEnabled = intent.getBooleanExtra("mTK_disableSpace", false); // transKey disable-Space
        boolean isSecure = intent.getBooleanExtra("mTK_sequencialkey", false); // transKey sequencial-key
        boolean isFocused = intent.getBooleanExtra("mTK_showCursor", false);
        
        int inPassKeyApp = intent.getIntExtra("mTK_uniqueId", 0);
        String inputText = intent.getStringExtra("mTK_setHint");
        int retryCount = intent.getIntExtra("mTK_setHintTextSize", 0);
        String hintText = intent.getStringExtra("mTK_maxLengthMessage");
        String labelText = intent.getStringExtra("mTK_minLengthMessage");
        
        int cursorPosition = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int startPosition = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int endPosition = intent.getIntExtra("mTK_SetEditCharReduceRate", 0);
			
        boolean isLocked = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int touchX = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
					
        // Bound Checking
        if(pressedIndex <= 0)
        	pressedIndex = 16;
        if(keyState < 0)
        	keyState = 0;
        if(selectedIndex != 0 && selectedIndex != 1 && selectedIndex != 2 && selectedIndex != 3)
        	selectedIndex = 0;
        // Default popup title and default hint, used when the caller supplies none.
        if(layoutName == null)
            layoutName = "보안입력";
        if(inPassKeyApp != 1)
        	inPassKeyApp = 0; // default : no-use         
        if(inputText == null)
        	inputText = "보안입력필드입니다.";        
 
        // margins are given in sp
        cursorPosition = (int)(cursorPosition * scaledDensity);
        // sp to px: with scaledDensity 2.0 a value of 10 becomes 20 px, truncated toward zero.
        startPosition = (int)(startPosition * scaledDensity);

        // A shrink rate outside 0..100 is reset to 0, which turns image resizing off.
        if(endPosition < 0 || endPosition > 100)
        	endPosition = 0;
        				
        // Put to viewData
        this.viewData.keyboardType = keyboardType;
        // rowCount receives the input mode. Mode 0 keeps key images, mode 2 masks each image after
        // a delay, mode 3 shows only mask images, and mode 1 shows bullets.
        this.viewData.rowCount = selectedIndex;
        this.viewData.layoutName = layoutName;
        // Starts as the requested keypad type; createKeypad overwrites it for non-numeric keypads.
        this.viewData.columnCount = keyboardType;
        this.viewData.pressedIndex = pressedIndex;
        this.viewData.keyState = keyState;
        // maxLength receives the unique-id flag; setIntentData adds the device id only when it is
        // 1.
        this.viewData.maxLength = inPassKeyApp;
        this.viewData.isShuffled = isShuffled;
        this.viewData.isEnabled = isEnabled;
        this.viewData.isSecure = isSecure;        
        this.viewData.inputText = inputText;
        this.viewData.retryCount = retryCount;
        this.viewData.hintText = hintText;
        this.viewData.labelText = labelText;
        this.viewData.cursorPosition = cursorPosition;
        this.viewData.startPosition = startPosition;
        this.viewData.endPosition = endPosition;
        this.viewData.isFocused = isFocused;
		this.viewData.errorText = errorText;
        this.viewData.isLocked = isLocked;
        this.viewData.touchX = touchX;
        
        // Keeps the scaled left margin for every keypad built later.
        keypadMargin = viewData.cursorPosition;
        
        // Reset Initialize
        ClearAllData();
        
        // SetTextSize
        if(viewData.retryCount > 0)
        	editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewData.retryCount);       
                 
        // Draw Previous-Stored-Field
        if(viewData.displayText.length() > 0)
        {        
            if(viewData.rowCount == 0 || viewData.rowCount == 2 || viewData.rowCount == 3)
                restoreKeyImages();
            else
                addMaskDots();
        }            
        
        // Hide the default keypad
		if(keypadView != null) 
    		keypadView.setVisibility(View.INVISIBLE);
        
		// isLocked holds mTK_PlayResButtonSound. When it is true the SoundPool sample is loaded,
		// and playKeyClick then skips the view's own click sound.
		if(viewData.isLocked)
			initSound(context);
    
    }
    
    /**
     * Appends a 2 px wide CursorView followed by an invisible placeholder sized like one mask
     * image. removeCursor always removes this pair together. Resources come from the field
     * context, while the views use the context argument.
     */
    private void addCursor(LinearLayout contentView, Context context)
    {
        ImageView cursor = new CursorView(context);
    	cursor.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
        contentView.addView(cursor);
        
        int password = this.context.getResources().getIdentifier(passwordDrawableName, "drawable", this.context.getPackageName());
    	Drawable passwordIcon = this.context.getResources().getDrawable(password);                           
        
        ImageView placeHolder = new ImageView(context);
        placeHolder.setImageDrawable(passwordIcon);
        
		// Uses the same percentage scaling as the key images, so the placeholder matches the width
		// of a shrunken character.
		if(viewData.endPosition > 0)
		{
			int w = (int)(passwordIcon.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
			int h = (int)(passwordIcon.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			placeHolder.setLayoutParams(params);
		}
		
		placeHolder.setVisibility(View.INVISIBLE);
		contentView.addView(placeHolder);
    }

    /**
     * Shows the pressed key in the row. It first masks the previous key through replaceLastDot, so
     * in mode 2 at most one readable image is visible. The image name comes from
     * ITranskeyCommon.getImageName using the active keypad type and key code.
     */
    private void showKeyImage(Key key)
    {
        replaceLastDot();
        
        int keyValue = key.keyCode;
        
        String keyImageName = ITranskeyCommon.getImageName(this.keypadView.keyPadType, keyValue);
        int keyImageId = context.getResources().getIdentifier(keyImageName, "drawable", context.getPackageName());
        Drawable keyIcon = context.getResources().getDrawable(keyImageId);
        // Mode 3 never shows the real key; the mask image replaces it before the view is built.
        if(viewData.rowCount == 3)
        {
            int password = context.getResources().getIdentifier(passwordDrawableName, "drawable", context.getPackageName());
        	keyIcon = context.getResources().getDrawable(password);
        }
        
        ImageView dotImageView = null;
        
        if(viewData.isFocused)
        	removeCursor(dotContainer);
        
		dotImageView = new ImageView(context)
        {
        	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
        	{
        		super.onSizeChanged(width, height, oldWidth, oldHeight);
        		scrollToEnd();              		
        	}
        };
        
		// Here the API-level params come first and the scaled size below overrides them, the
		// reverse of the order in replaceLastDot.
		if(Integer.parseInt(Build.VERSION.SDK) <= 3)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 7;
			dotImageView.setLayoutParams(params);
		}
		
		if(viewData.endPosition > 0)
		{	                
			int w = (int)(keyIcon.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
			int h = (int)(keyIcon.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			dotImageView.setLayoutParams(params);
		}
		
        dotImageView.setImageDrawable(keyIcon);        
        dotContainer.addView(dotImageView);
                
		// If isVisible is set, the new key is masked at once. Otherwise any pending hide is
		// removed and a single new one is posted for 2000 ms, so fast typing only ever leaves one
		// timer running.
		if(viewData.isVisible)
			replaceLastDot();
		else
		{
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, 2000);
		}
        
        if (viewData.isFocused)
        	addCursor(dotContainer, context);
        
    }
    
    /**
     * Stops the pending hide and, if a listener is set, sends it cancel with setIntentData's
     * result plus an error extra of 0 and the message when the message is non-empty. With no
     * listener nothing is reported. Entered data is cleared only when `finishing` is true.
     */
    private void cancelWithMessage(String message)
    {
        if (viewData.isFocused)
        	removeCursor(dotContainer);
        
        handler.removeCallbacks(hideRunnable);
                
        if (actionListener != null)
        {
            Intent result = new Intent();            
            if (message != null && message.length() > 0)
            {
            	// error type: 0
            	result.putExtra("mTK_error", 0);
                result.putExtra("mTK_errorMessage", message);
            }
            
            setIntentData(result);
            actionListener.cancel(result);
        }
        
        // On a user cancel `finishing` is already true, so the buffered cipher text is wiped after
        // the listener has received it.
        if (finishing)
            ClearAllData();               
        
    }
    
    /**
     * Finds the first CursorView, removes it and the view right after it (the placeholder from
     * addCursor), and reports whether a cursor was found. getChildAt returns null past the last
     * child, which covers a cursor in last place. The loop stops after the first match, so the
     * stale childCount is never used after a removal.
     */
    private boolean removeCursor(LinearLayout contentView) {
        boolean result = false;
        for(int index = 0, childCount = contentView.getChildCount(); index < childCount; index++)
        {
            View view = contentView.getChildAt(index), placeHolder = contentView.getChildAt(index + 1);
            if(view instanceof CursorView)
            {
                contentView.removeView(view);
                if(placeHolder != null) // and View.INVISIBLE
                	contentView.removeView(placeHolder);

                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds key images from viewData.encryptedData, one view per stored 16-byte block. Each
     * block is decrypted to get the keypad type and key code, which are turned back into a
     * character and then into a drawable name. In modes 2 and 3 every key except the last is drawn
     * with the mask image.
     */
    private void restoreKeyImages()
    {
        byte[] buffer = new byte[16];
        if (viewData.selectedIndex > 0)
        {
            for (int index = 0; index < viewData.selectedIndex; index++)
            {
                int keyImageID = 0;
                // In modes 2 and 3 only the last key is shown, the rest are masked
                if ((viewData.rowCount == 2 || viewData.rowCount == 3) && index != viewData.selectedIndex - 1)
                {
                    String passwordImageName = passwordDrawableName; 
                    keyImageID = context.getResources().getIdentifier(passwordImageName, "drawable", 
                    		context.getPackageName());
                }
                else
                {
                    // Block n starts at byte 16 * n; for example, the third key (index 2) is bytes
                    // 32..47.
                    System.arraycopy(viewData.encryptedData, index * 16, buffer, 0, 16);
                    byte decrypted[] = TK_cipher.decryptData(buffer, 16);
                    // Subtracts the +1 that processKeyInput adds when it builds the block.
                    int keyPadType = decrypted[0] - 1;
                    int key = decrypted[1] - 1;
                    int keyValue;
                    switch (keyPadType)
                    {
	                    case 4:
	                        keyValue = KeypadViewPopover.STRING_TABLE4[key];
	                        break;
	                    case 5:
	                        keyValue = KeypadViewPopover.STRING_TABLE5[key];
	                        break;
	                    case 6:
	                        keyValue = KeypadViewPopover.STRING_TABLE6[key];
	                        break;
	                    case 7:
	                        keyValue = KeypadViewPopover.STRING_TABLE7[key];
	                        break;
	                    case 8:
	                        keyValue = KeypadViewPopover.STRING_TABLE8[key];
	                        break;
	                    case 9:
	                        keyValue = KeypadViewPopover.STRING_TABLE9[key];
	                        break;
	                    // Any keypad type outside 4..9 gives keyValue 0.
	                    default:
	                    	keyValue = 0;
	                    	break;
                    }
                    keyValue = (char)TransKeyCipher.DEC_WORD(keyValue);
                    
                    String keyImageName;
                    // Example: 'c' gives "transkey_input_eng_" + 2 and 'C' gives
                    // "transkey_input_cap_" + 2. Digits and keys 10..20 use the key index, not the
                    // character.
                    if (Character.isLowerCase((char)keyValue))
                        keyImageName = keyImagePrefixes[0] + (keyValue - 'a');
                    else if (Character.isUpperCase((char)keyValue))
                        keyImageName = keyImagePrefixes[1] + (keyValue - 'A');
                    else if (Character.isDigit((char)keyValue))
                        keyImageName = keyImagePrefixes[2] + key;
                    else if (Character.isSpace((char)keyValue))
                    	keyImageName = "transkey_input_eng_26";
                    else if (key >= 10 && key < 21)
                    	keyImageName = keyImagePrefixes[2] + key;
                    else
                    {
                        // Symbol keys at index 21 or higher are shifted down by 11; for example,
                        // key 25 gives "transkey_input_sym_14".
                        if (key >= 21)
                        	key = key - 11;
                        keyImageName = keyImagePrefixes[3] + key;
                    }
                    
                    keyImageID = context.getResources().getIdentifier(keyImageName, "drawable", context.getPackageName());
                }
                
                // Drawable Processing
                Drawable keyIcon = context.getResources().getDrawable(keyImageID);                                

                ImageView imageView = new ImageView(context)
                {
                	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
                	{
                		super.onSizeChanged(width, height, oldWidth, oldHeight);
                		scrollToEnd();                		
                	}
                };
                                
				if(Integer.parseInt(Build.VERSION.SDK) <= 3)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					imageView.setLayoutParams(params);
				}
				
				if(viewData.endPosition > 0)
				{	                
					int w = (int)(keyIcon.getIntrinsicWidth() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
					int h = (int)(keyIcon.getIntrinsicHeight() * (100 - viewData.endPosition) / 100.0f * keypadView.getEditCharScaleRate());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
					imageView.setLayoutParams(params);
				}
                
                imageView.setImageDrawable(keyIcon);
                dotContainer.addView(imageView);
            
            }
            
        }
    }

    /**
     * Reuses keypadWidth, so the new keypad has the width showKeypad chose.
     */
    private void switchKeypad(int keypadType)
    {
    	createKeypad(keypadType, keypadWidth);
    }
    
    /**
     * Mode 1 view: appends a black bullet TextView at the edit field's text size, with a right
     * margin of 3 * scaledDensity px (6 px at density 2.0), then puts the cursor back after it.
     */
    private void showMaskDot(Key key)
    {
    	if (viewData.isFocused)
    		removeCursor(dotContainer);
        
        TextView dotMaskImageView = new TextView(context)
        {
        	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
        	{
        		super.onSizeChanged(width, height, oldWidth, oldHeight);
        		scrollToEnd();                		
        	}
        };
        
        dotMaskImageView.setText("\u2022");
        dotMaskImageView.setTextColor(Color.BLACK);
        dotMaskImageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int)(scaledDensity * 3.0f);
        dotMaskImageView.setLayoutParams(params);
        dotContainer.addView(dotMaskImageView);
        
        if (viewData.isFocused)
        	addCursor(dotContainer, context);
        
        if (!viewData.isVisible)
        {
        	handler.removeCallbacks(hideRunnable);
        	handler.postDelayed(hideRunnable, 2000);
        }        
        
    }
    
    /**
     * Masks the last key and stops the hide timer before reporting done, so no readable key image
     * remains. Unlike cancelWithMessage it never clears the entered data.
     */
    private void finishWithMessage(String message)
    {
        if (viewData.isFocused)
        	removeCursor(dotContainer);
        
        replaceLastDot();
        handler.removeCallbacks(hideRunnable);
        
        if (actionListener != null)
        {
            Intent result = new Intent();            
            if (message != null && message.length() > 0)
            {
            	// error type: 0
            	result.putExtra("mTK_error", 0);
                result.putExtra("mTK_errorMessage", message);
            }
                        
            setIntentData(result);
            actionListener.done(result);
        }
                
    }
    
    /**
     * Adds one bullet per character of displayText, then a single cursor at the end.
     */
    private void addMaskDots()
    {
        if(viewData.displayText.length() > 0)
        {
            for (int index = 0; index < viewData.displayText.length(); index++)
            {
                TextView dotMaskImageView = new TextView(context)
                {
                	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
                	{
                		super.onSizeChanged(width, height, oldWidth, oldHeight);
                		scrollToEnd();                		
                	}
                };
                
                dotMaskImageView.setText("\u2022");
                dotMaskImageView.setTextColor(Color.BLACK);
                dotMaskImageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int)(scaledDensity * 3.0f);
                dotMaskImageView.setLayoutParams(params);
                dotContainer.addView(dotMaskImageView);
            }
            
            if (viewData.isFocused)
            	addCursor(dotContainer, context);
        
        }
    }

    
    /**
     * Encrypts and stores one key press. Key codes of 0 or more, and -4, count as input; any other
     * negative code returns true without changing anything. It returns false when the length limit
     * is reached or encryption fails, and true after a key is stored.
     */
    private boolean processKeyInput(Key key)
    {
    	int keyValue = key.keyCode;
    	
    	if (keyValue >= 0 || keyValue == -4)
    	{
	        // pressedIndex holds the max length. With max 16 and 16 keys stored the press is
	        // refused, and the max-length message is shown if one was configured.
	        if (viewData.selectedIndex >= viewData.pressedIndex)
	        {
	            if (viewData.hintText != null && viewData.hintText.length() > 0)
	            {
	            	// A single Toast is reused so repeated refusals update one message instead of
	            	// queueing more.
	            	if (toast != null) 
	            		toast.setText(viewData.hintText);
	            	else
	            		toast = Toast.makeText(context, viewData.hintText, Toast.LENGTH_LONG);
	            	
	            	// Centres the toast and raises it by a tenth of the device height.
	            	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0 - keypadView.deviceProperty.height / 10);
	            	toast.show();
	            }
	            	            
	            return false;            
	        }
	        else
	        {
	            // Plain block layout: byte 0 is keypad type + 1, byte 1 is key code + 1, and the
	            // remaining 14 bytes stay zero; restoreKeyImages depends on this layout.
	            byte[] block = new byte[16];
	            block[0] = (byte)(keypadView.keyPadType + 1);
	            block[1] = (byte)(key.keyCode + 1);
	            // Space is always stored as the fixed pair 6 and 37, whatever keypad is active.
	            if (key.keyCode == KeypadViewPopover.KEY_CODE_SPACE)
	            {
	            	block[0] = 6;
	            	block[1] = 37;
	            }
	                
	            // Encrypt the key block and append it
	            try
	            {
		            byte[] encryptedBlock = TK_cipher.encryptData(block, 16);
		            // encryptedData always holds 16 * selectedIndex bytes. For example, with 2
		            // keys (32 bytes) a third key builds a 48-byte array with the new block at
		            // offset 32.
		            if (viewData.selectedIndex > 0)
		            {
		                byte merged[] = new byte[16 * (viewData.selectedIndex + 1)];
		                System.arraycopy(viewData.encryptedData, 0, merged, 0, viewData.encryptedData.length);
		                System.arraycopy(encryptedBlock, 0, merged, viewData.encryptedData.length, encryptedBlock.length);
		                viewData.encryptedData = merged;
		            }
		            else
		            {
		                viewData.encryptedData = encryptedBlock;
		            }
		            viewData.selectedIndex++;
	            }
	            catch(Exception e)
	            {
	            	finishWithMessage(e.getMessage());
	            	e.printStackTrace();
	            	
	            	return false;
	            }
	            
	            playKeyClick(key);
	            // One random dummy character per key keeps displayText's length equal to
	            // selectedIndex.
	            char dummyChar = randomChar(key.keyCode);
	            viewData.displayText = viewData.displayText + dummyChar;
	            	            
	            // Modes 0, 2 and 3 add an image and mode 1 adds a bullet.
	            if (viewData.rowCount == 2 || viewData.rowCount == 3)
	            	showKeyImage(key);
	            else if (viewData.rowCount == 0)
	            	showKeyImage(key);
	            else
	            	showMaskDot(key);
	     
	            return true;        
	        }
    	}
    	else
    		return true;        
    }

    
    /**
     * Removes the last view from the row, keeping the cursor at the end, then drops the last
     * 16-byte block and the last dummy character. Both mode branches handle the row the same way.
     * On an empty entry only the cursor is refreshed.
     */
    private void deleteLastKey()
    {
        if (viewData.rowCount == 2 || viewData.rowCount == 3 
                || viewData.rowCount == 0) 
        {
            // Cancels a pending hide so it cannot mask a view that moved into last place after the
            // deletion.
            handler.removeCallbacks(hideRunnable);
            if (viewData.isFocused)
            	removeCursor(dotContainer);
            
            // Counted after the cursor pair is removed, so the last child is the newest key view.
            int lastIndex = dotContainer.getChildCount();
            if (lastIndex > 0)
            {
            	dotContainer.removeViewAt(lastIndex - 1);
            	
                if (viewData.isFocused)
                	addCursor(dotContainer, context);
                
                scrollToEnd();	       
            }
            else if(lastIndex == 0  && viewData.isFocused)
            	addCursor(dotContainer, context);
        }
        else
        {
	        handler.removeCallbacks(hideRunnable);
	        if (viewData.isFocused)
	        	removeCursor(dotContainer);
	        
	        int lastIndex = dotContainer.getChildCount();
	        if (lastIndex > 0)
	        {
	        	dotContainer.removeViewAt(lastIndex - 1);
	        	
	            if (viewData.isFocused)
	            	addCursor(dotContainer, context);
	            
	            scrollToEnd();
	        }
	        else if(lastIndex == 0  && viewData.isFocused)
            	addCursor(dotContainer, context);
        }
                
        if (viewData.displayText.length() > 0)
        {
            try
            {
	            // Example: 3 keys (48 bytes) become 32 bytes and a count of 2. With one key left,
	            // the buffer becomes null rather than an empty array.
	            if (viewData.selectedIndex > 1)
	            {
	                byte trimmed[] = new byte[16 * (viewData.selectedIndex - 1)];
	                System.arraycopy(viewData.encryptedData, 0, trimmed, 0, 16
	                        * (viewData.selectedIndex - 1));
	                viewData.encryptedData = trimmed;
	                viewData.selectedIndex--;
	            }
	            else
	            {
	                viewData.encryptedData = null;
	                viewData.selectedIndex = 0;
	            }
            }
            catch(Exception e)
            {
            	finishWithMessage(e.getMessage());
            	e.printStackTrace();
            	
            	return;
            }
            
            // drop the last dummy character
            viewData.displayText = viewData.displayText.substring(0, viewData.displayText.length() - 1);
        }
    }
    
	/**
	 * When the SoundPool sample is not in use, plays the standard view click
	 * (SoundEffectConstants.CLICK is 0) through the Key view.
	 */
	private void playKeyClick(Key key)
	{		
		if(!viewData.isLocked)
		{
			key.playSoundEffect(0);
		}
	}

    /**
     * Shift flips between lower and upper case within the QWERTY family and within the ABCD
     * family; number and symbol keypads are left as they are.
     */
    private void toggleKeypadType()
    {
        switch(keypadView.keyPadType) 
        {
	        case KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER:
	        	switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_UPPER);
	        	break;
	        	
	        case KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_UPPER:
	        	switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER);
	        	break;
	        	
	        case KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_LOWER:
	        	switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_UPPER);
	        	break;
	        	
	        case KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_UPPER:
	        	switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_LOWER);
	        	break;
        }
    }

    /**
     * Plays the loaded sample once at full volume on both channels, with no loop and at normal
     * rate.
     */
    private void playSoundIfEnabled(Key key) 
    {
        if(viewData.isLocked && xint != 0)
            soundPool.play(xint, 1.0f, 1.0f, 0, 0, 1.0f);
    }
    
    /**
     * Jumps to the right edge so the newest character is visible. It is called from onSizeChanged
     * of each new view because the row's new width is only known after layout.
     */
    private void scrollToEnd()
    {
            scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * On non-numeric keypads the space key stops taking clicks once the key count equals the max
     * length, and takes them again after a delete or a clear. If the keypad has no space key it
     * returns without change.
     */
    private void updateSpaceKeyState()
    {
        if(keypadView != null)
        {
            if (viewData != null)
            {
                if (keypadView.keyPadType != KeypadViewPopover.mTK_TYPE_KEYPAD_NUMBER && viewData.pressedIndex == viewData.selectedIndex)
                {
	            	ImageView spaceKey = keypadView.getSpaceKey();
	            	if(spaceKey == null)
	            		return;
	            	spaceKey.setClickable(false);
                } 
                else 
                {
                	ImageView spaceKey = keypadView.getSpaceKey();
	            	if(spaceKey == null)
	            		return;
                	spaceKey.setClickable(true);
                }
            }
        }
    }

    /**
     * Uses the configured min-length message, or else a default built from the minimum count; the
     * dialog's single button only dismisses it.
     */
    private void showLengthAlert()
    {
        String keyStateAlertMessage = viewData.keyState + " 글자 이상 입력해 주세요.";
        if (viewData.labelText != null && viewData.labelText.length() > 0)
        	keyStateAlertMessage = viewData.labelText;
        
        new AlertDialog.Builder(context)
	        .setTitle(keyStateAlertMessage)
	        .setPositiveButton("확인", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	            }
	            
	    })
	    .show();
    }
    
	/**
	 * Removes every view from the row, including the cursor, and wipes the cipher text, count and
	 * dummy text. Callers that need a cursor must call resumeCursor afterwards, as onClick does.
	 */
	public void ClearAllData()
	{        
		// Field Clear
        if (dotContainer.getChildCount() > 0)
        	dotContainer.removeAllViews();
               
        // Encrypted-Part-Clear !!
        viewData.encryptedData = null;
        viewData.selectedIndex = 0;
        viewData.displayText = "";
        
        FetchComplete();
 	
	}
	
	/**
	 * With no keys entered it shows the configured hint and hides the clear button; otherwise it
	 * blanks the hint and shows the button. Either way it then updates the space key.
	 */
	public void FetchComplete()
	{
		if(viewData.selectedIndex == 0)
		{
			if(editText != null)
				editText.setHint(viewData.inputText);
			if(toggleButton != null)
				toggleButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(editText != null)
				editText.setHint("");
			if(toggleButton != null)
				toggleButton.setVisibility(View.VISIBLE);
		}
		
        updateSpaceKeyState();
		
	}

    public String GetUniqueID()
    {
    	return ITranskeyCommon.GetUniqueID(this.context);
    	
    }
    
    /**
     * Closes the keypad from outside. `finishing` is set before dismiss so the dismiss listener
     * does not send its own cancel. Unlike the OK key, this path does not check the min length.
     */
    public void finishTransKey(boolean isOK)
    {
    	FetchComplete();

    	finishing = true;
        quickAction.dismiss();
        
        if (isOK)
        	finishWithMessage(null);
        else
        	cancelWithMessage(null);
    	
    }
	
	public byte[] getSecureKey()
	{
		return TK_cipher.getSecureKey();
	}
	
	// init with required params
	public void init(Intent intent, int editTextId, int scrollView, int dotContainerId, int toggleButtonId, int keyImageId)
	{		
		// The constructor's context must be an Activity, or these casts throw ClassCastException.
		// The views must be set before applyIntentOptions, because ClearAllData uses dotContainer
		// and editText.
		this.editText = (EditText)((Activity)this.context).findViewById(editTextId);
		this.dotContainer = (LinearLayout)((Activity)this.context).findViewById(dotContainerId);
		this.scrollView = (HorizontalScrollView)((Activity)this.context).findViewById(scrollView);
		this.toggleButton = (ImageButton)((Activity)this.context).findViewById(toggleButtonId);
		
		applyIntentOptions(intent);
		
	}
	
	/**
	 * Same as the id-based init, but takes the views directly, so the context need not be an
	 * Activity.
	 */
	public void init(Intent intent, EditText editText, HorizontalScrollView scrollView, LinearLayout dotContainerId, ImageButton toggleButton)
	{
		this.editText = editText;
		this.dotContainer = dotContainerId;
		this.scrollView = scrollView;
		this.toggleButton = toggleButton;
		
		applyIntentOptions(intent);
        
	}
	
	public boolean isShowKeypad()
	{
		return quickAction.isShowing();
	}
	
	/**
	 * Acts only when an action listener is set and the click came from toggleButton. It stops the
	 * toast and the pending hide, clears all input, puts the cursor back and reports input(2) to
	 * the extended listener.
	 */
	public void onClick(View v)
	{
        if (actionListener != null)
        {
	        if (toggleButton != null && v.getId()== toggleButton.getId())
	        {
	        	if(toast != null)
	        		toast.cancel();
	        	
	    		handler.removeCallbacks(hideRunnable);
	    		ClearAllData();
	    		
	    		resumeCursor();
	    		FetchComplete();
	    		
	    		if(actionListenerEx != null)
	    			actionListenerEx.input(2);
	
	        }
        }
        
	}
	
	/**
	 * Routes each key press. Cancel and OK return early; every other case falls through to the
	 * sound and the FetchComplete refresh at the end.
	 */
	public void onKey(Key key)
	{        
        switch (key.keyCode)
        {
        case KeypadViewPopover.KEY_CODE_DELETE: // DEL
            // The extended listener gets input(1) after every delete, even when nothing was
            // stored.
            deleteLastKey();
            if(actionListenerEx != null)
    			actionListenerEx.input(1);
            break;
        // With `finishing` true, cancelWithMessage also clears the data once the listener has it.
        case KeypadViewPopover.KEY_CODE_CLOSE_2COLUM: //  Cancel
        	if(viewData.isFocused)
            	removeCursor(dotContainer);
        	
        	finishing = true;
    		quickAction.dismiss();

        	cancelWithMessage(null);
            return;
            
        case KeypadViewPopover.KEY_CODE_ENTER: // OK
            // A min length of 0 turns the check off. Example: min 4 with 3 keys entered shows the
            // alert and keeps the keypad open.
            if (viewData.keyState > 0 && viewData.selectedIndex < viewData.keyState)
            {
            	showLengthAlert();
            	return;
            }
            else
            {	                
            	if(viewData.isFocused)
                	removeCursor(dotContainer);
            	
            	finishing = true;
        		quickAction.dismiss();
        		
            	finishWithMessage(null);
            	
                // Played after done is sent, since this case returns before the shared sound call
                // below.
                playSoundIfEnabled(key);
            }            
            return;
            
        case KeypadViewPopover.KEY_CODE_SHIFT: // Toggle keypad variant
            toggleKeypadType();
            break;
            
        // isSecure holds the mTK_sequencialkey option. When it is false, a new keypad of the same
        // type is built. When it is true, QWERTY and ABCD swap, always landing on lowercase.
        case KeypadViewPopover.KEY_CODE_LAYOUT_CHANGE: // Keypad-Toggle-related
            if (viewData.isSecure == false)
                switchKeypad(keypadView.keyPadType);
            else 
            {
                if (keypadView.keyPadType == KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER || keypadView.keyPadType == KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_UPPER) // switch
                    switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_LOWER);
                else if (keypadView.keyPadType == KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_LOWER || keypadView.keyPadType == KeypadViewPopover.mTK_TYPE_KEYPAD_ABCD_UPPER) // recover
                	switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER);
            }
            break;
            
        case KeypadViewPopover.KEY_CODE_SYMBOL_CHANGE: // Symbol toggle
            // isShuffled holds the disable-symbol option; when it is set, a dialog shows the
            // configured or default message instead of switching.
            if (viewData.isShuffled)
            {
                String errorMessage = "이 화면에서는 사용할 수 없는 키입니다.";
                if (viewData.errorText != null && viewData.errorText.length() > 0)
                	errorMessage = viewData.errorText;
                                
                new AlertDialog.Builder(context)
	                .setTitle(errorMessage)
	                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
        
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
	                    }
	            })
	            .show();
            }
            else 
            {
                if (keypadView.keyPadType != KeypadViewPopover.mTK_TYPE_KEYPAD_SYMBOL)
                {
                    // Remembers the current keypad so the alpha key can return to it.
                    viewData.savedKeypadType = keypadView.keyPadType;
                    switchKeypad(KeypadViewPopover.mTK_TYPE_KEYPAD_SYMBOL);
                }   
            }
            break;

        case KeypadViewPopover.KEY_CODE_SYMBOL_CHANGE_ALPHA: // Return to the saved keypad
            // 0 counts as nothing saved, and the lowercase QWERTY keypad is used instead.
            if(viewData.savedKeypadType == 0)
                viewData.savedKeypadType = KeypadViewPopover.mTK_TYPE_KEYPAD_QWERTY_LOWER;
            switchKeypad(viewData.savedKeypadType);
            break;            
            
        // isEnabled holds the disable-space option. When it is set, space returns without sound or
        // refresh; otherwise it falls through to default and is stored like any other key.
        case KeypadViewPopover.KEY_CODE_SPACE: // Space
            if (viewData.isEnabled)
            	return;            
        
        default:
            // Input-Key-related Processing                
            if(processKeyInput(key))
            	if(actionListenerEx != null)
            		actionListenerEx.input(0);
            
            break;
        }
        
        playSoundIfEnabled(key);
                        
        FetchComplete();        
    }
	
	/**
	 * Removes the cursor in focus mode; resumeCursor adds one without checking, so calls must
	 * alternate to avoid two cursors.
	 */
	public void pauseCursor()
	{
		if(viewData.isFocused)
        	removeCursor(dotContainer);

	}
	

	public void resumeCursor()
	{
		if(viewData.isFocused)
			addCursor(dotContainer, context);

	}
	
	/**
	 * Fills the result Intent. With keys entered it adds the hex cipher text, dummy text, secure
	 * key, key count, and a combined string of a fixed hex prefix, hex key and hex cipher text.
	 * With nothing entered these become empty strings and 0, and the key is still included.
	 */
	public void setIntentData(Intent intent)
	{
        if (viewData.displayText.length() > 0)
        {
        	// Hex of all blocks; for example, 3 keys (48 bytes) give 96 hex characters.
        	String szCipherData = TransKeyCipher.asHexString(viewData.encryptedData);
            intent.putExtra("mTK_cipherData", szCipherData);
            intent.putExtra("mTK_dummyData", viewData.displayText);
            intent.putExtra("mTK_secureKey", TK_cipher.getSecureKey());
            intent.putExtra("mTK_dataLength", viewData.selectedIndex);
            intent.putExtra("mTK_secureData", "4d544b31" + TransKeyCipher.asHexString(TK_cipher.getSecureKey()) + TransKeyCipher.asHexString(viewData.encryptedData));
            
            // HMAC-SHA1 over the cipher text, keyed with the secure key
            byte[] rnd = TK_cipher.getSecureKey();
            // HMAC-SHA1 of the lowercase hex cipher text, keyed with the secure key and length 16;
            // mTK_cipherDataEx holds the hex HMAC followed by the hex cipher text.
            String szCipherDataHMACSHA1 = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(szCipherData.toLowerCase(), rnd, 16));
            intent.putExtra("mTK_cipherDataEx", szCipherDataHMACSHA1 + szCipherData);
                                
            // Flag value 1 (from mTK_uniqueId) adds the device id and its HMAC under the same key,
            // in the same HMAC-then-value form.
            if(viewData.maxLength == 1)
            {
            	String uniqueID = GetUniqueID();
            	
            	intent.putExtra("mTK_uniqueId", uniqueID);
            	
            	String uniqueIDHMACSHA1 = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(uniqueID.toLowerCase(), rnd, 16));
            	intent.putExtra("mTK_uniqueIdEx", uniqueIDHMACSHA1 + uniqueID);
            	
            }
        }
                
        else
        {            	
            intent.putExtra("mTK_cipherData", "");
            
            intent.putExtra("mTK_secureKey", TK_cipher.getSecureKey());

            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_cipherDataEx", "");
            
            if(viewData.maxLength == 1)
            {
            	byte[] rnd = TK_cipher.getSecureKey();
            	String uniqueID = GetUniqueID();
            	
            	intent.putExtra("mTK_uniqueId", uniqueID);
            	
            	String uniqueIDHMACSHA1 = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(uniqueID.toLowerCase(), rnd, 16));
            	intent.putExtra("mTK_uniqueIdEx", uniqueIDHMACSHA1 + uniqueID);
            	
            }
            
        }
		
	}
	
	/**
	 * Only changes the cipher's key; blocks already in encryptedData are not re-encrypted here.
	 */
	public void setSecureKey(byte[] key)
	{
		TK_cipher.setSecureKey(key);
        
	}
	
	public void setTransKeyListener(ITransKeyActionListener listener)
	{
		actionListener = listener;
        
	}
	
    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener)
    {
        actionListenerEx = listener;
        
    }
    
	/**
	 * Opens the popover. It makes sure a secure key exists, optionally clears earlier input, picks
	 * the width, builds the keypad, restores the cursor and hint, sets the title and shows the
	 * popup at the anchor. If the keypad is unsupported it clears the data and returns without
	 * showing anything.
	 */
	public void showKeypad(int keyboardType, int Width, View anchor, int xOff, int animStyle, boolean reset)
	{
        // Make sure a secure key exists
        byte[] dummy = TK_cipher.getSecureKey();
        if(dummy == null || dummy.length == 0)
        	TK_cipher.generateSecureKey();
        
		if(keypadView != null) 
    		keypadView.setVisibility(View.VISIBLE);
		
        if(reset == true)
        	ClearAllData();
            
    	// "window" is the value of Context.WINDOW_SERVICE.
    	Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
				
		keypadWidth = Width;
		// Width 0 means 90% of the display, capped at 750 px, or 300 px for keypad type 4.
		// Example: a 720 px display gives 648; a 1080 px display gives 972, capped to 750.
		int maxWidth = 750;
		if(keyboardType == 4)
			maxWidth = 300;
		// Width 0 means 90% of the display width, capped
		if(keypadWidth == 0)
		{
			int w = (int) (display.getWidth() * 0.9f);
			keypadWidth = w <= maxWidth ? w : maxWidth;
		}
		
		// createKeypad
		this.createKeypad(keyboardType, keypadWidth);
		
		// add the cursor to dotContainer
		this.resumeCursor();
		this.FetchComplete();
		
		// Only styles 1 to 5 are passed on; any other value keeps QuickAction's current style.
		if(animStyle >= 1 && animStyle <= 5)
			quickAction.setAnimStyle(animStyle);
		
		// Returns before show, so `finishing` keeps its old value and no popup appears.
		if(keypadView.isSupported() == false)
		{
			ClearAllData();			
			return;
		}
		
        // set Title
        int keyLabelId = resources.getIdentifier("label", "id", context.getPackageName());
        // The popup layout must contain a TextView with the id name "label"; the title is the
        // configured label text.
        TextView label = ((TextView)quickAction.getRootView().findViewById(keyLabelId));
        label.setText(viewData.layoutName);
		
		quickAction.show(anchor, xOff, keypadWidth);
		
		finishing = false;
		
	}
	
	/**
	 * Stores the context, its resources and scaledDensity, and creates the QuickAction. Density
	 * must be read here because applyIntentOptions uses it to convert the margins.
	 */
	public TransKeyPopOver(Context context)
	{
		this.context = context;
		resources = this.context.getResources();
		
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		
        quickAction = new QuickAction(this.context);

		// Any dismissal while `finishing` is false is reported to the listener as a cancel without
		// an error message.
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (!finishing)
					cancelWithMessage(null);
			}
		});
        
		
	}
    
}
