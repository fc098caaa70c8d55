/*
 * Supplies one centred TextView page per title, showing the title in black at size 24, and lets
 * the ViewPager find pages again by their text. Each page object is the view itself, so
 * isViewFromObject compares by identity and destroyItem removes the same view it was given.
 */
package com.lorretra.xysdk.custom;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TextPagerAdapter extends PagerAdapter {
    private List<String> titles;

    public TextPagerAdapter(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page is mapped back to its position by its text. A title no longer in the list gives
        // POSITION_NONE, and with duplicate titles indexOf returns the first match.
        String title = ((TextView) object).getText().toString();
        int index = titles.indexOf(title);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView textView = new TextView(container.getContext());
        textView.setText(titles.get(position));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // setTextSize with a single argument uses scaled pixels.
        textView.setTextSize(24);
        container.addView(textView);
        return textView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
