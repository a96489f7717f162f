/*
 * A custom layout shows one publication's cover with a strip of action buttons that slides out
 * from under it, plus an articles page that can slide over it. setPublication must run first,
 * because every click listener and both download tasks read mPublication. It sets the button icons
 * and which buttons are visible. downloadCover and loadFullImage fetch images on AsyncTasks, whose
 * onPostExecute hands the result to setImage or setFullImage on the UI thread. Horizontal drags go
 * through setTranslation and then endTranslation, which snaps the strip open or closed; callers
 * set the loading, transforming, zooming and fullscreen flags that gate image and action-bar
 * updates.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obravia.vodafonekiosk.InstructionsActivity;
import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.Subscribers;
import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.obravia.vodafonekiosk.exceptions.NoConnectionException;
import com.obravia.vodafonekiosk.fragments.BrowserLauncherAlertDialog;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonekiosk.utils.BitmapCache;
import com.obravia.vodafonekiosk.utils.DateUtils;
import com.obravia.vodafonekiosk.utils.HttpClient;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTableBase;
import com.microsoft.windowsazure.mobileservices.table.TableDeleteCallback;
import com.microsoft.windowsazure.mobileservices.table.TableOperationCallback;

import java.io.IOException;

import org.json.JSONException;

public class CoverControl extends RelativeLayout {
	
	private static final int ACTIONS_MODE_CLOSED = 0;
	
	private static final int ACTIONS_MODE_OPEN = 1;

	private Publication mPublication;
	
	/**
	 * Whether the action strip last settled open or closed; endTranslation, shouldClose and
	 * isDrawerOpen read it, and only endTranslation and openActionBar change it.
	 */
	private int mActionsMode = ACTIONS_MODE_CLOSED;
	
	/**
	 * While true, setTranslation and endTranslation ignore drags, so the action strip cannot slide
	 * while the articles page covers the image.
	 */
	private boolean mArticlesOpen = false;
	
	/**
	 * While true, setActionBarStatus changes nothing; FullCoverDownloadTask clears it only when a
	 * full image key arrives.
	 */
	private boolean mLoading = false;
	
	private boolean mTransforming = false;
	
	// zooming
	
	private boolean mIsZooming = false;
	
	// fullscreen
	
	private boolean mFullscreen = false;
	
	// dimensions
	
	private int mHeight;
	
	/**
	 * Offset, zero or negative, at which the last drag or snap settled; each new drag delta is
	 * added to it.
	 */
	private int mLastTranslation = 0;
	
	/**
	 * Offset currently drawn; each new animation starts from here so the image does not jump.
	 */
	private int mCurrentTranslation = 0;
	
	/**
	 * Mirrors the visibility of cover_actions so setActionBarStatus only touches the view on a
	 * real change.
	 */
	private boolean actionsVisible = false;
	
	public CoverControl(Context context) {
		super(context);

		inflatelayout(context);
	}
	
	public CoverControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflatelayout(context);
	}
	
	public CoverControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		inflatelayout(context);
	}
	
    /**
     * Inflates the layout with this view as root, then attaches one listener per action button;
     * all three constructors call it, so the listeners exist before any publication is set.
     */
    private void inflatelayout(Context context) {
    	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.view_cover_control, this);
		
		findViewById(R.id.articles_action_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The same button either toggles the articles page or, for publications without
				// articles, asks through a dialog whether to open the publication's website.
				if(mPublication.hasArticles()) {
					
					// The button's selected state follows the open state that toggleArticlesView
					// returns.
					v.setSelected(toggleArticlesView());
					
				} else {
				
					BrowserLauncherAlertDialog alert = new BrowserLauncherAlertDialog(mPublication.getWebsite());

					// show it
					
					alert.show(((FragmentActivity) getContext())
							.getSupportFragmentManager(), "DIALOG_CONFIRMATION");
				
				}
			}
		});
		
		findViewById(R.id.favorite_action_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String toastStr;
				// The flag is flipped first, so the branch below sees the new value: true means
				// the publication has just become a favorite.
				mPublication.setFavorite(!mPublication.isFavorite());
					
				// The app-wide favorites set is kept in step with the flag; only removal also asks
				// MainActivity to refresh its favorites list.
				if (mPublication.isFavorite()) {
					
					((ImageButton) v).setImageDrawable(getContext()
							.getResources().getDrawable(
									R.drawable.fav_action_active_button));
					
					((VodafoneKiosk) getContext().getApplicationContext())
							.addFavorite(mPublication.getId());
					
					toastStr = getContext().getResources().getString(
							R.string.added_fav_toast);

					Toast toast = Toast.makeText(getContext(),
							toastStr,
							Toast.LENGTH_SHORT);
					toast.show();
					
				} else {
					((ImageButton) v).setImageDrawable(getContext()
							.getResources().getDrawable(
									R.drawable.fav_action_button));
					
					((VodafoneKiosk) getContext().getApplicationContext())
							.removeFavorite(mPublication.getId());
					
					((MainActivity) getContext()).refreshFavorites();
					
					toastStr = getContext().getResources().getString(
							R.string.removed_fav_toast);

					Toast toast = Toast.makeText(getContext(),
							toastStr,
							Toast.LENGTH_SHORT);
					toast.show();

				}
			}
		});
		
		findViewById(R.id.notification_action_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// Flipped before the request is sent. A failed request shows an error toast and
				// flips the flag and the icon back.
				mPublication.setNotificationActive(!mPublication.isNotificationActive());
				
				// Subscribing sends a row with the category id, the publication id and the device
				// registration id, then waits for the remote insert.
				if (mPublication.isNotificationActive()) {
					
					((ImageButton) v).setImageDrawable(getContext()
							.getResources().getDrawable(
									R.drawable.notification_action_active_button));

					Subscribers subscriber = new Subscribers();
					subscriber.setCatID(mPublication.getCategoryId());
					subscriber.setPubID(mPublication.getId());
					subscriber.setDeviceToken(InstructionsActivity.mRegistationId);
					InstructionsActivity.mSubscribersTable
							.insert(subscriber, new TableOperationCallback<Subscribers>() {
								public void onCompleted(Subscribers entity,
										Exception exception,
										ServiceFilterResponse response) {
									// On success, the server-assigned row id is stored against the
									// publication id, so a later unsubscribe can delete that exact
									// row.
									if (exception == null) {
										((VodafoneKiosk) getContext()
												.getApplicationContext())
												.addSubscribed(
														mPublication
																.getId(),
														entity.getId());
										String toastStr = getContext().getResources()
												.getString(
														R.string.added_notification_toast);
										Toast toast = Toast
												.makeText(
														getContext(),
														toastStr,
														Toast.LENGTH_SHORT);
										toast.show();
									} else {
										mPublication.setNotificationActive(false);
										((ImageButton) v).setImageDrawable(getContext().getResources()
												.getDrawable(R.drawable.notification_action_button));
										String toastStr = getContext().getResources()
												.getString(
														R.string.notification_toast_error);
										Toast toast = Toast
												.makeText(
														getContext(),
														toastStr,
														Toast.LENGTH_SHORT);
										toast.show();
									}
								}
							});

				} else {
					((ImageButton) v).setImageDrawable(getContext()
							.getResources().getDrawable(
									R.drawable.notification_action_button));
					
					// Looks up the row id that addSubscribed stored when the insert succeeded;
					// delete removes the remote row by that id.
					Integer id = ((VodafoneKiosk) getContext().getApplicationContext()).idForSubscribedPublication(mPublication.getId());
					
					((MobileServiceTableBase) InstructionsActivity.mSubscribersTable).delete(id, new TableDeleteCallback() {
						
						@Override
						public void onCompleted(Exception exception,
								ServiceFilterResponse response) {
							// On failure the local subscription record is left untouched, and the
							// flag and the icon show it active again.
							if(exception == null) {
								((VodafoneKiosk) getContext().getApplicationContext()).removeSubscribed(mPublication.getId());
								String toastStr = getContext().getResources().getString(R.string.removed_notification_toast);
								Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
								toast.show();
							} else {
								mPublication.setNotificationActive(true);
								((ImageButton) v).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_active_button));
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.notification_toast_error), Toast.LENGTH_SHORT).show();
							}
							
						}
					});

				}
			}
		});
		
		findViewById(R.id.facebook_action_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the share address for this publication with the "fb" network tag as a VIEW
				// intent, so the system picks the app that handles it.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						  Uri.parse(VodafoneKiosk.getShareUrl(mPublication.getId(), "fb")));
				
						getContext().startActivity(intent);
			}
		});
		
		findViewById(R.id.twitter_action_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						  Uri.parse(VodafoneKiosk.getShareUrl(mPublication.getId(), "twitter")));
				
						getContext().startActivity(intent);
			}
		});
		
		findViewById(R.id.relations_action_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Logs the id, then asks MainActivity to show the publications related to it.
				Log.d("CoverControl", "idPublication: " + mPublication.getId());
				((MainActivity) getContext()).showRelatedPublications(mPublication.getId());
			}
		});
    }
    
    /**
     * Binds a publication and brings every button and label in line with it. It does not load the
     * image; downloadCover does that afterwards.
     */
    public void setPublication(Publication publication) {
    	
    	mPublication = publication;
    	mPublication.reset();
    	
		((ArticlesPage) findViewById(R.id.cover_articles)).applyPublication(publication);
		String[] arrRelations = null;
		try {
			// If parsing fails, arrRelations stays null and the relations loop below is skipped.
			arrRelations = ((MainActivity) getContext()).parseRelationsJSON();
		} catch (JSONException e) {
			Log.e("CoverControl", "Parsing relations error");
			e.printStackTrace();
		}
		
		
		// With no entries the loop never runs, so the relations button keeps whatever visibility
		// it had before.
		int length = arrRelations != null ? arrRelations.length : 0;
		for (int i =0; i < length; i++) {
			// Each entry is expected to hold a "#", with a comma-separated id list after it.
			// Wrapping both the list and the id in commas matches whole ids only: id 12 against
			// "3,12,45" gives ",3,12,45," containing ",12,", while id 2 finds no ",2,".
			String[] arrSplit = arrRelations[i].split("#");
			String relationsTemp = "," + arrSplit[1] + ",";
			if (relationsTemp.contains("," + Integer.toString(mPublication.getId()) + ",")) {
				Log.d("CoverControl", "Cover log: " + mPublication.getId());
				findViewById(R.id.relations_action_button).setVisibility(VISIBLE);
				// A match shows the button and stops the loop; each earlier non-match hid it, so
				// the button ends up visible only if some entry lists this id.
				break;
			}
			else {
				findViewById(R.id.relations_action_button).setVisibility(GONE);
				
			}
		}
		
		if(mPublication.isFavorite()) {
			((ImageButton) findViewById(R.id.favorite_action_button)).setImageDrawable(getContext()
							.getResources().getDrawable(
									R.drawable.fav_action_active_button));
		}
		else {
			((ImageButton) findViewById(R.id.favorite_action_button)).setImageDrawable(getContext()
					.getResources().getDrawable(
							R.drawable.fav_action_button));
		}
		// The notification button appears only when the publication supports notifications, the
		// subscribers table exists and the registration id is not empty.
		if (mPublication.hasNotifications()
				&& InstructionsActivity.mSubscribersTable != null
				&& !"".equals(InstructionsActivity.mRegistationId)) {
			findViewById(R.id.notification_action_button).setVisibility(VISIBLE);
			
			// The active state comes from the app's stored subscriptions, not from the publication
			// object, so it survives reset().
			mPublication.setNotificationActive(((VodafoneKiosk) getContext().getApplicationContext()).isSubscribedActive(mPublication.getId()));
			
			if(mPublication.isNotificationActive()) {
				((ImageButton) findViewById(R.id.notification_action_button)).setImageDrawable(getContext()
						.getResources().getDrawable(
								R.drawable.notification_action_active_button));
			}
			else {
				((ImageButton) findViewById(R.id.notification_action_button)).setImageDrawable(getContext()
						.getResources().getDrawable(
								R.drawable.notification_action_button));
			}
		}
		else {
			findViewById(R.id.notification_action_button).setVisibility(GONE);
		}
		// The icon matches what the articles button will do on a click: open the articles page, or
		// offer the website link.
		if(mPublication.hasArticles()) {
			
			ImageButton imBut = ((ImageButton) findViewById(R.id.articles_action_button));
			imBut.setImageDrawable(getContext()
					.getResources().getDrawable(
							R.drawable.articles_action_button));
		}
		else {
			ImageButton imBut = ((ImageButton) findViewById(R.id.articles_action_button));
			imBut.setImageDrawable(getContext()
					.getResources().getDrawable(
							R.drawable.articles_link));
		}
		
		// The cover's published date is parsed with the pattern yyyy-MM-dd, then its day and month
		// fill two separate labels.
		DateUtils dateUtils = new DateUtils();
		TextView txtPublishedDay = ((TextView) findViewById(R.id.textDayPublished));
		txtPublishedDay.setText(dateUtils.getDay(dateUtils.getTimeInMillis(mPublication.getCover().getPublished(), "yyyy-MM-dd")));
		TextView txtPublishedMonth = ((TextView) findViewById(R.id.textMonthPublished));
		txtPublishedMonth.setText(dateUtils.getMonth(dateUtils.getTimeInMillis(mPublication.getCover().getPublished(), "yyyy-MM-dd")));
		
		
    }
    
    /**
     * Stores the height that CoverDownloadTask passes to the bitmap cache, then starts the
     * download of the cover's regular image.
     */
    public void downloadCover(int height) {
    	
    	mHeight = height;

    	new CoverDownloadTask().execute(new String[] { mPublication.getCover()
    			.getImageUrl() });

    }
    
    /**
     * Hides the spinner and scales the image by mode. Outside fullscreen, a landscape tablet uses
     * DEVICE_HEIGHT_MINUS_APPBAR and every other device passes 0. In fullscreen the image uses
     * LIST_HEIGHT.
     */
    public void setImage(Bitmap bitmap) {

		findViewById(R.id.cover_progress).setVisibility(View.GONE);

		CoverImageView coverView = (CoverImageView) findViewById(R.id.cover_image);
		coverView.setImageBitmap(bitmap);
		
		if(!mFullscreen) {
			if(VodafoneKiosk.IS_LANDSCAPE && VodafoneKiosk.IS_TABLET) {

				coverView.scaleImage(VodafoneKiosk.DEVICE_HEIGHT_MINUS_APPBAR, true);
			}
			else {
				coverView.scaleImage(0, true);
			}
		}
		else {
			coverView.scaleImage(VodafoneKiosk.LIST_HEIGHT, true);
		}
    	findViewById(R.id.cover_container).setVisibility(View.VISIBLE);	
    }
    
    /**
     * Same steps as setImage, for a Drawable instead of a Bitmap.
     */
    public void setImageDrawable(Drawable drawable) {
    	
		findViewById(R.id.cover_progress).setVisibility(View.GONE);

		CoverImageView coverView = (CoverImageView) findViewById(R.id.cover_image);
		coverView.setImageDrawable(drawable);
		
		if(!mFullscreen) {
			if(VodafoneKiosk.IS_LANDSCAPE && VodafoneKiosk.IS_TABLET) {

				coverView.scaleImage(VodafoneKiosk.DEVICE_HEIGHT_MINUS_APPBAR, true);
			}
			else {
				coverView.scaleImage(0, true);
			}
		}
		else {
			coverView.scaleImage(VodafoneKiosk.LIST_HEIGHT, true);
		}
    	findViewById(R.id.cover_container).setVisibility(View.VISIBLE);	
    }
    
    
    /**
     * Shows or hides the action strip only on a change of state, and does nothing at all while
     * mLoading is true.
     */
    public void setActionBarStatus(boolean state) {
    	
    	if(!mLoading) {
    		
    		if(state && !actionsVisible) {
    			findViewById(R.id.cover_actions).setVisibility(View.VISIBLE);
    			actionsVisible = true;
    		}
    		
    		else if(!state && actionsVisible) {
    			findViewById(R.id.cover_actions).setVisibility(View.GONE);
    			actionsVisible = false;
    		}
    	}
    }
    
  
    
    /**
     * x is the drag distance measured from where the last drag settled. The sum is clamped to the
     * range from the negative max actions width up to 0. Example, with a max width of 300 and a
     * last offset of -100: x = -500 gives -300, and x = +250 gives 0.
     */
    public void setTranslation(int x) {

    	if(!mArticlesOpen) {
			// calculate the new offset
			
			int translation = Math.max(Math.min(mLastTranslation + x, 0),
					-((VodafoneKiosk) getContext().getApplicationContext())
							.getPublicationActionsMaxWidth());
			
			// translate image
			
			translateImage(mCurrentTranslation, translation, 0, false);
			
			// save current translation
			
			mCurrentTranslation = translation;
    	}
    }
    
    /**
     * Makes the same snap decision as endTranslation but has no side effects. An open strip always
     * closes. Otherwise the threshold is half the actions width: with a width of 200, an offset of
     * -80 is above -100 and closes, while -150 opens.
     */
    public boolean shouldClose() {
    	
		boolean close = mActionsMode == ACTIONS_MODE_OPEN;

		int translation = -((VodafoneKiosk) getContext().getApplicationContext())
				.getPublicationActionsWidth();

		if (!close) {
			close = mCurrentTranslation > translation / 2;
		}
    	
		return close;
    }
    
    public void endTranslation() {
    	
    	if(!mArticlesOpen) {
			boolean close = mActionsMode == ACTIONS_MODE_OPEN;
			
			int translation = -((VodafoneKiosk) getContext().getApplicationContext())
					.getPublicationActionsWidth();
			
			// should snap open or closed ?
			
			if (!close) {
				close = mCurrentTranslation > translation / 2;
			}
			
			// Opening snaps to the regular actions width, not the max width that setTranslation
			// allows during a drag.
			if (!close) {
				
				// translate image to open

				translateImage(mCurrentTranslation, translation, 200, false);
				
				// status
				
				mLastTranslation = translation;
				mCurrentTranslation = translation;
				mActionsMode = ACTIONS_MODE_OPEN;
				
				// activate actions
				
				((PublicationActions) findViewById(R.id.cover_actions)).enableActions();
				
			} else {		
				
				// translate image to closed
				
				translateImage(mCurrentTranslation, 0, 200, true);
				
				// status
				
				mLastTranslation = 0;
				mCurrentTranslation = 0;
				mActionsMode = ACTIONS_MODE_CLOSED;
				
				// disable actions
				
				((PublicationActions) findViewById(R.id.cover_actions)).disableActions();
			}
    	}
    }
    
    /**
     * Opens the strip without checking mArticlesOpen. The final setActionBarStatus call has no
     * effect while mLoading is set.
     */
    public void openActionBar() {
    	
		// translate image
    	
    	// Offsets are negative, as a drag opens the actions.
    	int translation = -((VodafoneKiosk) getContext().getApplicationContext())
				.getPublicationActionsWidth();
    	
		translateImage(mCurrentTranslation, translation, 200, false);
		
		// status
		
		mLastTranslation = translation;
		mCurrentTranslation = translation;
		mActionsMode = ACTIONS_MODE_OPEN;
		
		// enable actions
		
		PublicationActions publicationActions = ((PublicationActions) findViewById(R.id.cover_actions));
		publicationActions.enableActions();
    	
    	setActionBarStatus(true);
    }
    
    /**
     * Slides the cover image and the articles page in opposite directions over 200 ms and returns
     * the new open state. Opening moves the image from -actionsWidth to -DEVICE_WIDTH and the
     * articles page from -DEVICE_WIDTH to 0; closing reverses both. The sum written in the
     * constructors always evaluates to 0.
     */
    private boolean toggleArticlesView() {
    	
    	mArticlesOpen = !mArticlesOpen;
    	
    	float actionsWidth = getContext().getResources().getDimension(R.dimen.publication_actions_width);
    	float actionsMaxWidth = getContext().getResources().getDimension(R.dimen.publication_actions_max_width);
    	
    	Animation anim1;
    	Animation anim2;
    	
    	if(mArticlesOpen) {
    		anim1 = new TranslateAnimation(-actionsWidth, -VodafoneKiosk.DEVICE_WIDTH, 0, 0);
    		anim2 = new TranslateAnimation(-VodafoneKiosk.DEVICE_WIDTH, ((actionsWidth - actionsMaxWidth) + (actionsMaxWidth - actionsWidth)), 0, 0);
    	} else {
    		anim1 = new TranslateAnimation(-VodafoneKiosk.DEVICE_WIDTH, -actionsWidth,0, 0);
    		anim2 = new TranslateAnimation(((actionsWidth - actionsMaxWidth) + (actionsMaxWidth - actionsWidth)), -VodafoneKiosk.DEVICE_WIDTH, 0, 0);
    	}
    	
		anim1.setDuration(200);
		anim2.setDuration(200);
		// The image keeps its end offset, so once the articles page closes it rests at
		// -actionsWidth with the action strip still showing.
		anim1.setFillAfter(true);
		
		final View articles = findViewById(R.id.cover_articles);
		
		if(mArticlesOpen) {
			
			articles.setVisibility(View.VISIBLE);
			anim2.setFillAfter(true);
		}
		
		else {
			
			// When closing, the articles page does not keep its end offset; the listener hides it
			// once the animation ends.
			anim2.setFillAfter(false);

		
			anim2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {	
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					articles.setVisibility(View.GONE);					
				}
			});
		
        }
		
		findViewById(R.id.cover_image).startAnimation(anim1);
		articles.startAnimation(anim2);
		
		return mArticlesOpen;
		
    }
    
    // animations
    
    private void translateImage(int from, int to, int duration, boolean close) {
    	 
    	// find image
    	
		View image = findViewById(R.id.cover_image);
		
		// animation
		
		Animation anim = new TranslateAnimation(from, to, 0, 0);
		// Both animations keep their end position (fill-after), so the views stay where they were
		// laid out and only their drawn offset moves. The actions strip is shifted right by its
		// own width, so at offset 0 it sits just beyond the cover and moves in step with it.
		anim.setDuration(duration);
		anim.setFillAfter(true);

		// Only the closing snap hides the strip, and only once the slide back has finished.
		if(close) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {	}

				@Override
				public void onAnimationEnd(Animation animation) {
					setActionBarStatus(false);				
				}
			});
		}
		 
		image.startAnimation(anim);
		
		// find actions
		
		View actions = findViewById(R.id.cover_actions);
		
		// animate actions
		Animation anim2 = new TranslateAnimation(actions.getWidth() + from, actions.getWidth() + to, 0, 0);
		anim2.setDuration(duration);
		anim2.setFillAfter(true);
		actions.startAnimation(anim2);
    }
    
    
    /**
     * Shows the spinner and has MainActivity's image fetcher save the large image to disk off the
     * UI thread.
     */
    public void loadFullImage() {
		    	
    	findViewById(R.id.cover_progress).setVisibility(View.VISIBLE);
    	
    	new FullCoverDownloadTask().execute(new String[] { mPublication
    			.getCover().getLargeImageUrl() });
	
    }
    
    public void resetImage() {
    	
    	((CoverImageView) findViewById(R.id.cover_image)).resetCover();
    }
    
    private void setFullImage(String key) {
    	
    	// hide loader
		
    	findViewById(R.id.cover_progress).setVisibility(View.GONE);
    	
    	// image view
    	
    	CoverImageView coverView = (CoverImageView) findViewById(R.id.cover_image);
    	
    	// set image
    	
		coverView.addFullCoverBitmap(key);
		
    	findViewById(R.id.cover_container).setVisibility(View.VISIBLE);
    	
    	// The full bitmap is always passed to addFullCoverBitmap, but it is applied to the view at
    	// once only while zooming and not transforming.
    	if(!mTransforming) {
	    	
	    	if(mIsZooming) {
	    		
	    		coverView.applyFullCoverBitmap();
	    	}
    	}
    }
    
    public Publication getPublication() {
    	return mPublication;
    }
    
    /**
     * Reports the action strip's snap state, not the articles page; isArticleDrawerOpen covers
     * that.
     */
    public boolean isDrawerOpen() {
    	return mActionsMode == ACTIONS_MODE_OPEN;
    }
    
    public void setTransforming(boolean state) {
    	mTransforming = state;
    }
    
    public boolean isTransforming() {
    	return mTransforming;
    }
    
    public void setLoading(boolean state) {
    	mLoading = state;
    }
    
    public boolean isLoading() {
    	return mLoading;
    }
    
    public boolean isFullscreen() {
    	return mFullscreen;
    }
    
    public void setFullscreen(boolean fullscreen) {
    	mFullscreen = fullscreen;
    }
    
    public boolean isZooming() {
    	return mIsZooming;
    }
    
    public void setZooming(boolean zoom) {
    	mIsZooming = zoom;
    }
    
    /**
     * downloadCover overwrites this value before starting its task, so setting it matters only for
     * a download already under way.
     */
    public void setMaxHeight(int height) {
    	mHeight = height;
    }

	public boolean isArticleDrawerOpen() {
		return mArticlesOpen;
	}

	/**
	 * Changes the flag without animating; the next toggleArticlesView flips from this value.
	 */
	public void setIsArticleDrawerOpen(boolean isArticleDrawerOpen) {
		this.mArticlesOpen = isArticleDrawerOpen;
	}

	// tasks for full screen
	
	private class FullCoverDownloadTask extends AsyncTask<String, Integer, String> {
    
		@Override
        protected String doInBackground(String... url) {
    		
            // Runs on a background thread and returns the cache key for the saved file, or null.
            return ((MainActivity) getContext()).getImageFetcher().processBitmapToDisk(url[0]);
        }
    
    	@Override  
    	protected void onPostExecute(String key) {
    		
    		// A null key leaves mLoading unchanged and hides the progress indicator: the small image stays.
    		if(key != null) { 
					
    			// Clearing mLoading lets setActionBarStatus change the action strip again.
    			mLoading = false;
    			
    			setFullImage(key);

    		} else {
    			findViewById(R.id.cover_progress).setVisibility(View.GONE);
    		}
    	}
	}
	
	// download task
	
	private class CoverDownloadTask extends AsyncTask<String, Integer, Bitmap> {
    
		@Override
        protected Bitmap doInBackground(String... url) {
			    		
			// A connection failure or an I/O failure leaves the bitmap null; onPostExecute then
			// does nothing and the spinner stays visible.
			Bitmap bitmap = null;
			
			// download bitmap
			
			
			try {
				BitmapCache bmCache = BitmapCache.getInstance();
				HttpClient client = new HttpClient((ConnectivityManager) getContext()
			            .getSystemService(Context.CONNECTIVITY_SERVICE));
				// The cache stores the bitmap under the publication id, sized by mHeight as read
				// when this line runs.
				bitmap = bmCache.addBitmap(mPublication.getId(),
						client.downloadUrl(url[0]), mHeight);
			} catch (NoConnectionException e) {
				
			} catch (IOException e) {
				
			}
			
            return bitmap;
        }
    
    	@Override  
    	protected void onPostExecute(Bitmap bitmap) {
    		
    		if(bitmap != null) { 
					
    			setImage(bitmap);

    		}
    	}
	}
}
