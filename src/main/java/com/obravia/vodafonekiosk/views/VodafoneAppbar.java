/*
 * Custom app bar that inflates its own layout and shows one group of child views at a time:
 * loading, normal, slide or search. It switches between them with a two-stage animation.
 * mCurrentMode starts in loading mode, and the first title that is set moves the bar to normal
 * mode. After that, the drawer and search setters move it to slide or search mode and back. The
 * search box shows or hides its own buttons based on its text length and sends queries to the
 * hosting MainActivity, so the view must be created with that activity as its Context.
 */
package com.obravia.vodafonekiosk.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.utils.KeyboardUtils;

/**
 * Silences the lint warning for calling toUpperCase() without a Locale in setFavoriteCategory,
 * which compares the title under the default locale.
 */
@SuppressLint("DefaultLocale")
public class VodafoneAppbar extends RelativeLayout
{
	/**
	 * Mode codes stored in mCurrentMode; each setter compares against them so that a transition
	 * runs only when the bar is not already in the target mode.
	 */
	private static int NORMAL_MODE = 0;
	private static int SEARCH_MODE = 1;
	private static int SLIDE_MODE = 2;
	private static int LOADING_MODE = 3;
	
	private int mCurrentMode = LOADING_MODE;
	
	/**
	 * True while the search box holds text and the delete and query controls are shown;
	 * afterTextChanged uses it to change visibilities only when the text goes from empty to
	 * non-empty or back.
	 */
	private boolean mTextVisible = false;
	
	private EditText mSearchBox = null;
	
	public VodafoneAppbar(Context context)
	{
		super(context);
		
		inflatelayout(context);
	}
	
