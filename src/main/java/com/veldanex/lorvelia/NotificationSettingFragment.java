/*
 * Shows a screen where the user turns update notifications on or off and picks how often they
 * come. The on/off flag, the chosen radio index (0 daily, 1 two days, 2 five days, 3 fifteen days,
 * 4 monthly) and the matching interval are all kept in Preference. Views are wired in
 * onActivityCreated, which needs the context saved by onAttach. Radio taps only store the choice
 * and set userChanged. onStop then hands the stored interval to UpdateUtils.setUpdateAlarm.
 */
package com.veldanex.lorvelia;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.appnext.softwareupdateui.fragments.BaseFragment;
import com.appnext.softwareupdateui.fragments.Preference;
import com.appnext.softwareupdateui.fragments.UpdateUtils;
import com.appnext.softwareupdateui.notification.NotificationValue;
import com.lorvelia.dailyuseapps.R;

import engine.app.analytics.AnalyticsLogger;

public class NotificationSettingFragment extends BaseFragment {

    /**
     * Created in onActivityCreated from the attached context. The toggle, the radio handlers and
     * onStop all read and write through it.
     */
    private Preference preference;
    private RadioGroup radioGroup;
    private int radioSelected;
    private RadioButton radioDaily;
    private RadioButton radioTwoDays;
    private RadioButton radioFiveDays;
    private RadioButton radioFifteenDays;
    private RadioButton radioMonthly;
    /**
     * Set in onAttach, which runs before onActivityCreated, so the Preference and analytics calls
     * made there have a context.
     */
    private Context context;
    /**
     * Set by any radio tap and checked in onStop. While it is false, stopping the fragment
     * schedules no alarm.
     */
    private boolean userChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the library's resources, while the toolbar id below is looked up
        // through the app's own R class.
        return inflater.inflate(com.appnext.softwareupdateui.R.layout.activitysetting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so this is the inflated layout.
        View view = getView();
        Toolbar toolbar = view.findViewById(R.id.toolbar_main);
        toolbar.setTitle(getResources().getString(com.appnext.softwareupdateui.R.string.notification_setting));
        toolbar.setTitleTextColor(Color.WHITE);

        preference = new Preference(context);

        ToggleButton toggleButton = view.findViewById(com.appnext.softwareupdateui.R.id.toggleButton);
        radioDaily = view.findViewById(com.appnext.softwareupdateui.R.id.radioButton1);
        radioTwoDays = view.findViewById(com.appnext.softwareupdateui.R.id.radioButton);
        radioFiveDays = view.findViewById(com.appnext.softwareupdateui.R.id.radioButton2);
        radioFifteenDays = view.findViewById(com.appnext.softwareupdateui.R.id.radioButton3);
        radioMonthly = view.findViewById(com.appnext.softwareupdateui.R.id.radioButton4);
        radioGroup = view.findViewById(com.appnext.softwareupdateui.R.id.radioGroup);

        Button button = view.findViewById(com.appnext.softwareupdateui.R.id.collrado);
        // Whether notifications are on decides if the radio group is shown and a radio is
        // pre-checked.
        boolean isSelected = preference.isKeyChecked();

        if (isSelected) {
            toggleButton.setSelected(true);
            radioGroup.setVisibility(View.VISIBLE);
            // This field is refreshed here, when the toggle is switched on and on stop. Radio
            // clicks write the preference but not this field.
            radioSelected = preference.getRadioSelected();
            System.out.println("ActivitySetting here is RadioButton " + radioSelected);
            // Each stored index checks one radio. An index outside 0 to 4 leaves none checked.
            if(radioSelected == 0){
                radioDaily.setChecked(true);
            }else if(radioSelected == 1){
                radioTwoDays.setChecked(true);
            }else if(radioSelected == 2){
                radioFiveDays.setChecked(true);
            }else if(radioSelected == 3){
                radioFifteenDays.setChecked(true);
            }else if(radioSelected == 4){
                radioMonthly.setChecked(true);
            }
        }

        // Set before the listener below is attached, so restoring the saved state logs no event
        // and writes nothing back.
        toggleButton.setChecked(isSelected);

        System.out.println("ActivitySetting here is preference value " + isSelected);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning notifications on stores the flag, shows the group and re-checks the
                // radio for the stored index, so the group shows the last saved interval.
                if (isChecked) {
                    toggleButton.setSelected(true);
                    AnalyticsLogger.logEvent(context, "Notification_ON");
                    preference.setKeyChecked(true);
                    radioGroup.setVisibility(View.VISIBLE);
                    radioSelected = preference.getRadioSelected();

                    System.out.println("ActivitySetting here is RadioButton " + radioSelected);
                    if(radioSelected == 0){
                        radioDaily.setChecked(true);
                    }else if(radioSelected == 1){
                        radioTwoDays.setChecked(true);
                    }else if(radioSelected == 2){
                        radioFiveDays.setChecked(true);
                    }else if(radioSelected == 3){
                        radioFifteenDays.setChecked(true);
                    }else if(radioSelected == 4){
                        radioMonthly.setChecked(true);
                    }

                    System.out.println("Notification Services Start");
                } else {
                    AnalyticsLogger.logEvent(context, "Notification_OFF");
                    radioGroup.setVisibility(View.GONE);
                    preference.setKeyChecked(false);
                    toggleButton.setSelected(false);

                    System.out.println("Notification Services Stop");
                }
            }
        });

        // These are click listeners, not checked-change listeners. The setChecked calls above and
        // in onStop therefore store nothing; only a user tap does.
        radioDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "Notification_Setting_Daily");
                // Each handler stores both the index, used to re-check the radio, and the interval
                // that onStop schedules. For example, tapping daily stores 0 and
                // NOTIFICATIOM_ONEDAY.
                preference.setRadioSelected(0);
                userChanged = true;
                preference.setServiceTime(NotificationValue.NOTIFICATIOM_ONEDAY);
            }
        });

        radioTwoDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "Notification_Setting_2_Days");
                preference.setRadioSelected(1);
                userChanged = true;
                preference.setServiceTime(NotificationValue.NOTIFICATIOM_TWODAY);
            }
        });

        radioFiveDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "Notification_Setting_5_Days");
                preference.setRadioSelected(2);
                userChanged = true;
                preference.setServiceTime(NotificationValue.NOTIFICATIOM_FIVEDAY);
            }
        });

        radioFifteenDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "Notification_Setting_15_Days");
                preference.setRadioSelected(3);
                userChanged = true;
                preference.setServiceTime(NotificationValue.NOTIFICATIOM_FIFTEENDAY);
            }
        });

        radioMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "Notification_Setting_monthly");
                preference.setRadioSelected(4);
                userChanged = true;
                preference.setServiceTime(NotificationValue.NOTIFICATIOM_MONTHLYDAY);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The radio is re-checked from the stored interval, which radio clicks write.
        radioSelected = preference.getRadioSelected();
        if (radioSelected == 0) {
            radioDaily.setChecked(true);
        } else if (radioSelected == 1) {
            radioTwoDays.setChecked(true);
        } else if (radioSelected == 2) {
            radioFiveDays.setChecked(true);
        } else if (radioSelected == 3) {
            radioFifteenDays.setChecked(true);
        } else if (radioSelected == 4) {
            radioMonthly.setChecked(true);
        }

        System.out.println("ActivitySetting here is charsequence onStop " + radioFiveDays.getText());

        // The alarm is rescheduled only after a radio tap in this fragment. Flipping the toggle
        // alone does not call setUpdateAlarm.
        if (userChanged) {
            // getContext is null once the fragment is detached, and scheduling is skipped in that
            // case.
            if (getContext() != null) {
                // The interval is read back from the preference, so it is the one from the most
                // recent tap.
                long serviceTime = preference.getServiceTime();
                UpdateUtils.setUpdateAlarm(getContext(), serviceTime);
                System.out.println("notification preference value " + serviceTime + " radioButton value " + preference.getRadioSelected());
            }
        }
    }
}
