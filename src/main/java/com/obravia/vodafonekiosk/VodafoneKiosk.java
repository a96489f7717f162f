package com.obravia.vodafonekiosk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obravia.vodafonekiosk.models.Category;
import com.obravia.vodafonekiosk.models.Favorites;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VodafoneKiosk extends Application {
		
	public static final String 	ADS_SETTINGS = "ADS_SETTINGS",
								APP_FIRST_TIME = "FIRST_TIME",
								/** Services URLs */
								CATEGORIES_URL = "http://catalog.example/categories.json?api_key=YOUR_API_KEY",
								PUBLICATIONS_URL = "http://catalog.example/publications.json?api_key=YOUR_API_KEY",
								KIOSK_SETTINGS = "http://settings.example/JSON/settings_v1.json",
								SEARCH_SERVICE_URL = "http://share.example/search.aspx?search=",
								SHARE_URL = "http://share.example/coverViewer.aspx?pubId=%s&sharetype=%s", 
								/** Query definitions */
								PUBLICATIONS_QUERY = "&publications=",
								CATEGORIES_QUERY = "&categories=",
								/** Preferences key */
								FAVORITES_SETTINGS = "FAVORITES_PUBLICATIONS",
								SUBSCRIBEDS_SETTINGS = "SUBSCRIBEDS_PUBLICATIONS",
								PREFS_CATEGORY = "PREFS_CATEGORY",
								PREFS_SMART_ADS = "SMART_ADS_SETTINGS",
								PREFS_SELECTED_CATEGORY = "SELECTED_CATEGORY",
								PREFS_RELATIONS = "PREFS_RELATIONS",
								SUBSCRIBEDS_NEWS = "SUBSCRIBEDS_NEWS",
								/** Social Sharing constants */
								FACEBOOK_SHARE_URL = "http://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fwww.operator.example%2Fmain%2Fparticulares%2Fapps-servicos%2Fquiosque.htm&t=Agora%20vejo%20as%20capas%20dos%20jornais%20e%20revistas%20no%20Nimbo%20Quiosque.%20Aconselho%20que%20vejam%20esta%20App%20em%20http%3A%2F%2Fwww.operator.example%2Fmain%2Fparticulares%2Fapps-servicos%2Fquiosque.html",
								TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?url=http%3A%2F%2Fwww.operator.example/main/particulares/apps-servicos/quiosque.htm&text=Agora%20vejo%20as%20capas%20dos%20jornais%20e%20revistas%20no%20Nimbo%20Quiosque.",
								MAIL_SHARE_URL = "mailto:?body=Agora%20vejo%20as%20capas%20dos%20jornais%20e%20revistas%20no%20Nimbo%20Quiosque.%20Aconselho%20que%20vejam%20esta%20App%20em%20http%3A%2F%2Fwww.operator.example%2Fmain%2Fparticulares%2Fapps-servicos%2Fquiosque.html",
								MORE_VODAFONE_APPS = "https://www.operator.example/main/particulares/apps-servicos/";

	/** Device dimensions information */
	public static int 			DEVICE_HEIGHT,
								DEVICE_WIDTH,
								DEVICE_HEIGHT_MINUS_APPBAR,
								LIST_HEIGHT,
								MEM_SIZE,
								PUBLICATION_ACTIONS_WIDTH = -1,
								PUBLICATION_ACTIONS_MAX_WIDTH = -1; 
	public static boolean 		IS_LANDSCAPE = false,
								IS_GALLERY_EXPANDED = false,
								IS_TABLET = false,
								SHOULD_REFRESH_CATEGORY = false,
								DEFAULT_SHOW_ADS = false;
	
	private static String mNewsSubscribed;
	
	private static Favorites mFavorites = new Favorites(-1,"Favoritos", R.drawable.favorite_category_icon);
	/**
	 * Maps a publication id to its record id in the subscribers table. A key being present means
	 * the publication is subscribed.
	 */
	@SuppressLint("UseSparseArrays")	private static Map<Integer,Integer> mSubscribeds = new HashMap<Integer,Integer>();		// <pubId,id>
	private static boolean 		mSubscribedsRestored = false;
	private static  SharedPreferences 	mSettings;
	
	/** 
	 * Category variables
	 */
	private List<Category> mCategoryList = new ArrayList<Category>();
	private int mSelectedCategory = -1;
	
	/**
	 * Throws if no category has been selected yet, because the index starts at -1.
	 */
	public Category getSelectedCategory() {
		return mCategoryList.get(mSelectedCategory);
	}
	
	public int getSelectedCategoryIndex() {
		return mSelectedCategory;
	}
	
	/**
	 * Selects a category by list position and marks it active after deactivating the previous one.
	 * A position past the end returns null and keeps the current selection. A negative position
	 * selects index 0, which after setCategories is the Favorites entry. A previous selection
	 * past the end of a reloaded, shorter list has nothing left to deactivate.
	 */
	public Category setSelectedCategory( int pos ) {
		if( pos >= mCategoryList.size() ) {
			return null;
		}
		if( mSelectedCategory != -1 && mSelectedCategory < mCategoryList.size() ) {
			mCategoryList.get( mSelectedCategory).setActive(false);
		}
		
		if( pos < 0 ) {
			mSelectedCategory = 0;
		} else {
			mSelectedCategory = pos;
		}
		Category c = mCategoryList.get( mSelectedCategory );
		c.setActive(true);
		return c;
	}
	
	public void setCategories( List<Category> categories ) {
		
		// Changes the caller's list. Favorites always sits at index 0, and setSelectedCategory
		// relies on that for negative positions.
		categories.add( 0, mFavorites );
		
		// carregar os Favoritos
		restoreFavorites();
				
		// carregar subscritos
		if( !mSubscribedsRestored ) {
			restoreSubscribeds();
			mSubscribedsRestored = true;
		}
		
		mCategoryList = categories;
	}
	
	public List<Category> getCategories() {
		return mCategoryList;
	}
	
	public Category getCategoryById( int id ) {
		
		Category cat = null;
		
		for (Category category : mCategoryList) {
			if( category.getId() == id ) {
				cat = category;
				break;
			}
		}
		
		return cat;
	}
	
	public static String getPublicationsQueryUrl( String pubIds ) {
		return PUBLICATIONS_URL + PUBLICATIONS_QUERY + pubIds;
	}
	
	public static String getPublicationsQueryUrl( Integer ... pubIds ) {
		return PUBLICATIONS_URL + PUBLICATIONS_QUERY + getIdsQueryString(pubIds);
	}
	
	/**
	 * Expects at least one id. A first id of -1 (the Favorites category id) builds a publications
	 * query from the saved favorites and ignores any other ids. With no favorites it returns an
	 * empty string, so callers must treat "" as nothing to fetch.
	 */
	public static String getCategoriesQueryUrl( Integer ... catIds ) {
		String query = "";
		if( catIds[0] == -1 ) {
			// pedido de publicações da categoria de Favoritos 
			String favs = getIdsQueryString(mFavorites.getFavorites()); 
			if( favs.equals("") ) {
				return "";
			} else {
				query = PUBLICATIONS_URL + PUBLICATIONS_QUERY + favs;
			}
		} else {
			// pedido de publicações das categorias recebidas no argumento
			query = PUBLICATIONS_URL + CATEGORIES_QUERY + getIdsQueryString(catIds);
		}
		
		return query;
	}
	
	public static String getShareUrl( Integer pubId, String contentType ) {
		// pubId must not be null. Its text fills the first placeholder and contentType fills the
		// second.
		return String.format(SHARE_URL, pubId.toString(), contentType);
	}
	
	public int getPublicationItemHeight() {
		return (int) getResources().getDimension(R.dimen.publication_item_height);
	}
	
	public int getPublicationActionsWidth() {
		// -1 means the value has not been read yet. The pixel dimension is read once and cached in
		// the static field, and the cast drops fractional pixels.
		if( PUBLICATION_ACTIONS_WIDTH == -1 ) {
			PUBLICATION_ACTIONS_WIDTH = (int) getResources().getDimension(R.dimen.publication_actions_width);
		}
		return PUBLICATION_ACTIONS_WIDTH;
	}
	
	public int getPublicationActionsMaxWidth() {
		if( PUBLICATION_ACTIONS_MAX_WIDTH == -1 ) {
			PUBLICATION_ACTIONS_MAX_WIDTH = (int) getResources().getDimension(R.dimen.publication_actions_max_width);
		}
		return PUBLICATION_ACTIONS_MAX_WIDTH;
	}
	
	/**
	 * Joins ids with commas. For example, (3, 7, 12) gives "3,7,12", and no ids give "".
	 */
	private static String getIdsQueryString( Integer ... ids ) { 
		// IDs da query
		String idsStr = "";
		for (int id : ids) {
			idsStr += "," + id;
		}
		return (idsStr.length() > 0) ? idsStr.substring(1) : "";
	}
	
	/**
	 * Retorna uma instância de Tracker que deverá ser usada pelas Activity para calcular as estatísticas via Google Analytics 
	 * @return Tracker
	 */
	public synchronized Tracker getTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		Tracker tracker = analytics.newTracker(R.xml.global_tracker);
		return tracker;
	}
	
	/**
	 * Must be called before any save, load or restore method in this class, since they all
	 * dereference mSettings.
	 */
	public void setSharedPreferences( SharedPreferences settings ) {
		mSettings = settings;
	}
	
	// ADICIONAR AOS FAVORITOS
	public void addFavorite( int pubId ) {
		mFavorites.addFavorite(pubId);
		saveFavorites();
	}
	
	// ADICIONAR AOS SUBSCRITOS
	public void addSubscribed( Integer pubId, Integer id ) {
		mSubscribeds.put(pubId, id);
		saveSubscribeds();
	}
	
	// REMOVER DOS FAVORITOS
	public void removeFavorite( int pubId ) {
		mFavorites.removeFavorite( pubId );
		saveFavorites();
	}
	
	// OBTER O ID DE REGISTO NA TABELA DE SUBSCRITOES PARA UMA DADA PUBLICACAO
	public Integer idForSubscribedPublication( Integer pubId ) {
		return mSubscribeds.get(pubId);
	}
	
	// REMOVER DAS SUBSCRIÇÕES
	public void removeSubscribed( Integer pubId ) {
		mSubscribeds.remove(pubId);
		saveSubscribeds();
	}
	
	// VERIFICAR SE EXISTE NOS SUBSCRITOS
	public boolean isSubscribedActive( Integer pubId ) {
		return mSubscribeds.containsKey(pubId);
	}
	
	/** Getter para obter os Favoritos */
	public Integer[] getFavorites() {
		return mFavorites.getFavorites();
	}
	
	/** Serializar favoritos e subscritos */
	private String favoritesToString() {
		Integer[] favsArray = getFavorites();
		String favsStr = "";
		
		for (int fav : favsArray) {
			favsStr += "," + fav;
		}
		
		return favsStr.equals("") ? "" : favsStr.substring(1);
	}
	
	/**
	 * Writes each entry as "pubId,id," with a trailing comma. For example, {5=42, 9=43} gives
	 * "5,42,9,43,", in HashMap iteration order.
	 */
	private String subscribedsToString() {
		String strBack = "";
		
		@SuppressWarnings("rawtypes")
		Iterator iterator = mSubscribeds.entrySet().iterator();
	
        while (iterator.hasNext()) {
        	
            @SuppressWarnings("rawtypes")
			Map.Entry pairs = (Map.Entry)iterator.next();
            strBack +=  (pairs.getKey()) + ","
            		+	(pairs.getValue()) + ",";
        }
		return strBack;
	}
	
	/** 
	 * Guarda o JSON das relações Media-Publicação
	 * @param relationsObj JSON das relações
	 */
	public static void saveRelationsJson( String relationsObj ) {
		
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(PREFS_RELATIONS, relationsObj);
		// commit writes synchronously and blocks the calling thread until the write completes.
		editor.commit();
	}
	
	/** 
	 * Devolve, em formato JSON, as relações Media-Publicação
	 * @return JSON relations
	 */
	public static String loadRelationsJson() {
		String relations = mSettings.getString(PREFS_RELATIONS, "");
		
		return relations;

	}

	/** 
	 * Guarda a configuração global de publicidade
	 * @param showAds
	 */
	public static void setAdSettings( boolean showAds ) {
		
		// Unlike the other preference accessors, this one does nothing if setSharedPreferences has
		// not been called yet or if the write throws.
		try {
			if( mSettings != null ) {
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(ADS_SETTINGS, showAds);
				editor.commit();
			}
		} catch (Exception e) {
		}  
	}

	/** 
	 * Obtem a configuração global de publicidade
	 * @return showAds (boolean)
	 */
	public static boolean showAds() {
		return mSettings.getBoolean(ADS_SETTINGS, DEFAULT_SHOW_ADS);
	}
	
	/**
	 * Guarda os Favoritos
	 */
	public void saveFavorites() {

		SharedPreferences.Editor meditor = mSettings.edit();
		meditor.putString(FAVORITES_SETTINGS, favoritesToString());
		meditor.commit();
	}
	
	/**
	 * Guarda o estado do first time
	 */
	public static void saveFirstTime( boolean flag ) {

		SharedPreferences.Editor meditor = mSettings.edit();
		meditor.putBoolean(APP_FIRST_TIME, flag);
		meditor.commit();
	}	
	
	/**
	 * Verificar se é o primeiro acesso
	 * @return boolean
	 */
	public static boolean getFirstTime( ) {

		// Defaults to true, so a fresh install counts as first access until saveFirstTime(false)
		// is stored.
		boolean flag = mSettings.getBoolean(APP_FIRST_TIME, true);
		return flag;
	}
	
	/**
	 * Save ultimo acesso à notificacao
	 */
	public static void saveNewsSubscribed(String newsIdArray) {
		SharedPreferences.Editor meditor = mSettings.edit();
		meditor.putString(SUBSCRIBEDS_NEWS, newsIdArray);
		meditor.commit();
	}

	/**
	 * Get ultimo acesso à notificacao
	 */
	public static String getNewsSubscribed() {
		return mSettings.getString(SUBSCRIBEDS_NEWS, "" );
	}
	
	/**
	 * Guarda os Subscritos
	 */
	private void saveSubscribeds() {

		SharedPreferences.Editor meditor = mSettings.edit();
		meditor.putString(SUBSCRIBEDS_SETTINGS, subscribedsToString());
		meditor.commit();
	}
	
	/** Restaurar a lista de Favoritos */
	public void restoreFavorites() {
		
		// obter a String com os favoritos
		String favsStr = mSettings.getString(FAVORITES_SETTINGS, "");
		if( !favsStr.equals("") ) {
			
			// serializar em array
			String [] auxParser = favsStr.split(",");
			List<Integer> lFavs = new ArrayList<Integer>();
			
			for (String id : auxParser) {
				// Expects the format written by favoritesToString. Any non-numeric item throws
				// NumberFormatException.
				lFavs.add( Integer.parseInt(id) );
			}
			
			// atualizar os Favoritos
			mFavorites.setFavorites(lFavs);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public void restoreSubscribeds() {
		// The query runs asynchronously, so mSubscribeds is not yet updated when this method
		// returns.
		if(InstructionsActivity.mSubscribersTable!= null && InstructionsActivity.mRegistationId != "") {
			
			InstructionsActivity.mSubscribersTable.where().field("deviceToken").eq(InstructionsActivity.mRegistationId)
			.execute(new TableQueryCallback<Subscribers>() {
	            @Override
	            public void onCompleted(List<Subscribers> result, 
	                int count, Exception exception, ServiceFilterResponse response) {
	                    // On failure the current map is kept. On success the server rows replace
	                    // the map as a whole rather than being merged, and the result is then
	                    // persisted.
	                    if (exception == null) {
	                    	
	                    	Map<Integer, Integer> subscribeds = new HashMap<Integer, Integer>();
	                        for (Subscribers item : result) {
	                        	subscribeds.put(item.getPubID(), item.getId());
	                        }
	                        
	                        VodafoneKiosk.mSubscribeds = subscribeds;
	                        saveSubscribeds();
	                    }
	            }
	        });
		}
	}

}
