/*
 * Settings row that shows a date and lets the user change it through a DatePickerDialog. The
 * chosen day is kept in a UTC Calendar that feeds both the dialog's starting fields and the
 * displayed short date, so picker, label and getLastSelected agree. onSelected runs the dialog,
 * and inflateAndConfigureView builds the row and keeps its label so a later pick can update it.
 */
package tv.wizzard.podcastapp.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.wizzard.podcastapp.R;

public class SettingItemDate extends SettingItem implements MarkPlayedFragment.OnSelectedListener
{
    private Calendar mLastSelected = Calendar.getInstance();
	private TextView mSelection;

    /**
     * The fourth argument is not read.
     */
    public SettingItemDate(String title, String settingName, Date lastSelected, String unused)
    {
        super(title, TYPE_DATE, settingName);
        mLastSelected.setTime(lastSelected);

        // Changing the zone after setTime keeps the same instant but recomputes the fields in UTC,
        // so the year, month and day read later are UTC values.
        mLastSelected.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public Calendar getLastSelected()
    {
        // Returns the live Calendar, so callers see later picks, and changes made through it
        // affect this row.
        return mLastSelected;
    }

    @Override
    public void onSelected(Context context)
    {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields change and the time of day stays; the month is zero-based
                // in both the picker and Calendar, so it passes straight through.
                mLastSelected.set(year,month,dayOfMonth);

				if ( mSelection != null ) {
					java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(DateFormat.SHORT);
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

					mSelection.setText(formatter.format(mLastSelected.getTime()));
				}
            }
        };

        int year = mLastSelected.get(Calendar.YEAR);
        int month = mLastSelected.get(Calendar.MONTH);
        int day = mLastSelected.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(context,listener,year,month,day);
        dialog.show();
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater layoutInflater)
    {
        // Handle a new type of setting
        View view = layoutInflater.inflate(R.layout.setting_picker, null);
        TextView setting = (TextView) view.findViewById(R.id.settingTextView);
        if ( setting != null ) {
            setting.setText(getTitle());
        }

		mSelection = (TextView) view.findViewById(R.id.settingTextViewSelection);
		if ( mSelection != null && mLastSelected != null ) {
			java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(DateFormat.SHORT);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

			mSelection.setText(formatter.format(mLastSelected.getTime()));
		}

        return view;
    }
}
