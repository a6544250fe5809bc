/*
 * Shows one yogurt maker as a pager page, built from the arguments bundle that newInstance fills.
 * onCreateView reads the maker's name, image, instruction text and type from that bundle, sizes
 * the root to half the screen and applies the starting scale the adapter chose. The select button
 * combines the milk and starter choices from the host activity's intent with this maker's values
 * and opens SelectedEquipmentActivity for a result. onCreateView reads every value from the
 * arguments, so the fragment relies on being created through newInstance.
 */
package com.eldetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldetec.R;
import com.eldetec.activity.SelectedEquipmentActivity;
import com.eldetec.activity.YogurtMakerChooseActivity;
import com.eldetec.model.Maker;
import com.eldetec.utils.MyLinearLayout;

import java.util.concurrent.TimeUnit;

public class MakerFragment extends Fragment {
    long timer, timeforNextActivity, time;
    CountDownTimer countDownTimer;
    private int screenHeight;
    private int screenWidth;
    /**
     * Static, so it is shared by every MakerFragment and replaced on each newInstance call.
     */
    private static YogurtMakerChooseActivity context;
    int image;
    /**
     * Cached in onCreateView so the click handler can forward them without reading the bundle
     * again.
     */
    String names, types;

    /**
     * Stores the position, scale and maker fields under fixed keys that onCreateView reads back.
     * Fragment.instantiate attaches the bundle as the fragment's arguments.
     */
    public static Fragment newInstance(YogurtMakerChooseActivity context1, int pos, float scale, Maker maker) {
        Bundle b = new Bundle();
        context = context1;
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        b.putString("name", maker.getName());
        b.putInt("image", maker.getImage());
        b.putString("text", maker.getInstruction());
        b.putString("makertype", maker.getMakertype());
        return Fragment.instantiate(context1, MakerFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing would display the page, so no view is inflated.
        if (container == null) {
            return null;
        }
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.makerf, container, false);

        getWidthAndHeight();
        // The root gets half the screen in each dimension, for example 1080x1920 pixels gives
        // 540x960.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);

        ImageView img = linearLayout.findViewById(R.id.img_maker);
        image = getArguments().getInt("image");
        img.setImageResource(image);

        TextView name = linearLayout.findViewById(R.id.name_maker);
        names = getArguments().getString("name");
        name.setText(names);

        TextView text = linearLayout.findViewById(R.id.text_maker);
        text.setText(getArguments().getString("text"));

        types = getArguments().getString("makertype");

        TextView select = linearLayout.findViewById(R.id.select_maker);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getApplicationContext(), SelectedEquipmentActivity.class);
                // These keys match those MyFragment's select button puts on the intent that opens
                // this activity. Missing int extras fall back to 0.
                String milktype = getActivity().getIntent().getStringExtra("milk");
                String starter = getActivity().getIntent().getStringExtra("name");
                String starterType = getActivity().getIntent().getStringExtra("startertype");
                String title = getActivity().getIntent().getStringExtra("title");
                int starterimage = getActivity().getIntent().getIntExtra("starter", 0);
                int position = getActivity().getIntent().getIntExtra("pos", 0);
                // Milk and starter values are renamed for the next screen, so milk becomes
                // milktype and the starter image becomes starterimg, and then this maker's values
                // are added.
                i.putExtra("title", title);
                i.putExtra("milktype", milktype);
                i.putExtra("starter", starter);
                i.putExtra("startertype", starterType);
                i.putExtra("starterimg", starterimage);
                i.putExtra("maker", names);
                i.putExtra("makertype", types);
                i.putExtra("makerimg", image);
                i.putExtra("pos", position);
                // Started through the activity rather than the fragment, so the result for request
                // code 1 goes to the activity's onActivityResult.
                getActivity().startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        MyLinearLayout root = linearLayout.findViewById(R.id.root);
        // Starting scale from the adapter. The adapter's transformPage rescales the same root view
        // as the pager scrolls.
        root.setScaleBoth(getArguments().getFloat("scale"));
        root.setLayoutParams(l);
        return linearLayout;
    }

    /**
     * Fills screenWidth and screenHeight in pixels from the default display. It must run before
     * the layout params that use them are built.
     */
    private void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Counts down time milliseconds in one-second ticks and keeps the time remaining in
     * timeforNextActivity.
     */
    private void startTimer(long time) {
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                timeforNextActivity = millisUntilFinished;
                // Splits the remainder into hours, minutes and seconds. For 3725000 ms this gives
                // 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so 01:02:05. The string
                // is built and not stored.
                String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            }

            public void onFinish() {
            }
        }.start();
    }
}
