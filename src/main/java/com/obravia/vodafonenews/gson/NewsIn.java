package com.obravia.vodafonenews.gson;

import java.util.List;

/**
 * One news feed as Gson reads it: {"news":[...]}.
 */
public class NewsIn {

	private List<News> news;

	public List<News> getNews() {
		return news;
	}
}
