package com.meldenor.liferpg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenor.liferpg.adapters.AbstractWheelTextAdapter;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Calendar;

/**
 * Screen for adding or changing an everyday task, with a minute wheel and a schedule client.
 */
public class AddEverydayActivity extends Activity implements AdListener {

    private int idChosen; //id выбранной ежедневной задачи

    private boolean toChange; //менять ли текущее значение, или добавить новое
    private AdView adView; //реклама

    //характеристики для задачи
    private int difficulty; //сложность(0-легкая, 1 - средняя, 2 - трудная)

    private ScheduleClient scheduleClient; //класс расписания

    //календарь для занесения в него расписания
    private Calendar notificationCalendar;

    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onStop() {
        // The client is unbound only if it was created; the field is null until assigned.
        // Unbinding happens before super.onStop().
        if (scheduleClient != null)
            scheduleClient.doUnbindService();
        super.onStop();
    }

    public void onDismissScreen(Ad ad) {
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) {
        Log.d("VLAD", "onFailedToReceiveAd (" + arg1 + ")");
    }

    public void onLeaveApplication(Ad ad) {
        //если ушли из приложения, то выключаем показ рекламы в этот раз
        MainActivity.toShowAdsThisTime = false;
        // Turning off the static flag hides banners on the other screens as well.
        adView.setVisibility(View.GONE);
    }

    public void onPresentScreen(Ad ad) {
    }

    public void onReceiveAd(Ad ad) {
    }

    /**
     * класс обработчика минут
     */
    private class MinuteArrayAdapter extends AbstractWheelTextAdapter {
        Calendar calendar;

        protected MinuteArrayAdapter(Context context) {
            super(context, R.layout.wheel_text_item, 0);
            setItemTextResource(R.id.text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The label is written here after the base call, which is why getItemText returns an
            // empty string.
            View view = super.getItem(index, cachedView, parent);
            // Index maps to minutes in steps of 5. Example: index 7 shows "35". Indexes 0 and 1
            // become "00" and "05" so every label has two digits.
            TextView tv = (TextView) view.findViewById(R.id.text);
            //значения идут с шагом 5 минут
            tv.setText("" + index * 5);

            //для 0 и 5 минут добавляем ведущий ноль
            if (index == 0 || index == 1)
                tv.setText("0" + index * 5);
            return view;
        }

        @Override
        public int getItemsCount() {

            // Twelve items cover 0 to 55 minutes.
            return 12;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

}
