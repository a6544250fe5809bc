/*
 * Shows one yogurt starter as a pager page, built from the arguments bundle that newInstance
 * fills. onCreateView reads the starter's name, image, type and position, sizes the root to half
 * the screen and applies the starting scale. The select button passes the milk choice from the
 * host intent, together with this starter's values, to YogurtMakerChooseActivity, which is started
 * for a result.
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
import com.eldetec.activity.StarterChooseActivity;
import com.eldetec.activity.YogurtMakerChooseActivity;
import com.eldetec.model.Starter;
import com.eldetec.utils.MyLinearLayout;

import java.util.concurrent.TimeUnit;

public class MyFragment extends Fragment {
    long timeforNextActivity;
    private int screenHeight;
    private int screenWidth;
    /**
     * Static, so every MyFragment shares it and each newInstance call overwrites it.
     */
    private static StarterChooseActivity context;
    int pos, image;
    String names, types;

    /**
     * Stores the position, scale and starter fields under fixed keys that onCreateView reads back
     * as the fragment's arguments.
     */
    public static Fragment newInstance(StarterChooseActivity context, int pos, float scale, Starter starter) {
        Bundle b = new Bundle();
        MyFragment.context = context;
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        b.putString("name", starter.getName());
        b.putInt("image", starter.getImage());
        b.putString("type", starter.getType());
        return Fragment.instantiate(context, MyFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container there is nowhere to attach the page, so no view is created.
        if (container == null) {
            return null;
        }
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.mf, container, false);

        getWidthAndHeight();
        // Half the screen in each dimension, for example 720x1280 pixels gives a 360x640 root.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);

        ImageView img = linearLayout.findViewById(R.id.img_yogurt1);
        image = getArguments().getInt("image");
        img.setImageResource(image);

        TextView name = linearLayout.findViewById(R.id.name_yogurt1);
        names = getArguments().getString("name");
        name.setText(names);

        TextView type = linearLayout.findViewById(R.id.type_starter);
        types = getArguments().getString("type");
        type.setText(types);

        // Kept in a field so the click handler can forward it to the next screen under pos.
        pos = getArguments().getInt("pos");

        TextView select = linearLayout.findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getApplicationContext(), YogurtMakerChooseActivity.class);
                // The host intent gives the milk under milk and the full title under milkfull. The
                // title is passed on as title, which MakerFragment reads back.
                String milk = getActivity().getIntent().getStringExtra("milk");
                String title = getActivity().getIntent().getStringExtra("milkfull");
                i.putExtra("milk", milk);
                i.putExtra("name", names);
                i.putExtra("startertype", types);
                // The starter's image resource id goes under starter and its name under name.
                // MakerFragment reads both back under those keys.
                i.putExtra("starter", image);
                i.putExtra("title", title);
                i.putExtra("pos", pos);
                // Started through the activity, so the result for request code 1 goes to the
                // activity rather than to this fragment.
                getActivity().startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        MyLinearLayout root = linearLayout.findViewById(R.id.root);
        // Starting scale from the arguments. Scrolling later rescales this same root view.
        root.setScaleBoth(getArguments().getFloat("scale"));
        root.setLayoutParams(l);
        return linearLayout;
    }

    /**
     * Reads the default display's size in pixels into the two screen fields that onCreateView
     * uses.
     */
    private void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Ticks once a second for time milliseconds and records the time left in timeforNextActivity.
     */
    private void startTimer(long time) {
        new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                timeforNextActivity = millisUntilFinished;
                // Splits the remainder into hours, minutes and seconds. For 59000 ms this gives 0
                // hours, 0 minutes and 59 seconds, so 00:00:59. The string is not stored.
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
