/*
 * Supplies four ViewPager pages for the keyboard setup screen, each an image with a title and a
 * description. The constructor builds the pages once from resources. instantiateItem inflates a
 * page view and adds it to the container, destroyItem removes it, and the returned view itself
 * serves as the page key.
 */
package com.android.inputmethod.latin.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.vinsmart.vboard.R;

//Chuẩn bị dữ liệu cho slide ở trang cài đặt bàn phím
class SetupAdapter extends PagerAdapter{
    private final Item[] items;
    private Context mContext;

    public SetupAdapter(Context context) {
        mContext = context;
        // The array size, the four items below and getCount must all agree; an index past 3 would
        // throw in instantiateItem.
        items = new Item[4];
        //Set dữ liệu
        items[0] = new Item(context.getDrawable(R.drawable.setup_1), context.getResources().getString(R.string.setup_1_title), context.getResources().getString(R.string.setup_1_description));
        items[1] = new Item(context.getDrawable(R.drawable.setup_2), context.getResources().getString(R.string.setup_2_title), context.getResources().getString(R.string.setup_2_description));
        items[2] = new Item(context.getDrawable(R.drawable.setup_3), context.getResources().getString(R.string.setup_3_title), context.getResources().getString(R.string.setup_3_description));
        items[3] = new Item(context.getDrawable(R.drawable.setup_4), context.getResources().getString(R.string.setup_4_title), context.getResources().getString(R.string.setup_4_description));
    }

    class Item {
        Drawable img;
        String title;
        String description;

        public Item(Drawable img, String title, String description) {
            this.img = img;
            this.title = title;
            this.description = description;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root layout parameters from the XML are not applied
        // before addView.
        View view = inflater.inflate(R.layout.item_setup, null);
        ((ImageView) view.findViewById(R.id.setup_img)).setImageDrawable(items[position].img);
        ((TextView) view.findViewById(R.id.title)).setText(items[position].title);
        ((TextView) view.findViewById(R.id.description)).setText(items[position].description);
        // Index 0 puts the new page first among the container's children.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Receives the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity match works because instantiateItem returns the page view as its key.
        return view == object;
    }
}
