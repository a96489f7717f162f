/*
 * Binds a list of News items to list rows. Each row holds both a collapsed summary and an expanded
 * article in one inflated layout. getView compares the item's current height with its collapsed
 * height to choose which form to show, then sizes the row to the current height. It also attaches
 * touch and read-more handlers that call into the Aelv, so setAelv must be called before rows are
 * touched. Each bound ViewHolder is stored on its News item as well as on the row tag, and an item
 * flagged as a push is half-opened once, shortly after its first bind.
 */
package com.obravia.vodafonenews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.utils.DimensionUtils;
import com.obravia.vodafonenews.Constants;
import com.obravia.vodafonenews.gson.News;
import com.obravia.vodafonenews.listeners.NewsOnScaleGestureListener;
import com.obravia.vodafonenews.listeners.OnNewsListSwipeListener;
import com.obravia.vodafonenews.listview.Aelv;
import com.obravia.vodafonenews.listview.AelvListViewHolder;
import com.obravia.vodafonenews.listview.ClickableMovementMethod;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<News> mNews;
	/**
	 * The read-more and push handlers read this field when they run; each touch listener receives
	 * the value it holds at bind time.
	 */
	private Aelv aelv;
	private final OnNewsListSwipeListener mItemListener;
	
	public void setAelv(Aelv aelv)
	{
		this.aelv = aelv;
	}
	
	public Aelv getAelv()
	{
		return aelv;
	}
	
	public NewsListAdapter(Context context, List<News> news, OnNewsListSwipeListener itemListener){
		
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mNews = news;
		this.mItemListener = itemListener;
	}
	
	@Override
	public int getCount(){
		// A null list counts as empty, so the ListView shows no rows.
		return (mNews != null) ? mNews.size() : 0;
	}
	
	@Override
	public Object getItem(int position){
		return mNews.get(position);
	}
	
	@Override 
	public long getItemId(int position){
		// Ids are row positions, so they change whenever the list order changes.
		return position;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent){		
        final News newsItem = mNews.get(position);
        
        ViewHolder holder;
        
        // A row is inflated only when there is no recycled view. Its views and fonts are set up
        // once here and found again through the tag when the row is reused. With a null parent the
        // root is not attached here; the ListView adds the returned view itself.
        if (convertView == null) 
        {
        	convertView = mInflater.inflate(R.layout.view_news_list_item, null);
        	
        	LinearLayout newsWrap = (LinearLayout) convertView.findViewById(R.id.news_wrap);
            ImageView newsImage = (ImageView) convertView.findViewById(R.id.news_image);
            ImageView newsImageCollapsed = (ImageView) convertView.findViewById(R.id.iv_news_collapsed_image);
            TextView newsTitle = (TextView) convertView.findViewById(R.id.news_title);
            TextView newsTitleCollapsed = (TextView) convertView.findViewById(R.id.tv_news_collapsed_title);
            TextView newsSource = (TextView) convertView.findViewById(R.id.news_source);
            TextView newsSourceCollapsed = (TextView) convertView.findViewById(R.id.tv_news_collapsed_source_n_date);
            TextView newsDate = (TextView) convertView.findViewById(R.id.news_date);
            TextView newsLead = (TextView) convertView.findViewById(R.id.news_lead);
            TextView newsText = (TextView) convertView.findViewById(R.id.news_text);
            Button btnReadMore = (Button)convertView.findViewById(R.id.btn_read_more);
            RelativeLayout layReadMore = (RelativeLayout)convertView.findViewById(R.id.lay_read_more);
            RelativeLayout layNewsCollapsed = (RelativeLayout)convertView.findViewById(R.id.lay_news_collapsed);
            TextView textLinkUrl = (TextView) convertView.findViewById(R.id.tv_news_url);
            
            holder = new ViewHolder(newsImage,
            						newsImageCollapsed,
            						newsTitle, 
            						newsTitleCollapsed,
            						newsLead,
            						newsText,
            						newsSource,
            						newsSourceCollapsed,
            						newsDate,
            						btnReadMore,
            						layReadMore,
            						layNewsCollapsed,
            						textLinkUrl);
 	        
 	        holder.setViewWrap(newsWrap);
 	        
 	        // Typefaces are created from assets once per new row, not on every bind.
 	        Typeface fontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/VodafoneRgBd.ttf");
	        Typeface fontRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/VodafoneRegular.otf");
	        
	        holder.getTitle().setTypeface(fontBold);
	        holder.getText().setTypeface(fontRegular);
	        holder.getTextLinkUrl().setTypeface(fontRegular);
            
        	convertView.setTag(holder);
        } 
        else 
        {
        	holder = (ViewHolder)convertView.getTag();
        }
   
        // Collapsed thumbnail: a null or empty path skips the load, and any exception from Picasso
        // is caught so the rest of the bind still runs.
        try {
        	if(newsItem.getImagePath() != null && !newsItem.getImagePath().isEmpty()){
        		Picasso.with(this.mContext).load(newsItem.getImagePath()).into(holder.getImageCollapsed());
        	}
		} catch (Exception e) {
			
		}
        
        // Reset on every bind because a recycled row may carry another item's state.
        holder.getBtnReadMore().setVisibility(View.VISIBLE);
        
        // Final copy of the holder for the anonymous listeners and the delayed runnable below.
        final ViewHolder holder1 = holder;
        
        holder.getBtnReadMore().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the final parameter captured at bind time; openFull receives the row
				// wrapper and that position, and then the read-more strip is hidden.
				int currentPosition = position;
				
				aelv.openFull(holder1.getViewWrap(), currentPosition);
				
				holder1.getLayReadMore().setVisibility(View.GONE);
			}
  
		});
        
        if(newsItem.getCurrentHeight() == newsItem.getCollapsedHeight()){
        	
        }
        
        // If the current height equals the collapsed height, the row shows the collapsed overlay
        // and drops the article text. Any other height shows the expanded form, with the image set
        // to IMAGE_HEIGHT_EXPANDED dp converted to pixels.
        if(newsItem.getCurrentHeight() == newsItem.getCollapsedHeight()) {
        	holder.getLayNewsCollapsed().setVisibility(View.VISIBLE);
        	holder.getText().setText("");
        } else {
        	holder.getLayNewsCollapsed().setVisibility(View.INVISIBLE);
        	holder.getImage().getLayoutParams().height = (int)DimensionUtils.convertDpToPixel(Constants.IMAGE_HEIGHT_EXPANDED);
        	
        	//Remove images from text
            String text = newsItem.getText().replaceAll("<img[^>]*>", "");
    
        	// Html.fromHtml turns the remaining markup into styled text.
        	holder.getText().setText(Html.fromHtml(text));

        	holder.getText().setMovementMethod(ClickableMovementMethod.getInstance());

        	// These three calls must follow setMovementMethod, which switches focusable and
        	// clickable on for the TextView; turning them back off keeps the text view from taking
        	// focus and clicks.
        	holder.getText().setFocusable(false);
        	holder.getText().setClickable(false);
        	holder.getText().setLongClickable(false);
        }   
        
        // A new gesture listener on every bind carries the current position, so a recycled wrapper
        // never reports the position of the item it showed before.
        holder.getViewWrap().setOnTouchListener(new NewsOnScaleGestureListener(mContext, position, aelv, mItemListener));
        // The row's pixel height comes from the item on every bind, so a recycled row takes the
        // height of its new item.
        holder.getViewWrap().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newsItem.getCurrentHeight()));
        
        if(newsItem.getImagePath() != null && !newsItem.getImagePath().isEmpty()){
        	Picasso.with(this.mContext).load(newsItem.getImagePath()).into(holder.getImage());
        }
        
        holder.getTitle().setText(newsItem.getTitle());
        holder.getTitleCollapsed().setText(newsItem.getTitle());
        
        holder.setTextLength(newsItem.getText().length());
        
        holder.getTextLinkUrl().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = newsItem.getUrl();
		        if (!url.startsWith("http://") && !url.startsWith("https://"))
		           url = "http://" + url;
		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        mContext.startActivity(browserIntent);
			}
		});
        
        try {
        	holder.getLead().setText(newsItem.getLead());
        	holder.getSource().setText("Por: " + newsItem.getSource());
        	// Takes the first ten characters, the yyyy-MM-dd part of a yyyy-MM-ddTHH:mm:ss value.
        	// A null or shorter date throws and is caught: the row then shows the source alone and
        	// no date, not a recycled row's.
        	holder.getSourceCollapsed().setText("Por " + newsItem.getSource() + " " + newsItem.getDate().substring(0, 10));
        	
        	// The expanded date shows the full value with T replaced by a space, so
        	// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
        	holder.getDate().setText(newsItem.getDate().replace("T", " "));
		} catch (Exception e) {
			holder.getSourceCollapsed().setText("Por " + newsItem.getSource());
			holder.getDate().setText("");
		}
        
        convertView.setTag(holder);
        // Stores the holder on the item so code holding the News object can reach the row's views.
        newsItem.setHolder(holder);
        
        // The flag is cleared before posting, so the half-open runs only on the first bind after
        // the item is flagged. The Handler posts to the thread running getView and runs the task
        // after 200 ms.
        if(newsItem.isNewsPush){
        	newsItem.isNewsPush = false;
        	
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	aelv.openHalf(holder1.getViewWrap(), position, false);
		        }
        	}, 200L);
        }
        
        return convertView;
    }
	
	/**
	 * Row holder built on AelvListViewHolder: it implements the base getters and setters for the
	 * expanded views and adds accessors for the collapsed views, the date and the read-more
	 * button.
	 */
	static class ViewHolder extends AelvListViewHolder {
		
		ImageView image;
		ImageView imageCollapsed;
		TextView title;
		TextView titleCollapsed;
		TextView lead;
		TextView text;
		TextView source;
		TextView sourceCollapsed;
		TextView date;
		Button btnReadMore;
		RelativeLayout layReadMore;
		RelativeLayout layNewsCollapsed;
		TextView textLinkUrl;
		
		public ViewHolder(ImageView image,
						  ImageView imageCollapsed,
						  TextView title, 
						  TextView titleCollapsed, 
						  TextView lead,
						  TextView text,
						  TextView source,
						  TextView sourceCollapsed,
						  TextView date,
						  Button btnReadMore,
						  RelativeLayout layReadMore,
						  RelativeLayout layNewsCollapsed,
						  TextView textLinkUrl){
			
			super();
			this.image = image;
			this.imageCollapsed = imageCollapsed;
			this.title = title;
			this.titleCollapsed = titleCollapsed;
			this.lead = lead;
			this.text = text;
			this.source = source;
			this.sourceCollapsed = sourceCollapsed;
			this.date = date;
			this.btnReadMore = btnReadMore;
			this.layReadMore = layReadMore;
			this.layNewsCollapsed = layNewsCollapsed;
			this.textLinkUrl = textLinkUrl;
		}

		@Override
		public ImageView getImage() {
			return image;
		}
		
		public ImageView getImageCollapsed() {
			return imageCollapsed;
		}

		@Override
		public void setImage(ImageView image) {
			this.image = image;
		}
		
		@Override
		public TextView getTitle() {
			return title;
		}
		
		public TextView getTitleCollapsed() {
			return titleCollapsed;
		}

		@Override
		public void setTitle(TextView title) {
			this.title = title;
		}
		
		@Override
		public TextView getText() {
			return text;
		}

		@Override
		public void setText(TextView text) {
			this.text = text;
		}

		
		@Override
		public TextView getLead() {
			return lead;
		}

		@Override
		public void setLead(TextView lead) {
			this.lead = lead;
		}
		
		@Override
		public TextView getSource() {
			return source;
		}
		
		public TextView getSourceCollapsed() {
			return sourceCollapsed;
		}

		@Override
		public void setSource(TextView source) {
			this.source = source;
		}

		public TextView getDate() {
			return date;
		}

		public void setDate(TextView date) {
			this.date = date;
		}
		
		public Button getBtnReadMore() {
			return btnReadMore;
		}
		
		public void setBtnReadMore(Button btnReadMore) {
			this.btnReadMore = btnReadMore;
		}

		@Override
		public RelativeLayout getLayReadMore() {
			return layReadMore;
		}
		
		@Override
		public void setLayReadMore(RelativeLayout layReadMore) {
			this.layReadMore = layReadMore;
		}

		@Override
		public RelativeLayout getLayNewsCollapsed() {
			return layNewsCollapsed;
		}

		@Override
		public TextView getTextLinkUrl() {
			return textLinkUrl;
		}

		@Override
		public void setTextLinkUrl(TextView textLinkUrl) {
			this.textLinkUrl = textLinkUrl;
		}
		
		
	}
}
