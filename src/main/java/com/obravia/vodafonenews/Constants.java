/*
 * Shared compile-time values: news feed endpoints, row and image heights, read-more settings, a
 * timeout, two key strings, local ad asset pages and ad placement ids.
 */
package com.obravia.vodafonenews;

public class Constants {

	public static final String NEWS_IOL = "https://newsfeed.example/api/getdesporto";
	public static final String NEWS_OBSERVADOR = "https://newsfeed.example/api/getobservador";
	public static final String NEWS_ALL = "https://newsfeed.example/tables/NewsData?$select=jsondata";
	
	//VARIABLES
	public static final int IMAGE_HEIGHT_COLLAPSED = 100; 
	/**
	 * Used as dp: the news adapter converts it with DimensionUtils.convertDpToPixel before sizing
	 * the expanded image.
	 */
	public static final int IMAGE_HEIGHT_EXPANDED = 180;
	
	public static final int NEWS_HEIGHT_COLLAPSED = 100;
	public static final int NEWS_HEIGHT_EXPANDED = 4000;
	
	//TAMANHO DO TEXTO RESUMIDO NA LISTA DE NOTICIAS
	public static final int MAX_TEXT_TO_READ_MORE = 200; 
	//True = mostra o texto resumido
	//False = mostra o texto completo
	public static final boolean IS_READMORE_ENABLED = true; 
	
	public static final int TIMEOUT_LENGTH = 20000; 
	
	public static final String SMART_ADS_TIMESTAMP = "smart_ads_timestamp";
	public static final String SMART_ADS_INSTALL_TIMESTAMP = "smart_ads_install_timestamp";
	
	/**
	 * android_asset file URLs, which load pages from the app's assets folder, one for tablets and
	 * one for phones.
	 */
	public static final String ADS_SCRIPT_TABLET = "file:///android_asset/ads_script_tablet.html";
	public static final String ADS_SCRIPT_SMARTPHONE = "file:///android_asset/ads_script.html";
	
	public static final int siteId = 0;
	public static final int formatId = 0;
	public static final String pageId = "YOUR_PAGE_ID";
	
}
