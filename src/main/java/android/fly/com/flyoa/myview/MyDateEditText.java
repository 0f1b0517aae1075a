/*
 * Text field that opens a date picker instead of taking typed input, and writes the picked date
 * into itself as year-month-day with a two-digit month and day. Each tap, or a call to dateSelect,
 * builds a fresh dialog preset to today with this view as its callback, so onDateSet receives the
 * choice. Text is drawn gray.
 */
package android.fly.com.flyoa.myview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

public class MyDateEditText extends EditText implements DatePickerDialog.OnDateSetListener{

     public static class MyDatePickDialog extends DatePickerDialog {
         public MyDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                 int dayOfMonth) {
             super(context, callBack, year, monthOfYear, dayOfMonth);
         }
         public MyDatePickDialog(Context context,int theme, OnDateSetListener callBack, int year, int monthOfYear,
                 int dayOfMonth) {
             super(context,theme, callBack, year, monthOfYear, dayOfMonth);
         }
         // deliberately skips the default onStop handling
         @Override
         protected void onStop() {
         }
     }
     private Context context;
     public MyDatePickDialog Dlg;
     private String timeStr;
     public MyDateEditText(Context context) {
         super(context);
         this.context = context;
         setTextColor(Color.GRAY);
         setListener();
     }
     public MyDateEditText(Context context, AttributeSet attrs) {
         super(context, attrs);
         this.context = context;
         setTextColor(Color.GRAY);
         setListener();
     }
     private void setListener() {
         // The view is not focusable, so a tap goes to the click listener rather than opening the
         // keyboard.
         setFocusable(false);
         setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 initCalendar();//set calendar
                 Dlg.show();
             }
         });
     }
     /**
      * Opens the same dialog as a tap, for callers that trigger it in code.
      */
     public void dateSelect() {
    		 initCalendar();//set calendar
             Dlg.show();
     }
     /**
      * Dlg is replaced on every call, so it stays null until the first tap or dateSelect call; the
      * current date comes from Calendar.
      */
     private void initCalendar() {
         Date date = new Date();
         Calendar d = Calendar.getInstance();
         d.setTimeInMillis(date.getTime());
         int year = d.get(Calendar.YEAR);
         int month = d.get(Calendar.MONTH);
         int day = d.get(Calendar.DAY_OF_MONTH);
         Dlg = new MyDatePickDialog(context, this, year, month, day);
         // Touches outside the dialog do not dismiss it.
         Dlg.setCanceledOnTouchOutside(false);
     }
     @Override
     public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
         // The month is zero-based, so 0 to 8 become "01" to "09". For example, 2024, 0, 5 gives
         // "2024-01-05".
         timeStr = year+"-"+((monthOfYear<9)?("0"+(monthOfYear+1)):(monthOfYear+1))+"-"
                 +((dayOfMonth<10)?("0"+dayOfMonth):dayOfMonth);
         // timeStr keeps the last date written, and the same text replaces whatever the field
         // showed.
         setText(timeStr);
     }
     
 }
