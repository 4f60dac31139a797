/*
 * Shows archived to-do entries newest first, with each name and its date, and lets the user empty
 * the archive after confirming. It works directly on the ArrayList held in MainActivity.settings,
 * so the in-place sort, the clear and the save all change the stored archive. Rows reuse the
 * ordinary to-do list item layout with its priority marker hidden. An ad banner is added only
 * while MainActivity.toShowAdsThisTime is set.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ArchiveToDoActivity extends Activity implements AdListener {
    private AdView adView;
    private ArrayList<ToDo> tempArchiveToDoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, or requesting the feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.archive_todo);

        if (MainActivity.toShowAdsThisTime) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
            adView = new AdView(this, AdSize.SMART_BANNER, MainActivity.idPubl);
            layout.addView(adView);
            AdRequest request = new AdRequest();
            adView.loadAd(request);
            adView.setAdListener(this);
            adView.setVisibility(View.VISIBLE);
        }


        // Reuses the settings already in memory and loads them from the settings.ser file only
        // when none are there.
        if (MainActivity.settings == null) {
            MainActivity.settings = Settings.load(getApplicationContext(), "settings.ser");
        }

        // Puts an empty list into settings when none exists, so the sort, the adapter and the
        // clear action never get null.
        if (MainActivity.settings.archiveTodoList == null) {
            MainActivity.settings.archiveTodoList = new ArrayList<ToDo>();
        }
        tempArchiveToDoList = MainActivity.settings.archiveTodoList;
        // Comparing the second argument to the first gives descending order. A 10 May entry
        // therefore lands above a 2 May entry. Pairs with a null calendar count as equal.
        Collections.sort(tempArchiveToDoList, new Comparator<ToDo>() {
            public int compare(ToDo arg0, ToDo arg1) {
                if ((arg0.calendar != null) && (arg1.calendar != null))
                    return arg1.calendar.compareTo(arg0.calendar);
                return 0;
            }
        });

        ListView todoList = (ListView) findViewById(R.id.archiveTodoLst);
        // Backed by the same list object as settings.archiveTodoList, which is why clearing that
        // list and calling notifyDataSetChanged updates the view.
        final ArrayAdapter<ToDo> adapter =
                new ArchiveToDoAdapter(this, R.id.textViewToDo, tempArchiveToDoList);
        todoList.setAdapter(adapter);


        ImageButton clearArchiveButton = (ImageButton) findViewById(R.id.imageButtonClearTodoArchive);
        clearArchiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(v.getRootView().getContext());
                myAlertDialog.setTitle(getString(R.string.alert));
                myAlertDialog.setMessage(getString(R.string.confirmationTextToDo));
                myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        // Empties the archive, refreshes the list, then saves the whole settings
                        // object. Cancelling runs an empty handler and only closes the dialog.
                        MainActivity.settings.archiveTodoList.clear();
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

    private class ArchiveToDoAdapter extends ArrayAdapter<ToDo> {

        private ArrayList<ToDo> items;

        public ArchiveToDoAdapter(Context context, int textViewResourceId, ArrayList<ToDo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is offered and inflates a new one otherwise. Because
            // of that reuse, each view below is reset for every non-null entry.
            if (v == null) {
                LayoutInflater vi =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.todo_list_item, null);
            }
            ToDo o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.textViewToDo);
                TextView dateTime = (TextView) v.findViewById(R.id.dateTimeTV);
                // Archived rows show no priority, so the marker from the shared layout is removed
                // from the row.
                ImageView priorityLine = (ImageView) v.findViewById(R.id.imageViewTodoPriority);
                if (priorityLine != null) {
                    priorityLine.setVisibility(View.GONE);
                }

                if (tt != null) {
                    tt.setText(o.name);
                }


                // The "today" label is chosen by day of year and year. Other days show month, day
                // and time. A missing calendar shows empty text.
                if (dateTime != null) {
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

    ///////////////////////////////banner section/////////////////////////////
    @Override
    public void onDismissScreen(Ad arg0) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        // Load failures are logged only.
        Log.d("VLAD", "onFailedToReceiveAd (" + error + ")");
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
        // Turning off the static flag stops later screens in this process from adding a banner,
        // and this one is hidden immediately.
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