	public VodafoneAppbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		inflatelayout(context);
	}
	
	public VodafoneAppbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		inflatelayout(context);
	}
	
	/**
	 * Shared by all three constructors. Inflating with this as the root adds the layout's children
	 * directly to this RelativeLayout, so every findViewById in the class finds them. It must run
	 * before any setter or listener uses those ids.
	 */
	private void inflatelayout(Context context)
	{
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.view_vodafone_appbar, this);
		 
		Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/VodafoneRegular.otf");
		
		TextView tvAppTitle = (TextView)findViewById(R.id.app_title);
		tvAppTitle.setTypeface(fontRegular);
		
		TextView tvCategoryTitle = (TextView)findViewById(R.id.tv_category_title);
		tvCategoryTitle.setTypeface(fontRegular);
		
		TextView tvTutorialText = (TextView)findViewById(R.id.tutorial_title);
		tvTutorialText.setTypeface(fontRegular);
		
		TextView tvAboutText = (TextView)findViewById(R.id.about_title);
		tvAboutText.setTypeface(fontRegular);
		
		mSearchBox = (EditText)findViewById(R.id.search_box);
		mSearchBox.setTypeface(fontRegular);
		
		mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
	    {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	        {
	            // Only the keyboard's search action is consumed; returning false leaves other
	            // actions to default handling. Clearing focus first fires the focus listener
	            // below, which hides the keyboard before the query is sent.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH)
	            {
	            	VodafoneAppbar.this.findViewById(R.id.search_box).clearFocus();
	            	((MainActivity)VodafoneAppbar.this.getContext()).searchPublications(v.getText().toString());
	            	
	                return true;
	            } else {
	                return false;
	            }
	        }
	    });
		
		findViewById(R.id.search_query_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText editbox = (EditText)VodafoneAppbar.this.findViewById(R.id.search_box);
				editbox.clearFocus();
				((MainActivity)VodafoneAppbar.this.getContext()).searchPublications(editbox.getText().toString());
			}
		});
		
		mSearchBox.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{
				// Example: typing 'a' into an empty box sets mTextVisible to true and swaps the
				// controls once; typing 'b' next finds mTextVisible already true and changes
				// nothing.
				if (s.length() > 0)
		        {
					if (!mTextVisible)
			        {
						mTextVisible = true;
						
						VodafoneAppbar.this.findViewById(R.id.delete_search_text_button).setVisibility(View.VISIBLE);
						VodafoneAppbar.this.findViewById(R.id.close_search_frame).setVisibility(View.GONE);
						VodafoneAppbar.this.findViewById(R.id.search_query_frame).setVisibility(View.VISIBLE);
			        }
		        }
		        else if (s.length() == 0)
		        {
		        	if (mTextVisible)
		        	{
		        		mTextVisible = false;
		        		
		        		VodafoneAppbar.this.findViewById(R.id.delete_search_text_button).setVisibility(View.GONE);
		        		VodafoneAppbar.this.findViewById(R.id.close_search_frame).setVisibility(View.VISIBLE);
		        		VodafoneAppbar.this.findViewById(R.id.search_query_frame).setVisibility(View.GONE);   
		        	}
		        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});
		
		// Losing focus for any reason hides the soft keyboard; gaining focus does nothing here,
		// because setSearchMode opens the keyboard.
		mSearchBox.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean state)
			{
				if (!state)
					KeyboardUtils.HideKeyboard(VodafoneAppbar.this.getContext(), mSearchBox);
			}
		});
		
		// setText("") also fires afterTextChanged with length 0, which resets mTextVisible to
		// false along with the visibilities.
		findViewById(R.id.delete_search_text_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((EditText)VodafoneAppbar.this.findViewById(R.id.search_box)).setText("");
				
				VodafoneAppbar.this.findViewById(R.id.delete_search_text_button).setVisibility(View.GONE);
        		VodafoneAppbar.this.findViewById(R.id.close_search_frame).setVisibility(View.VISIBLE);
        		VodafoneAppbar.this.findViewById(R.id.search_query_frame).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Shows the tutorial group without animation and leaves mCurrentMode as it was.
	 */
	public void setTutorialMode()
	{
		findViewById(R.id.appbar_loading).setVisibility(View.INVISIBLE);
		findViewById(R.id.appbar_tutorial).setVisibility(View.VISIBLE);
	}
	
	public void setAboutMode()
	{
		findViewById(R.id.appbar_loading).setVisibility(View.INVISIBLE);
		findViewById(R.id.appbar_about).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the title on every call, but only a call made in loading mode animates to the normal
	 * group; this variant hides both the search and order-favorite buttons.
	 */
	public void setCategoryNewsTitle(String name)
	{
		((TextView)findViewById(R.id.tv_category_title)).setText(name);
		
		if (mCurrentMode == LOADING_MODE)
		{
			toggleViewsAnimated(findViewById(R.id.appbar_loading), findViewById(R.id.appbar_normal));
			mCurrentMode = NORMAL_MODE;
			findViewById(R.id.layout_search_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_order_favorite_button).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Picks the action button from the name only when leaving loading mode; later calls change
	 * just the title text, so the buttons keep the choice made then.
	 */
	public void setCategoryTitle(String name)
	{
		((TextView)findViewById(R.id.tv_category_title)).setText(name);
		
		if (mCurrentMode == LOADING_MODE)
		{
			toggleViewsAnimated(findViewById(R.id.appbar_loading), findViewById(R.id.appbar_normal));
			mCurrentMode = NORMAL_MODE;
			setFavoriteCategory(name);
		}
	}
	
	private void setFavoriteCategory(String name)
	{
		// Example: 'Favoritos' upper-cases to 'FAVORITOS' and shows the order button; any other
		// name shows the search button.
		if(name.toUpperCase().equals("FAVORITOS"))
		{
			findViewById(R.id.layout_search_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_order_favorite_button).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.layout_order_favorite_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_search_button).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The mode is updated at once, before the animation ends, so a repeated call with the same
	 * value while it runs does nothing.
	 */
	public void setDrawerState(boolean state)
	{
		if (state)
		{
			if (mCurrentMode != SLIDE_MODE)
			{
				toggleViewsAnimated(findViewById(R.id.appbar_normal), findViewById(R.id.appbar_slide));
				mCurrentMode = SLIDE_MODE;
			}
		}
		else
		{
			if (mCurrentMode != NORMAL_MODE)
			{
				toggleViewsAnimated(findViewById(R.id.appbar_slide), findViewById(R.id.appbar_normal));
				mCurrentMode = NORMAL_MODE;
			}
		}
	}
	
	/**
	 * Entering search mode also opens the soft keyboard on the search box; leaving animates search
	 * back to normal and does not touch the keyboard.
	 */
	public void setSearchMode(boolean state)
	{
		if (state)
		{
			if (mCurrentMode != SEARCH_MODE)
			{
				toggleViewsAnimated(findViewById(R.id.appbar_normal), findViewById(R.id.appbar_search));
				KeyboardUtils.ShowKeyboard(getContext(), mSearchBox);
				mCurrentMode = SEARCH_MODE;
			}
		}
		else
		{
			if (mCurrentMode != NORMAL_MODE)
			{
				toggleViewsAnimated(findViewById(R.id.appbar_search), findViewById(R.id.appbar_normal));
				mCurrentMode = NORMAL_MODE;
			}
		}
	}
	
	/**
	 * The off animation plays on toHide. When it ends, toHide is made invisible and the on
	 * animation starts on toShow, which is made visible only when that second animation ends.
	 */
	private void toggleViewsAnimated(final View toHide, final View toShow)
	{
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_appbar_transition_off);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				toHide.setVisibility(View.INVISIBLE);
				Animation endAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_appbar_transition_on);
				endAnim.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						toShow.setVisibility(View.VISIBLE);
					}
					
				});
				toShow.startAnimation(endAnim);
			}
			
		});
		toHide.startAnimation(anim);
	}

}
