/*
 * Shows the archive of completed achievements as a newest-first list, with each row's name, gold
 * and silver values, an icon read from the app's assets, and the completion time. The user can
 * clear the archive after a confirmation. The list shown is the same ArrayList held in the shared
 * MainActivity.settings, so the sort, the clear and the save all act on the stored data. An ad
 * banner is added only when MainActivity.toShowAdsThisTime is set, and leaving the app through the
 * ad turns that flag off.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ArchiveAchieveActivity extends Activity implements AdListener {
    private AdView adView;
    private ArrayList<Achieve> tempArchiveAchieveList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects a window feature requested
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.archive_achieve);

        // The banner is built and appended to the layout at runtime. When the flag is off, adView
        // stays null.
        if (MainActivity.toShowAdsThisTime) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
            adView = new AdView(this, AdSize.SMART_BANNER, MainActivity.idPubl);
            layout.addView(adView);
            adView.loadAd(new AdRequest());
            adView.setAdListener(this);
            adView.setVisibility(View.VISIBLE);
        }


        // Settings are read from storage only when no copy is in memory yet. Otherwise the
        // instance already held by MainActivity is reused.
        if (MainActivity.settings == null) {
            MainActivity.settings = Settings.load(getApplicationContext(), "settings.ser");
        }

        // A missing archive becomes an empty list stored back into settings, so the adapter and
        // the clear action below have a list to work on.
        if (MainActivity.settings.archiveAchieveList == null) {
            MainActivity.settings.archiveAchieveList = new ArrayList<Achieve>();
        }
        tempArchiveAchieveList = MainActivity.settings.archiveAchieveList;
        // Sorts in place with the arguments swapped, which puts the newest first. For example,
        // entries from 1 March and 5 March end with 5 March on top. A pair where either calendar
        // is null compares as equal.
        Collections.sort(tempArchiveAchieveList, new Comparator<Achieve>() {
            public int compare(Achieve arg0, Achieve arg1) {
                if ((arg0.calendar != null) && (arg1.calendar != null))
                    return arg1.calendar.compareTo(arg0.calendar);
                return 0;
            }
        });

        ListView achieveList = (ListView) findViewById(R.id.archiveAchieveLst);


        // The adapter wraps this same list object. Clearing the settings list therefore empties
        // the adapter's data as well, and notifyDataSetChanged is enough to redraw.
        final ArrayAdapter<Achieve> adapter =
                new ArchiveAchieveAdapter(this, R.id.archiveAchieveNameTV, tempArchiveAchieveList);
        achieveList.setAdapter(adapter);

        ImageButton clearArchiveButton = (ImageButton) findViewById(R.id.imageButtonClearAchieveArchive);
        clearArchiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                // The dialog is built from the root view's context. The negative button has an
                // empty handler, so cancelling only dismisses the dialog.
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(v.getRootView().getContext());
                myAlertDialog.setTitle(getString(R.string.alert));
                myAlertDialog.setMessage(getString(R.string.confirmationText));
                myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        // Clears, then redraws, then writes the emptied settings through
                        // Settings.save.
                        MainActivity.settings.archiveAchieveList.clear();
                        adapter.notifyDataSetChanged();
                        Settings.save(getApplicationContext(), MainActivity.settings);
                    }
                });
                myAlertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                myAlertDialog.show();
            }
        });

    }

    /**
     * Binds archived achievements to rows of archive_achieve_list_item. The resource id given to
     * the constructor only reaches ArrayAdapter, because getView inflates and fills its own
     * layout.
     */
    private class ArchiveAchieveAdapter extends ArrayAdapter<Achieve> {

        private ArrayList<Achieve> items;

        public ArchiveAchieveAdapter(Context context, int textViewResourceId, ArrayList<Achieve> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row from convertView is reused. A new one is inflated only when none is
            // offered, and each shown field is set again below for a non-null entry.
            if (v == null) {
                LayoutInflater vi =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.archive_achieve_list_item, null);
            }
            Achieve o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.archiveAchieveNameTV);
                TextView dateTime = (TextView) v.findViewById(R.id.archiveAchieveTimeTV);

                TextView ttGold = (TextView) v.findViewById(R.id.textViewGoldCoinsArchiveAchieveItem);
                TextView ttSilver = (TextView) v.findViewById(R.id.textViewSilverCoinsArchiveAchieveItem);


                if (tt != null) {
                    tt.setText(o.name);
                }
                if (ttGold != null) {
                    ttGold.setText("" + o.getGold());
                }
                if (ttSilver != null) {
                    ttSilver.setText("" + o.getSilver());
                }
                ImageView img = (ImageView) v.findViewById(R.id.imgArchiveAchieve);
                // When loadDrawableFromAsset returns null, the image view is left empty for that
                // row.
                img.setImageDrawable(loadDrawableFromAsset(o.imgSource));


                if (dateTime != null) {
                    // The day of year and the year are compared with today's. A match shows the
                    // "today" label with the time. Otherwise it shows month, day and time, e.g.
                    // "Mar 05 14:30". An entry without a calendar gets empty text.
                    if (o.calendar != null) {
                        int archivedDay = o.calendar.get(Calendar.DAY_OF_YEAR);
                        int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                        if (archivedDay == curDay && o.calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            dateTime.setText(getString(R.string.todayShort) + " " + sdf.format(o.calendar.getTime()));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm");
                            dateTime.setText(sdf.format(o.calendar.getTime()));
                        }
                    } else
                        dateTime.setText("");
                }
            }
            return v;
        }
    }

    /**
     * Opens the named asset, decodes it into a Drawable and closes the stream. On an IOException
     * it logs and returns null instead of throwing.
     */
    public Drawable loadDrawableFromAsset(String pathImage) {
        Drawable d = null;
        try {
            InputStream stream = getAssets().open(pathImage);
            d = Drawable.createFromStream(stream, null);
            stream.close();
        } catch (IOException e) {
            Log.d("SERGANT", "Couldnt load Drawable from Asset in ArchiveAchieve");
        }
        return d;
    }

    ///////////////////////////////banner section/////////////////////////////
    @Override
    public void onDismissScreen(Ad arg0) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        // A failed load is only logged, and the banner view stays in the layout.
        Log.d("VLAD", "onFailedToReceiveAd (" + error + ")");
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
        // Clears the static flag, so screens that check it later in this process skip the banner.
        // This screen's banner is hidden at once.
        MainActivity.toShowAdsThisTime = false;
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onPresentScreen(Ad arg0) {

    }

    @Override
    public void onReceiveAd(Ad arg0) {

    }

    ///////////////////////////////end of banner section/////////////////////////////

}
