/*
 * Holds the tutorial's per-page data as parallel arrays, each indexed by zero-based page, which
 * TutorialActivity and its fragments read.
 */
package it.zenreno.wakeonlanutility;

public class TutorialActivityUtils {
	public static final int    maxPages                 = 4;//deve essere uguale all'array seguente: bkgColorArray, textColorArray, bgs_en, bgs_it, txt
	/**
	 * Its length sets the counter's denominator and the last page for the next arrow.
	 */
	public static final int[]  ivArray                  = new int[] {R.id.iv_indicator_0, R.id.iv_indicator_1, R.id.iv_indicator_2, R.id.iv_indicator_3};
	/**
	 * Its length also marks the final page, where onPageScrolled stops blending.
	 */
	public static final int[]  bkgColorArray            = new int[] {R.color.blue_700,R.color.white,R.color.orange_400,R.color.lime_600};
	public static final int[]  textColorArray           = new int[] {android.R.color.white,android.R.color.black,android.R.color.white,android.R.color.white};
	
	/**
	 * A negative entry would make the fragment hide that page's image.
	 */
	public static final int[]  bgs_en                   = new int[]{R.drawable.mytut_0_en_frame, R.drawable.mytut_1_en_frame, R.drawable.mytut_2_en_frame, R.drawable.mytut_3_en_frame};
	public static final int[]  bgs_it                   = new int[]{R.drawable.mytut_0_en_frame, R.drawable.mytut_1_en_frame, R.drawable.mytut_2_en_frame, R.drawable.mytut_3_en_frame};
	public static final int[]  txt                      = new int[]{R.string.mytut_txt_0, R.string.mytut_txt_1, R.string.mytut_txt_2, R.string.mytut_txt_3};
}
