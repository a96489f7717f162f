/*
 * Binds a list of CategoryNews items to rows built from the same item layout the category list
 * uses, and keeps the list by reference. getView recycles rows through a ViewHolder tag. It also
 * stores each item's id under a separate tag key, so code that receives a row can read which news
 * category the row shows. The position is used as the item id.
 */
package com.obravia.vodafonekiosk.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.models.CategoryNews;

import java.util.List;

@SuppressLint("DefaultLocale")
public class CategoryNewsListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CategoryNews> mCategories;
    private Context mContext;

    public CategoryNewsListAdapter(Context ctx, List<CategoryNews> categories) {
        mInflater = LayoutInflater.from(ctx);
        mCategories = categories;
        mContext = ctx;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CategoryNews category = mCategories.get(position);

        // Only a fresh row looks up its name view and sets the typeface; a recycled row reuses the
        // cached holder from its plain tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_category_list_item, null);

            holder = new ViewHolder();
            holder.mCategoryName = (TextView) convertView.findViewById(R.id.category_name);

            Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/VodafoneRegular.otf");
            holder.mCategoryName.setTypeface(tfRegular);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A keyed tag is stored next to the plain tag, so the category id doesn't overwrite
        // the ViewHolder that the else branch reads back. A recycled row takes its new category's id.
        convertView.setTag(R.id.news_category_key,category.getId());

        holder.mCategoryName.setText(category.getName());
        // Active items show as disabled rows. The else branch re-enables a recycled row that last
        // showed an active item.
        if(category.isActive()) {
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mCategoryName;
        ImageView mCategoryIcon;
    }
}
