// Stand-in for florent37's SingleDateAndTimePickerDialog (library not served): Android's own
// TimePickerDialog picks the hour and minute of today, and the listener hears that moment.
// The look setters (colours, curve, which wheels show) have no counterpart there and only keep
// the callers' chains.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {

        void onDateSelected(Date date);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) {
            return this;
        }

        public Builder mainColor(int color) {
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder displayMinutes(boolean display) {
            return this;
        }

        public Builder displayHours(boolean display) {
            return this;
        }

        public Builder displayDays(boolean display) {
            return this;
        }

        public Builder displayMonth(boolean display) {
            return this;
        }

        public Builder displayYears(boolean display) {
            return this;
        }

        public Builder displayDaysOfMonth(boolean display) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the library's dialog, the date can't be picked here: the Calendar starts at the
         * moment display is called, so the chosen hour and minute land on today, with seconds
         * zeroed and milliseconds left from that moment.
         */
        public void display() {
            final Calendar c = Calendar.getInstance();
            TimePickerDialog dialog = new TimePickerDialog(context, (view, hour, minute) -> {
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                if (listener != null)
                    listener.onDateSelected(c.getTime());
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
            dialog.setTitle(title);
            dialog.show();
        }
    }
}
