/*
 * Runs a first-run tutorial whose pages are shown in a ViewPager. SectionsPagerAdapter builds one
 * PlaceholderFragment per page, and each fragment takes its text, text colour and image from the
 * arrays in TutorialActivityUtils. The activity listens for page changes, blending the pager
 * background between page colours while scrolling, fixing it on selection, refreshing the
 * indicator dots and counter, and enabling or disabling the arrows. Clicks move the pager through
 * the shared page field or close the activity. onCreate must assign context and fill indicators
 * before updateIndicators or any page callback reads them.
 */
package it.zenreno.wakeonlanutility;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	public SectionsPagerAdapter mSectionsPagerAdapter;
   public Context context;
	/**
	 * Zero-based index of the shown page; onPageSelected writes it, and the arrow clicks step it
	 * before calling setCurrentItem.
	 */
	public int page = 0;
	
	public ImageView mPrevBtn;
	public ImageView mNextBtn;
	public Button mSkipBtn;
	public Button mFinishBtn;
	public ViewPager mViewPager; 
	/**
	 * Indicator dots in TutorialActivityUtils.ivArray order; its size serves as the page count for
	 * the counter text and for disabling the next arrow, and an entry is null when its id is
	 * absent from the layout.
	 */
	public ArrayList<ImageView> indicators;
   /**
    * Tints the drawable white with SRC_IN, so only its opaque pixels take the colour. It works on
    * the object returned by DrawableCompat.wrap, not on the argument as passed.
    */
   public static Drawable tintMyDrawable (Drawable drawable) {
        // The tint is applied to the wrapped object, so callers must use the returned drawable.
        Drawable newDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(newDrawable,Color.WHITE);
        DrawableCompat.setTintMode(newDrawable, PorterDuff.Mode.SRC_IN);
        return newDrawable;
    }
	
    /**
     * Serves maxPages pages, each built by PlaceholderFragment.newInstance.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        public final int maxPages;
        public SectionsPagerAdapter(androidx.fragment.app.FragmentManager fm,int behavior, int maxpages) {
            super(fm,behavior);
            this.maxPages = maxpages;
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions are zero-based but sections are one-based, so position 0 becomes
            // section 1.
            return PlaceholderFragment.newInstance(position+1);
        }

        @Override
        public int getCount() {
            return maxPages; 
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "SECTION " + (position + 1);
        }
    }

    
	public static class PlaceholderFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";
        public PlaceholderFragment() {
        }
        /**
         * The number goes in the arguments bundle, which the fragment framework keeps when it
         * recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.firstrun_fragment_pager, container, false);
            // Stays 0 when no arguments bundle is present.
            int section = 0;
            if (getArguments()!=null) {
               section = getArguments().getInt(ARG_SECTION_NUMBER);
            }
            final int currentsection    = section;
            TextView mtv_main_text      = (TextView)rootView.findViewById(R.id.section_maintext);
            // The section is one-based, so the bound uses <= length and the index is
            // currentsection-1; for example, section 4 against four texts reads txt[3].
            if (mtv_main_text!=null && section <= TutorialActivityUtils.txt.length) {
                // Html.fromHtml renders the markup held in the string resource.
                mtv_main_text.setText(Html.fromHtml(getString(TutorialActivityUtils.txt[currentsection-1])));
                Context context_f = getContext();
                if (context_f!=null) {
                    mtv_main_text.setTextColor(androidx.core.content.ContextCompat.getColor(context_f,TutorialActivityUtils.textColorArray[currentsection-1]));
                }
            }
            TextView mtv_counter        = (TextView)rootView.findViewById(R.id.section_label);
            if (mtv_counter!=null) mtv_counter.setText(getString(R.string.section_format,currentsection));
            ImageView mimg_cntr         = (ImageView)rootView.findViewById(R.id.section_img);

            if (mimg_cntr!=null && section <= TutorialActivityUtils.bgs_en.length) {
               Context context_f = getContext();
                //Scala immagine di 'FIT_CENTER' in base alla risoluzione del device
               if (context_f != null) {
                  // Height 0 with a weight lets the parent give the image a share of its height; a
                  // 400dp-high, 600dp-wide screen takes the middle narrow branch with weight 0.6,
                  // and any screen at least 540dp high gets 1.0.
                  LinearLayout.LayoutParams layoutParams;
                  int heightDp = Utils.GetDeviceDPHeight(context_f);
                  int widthDp = Utils.GetDeviceDPWidth(context_f);
                  MyDebug.Log_d("___height___width___", heightDp + " - " + widthDp);
                  if (heightDp < 430) {
                     if (widthDp < 500) {
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, (float) 0.3);
                     } else if (widthDp < 750) {
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, (float) 0.6);
                     } else {
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, (float) 1.0);
                     }
                  } else if (heightDp < 540) {
                     layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, (float) 0.5);
                  } else {
                     layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, (float) 1.0);
                  }
                  mimg_cntr.setLayoutParams(layoutParams);
               }

               // The language comes from a string resource compared case-insensitively with "EN";
               // every other value uses bgs_it.
               if (getString(R.string.current_language_values).equalsIgnoreCase("EN")) {
                  // A negative entry marks a page without an image, which is collapsed with GONE
                  // instead of leaving an empty area.
                  if (TutorialActivityUtils.bgs_en[currentsection-1]>=0) {
                     mimg_cntr.setImageResource(TutorialActivityUtils.bgs_en[currentsection-1]);
                  }
                  else {
                     mimg_cntr.setVisibility(View.GONE);
                  }
               }
               else {
                  if (TutorialActivityUtils.bgs_it[currentsection-1]>=0) {
                     mimg_cntr.setImageResource(TutorialActivityUtils.bgs_it[currentsection-1]);
                  }
                  else {
                     mimg_cntr.setVisibility(View.GONE);
                  }
               }
            }
            return rootView;
        }
    }
     /*------------------------------ OnPage Change listener  ------------------------------------*/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Blends from the colour of position toward the next page's colour by positionOffset;
        // halfway from page 0 to page 1, offset 0.5 gives the midpoint of blue_700 and white.
        ArgbEvaluator mArgbEval = new ArgbEvaluator();
        final int startBkgColor = TutorialActivityUtils.bkgColorArray[position];
        int endPos = position + 1;    
        // On the last index endPos stays equal to position, so the read stays inside the array and
        // the colour is flat.
        if (position == TutorialActivityUtils.bkgColorArray.length - 1) {
            endPos = position;
        }
        // Colour resource ids must be resolved to ARGB ints before ArgbEvaluator can interpolate
        // them.
        final int startBkgColor_i = androidx.core.content.ContextCompat.getColor(context, startBkgColor);
        final int endBkgColor_i = androidx.core.content.ContextCompat.getColor(context, TutorialActivityUtils.bkgColorArray[endPos]);
        
        int BkgColor_i = (Integer) mArgbEval.evaluate(positionOffset, startBkgColor_i,endBkgColor_i);
        mViewPager.setBackgroundColor(BkgColor_i);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageSelected(int position) {
        page = position;    
        updateIndicators(page);
        
        // Once the page settles, its exact colour is set so the result does not depend on the last
        // scroll offset.
        int BkgColor_i = androidx.core.content.ContextCompat.getColor(context, TutorialActivityUtils.bkgColorArray[page]);
        mViewPager.setBackgroundColor(BkgColor_i);
        
        // The arrows are disabled on the first and last pages, which keeps the page field inside
        // the pager's range.
        if (position == 0)
            mPrevBtn.setEnabled(false);
        else
            mPrevBtn.setEnabled(true);

        if (position == (indicators.size() - 1)) {
            mNextBtn.setEnabled(false);
        } else {
            mNextBtn.setEnabled(true);
        }

    }
    
	 /*----------------------------------- Update Indicator Dots  --------------------------------*/ 
    @SuppressLint("SetTextI18n")
    private void updateIndicators(int mPage) {
        LinearLayout lnr_ly_indicatorl  = findViewById(R.id.linearLayout_indicator_images);
        
        // Dots are refreshed only while their container is visible: full for the current page,
        // empty for the rest.
        if (null != lnr_ly_indicatorl && lnr_ly_indicatorl.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < indicators.size(); i++) {
                ImageView ims = indicators.get(i);
                if (ims != null) ims.setImageResource(i == mPage ? R.drawable.ic_baseline_circle_full : R.drawable.ic_baseline_circle_empty);
            }
        }
        TextView tv_counter        = (TextView)findViewById(R.id.section_label_bottomline);
        if (tv_counter!=null && tv_counter.getVisibility() == View.VISIBLE) {
            // The counter is one-based over the dot count, for example page 2 of 4 shows "3 / 4".
            tv_counter.setText((mPage+1) + " / "+indicators.size());
        }   
    }
   /*------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intro_btn_next:
                // page is changed first and passed to the pager; onPageSelected then writes the
                // same position back.
                mViewPager.setCurrentItem(++page,true);
                break;

            case R.id.intro_btn_prev:
                mViewPager.setCurrentItem(--page,true);
                break;

            case R.id.intro_btn_finish:
            	// Finish records the preference before closing; Skip closes without it.
            	Utils.setPreferenceExecuteIntroPage(context, true);
            	finish();
               break;
            case R.id.intro_btn_skip:
            	finish();
               break;
            default:
            	break;
        }
    }
    /*------------------------------------------------------------------------------------------*/
    
	/*----------------------------------onCreate------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // From Lollipop on, content is laid out behind the status bar, which is given a translucent
      // black colour.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
   		View decorView = getWindow().getDecorView();
   		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
   		decorView.setSystemUiVisibility(uiOptions);
   		getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.black_trans80));
      }
   
      // Page callbacks and onClick read this field, so it is set before the pager and listeners
      // are wired.
      context = this;
      setContentView(R.layout.firstrun_activity_pager);
		
		// Create the adapter that will return a fragment for each of the primary sections of the activity.
      mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,TutorialActivityUtils.maxPages);

      mPrevBtn                = findViewById(R.id.intro_btn_prev);
      mNextBtn          = findViewById(R.id.intro_btn_next);
      mSkipBtn                = findViewById(R.id.intro_btn_skip);
      mFinishBtn        = findViewById(R.id.intro_btn_finish);

      if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
   		// On these API levels the chevrons are tinted white by tintMyDrawable.
   		mPrevBtn.setImageDrawable(tintMyDrawable( androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_chevron_left_48px) ));
   		mNextBtn.setImageDrawable(tintMyDrawable( androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_48px) ));
   	}

      int screenWidthDp = Utils.GetDeviceDPWidth(context);
      // Screens under 360dp drop padding and shrink the minimum widths to 40; 480dp and wider
      // widen them. A width from 360 to 479, or a result of 0, keeps the layout defaults.
      if (screenWidthDp > 0 && screenWidthDp < 360) {
         mPrevBtn.setPadding(0,0,0,0);
         mNextBtn.setPadding(0,0,0,0);
         mSkipBtn.setMinimumWidth(40);
         mSkipBtn.setPadding(0,0,0,0);
         mFinishBtn.setMinimumWidth(40);
         mFinishBtn.setPadding(0,0,0,0);
      }
      else if (screenWidthDp >= 480) {
         mPrevBtn.setPadding(40, mSkipBtn.getPaddingTop(), 40, mSkipBtn.getPaddingBottom());
         mNextBtn.setPadding(40, mSkipBtn.getPaddingTop(), 40, mSkipBtn.getPaddingBottom());
         mSkipBtn.setMinimumWidth(200);//Button
         mFinishBtn.setMinimumWidth(200);//Button
      }

      indicators = new ArrayList<>();
      mViewPager = findViewById(R.id.container);
      // Set up the ViewPager with the sections adapter.
      mViewPager.setAdapter(mSectionsPagerAdapter);
      // The listener is added after this call, so the initial state of the arrow, dots and counter
      // is set by hand below instead of by onPageSelected.
      mViewPager.setCurrentItem(page);
      mViewPager.addOnPageChangeListener(this);
      mPrevBtn.setEnabled(false);
      mPrevBtn.setOnClickListener(this);
      mNextBtn.setOnClickListener(this);
      mSkipBtn.setOnClickListener(this);
      mFinishBtn.setOnClickListener(this);
      // One view is looked up per id, keeping dot i aligned with page i.
      for (int id:TutorialActivityUtils.ivArray) {
         ImageView img = (ImageView) findViewById(id);
         indicators.add(img);
      }
      updateIndicators(page);
	}   
}// TutorialActivity END
