/*
 * Screen for reordering and removing favorite publications in a drag-sort list. onCreate reads the
 * favorite id array from the application object and lists publication names from the first
 * category, one per favorite slot. Each drop or remove changes the adapter, applies the same
 * change to arrFavorites, and then writes the array as a comma-separated string to the "favs"
 * preferences. The stored order therefore follows the screen after every gesture. The button only
 * closes the screen.
 */
package com.obravia.vodafonekiosk.custom;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.obravia.vodafonekiosk.models.Category;
import com.obravia.vodafonekiosk.models.Favorites;
import com.obravia.vodafonekiosk.models.Publication;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyListViewDragSort extends ListActivity {
	private SharedPreferences mSettings;

    private ArrayList<String> list = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * Holds the favorite ids in display order. The drop and remove listeners keep this array
     * aligned with the adapter's list, index by index.
     */
    private Integer [] arrFavorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_order);
        mSettings = getSharedPreferences("favs", MODE_PRIVATE);
        DragSortListView lv = (DragSortListView) getListView();

        lv.setDropListener(onDrop);
        lv.setRemoveListener(onRemove);

        lv.setDragScrollProfile(ssProfile);

        arrFavorites = ((VodafoneKiosk)getApplication()).getFavorites();
        List<Category> category = ((VodafoneKiosk)getApplication()).getCategories();
        // The first category must be a Favorites instance, or this cast throws.
        Favorites cateFav = (Favorites) category.get(0);

        for(int i = 0; i < arrFavorites.length; i++){
        	// Any index with no matching publication is skipped, so the list can end up shorter
        	// than arrFavorites.
        	try{
        		Publication faves =	cateFav.getPublications().get(i);
            	list.add(faves.getName());
        	}catch(Exception e){

        	}

        }
        adapter = new ArrayAdapter<String>(this, R.layout.list_item_handle_right, R.id.text, list);
        setListAdapter(adapter);

        setFontTypeFace();
        createListeners();
    }

    private void setFontTypeFace()
    {
    	Typeface tfRegular =  Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/VodafoneRegular.otf");
    	((TextView)findViewById(R.id.order_favorite_title)).setTypeface(tfRegular);
    	((Button)findViewById(R.id.order_favorite_button)).setTypeface(tfRegular);
    }

    private void createListeners()
    {
    	View btn = findViewById(R.id.order_favorite_button);
    	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
       		 	finish();
			}
		});
    }

    private DragSortListView.DropListener onDrop =
        new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                final String item = adapter.getItem(from);

                adapter.notifyDataSetChanged();
                adapter.remove(item);
                adapter.insert(item, to);
               
                orderFavorites(from, to);
            }
        };

    private DragSortListView.RemoveListener onRemove =
        new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            	// The entry also leaves arrFavorites and the saved preference, so both keep the
            	// order on screen.
            	adapter.remove(adapter.getItem(which));
            	List<Integer> favorites = new ArrayList<Integer>(Arrays.asList(arrFavorites));
            	// Because the argument is an int, List.remove uses the index overload and drops
            	// the entry at that position, not an equal Integer value.
            	favorites.remove(which);
            	arrFavorites = favorites.toArray(new Integer[0]);
            	saveFavorites();
            }
        };

    private DragSortListView.DragScrollProfile ssProfile =
        new DragSortListView.DragScrollProfile() {
    		@Override
    		public float getSpeed(float w, long t) {
    			// Past 0.8, the speed jumps to the item count divided by 0.001, so 20 items give
    			// 20000. Below 0.8 the speed grows linearly, so a w of 0.5 gives 5.
    			if (w > 0.8f) {
    				// Traverse all views in a millisecond
    				return ((float) adapter.getCount()) / 0.001f;
    			} else {
    				return 10.0f * w;
    			}
    		}
    	};

    /**
     * Moves one id from index from to index to by shifting the ids in between, which mirrors the
     * adapter's remove and insert. For example, [4,8,15,16] with from 0 and to 2 becomes
     * [8,15,4,16], and from 3 to 1 gives [4,16,8,15].
     */
    private void orderFavorites(int from, int to)
    {
    	int tmpFav = arrFavorites[from];
		if (from < to) {
            for (int i = from; i < to; i++) {
            	arrFavorites[i] = arrFavorites[i + 1];
            }
        } else {
            for (int i = from; i > to; i--) {
            	arrFavorites[i] = arrFavorites[i - 1];
            }
        }

		arrFavorites[to] = tmpFav;

		saveFavorites();
    }

    private void saveFavorites()
    {
    	// save favorite
    	SharedPreferences.Editor editor = mSettings.edit();

    	editor.putString(VodafoneKiosk.FAVORITES_SETTINGS, favoritesToString());

    	// commit writes the preference synchronously before it returns.
    	editor.commit();
    }

    private String favoritesToString()
    {
    	// Each id gets a leading comma and the first comma is then cut off, so [8,15,4] becomes
    	// "8,15,4". An empty array gives an empty string.
    	String result = "";
    	for(int fav : arrFavorites)
    	{
    		result += "," + fav;
    	}

    	return (result.equals("")) ? "" : result.substring(1);
    }
}
