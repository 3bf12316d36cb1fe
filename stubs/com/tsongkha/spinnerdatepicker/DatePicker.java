// Stand-in for the unserved SpinnerDatePicker library, written from its caller (app.registration.MemberFormFragment).
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day spinners side by side. The month is zero-based, as in java.util.Calendar,
 * and the day range follows the chosen year and month.
 */
public class DatePicker extends LinearLayout {
    private final NumberPicker yearSpinner;
    private final NumberPicker monthSpinner;
    private final NumberPicker daySpinner;
    private OnDateChangedListener listener;

    interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        yearSpinner = addSpinner(context, 1900, Calendar.getInstance().get(Calendar.YEAR));
        monthSpinner = addSpinner(context, 1, 12);
        daySpinner = addSpinner(context, 1, 31);
    }

    private NumberPicker addSpinner(Context context, int min, int max) {
        NumberPicker spinner = new NumberPicker(context);
        spinner.setMinValue(min);
        spinner.setMaxValue(max);
        spinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
                if (listener != null) {
                    listener.onDateChanged(DatePicker.this, getYear(), getMonth(), getDayOfMonth());
                }
            }
        });
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth(), 1);
        daySpinner.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        yearSpinner.setValue(year);
        monthSpinner.setValue(monthOfYear + 1);
        updateDayRange();
        daySpinner.setValue(dayOfMonth);
        this.listener = listener;
    }

    public int getYear() {
        return yearSpinner.getValue();
    }

    /** Zero-based. */
    public int getMonth() {
        return monthSpinner.getValue() - 1;
    }

    public int getDayOfMonth() {
        return daySpinner.getValue();
    }
}
