/*
 * A non-editable text field that opens a 24-hour time picker when tapped and shows the picked time
 * as HH:mm. Each tap, or each call to dateSelect, creates a new dialog that starts at the current
 * hour with minute 0. onTimeSet writes the picked time into the field.
 */
package android.fly.com.flyoa.myview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class MyTimeEditText extends EditText implements
		OnTimeSetListener {
	public Dialog timeDialog = null;
	private Context context = null;
	private String timeStr = null;

	public MyTimeEditText(Context context) {
		super(context);
		this.context = context;
		this.setTextColor(Color.GRAY);
		setListener();
	}

	public MyTimeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setTextColor(Color.GRAY);
		setListener();
	}

	private void setListener() {
		// Without focus the tap fires the click listener to open the picker, and the field does
		// not get typed input.
		this.setFocusable(false);
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCalendar();
				timeDialog.show();
			}
		});
	}

	public void dateSelect() {
		initCalendar();
		timeDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void initCalendar() {
		Date date = new Date();
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(date.getTime());
		// The minute is always passed as 0, so the picker opens at the top of the current hour.
		timeDialog = new MyTimePickerDialog(context, this, d.get(Calendar.HOUR_OF_DAY), 0, true);
		timeDialog.setTitle("请选择时间");
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Single digits get a leading zero, so hour 9 and minute 5 give "09:05".
		timeStr = new StringBuilder()
				.append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
				.append(":")
				.append((minute < 10) ? "0" + minute : minute).toString();
		this.setText(timeStr);
	}

	// TimePickerDialog whose onStop skips the default handling
	@SuppressLint("NewApi")
	public static class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		/**
		 * Passes the theme through to TimePickerDialog.
		 */
		public MyTimePickerDialog(Context context, int theme,
				OnTimeSetListener listener, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, theme, listener, hourOfDay, minute, is24HourView);
		}

		@Override
		protected void onStop() {
			// Do nothing

			// 不使用super.onStop();
		}
	}

}
