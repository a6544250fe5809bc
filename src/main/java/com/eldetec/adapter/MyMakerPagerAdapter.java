/*
 * Supplies MakerFragment pages to a ViewPager and also serves as that pager's page transformer.
 * getItem picks each new page's starting scale and maps its looped position onto a list entry.
 * transformPage then rescales every page's MyLinearLayout root while the pager scrolls, shrinking
 * it in step with its distance from the centre.
 */
package com.eldetec.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eldetec.R;
import com.eldetec.activity.YogurtMakerChooseActivity;
import com.eldetec.fragment.MakerFragment;
import com.eldetec.model.Maker;
import com.eldetec.utils.MyLinearLayout;

import java.util.List;

public class MyMakerPagerAdapter extends FragmentPagerAdapter implements ViewPager.PageTransformer {

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.6f;
    /**
     * How much a page shrinks per whole page of offset from the centre, 1.0 - 0.6 = 0.4.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    private MyLinearLayout cur = null;
    private MyLinearLayout next = null;
    private FragmentManager fm;
    private float scale;
    private YogurtMakerChooseActivity context;
    List<Maker> list;

    public MyMakerPagerAdapter(YogurtMakerChooseActivity context, FragmentManager fm, List<Maker> list) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // only the page in the middle of the looped range starts at full size
        if (position == (list.size() * YogurtMakerChooseActivity.LOOPS) / 2)
            scale = BIG_SCALE;
        else scale = SMALL_SCALE;

        position = position % list.size(); // map the looped position back onto the list
        // With 3 makers, looped position 7 becomes index 1, so the fragment receives list item 1
        // and 1 as its pos.
        return MakerFragment.newInstance(context, position, scale, list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void transformPage(View page, float position) {

        MyLinearLayout myLinearLayout = page.findViewById(R.id.root);

        // Scale falls linearly with distance on either side: offset 0 gives 1.0, ±0.5 gives 0.8
        // and ±1 gives 0.6.
        float scale = BIG_SCALE;
        if (position > 0) {
            scale = scale - position * DIFF_SCALE;
        } else {
            scale = scale + position * DIFF_SCALE;
        }
        // Offsets past 2.5 pages would go negative, for example 3 gives 1.0 - 1.2 = -0.2, so the
        // scale is clamped at 0.
        if (scale < 0) scale = 0;
        myLinearLayout.setScaleBoth(scale);
    }
}
