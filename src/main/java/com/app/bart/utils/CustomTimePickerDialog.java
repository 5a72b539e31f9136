/*
 * A TimePickerDialog whose minute wheel moves in five-minute steps and whose OK button reports a
 * time only when it lies on the correct side of a given bound. The picker's minute value is an
 * index into those steps, so each minute going into the picker is divided by the interval and each
 * one read back is multiplied by it. OK does nothing until onAttachedToWindow has filled
 * mTimePicker by reflection and relabelled the minute wheel. When isStart is true the chosen time
 * must be before endTime, otherwise after startTime; a failing choice shows a toast and the
 * listener is not called.
 */
package com.app.bart.utils;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.bart.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * Minutes per wheel step: 60 / 5 gives 12 steps, indices 0 to 11.
     */
    private static final int TIME_PICKER_INTERVAL = 5;
    /**
     * The superclass's private picker, read by reflection in onAttachedToWindow; null until then.
     */
    private TimePicker mTimePicker;
    /**
     * Kept here because super is given a null listener, so only this class's onClick decides
     * whether the listener is called.
     */
    private final OnTimeSetListener mTimeSetListener;
    private String endTime;
    private String startTime;
    private boolean isStart;

    public CustomTimePickerDialog(Context context,
                                      OnTimeSetListener listener,
                                      int hourOfDay,
                                      int minute,
                                      boolean is24HourView,
                                      String startTime,
                                      String endTime,
                                      boolean isStart) {
        // The starting minute becomes a step index, e.g. 37 becomes 7, which the relabelled wheel
        // shows as 35.
        super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute/TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
        this.endTime = endTime;
        this.startTime = startTime;
        this.isStart = isStart;
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hourOfDay);
            // Integer division rounds down to a step, e.g. 42 becomes index 8, shown as 40.
            mTimePicker.setMinute(minuteOfHour/TIME_PICKER_INTERVAL);
        } else {
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minuteOfHour/TIME_PICKER_INTERVAL);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Cancelling never calls the listener.
            case BUTTON_NEGATIVE: cancel();
                break;

            case BUTTON_POSITIVE:
                if (null != mTimeSetListener && null != mTimePicker) {

                    // The bounds and the chosen time are all parsed with this pattern, so they
                    // fall on the same date and getTime() compares only the time of day.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

                    if (isStart) {
                        try {
                            // An endTime that is not in HH:mm form throws ParseException, which is
                            // caught below, so neither the listener nor the toast runs.
                            Date date1 = sdf.parse(endTime);
                            Date selectedDate = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The index is turned back into minutes, e.g. hour 9 and index 3
                                // give "9:15".
                                selectedDate = sdf.parse("" + mTimePicker.getHour() + ":" + (mTimePicker.getMinute() * TIME_PICKER_INTERVAL));
                            }else {
                                selectedDate = sdf.parse("" + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL));
                            }

                            // The comparison is strict, so a time equal to endTime is rejected.
                            if (selectedDate.getTime() < date1.getTime()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(),
                                            mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
                                }else {
                                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                                            mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                }
                            } else {
                                Toast.makeText(getContext(), R.string.start_date_must_be_greater_then_en_date, Toast.LENGTH_LONG).show();

                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Date date1 = sdf.parse(startTime);
                            Date selectedDate = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                selectedDate = sdf.parse("" + mTimePicker.getHour() + ":" + (mTimePicker.getMinute() * TIME_PICKER_INTERVAL));
                            }else {
                                selectedDate = sdf.parse("" + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL));
                            }

                            // The comparison is strict, so a time equal to startTime is rejected.
                            if (selectedDate.getTime() > date1.getTime()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(),
                                            mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
                                }else {
                                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                                            mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                }

                            } else {
                                Toast.makeText(getContext(), R.string.end_date_must_be_greater_then_start_date, Toast.LENGTH_LONG).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            Class<?> superclass = getClass().getSuperclass();
            // Reads the private mTimePicker field declared by the direct superclass,
            // TimePickerDialog.
            Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);
            mTimePicker = (TimePicker) mTimePickerField.get(this);
            // The minute wheel is looked up by the platform id "minute"; if no such NumberPicker
            // exists, the resulting exception lands in the catch and the wheel keeps its normal 0
            // to 59 range.
            NumberPicker minutePicker = (NumberPicker) findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // 60 / 5 - 1 = 11, so the wheel spans indices 0 to 11.
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<>();


            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                // Builds 12 labels, "00", "05" up to "55", one for each index, so index 7 displays
                // "35".
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));

        } catch (Exception e) {
            // Failures are only logged; mTimePicker stays set if the reflection step succeeded
            // before the failure.
            e.printStackTrace();
        }
    }

}
