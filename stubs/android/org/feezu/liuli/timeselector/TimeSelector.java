// Stand-in for TimeSelector (not served; the app uses a fork that answers with a Date): a date
// dialog then a time dialog, limited to the range given, whose choice goes to the handler.
package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {
    public enum MODE { YMD, YMDHM }

    public interface ResultHandler { void handle(Date date); }

    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;
    private MODE mode = MODE.YMDHM;

    public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            start = format.parse(startDate);
            end = format.parse(endDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setMode(MODE m) { mode = m; }

    public void show() {
        Calendar now = Calendar.getInstance();
        now.setTime(start);
        show(now);
    }

    public void show(Calendar initial) {
        // The platform date and time dialogs take the place of the library's own wheel-picker
        // dialog; a pick outside the range is pulled back to its nearer end in deliver.
        DatePickerDialog dates = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, day, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), 0);
            if (mode == MODE.YMD) {
                deliver(chosen);
                return;
            }
            new TimePickerDialog(context, (v, hour, minute) -> {
                chosen.set(Calendar.HOUR_OF_DAY, hour);
                chosen.set(Calendar.MINUTE, minute);
                deliver(chosen);
            }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), true).show();
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        dates.getDatePicker().setMinDate(start.getTime());
        dates.getDatePicker().setMaxDate(end.getTime());
        dates.show();
    }

    private void deliver(Calendar chosen) {
        Date date = chosen.getTime();
        if (date.before(start)) date = start;
        if (date.after(end)) date = end;
        handler.handle(date);
    }
}
