/*
 * Backs the two-level category menu of MainActivity: each group is a Category and its children are
 * that category's subcategories. Rows are inflated once and reused through convertView. Names are
 * rendered from HTML in bundled fonts, and images load through the image loader held by the
 * activity's context field. Group rows are styled by their expanded state and hide the arrow when
 * there are no subcategories. onGroupExpanded keeps at most one group open by collapsing the one
 * expanded before.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arg.awfar.model.Category;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    Typeface helveticaFont, arial;
    Bitmap bitmap;
    /**
     * Position of the last expanded group; -1 means none has been expanded since the adapter was
     * created.
     */
    int lastExpanded = -1;

    private MainActivity context;
    private List<Category> categories;

    public ExpandableListAdapter(MainActivity context, List<Category> list) {
        this.context = context;
        this.categories = list;
        // The typefaces are loaded from assets once per adapter instead of once per row.
        helveticaFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaLTStd-Bold.otf");

        arial = Typeface.createFromAsset(context.getAssets(),
                "fonts/arial.ttf");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes getSubCategories is non-null for every category; getChildrenCount and
        // getGroupView rely on the same.
        return this.categories.get(groupPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0; since hasStableIds returns false, the list does not rely on these
        // ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        Category subCategory = (Category) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.sub_category_list, null);
        }

        TextView subCategoryName = (TextView) convertView
                .findViewById(R.id.subCategoryName);

        subCategoryName.setTypeface(arial, Typeface.NORMAL);
        // Html.fromHtml turns HTML entities and tags in the localized name into styled text.
        subCategoryName.setText(Html.fromHtml(subCategory.getLocaleName()));

        ImageView subCategoryImage = (ImageView) convertView
                .findViewById(R.id.subCategoryImage);

        // context.context is the activity's field, which holds the shared image loader, display
        // options and first-display animation listener.
        context.context.imageLoader.displayImage(subCategory.getImageUrl(),
                subCategoryImage, context.context.displayImageOptions,
                context.context.animateFirstDisplayListener);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.categories.get(groupPosition).getSubCategories().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        Category category = (Category) getGroup(groupPosition);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.category_list, null);
        }

        TextView categoryName = (TextView) convertView
                .findViewById(R.id.categoryName);
        categoryName.setTypeface(helveticaFont, Typeface.NORMAL);
        categoryName.setText(Html.fromHtml(category.getLocaleName()));

        ImageView groupIndicator = (ImageView) convertView
                .findViewById(R.id.groupIndicator);

        ImageView categoryImage = (ImageView) convertView
                .findViewById(R.id.categoryImage);

        context.context.imageLoader.displayImage(category.getImageUrl(),
                categoryImage, context.context.displayImageOptions,
                context.context.animateFirstDisplayListener);

        // A category with no subcategories cannot expand, so the arrow is hidden and the expanded
        // and collapsed colors below are not applied.
        if (category.getSubCategories().isEmpty()) {
            groupIndicator.setVisibility(View.GONE);
        } else {

            groupIndicator.setVisibility(View.VISIBLE);
            // Because rows are reused, each branch sets the background, image background, arrow
            // and text color, so a reused row does not keep the other state's look.
            if (isExpanded) {

                convertView.setBackgroundColor(context.getResources().getColor(
                        R.color.sliding_menu_expanded));

                categoryImage.setBackgroundColor(context.getResources().getColor(
                        R.color.sliding_menu_expanded));

                groupIndicator.setImageResource(R.drawable.awfar_navigation_arrow_grey);

                categoryName.setTextColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#f4f4f4"));

                categoryImage.setBackgroundColor(context.getResources().getColor(
                        R.color.sliding_menu_base));

                groupIndicator.setImageResource(R.drawable.awfar_navigation_arrow);

                categoryName.setTextColor(Color.BLACK);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Example: expanding group 2 and then group 5 collapses 2 and records 5. Expanding the
        // recorded group again skips the collapse.
        if (lastExpanded != -1 && groupPosition != lastExpanded) {
            context.categoryExpandableListView.collapseGroup(lastExpanded);
        }
        // Not cleared when a group is collapsed by hand, so it always holds the most recently
        // expanded position.
        lastExpanded = groupPosition;
        super.onGroupExpanded(groupPosition);
    }

}
