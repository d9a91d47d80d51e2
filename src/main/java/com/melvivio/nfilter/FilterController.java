/*
 * Sets up one keypad and passes lifecycle calls on to it. init sizes a ScreenGrid from the
 * ConfigBuilder by width percentage, by scale, or by defaults. It then picks one of four
 * RendererBase subclasses by the keypad type code and sets grid values from the OS release bucket,
 * the screen size label and the summed screen size. Finally it registers the renderer and shows
 * the target view. The lifecycle methods act only while monitor is set; destroy and close release
 * it and null every field, so later calls do nothing.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.os.Build;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

public class FilterController {
	
	public RendererBase monitor = null;
	public ScreenGrid filter = null;
    public ConfigBuilder monitorData = null;
	public Context context = null;
	
	public FilterController(Context api, ConfigBuilder req) {
		init(api, req);
	}

	/**
	 * n counts from the end, so the last character always uses 0x2a whatever the length; for a
	 * 3-char string, indexes 2, 1, 0 use 0x2a, 0x29, 0x2a.
	 */
	public static String decode(String s) {
		char[] c = new char[s.length()];
		// 뒤에서부터 0x2a, 0x29 를 번갈아 XOR
		for (int i = s.length() - 1, n = 0; i >= 0; --i, ++n) {
			c[i] = (char)(s.charAt(i) ^ (n % 2 == 0 ? 0x2a : 0x29));
		}
		return new String(c);
	}
	
	/**
	 * Called after release so the lifecycle methods see a null monitor and skip their work.
	 */
	private void reset() {
		monitor = null;
		context = null;
		monitorData = null;
		filter = null;
	}
	
	@SuppressWarnings ("deprecation")
	private void init(Context api, ConfigBuilder req) {
		
		monitorData = req;
		context = api;
		
		int width = req.getWidthPercent();
		int marginLeft = req.getLeftMargin();
		int marginRight = req.getRightMargin();
		int marginBottom = req.getBottomMargin();
		int[] rules = req.getLayoutRules();
		
		// A nonzero width percentage takes priority over scale; with no width and no positive
		// scale the default ScreenGrid is used.
		if (width != 0) {
			int realWidth = NFilterUtils.getRealDisplaySize(context)[0];
			// Percent of the real display width, e.g. 1080 px at 80 gives 864 px; the float math
			// keeps the fraction until the int cast.
			float realViewWidth = ((float)realWidth) * width / 100;
			filter = new ScreenGrid(context, (int)realViewWidth);
			
			// The target view's layout params must be RelativeLayout.LayoutParams, or the cast
			// fails.
			RelativeLayout.LayoutParams viewParam = (RelativeLayout.LayoutParams)req.getTargetView().getLayoutParams();
			viewParam.width = (int)realViewWidth;
			// A margin of 0 means "not set", so the view's existing margin is kept.
			if (marginLeft != 0)
				viewParam.leftMargin = marginLeft;
			if (marginRight != 0)
				viewParam.rightMargin = marginRight;
			if (marginBottom != 0)
				viewParam.bottomMargin = marginBottom;
			if (rules != null) {
				// Each configured rule is applied with RelativeLayout.TRUE, anchoring the view to
				// the parent edge that the rule names.
				for (int i = 0; i < rules.length; ++i)
					viewParam.addRule(rules[i], RelativeLayout.TRUE);
			}
			
			req.getTargetView().setLayoutParams(viewParam);
		}
		else if (req.getScale() > 0) {
			// Both branches differ only in the final full-screen flag passed to ScreenGrid.
			if (req.isFullScreen())
				filter = new ScreenGrid( api, true, req.getScale(), true );
			else
				filter = new ScreenGrid( api, true, req.getScale(), false);
		}
		else {
			filter = new ScreenGrid( api );
		}
		
		String screenName = filter.getSizeLabel();
		// Height plus width is used as a rough resolution measure, e.g. 1080 + 1920 = 3000, which
		// is compared against 2080 below.
		int width_height = filter.getHeight() + filter.getWidth();
		NFilterLOG.i(SecurityHelper.decode(""), new StringBuilder().insert(0, ConfigBuilder.decode("")).append(width_height).toString());

		req.setLogTag(SecurityHelper.decode(""));
		// 키패드 종류, OS 릴리즈 버전, 화면 크기에 따라 그리드 결정
        if(req.getKeypadType() == 6868156910171058480L){
            NFilterLOG.i(ConfigBuilder.decode(""), SecurityHelper.decode(""));
            monitor = new KeyboardHelper(context, req);
                if(screenName.equals(ConfigBuilder.decode(""))){
                    filter.setGrid(11, 4);
                }else {
                    int block = Build.VERSION.SDK_INT;
                    int os = NFilterUtils.getReleaseVersion(block);
                    NFilterLOG.i(SecurityHelper.decode(""), new StringBuilder().insert(0, ConfigBuilder.decode("")).append(os).toString());

                    if ((os == 3 || os == 4 || os == 5) && (screenName.equals(SecurityHelper.decode("")))) {
                        NFilterLOG.i(ConfigBuilder.decode(""), SecurityHelper.decode(""));
                        filter.setGrid(11, 6);
                        // A 720x1280 screen sums to 2000, which is not above 2080, so it keeps 11,
                        // 6; 1080x1920 (3000) switches to 22, 12 unless compact is set.
                        if(!req.isCompact() && width_height > 2080) { //compact 미지정 + 고해상도 기기: 더 촘촘한 그리드 사용
                            filter.setGrid(22, 12);
                        }
                        // Auto-hide is turned off only in these two release/screen cases of this
                        // keypad type.
                        req.setAutoHide(false);
                    } else if ((os == 3 || os == 4 || os == 5) && (screenName.equals(ConfigBuilder.decode("")))) {
                        NFilterLOG.i(SecurityHelper.decode(""), ConfigBuilder.decode(""));
                        filter.setGrid(11, 6);
                        req.setAutoHide(false);
                    } else {
                        NFilterLOG.i(SecurityHelper.decode(""), ConfigBuilder.decode(""));
                        filter.setGrid(11, 5);
                    }
                }

		}else if(req.getKeypadType() == -2516352365369848050L)
		{ // Shuffled Number Keypad
			NFilterLOG.i(SecurityHelper.decode(""), ConfigBuilder.decode(""));
            monitor = new ShuffledKeypad(context, req);
            int block = Build.VERSION.SDK_INT;
            int os = NFilterUtils.getReleaseVersion(block);
			NFilterLOG.i(SecurityHelper.decode(""), new StringBuilder().insert(0, ConfigBuilder.decode("")).append(os).toString());
			
			// Same rule as the other types: release buckets 3 to 5 with the matching label get the
			// larger grid, doubled when not compact and the size sum exceeds 2080.
			if ((os == 3 || os == 4 || os == 5) && screenName.equals(SecurityHelper.decode("")))
			{
				filter.setGrid(3, 5);
				if(!req.isCompact() && width_height > 2080){ //compact 미지정 + 고해상도 기기: 더 촘촘한 그리드 사용
				    filter.setGrid(6, 10);
				}
			}
			else if ((os == 3 || os == 4 || os == 5) && screenName.equals(ConfigBuilder.decode(""))) {
				filter.setGrid(3, 5);
			}
			else
				filter.setGrid(3, 4);
		}
		else if(req.getKeypadType() == -2515736638855147762L) {
            NFilterLOG.i(SecurityHelper.decode(""), ConfigBuilder.decode(""));
            monitor = new ActionHost(context, req);
            int block = Build.VERSION.SDK_INT;
            int ver = NFilterUtils.getReleaseVersion(block);
			
			if ((ver == 3 || ver == 4 || ver == 5) && screenName.equals(SecurityHelper.decode("")))
			{
				filter.setGrid(4, 5);
                //compact 미지정 + 고해상도 기기: 더 촘촘한 그리드 사용
                if(!req.isCompact() && width_height > 2080){
                    filter.setGrid(8, 10);
                }
			}
			else if ((ver == 3 || ver == 4 || ver == 5) && screenName.equals(ConfigBuilder.decode("")))
				filter.setGrid(4, 5);
			else
				filter.setGrid(4, 4);
		}
		else if(req.getKeypadType() == -5966904678378991858L) {
            NFilterLOG.i(SecurityHelper.decode(""), ConfigBuilder.decode(""));
            monitor = new RendererAlt(context, req);
            int version = Build.VERSION.SDK_INT;
            int ver = NFilterUtils.getReleaseVersion(version);
			NFilterLOG.i(SecurityHelper.decode(""), new StringBuilder().insert(0, ConfigBuilder.decode("")).append(ver).toString());

			if ((ver == 3 || ver == 4 || ver == 5) && screenName.equals(SecurityHelper.decode("")))
			{
				filter.setGrid(3, 5);
                if(!req.isCompact() && width_height > 2080){
                    filter.setGrid(6, 10);
                }

			}
			else if ((ver == 3 || ver == 4 || ver == 5) && screenName.equals(ConfigBuilder.decode("")))
				filter.setGrid(3, 5);
			else
				filter.setGrid(3, 4);
			}
        // Runs after the switch, so the renderer receives the grid with its final values before
        // listeners are registered and the view is shown.
        monitor.isSupported( filter );
        monitor.registerListener();
        // 0 is View.VISIBLE.
        req.getTargetView().setVisibility( 0 );

	}

	public void pause() {
        if (monitor != null)
        	monitor.onPrepare();		
	}
	/**
	 * The grid is refreshed before the renderer receives it, so onSettingsChanged sees current
	 * values.
	 */
	public void resume() {
		if (monitor != null) {
			filter.refresh();
			monitor.onSettingsChanged( this.filter );
		}		
	}
	/**
	 * destroy and close do the same work: release the renderer if any, then clear all fields.
	 */
	public void destroy() {
		if (monitor != null) {
			monitor.release();
		}
		reset();
	}

	public void start() {
        if (monitor != null)
        	monitor.onShown();
	}
	public void stop() {
        if (monitor != null)
        	monitor.onCancel();
	}
	public void close() {
        if (monitor != null)
        	monitor.release();
		reset();
	}
}
