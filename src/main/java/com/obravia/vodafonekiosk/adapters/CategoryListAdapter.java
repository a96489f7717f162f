/*
 * Feeds a list view with one row per Category from the list passed in, which the adapter keeps by
 * reference. getView inflates the row layout only when no recycled view is given, caches the name
 * and icon views in a ViewHolder stored as the view's tag, and then rebinds the name, the enabled
 * state and the icon on every call. The position doubles as the item id, so ids follow the list
 * order.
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
import com.obravia.vodafonekiosk.models.Category;

import java.util.List;

@SuppressLint("DefaultLocale")
public class CategoryListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Category> mCategories;
    private Context mContext;

    public CategoryListAdapter(Context ctx, List<Category> categories) {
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
        Category category = mCategories.get(position);

        // Only a fresh row builds a holder and sets the typeface; a recycled row gets both back
        // through its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_category_list_item, null);

            holder = new ViewHolder();
            holder.mCategoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.mCategoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);

            Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/VodafoneRegular.otf");
            holder.mCategoryName.setTypeface(tfRegular);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mCategoryName.setText(category.getName());
        // An active category's row is disabled and any other is enabled. Both branches are needed
        // because a recycled row keeps whatever state its last category set.
        if(category.isActive()) {
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }

        // The icon is set or hidden on every bind, because a recycled row would otherwise keep the
        // icon of a category that had one.
        if(category.hasIcon()) {
            holder.mCategoryIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.button_favorites_appbar));
            holder.mCategoryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mCategoryIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mCategoryName;
        ImageView mCategoryIcon;
    }
}
