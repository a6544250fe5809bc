/*
 * Supplies one MyFragment page per Starter in the list to a ViewPager, and rescales each page as
 * it scrolls. getItem gives position 0 the big scale and every other page the small one, because
 * the pager opens centred on the first page. transformPage then resets the scale of each page's
 * root MyLinearLayout on every scroll step, from that page's offset.
 */
package com.eldetec.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eldetec.R;
import com.eldetec.activity.StarterChooseActivity;
import com.eldetec.fragment.MyFragment;
import com.eldetec.model.Starter;
import com.eldetec.utils.MyLinearLayout;

import java.util.List;

/**
 * The starter carousel's pages; as a page transformer it scales each page by its distance from
 * the centre, as MyMakerPagerAdapter does for the makers.
 */
public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.PageTransformer {

    /**
     * The activity handed to every page fragment.
     */
    private StarterChooseActivity context;
    /**
     * Held by reference, so the page count and order follow this list.
     */
    List<Starter> list;

    public MyPagerAdapter(StarterChooseActivity context, FragmentManager fm, List<Starter> list) {
        super(fm);
        this.context = context;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the first page starts enlarged; the rest start at the small size until
        // transformPage rescales them.
        float scale = position == 0 ? MyMakerPagerAdapter.BIG_SCALE : MyMakerPagerAdapter.SMALL_SCALE;
        return MyFragment.newInstance(context, position, scale, list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void transformPage(View page, float position) {
        MyLinearLayout myLinearLayout = page.findViewById(R.id.root);
        // Offset 0 is centred and ±1 is one page away, so a half-scrolled page (0.5) gets
        // BIG_SCALE minus half of DIFF_SCALE.
        float scale = MyMakerPagerAdapter.BIG_SCALE - Math.abs(position) * MyMakerPagerAdapter.DIFF_SCALE;
        // Clamped at 0 so pages far off centre never get a negative scale.
        myLinearLayout.setScaleBoth(Math.max(scale, 0));
    }
}
