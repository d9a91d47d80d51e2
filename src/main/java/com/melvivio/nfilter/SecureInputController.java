/*
 * Sets up one keypad engine from the configured keypad type, choosing a KeypadButtonPanel,
 * DigitKeypadView or ResultHolder and a grid size from the release version and the screen size
 * label. After the chain, the grid goes to the engine, its listener is registered, and the
 * configured keypad view is shown and remembered. stopSession refreshes the grid and pushes it to
 * the engine; startSession forwards to the engine's onCancel.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class SecureInputController {
    private RendererBase engine = null;
    private ScreenGrid prefs = null;
    
    private View currentView = null;
    
    public SecureInputController(Context context, ConfigBuilder config) {
        prefs = new ScreenGrid(context);
        
        String simpleClassName = prefs.getSizeLabel();
        
        // The keypad type must match one of the three codes compared here, because engine is used
        // without a null check after the chain.
        if (config.getKeypadType() == 6868156910171058480L) {
            NFilterLOG.i(StringDecoder.decode(""), MessageDecoder.decode(""));
            engine = new KeypadButtonPanel(context, config);
            
            if (simpleClassName.equals(StringDecoder.decode(""))) {
                prefs.setGrid(11, 4);
            } else {
                int releaseVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
                
                NFilterLOG.i(MessageDecoder.decode(""), StringDecoder.decode("") + releaseVersion);
                
                // (11, 9) is chosen only when the release version is 4 and the label matches;
                // version 3, for instance, makes the second clause true and gives (11, 5).
                if ((releaseVersion == 3 && prefs.getSizeLabel().equals(MessageDecoder.decode(""))) || releaseVersion != 4 || !prefs.getSizeLabel().equals(StringDecoder.decode(""))) {
                    prefs.setGrid(11, 5);
                } else {
                    prefs.setGrid(11, 9);
                }
            }
        } else if (config.getKeypadType() == -2516352365369848050L) {
            NFilterLOG.i(MessageDecoder.decode(""), StringDecoder.decode(""));
            engine = new DigitKeypadView(context, config);
            
            int releaseVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
            
            NFilterLOG.i(MessageDecoder.decode(""), StringDecoder.decode("") + releaseVersion);
            
            // (3, 8) needs release version 4 and a matching label; any other combination yields
            // (3, 4).
            if (releaseVersion != 4 || !prefs.getSizeLabel().equals(MessageDecoder.decode(""))) {
                prefs.setGrid(3, 4);
            } else {
                prefs.setGrid(3, 8);
            }
        } else if (config.getKeypadType() == -2515736638855147762L) {
            NFilterLOG.i(StringDecoder.decode(""), MessageDecoder.decode(""));
            engine = new ResultHolder(context, config);
            
            if (NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT) == 4 && prefs.getSizeLabel().equals(StringDecoder.decode(""))) {
                prefs.setGrid(3, 8);
            } else {
                prefs.setGrid(3, 4);
            }
        }
        
        // The grid chosen above reaches the engine before its listener is registered.
        engine.isSupported(prefs);
        engine.registerListener();
        
        config.getKeypadView().setVisibility(View.VISIBLE);
        
        setCurrentView(config.getKeypadView());
    }
    
    private void setCurrentView(View v) {
        currentView = v;
    }
    
    public View getCurrentView() {
        if (currentView == null) {
            return null;
        }
        
        return currentView;
    }
    
    public void stopSession() {
        // Does nothing when no engine was created.
        if (engine != null) {
            NFilterLOG.i(SecureInputController.class.getName() + MessageDecoder.decode(""), StringDecoder.decode(""));
            prefs.refresh();
            engine.onSettingsChanged(prefs);
        }
    }
    
    public void startSession() {
        // Requires an engine, as there is no null check here.
        engine.onCancel();
    }
}
