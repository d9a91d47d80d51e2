/*
 * Works out pixel sizes for a keypad grid from an Android context's display size, density and
 * orientation. Each constructor picks the starting width and height: the real display, a requested
 * width, a scaled display size or explicit keypad sizes. It then calls updateOrientation, which
 * reads the orientation, re-measures the display unless fixedSize is set, and records density and
 * a size label. setGrid stores columns and rows and calls recalculate to derive cellWidth,
 * gridUnit and halfCellWidth; reset, configure and refresh run updateOrientation again before
 * recalculate. The getters return these cached values, which stay zero until setGrid is given
 * nonzero columns and rows.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

public class ScreenGrid {

	/**
	 * Every lookup uses activity when it is set and falls back to context only when activity is
	 * null, so the two must never both be null.
	 */
	private Activity activity = null;
	private Context context = null;

	/**
	 * Pixel sizes of the area being divided; updateOrientation replaces them with measured values
	 * unless fixedSize is true.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Multiplied by density in getScaledBaseSize, so at density 2.0 it becomes 100 pixels.
	 */
	private int baseSizeDp = 50;
	private float density = 1;
	private int densityDpi = 0;
	/**
	 * Results of recalculate; they keep their previous values, initially zero, whenever columns or
	 * rows is zero.
	 */
	private int gridUnit = 0;
	private int halfCellWidth = 0;
	private int cellWidth = 0;

	/**
	 * landscape and portrait hold copies of the Configuration constants, so callers can compare
	 * orientation against them directly.
	 */
	public int orientation;
	public int landscape;
	public int portrait;

	/**
	 * Divisors in computeCellWidth, computeLandscapeUnit and computeHalfColumnWidth; the guard in
	 * recalculate keeps them from being zero there.
	 */
	private int rows;
	private int columns;

	/**
	 * When true, width and height set by a constructor or adjustForOrientation survive every later
	 * updateOrientation call.
	 */
	private boolean fixedSize = false;
	private String sizeLabel = "";
	/**
	 * Zero means use the measured display width; any other value replaces it in measureDisplay.
	 */
	private int requestedWidth = 0;
	private int marginDp = 10;

	/**
	 * The cast fails with ClassCastException unless context is an Activity.
	 */
	public ScreenGrid(Context context) {
		ActivityHelper.decode("");
		columns = 0;
		rows = 0;

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));
		activity = (Activity) context;
		this.context = context;

		updateOrientation();
	}

	/**
	 * requestedWidth must be stored before updateOrientation, because that call reaches
	 * measureDisplay, which reads it.
	 */
	public ScreenGrid(Context context, int requestedWidth) {
		ActivityHelper.decode("");
		columns = 0;
		rows = 0;

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));
		activity = (Activity) context;
		this.context = context;
		this.requestedWidth = requestedWidth;

		updateOrientation();
	}

	/**
	 * 화면 크기 측정
	 */
	private void measureDisplay() {
		// With requestedWidth 720 and a 1080x1920 display, width becomes 720 and height 1920.
		// Index 0 of the returned array is used as width and index 1 as height.
		Context use = activity;
		if (activity == null) {
			use = context;
		}

		int[] displaySize = NFilterUtils.getRealDisplaySize(use);
		width = requestedWidth == 0 ? displaySize[0] : requestedWidth;
		height = displaySize[1];
	}

	/**
	 * 화면 레이아웃과 밀도 정보를 구하고 로그로 남긴다.
	 */
	private void logScreenInfo() {

		// Besides logging, this sets sizeLabel, densityDpi and density. The activity branch reads
		// metrics from the window's default display, and the context branch reads them from the
		// resources.
		if (activity != null) {

			//레이아웃 종류 확인 로그
			String typeLog = "";
			switch (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					typeLog = ActivityHelper.decode("");
					NFilterLOG.i(typeLog, SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					typeLog = SecurityHelper.decode("");
					NFilterLOG.i(typeLog, ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					typeLog = ActivityHelper.decode("");
					NFilterLOG.i(typeLog, SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
					break;
				case 4:
					typeLog = SecurityHelper.decode("");
					NFilterLOG.i(typeLog, ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
					break;
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
					typeLog = SecurityHelper.decode("");
					NFilterLOG.i(typeLog, ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
					break;
				default:
					typeLog = ActivityHelper.decode("");
					NFilterLOG.i(typeLog, SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
					break;
			}


			//화면 크기 라벨 설정
			if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				sizeLabel = ActivityHelper.decode("");

				NFilterLOG.i(SecurityHelper.decode(""),
						ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
			} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				sizeLabel = ActivityHelper.decode("");

				NFilterLOG.i(SecurityHelper.decode(""),
						ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
			} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				sizeLabel = ActivityHelper.decode("");

				NFilterLOG.i(SecurityHelper.decode(""),
						ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
			} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				sizeLabel = ActivityHelper.decode("");

				NFilterLOG.i(SecurityHelper.decode(""),
						ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
			} else {
				NFilterLOG.i(SecurityHelper.decode(""),
						ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
			}

			//density 확인
			DisplayMetrics displayMetrics = new DisplayMetrics();
			// getMetrics fills the supplied object, and densityDpi and density are then copied
			// into the fields.
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			densityDpi = displayMetrics.densityDpi;
			density = displayMetrics.density;

			// This local String shadows the density field, so the field is reached through
			// this.density in the log calls below.
			String density = "";
			switch (densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:
					density = ActivityHelper.decode("");
					NFilterLOG.i(density, SecurityHelper.decode("") + densityDpi + ActivityHelper.decode("") + this.density);
					break;
				case DisplayMetrics.DENSITY_LOW:
					density = ActivityHelper.decode("");
					NFilterLOG.i(density, SecurityHelper.decode("") + densityDpi + ActivityHelper.decode("") + this.density);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					density = SecurityHelper.decode("");
					NFilterLOG.i(density, ActivityHelper.decode("") + densityDpi + SecurityHelper.decode("") + this.density);
					break;
				default:
					density = SecurityHelper.decode("");
					NFilterLOG.i(density, ActivityHelper.decode("") + densityDpi + SecurityHelper.decode("") + this.density);
					break;
			}
		} else {
			//레이아웃 종류 확인 로그
			String typeLog = "";
			switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					typeLog = SecurityHelper.decode("");
					NFilterLOG.i(typeLog, ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					typeLog = ActivityHelper.decode("");
					NFilterLOG.i(typeLog, SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					typeLog = SecurityHelper.decode("");
					NFilterLOG.i(typeLog, ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
					break;
				case 4:
					typeLog = ActivityHelper.decode("");
					NFilterLOG.i(typeLog, SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
					break;
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
					typeLog = ActivityHelper.decode("");
					NFilterLOG.i(typeLog, SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
					break;
				default:
					typeLog = SecurityHelper.decode("");
					NFilterLOG.i(typeLog, ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);
					break;
			}

			//화면 크기 라벨 설정
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				sizeLabel = SecurityHelper.decode("");

				NFilterLOG.i(ActivityHelper.decode(""),
						SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				sizeLabel = SecurityHelper.decode("");

				NFilterLOG.i(ActivityHelper.decode(""),
						SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				sizeLabel = SecurityHelper.decode("");

				NFilterLOG.i(ActivityHelper.decode(""),
						SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				sizeLabel = SecurityHelper.decode("");

				NFilterLOG.i(ActivityHelper.decode(""),
						SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
			} else {
				NFilterLOG.i(ActivityHelper.decode(""),
						SecurityHelper.decode("") + height + ActivityHelper.decode("") + width);
			}

			//density 확인
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			densityDpi = displayMetrics.densityDpi;
			density = displayMetrics.density;

			String density = "";
			switch (densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:
					density = SecurityHelper.decode("");
					NFilterLOG.i(density, ActivityHelper.decode("") + densityDpi + SecurityHelper.decode("") + this.density);
					break;
				case DisplayMetrics.DENSITY_LOW:
					density = SecurityHelper.decode("");
					NFilterLOG.i(density, ActivityHelper.decode("") + densityDpi + SecurityHelper.decode("") + this.density);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					density = ActivityHelper.decode("");
					NFilterLOG.i(density, SecurityHelper.decode("") + densityDpi + ActivityHelper.decode("") + this.density);
					break;
				default:
					density = ActivityHelper.decode("");
					NFilterLOG.i(density, SecurityHelper.decode("") + densityDpi + ActivityHelper.decode("") + this.density);
					break;
			}
		}

	}

	/**
	 * 가로 모드일 때 행 하나의 단위 크기를 구한다.
	 *
	 * @return gridUnit
	 */
	private int computeLandscapeUnit() {

		NFilterLOG.i(SecurityHelper.decode(""),
				ActivityHelper.decode("") + height + SecurityHelper.decode("") + width);

		NFilterLOG.i(ActivityHelper.decode(""), SecurityHelper.decode("") + rows + ActivityHelper.decode("") + width);

		// Starts from the full width, then either halves it or subtracts three times the system
		// dimension. Example: width 1920 on a phone, dimension 72, gives 1920 - 216 = 1704; rows 4
		// gives 426; if the 10 dp margin converts to 30 px, the result is 396.
		int baseLength = width;

		// A release value of 3, or a tablet, uses half the width with no dimension subtracted.
		if (NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT) == 3) {
			baseLength = width / 2;
		} else {
			Context use = activity;
			if (activity == null) {
				use = context;
			}

			if (NFilterUtils.isTablet(use)) {
				baseLength = width / 2;
			} else {
				baseLength -= (3 * getResourceDimension());
			}
		}

		// Integer division drops any remainder; recalculate has already checked that rows is
		// nonzero.
		int unit = baseLength / rows;

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode("") + unit);

		Context use = activity;
		if (activity == null) {
			use = context;
		}

		// The pixel margin is truncated to int before it is subtracted, so the unit can shrink by
		// one pixel less than the exact conversion.
		unit -= (int) NFilterUtils.convertDpToPixel(marginDp, use);
		return unit;
	}

	/**
	 * screen layout 정보 가져오기
	 */
	private void updateOrientation() {
		NFilterLOG.i(SecurityHelper.decode(""),
				ActivityHelper.decode(""));

		landscape = Configuration.ORIENTATION_LANDSCAPE;
		portrait = Configuration.ORIENTATION_PORTRAIT;

		// Orientation is read first, then the display is measured, then logScreenInfo runs, so its
		// logs and labels see the current width and height.
		Resources use = activity != null ? activity.getResources() : context.getResources();
		orientation = use.getConfiguration().orientation;

		NFilterLOG.i(SecurityHelper.decode(""),
				ActivityHelper.decode("") + ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? SecurityHelper.decode("") : ActivityHelper.decode("")));

		// Skipped when fixedSize is true, so sizes given to a constructor or set by
		// adjustForOrientation are kept.
		if (!fixedSize) {
			measureDisplay();
		}

		logScreenInfo();
	}

	/**
	 * keypad cell의 너비 값을 구한다.
	 *
	 * @return cell width
	 */
	private int computeCellWidth() {

		// Example: height 1000 and columns 3 give remainder 1, usable 999 and a cell width of 333.
		// recalculate has already checked that columns is nonzero.
		int remainder = height % columns;
		int usable = height - remainder;
		int cellWidth = usable / columns;

		NFilterLOG.i(ActivityHelper.decode(""),
				SecurityHelper.decode("") + height);

		NFilterLOG.i(ActivityHelper.decode(""),
				SecurityHelper.decode("") + usable);

		NFilterLOG.i(ActivityHelper.decode(""),
				SecurityHelper.decode("") + remainder);

		NFilterLOG.i(ActivityHelper.decode(""),
				SecurityHelper.decode("") + cellWidth);

		return cellWidth;
	}

	private void adjustForOrientation(int newOrientation) {

		NFilterLOG.i(SecurityHelper.decode(""),
				ActivityHelper.decode("") + width + SecurityHelper.decode("") + height);

		// The old values are copied first, because width is overwritten before height is computed.
		int w = width;
		int h = height;

		// Traced with width 1080 and height 1920: portrait gives width 1920, then 1920 > 1920 is
		// false, so height becomes 1080. Landscape gives width 1080, then 1080 < 1920, so height
		// stays 1920. Any other value leaves both unchanged.
		switch (newOrientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				width = (w > h ? w : h);
				height = (width > height ? h : w);
				NFilterLOG.i(ActivityHelper.decode(""),
						SecurityHelper.decode("") + width + ActivityHelper.decode("") + height);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				width = (w > h ? h : w);
				height = (width < height ? h : w);
				NFilterLOG.i(SecurityHelper.decode(""),
						ActivityHelper.decode("") + width + SecurityHelper.decode("") + height);
				break;
		}

		NFilterLOG.i(ActivityHelper.decode(""),
				SecurityHelper.decode("") + width + ActivityHelper.decode("") + height);

	}

	/**
	 * 실제 화면 크기 중 두 번째 값에 비율을 곱해 돌려준다.
	 *
	 * @return 첫 번째 값과 비율이 적용된 두 번째 값
	 */
	private int[] getScaledDisplaySize(float ratio) {

		// Example: a 1080x1920 display with ratio 0.5 returns {1080, 960}; the scaled value is
		// truncated to int.
		Context use = activity != null ? activity : context;
		int[] displaySize = NFilterUtils.getRealDisplaySize(use);

		int h = (int) (displaySize[1] * ratio);
		return new int[]{displaySize[0], h};
	}

	/**
	 * 시스템 dimen 리소스의 픽셀 크기, 없으면 0
	 */
	private int getResourceDimension() {
		int result0 = 0;

		if (activity != null) {
			// getIdentifier returns 0 when no matching resource exists, so the method then returns
			// 0.
			int resourceId = activity.getResources().getIdentifier(SecurityHelper.decode(""), ActivityHelper.decode(""), SecurityHelper.decode(""));
			if (resourceId > 0) {
				result0 = activity.getResources().getDimensionPixelSize(resourceId);
			}
		} else {
			int resourceId = context.getResources().getIdentifier(ActivityHelper.decode(""), SecurityHelper.decode(""), ActivityHelper.decode(""));
			if (resourceId > 0) {
				result0 = context.getResources().getDimensionPixelSize(resourceId);
			}
		}

		return result0;
	}

	/**
	 * 가로 모드가 아닐 때 행 하나의 단위 크기를 구한다.
	 */
	private int computeHalfColumnWidth() {

		// Halves the width and divides by rows; for example, width 1080 and rows 4 give 540 / 4 =
		// 135.
		int baseLength = width;

		NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);

		baseLength = width / 2;

		int width0 = baseLength / rows;

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode("") + width0);

		return width0;
	}

	/**
	 * 격자 값들을 다시 계산한다.
	 */
	private void recalculate() {
		// With either count at zero, nothing is recomputed and earlier results remain.
		if (columns == 0) {
			return;
		}
		if (rows == 0) {
			return;
		}

		// single cell의 크기
		cellWidth = computeCellWidth();

		boolean isLandscape = false;
		if (NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT) == 3) {
			isLandscape = orientation == landscape;
		} else {
			isLandscape = orientation == landscape;
		}

		// The orientation read by the latest updateOrientation decides which unit formula is used.
		if (isLandscape) {
			gridUnit = computeLandscapeUnit();
		} else {
			gridUnit = computeHalfColumnWidth();
		}

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode("") + gridUnit);

		// Integer halving, so a cell width of 333 gives 166.
		halfCellWidth = cellWidth / 2;
	}

	public int getScaledBaseSize() {
		// The product is truncated, so density 2.625 gives 131 rather than 131.25.
		return (int) (baseSizeDp * density);
	}


	/**
	 * 사이즈 라벨 갖고오기
	 */
	public String getSizeLabel() {
		return sizeLabel;
	}

	public void setMode(int mode) {
	}

	/**
	 * Both values are stored before recalculate runs, and a zero in either leaves the previous
	 * results unchanged.
	 */
	public void setGrid(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;

		recalculate();
	}

	public void reset(String landScapeStyle) {

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));

		// orientation
		updateOrientation();
		recalculate();
	}

	public void configure(String landScapeStyle, int mode) {

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));

		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));

		// Mode 1 and mode 2 reshape width and height before updateOrientation runs. When fixedSize
		// is false, measureDisplay then replaces those values with measured ones; other mode
		// values change nothing here.
		switch (mode) {
			case 1:
				adjustForOrientation(Configuration.ORIENTATION_PORTRAIT);
				break;
			case 2:
				adjustForOrientation(Configuration.ORIENTATION_LANDSCAPE);
				break;
		}

		updateOrientation();
		recalculate();
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void refresh() {
		NFilterLOG.i(SecurityHelper.decode(""), ActivityHelper.decode(""));
		// Same sequence as reset: refresh orientation and sizes, then rebuild the grid values.
		this.updateOrientation();
		this.recalculate();
	}

	public int getWidth() {
		return width;
	}

	public int getGridUnit() {
		return gridUnit;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public int getHalfCellWidth() {
		return halfCellWidth;
	}

	public int getHeight() {
		return height;
	}

	public ScreenGrid(Context context, boolean fixedSize, float scaleRatio, boolean isHmin) {
		SecurityHelper.decode("");
		columns = 0;
		rows = 0;

		NFilterLOG.i(ActivityHelper.decode(""),
				SecurityHelper.decode("") + width + ActivityHelper.decode("") + height + SecurityHelper.decode("") + isHmin);

		// With isHmin true, only activity is set, so context must be an Activity. Example: a
		// 1080x1920 display with ratio 0.25 gives a scaled size of {1080, 480}, so width becomes
		// 960 and height 1080.
		if (isHmin) {
			activity = (Activity) context;
			this.fixedSize = fixedSize;

			// 실제 화면 크기에 비율을 적용해 크기를 정한다
			int[] displaySize = getScaledDisplaySize(scaleRatio);
			width = (int) (displaySize[1] * 2);
			height = displaySize[0];

		} else {
			// With isHmin false, activity stays null, so every later lookup goes through context
			// and the sizes start as the display metrics in pixels.
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;

			this.context = context;
			// fixedSize is stored before updateOrientation, so when it is true the sizes above are
			// not re-measured.
			this.fixedSize = fixedSize;
		}
		updateOrientation();
	}


	public ScreenGrid(Context context, boolean fixedSize, int keypadWidth, int keypadHeight) {
		SecurityHelper.decode("");
		columns = 0;
		rows = 0;

		NFilterLOG.i(ActivityHelper.decode(""), SecurityHelper.decode(""));
		activity = (Activity) context;
		this.context = context;
		this.fixedSize = fixedSize;

		// These explicit sizes last only when fixedSize is true; otherwise updateOrientation below
		// replaces them with the measured display size.
		height = keypadHeight;

		width = keypadWidth;

		updateOrientation();

	}
}
