/*
 * Shows a two-wheel year and month picker in a dialog and reports the chosen pair when confirm is
 * tapped. newInstance stores the starting year and month as arguments. onCreateDialog reads them,
 * fills both wheels from getYearList and getMonthList, selects the starting entries, and keeps the
 * year and month fields in step through each wheel's select listener. Confirm passes both fields
 * to the OnClickListener and dismisses, and onDismiss then clears both wheels through cancel.
 */
package com.galverex.unicorn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.galverex.unicorn.R;
import com.galverex.unicorn.customview.DatePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyDatePickerDialog extends DialogFragment{

    /**
     * Current selection: overwritten from the arguments in onCreateDialog, then by the wheels.
     * These are the values confirm reports.
     */
    private String year = "2017";
    private String month = "01";
    private DatePickerView yearPicker, monthPicker;
    private OnClickListener mOnClickListener;
    public static final String TAG = "MyDatePickerDialog";


    public static MyDatePickerDialog newInstance(String year, String month) {
        MyDatePickerDialog fragment = new MyDatePickerDialog();
        Bundle args = new Bundle();
        args.putString("year", year);
        args.putString("month", month);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        builder.setView(view);

        yearPicker = view.findViewById(R.id.yearPicker);
        monthPicker = view.findViewById(R.id.monthPicker);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        final AlertDialog dialog = builder.create();

        // Bundle.getString falls back to the default when the key is absent or holds null, so
        // newInstance(null, null) starts on the current year and month.
        year = getArguments().getString("year",getCurrYear());
        month = getArguments().getString("month",getCurrMonth());

        yearPicker.setData(getYearList());
        monthPicker.setData(getMonthList());

        int yearPosition = getYearList().indexOf(year);
        // The month list holds two-digit strings, but getCurrMonth and callers may give one digit,
        // so "3" is padded to "03" before the lookup. A year or month that is not in its list
        // gives -1, which is passed on as is.
        int monthPosition = getMonthList().indexOf(month.length() < 2 ? "0" + month : month);

        yearPicker.setSelected(yearPosition);
        monthPicker.setSelected(monthPosition);

        yearPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String date) {
                year = date;
            }
        });

        monthPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String date) {
                // If the month wheel is never moved, month keeps its starting value, which confirm
                // then reports unpadded when it was given as one digit.
                month = date;
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.OnConfirmClick(year,month);
                }
                dismiss();
            }
        });

        setAlpha(dialog);

        return dialog;

    }

    private void setAlpha(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static String getCurrYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.valueOf(year);
    }

    public static String getCurrMonth() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return String.valueOf(month);
    }

    private List<String> getYearList() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> result = new ArrayList<>();
        for (int i = 2017; i <= year; i++) {
            result.add(String.valueOf(i));
        }
        int size = result.size();
        int mid = result.size() / 2;
        // Rotating left by size - mid moves the first entry to index mid. For 2017 to 2021, size 5
        // and mid 2 give three rotations and [2020, 2021, 2017, 2018, 2019], with 2017 in the
        // middle slot. Lists of fewer than three entries stay in order.
        if (size >= 3) {
            // 使默认居中
            for (int i = 0; i < size - mid; i++) {
                String s = result.get(0);
                result.remove(0);
                result.add(s);
            }
        }
        return result;
    }

    private List<String> getMonthList() {
        int month = Calendar.getInstance().get(Calendar.MONTH)+1;
        List<String> result = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            result.add(String.format("%02d", i));
        }
        int size = result.size();
        int mid = result.size() / 2;
        // Calendar.MONTH is zero-based and the +1 above made it 1 to 12, so this turns it back
        // into an index into the unrotated list.
        month = month-1;
        // Rotates so the current month lands at index mid (6). In April, month is 3, so three
        // right rotations give [10, 11, 12, 01, 02, 03, 04, ...] with 04 at index 6. In October,
        // month is 9, and three left rotations put 10 at index 6.
        if (size >= 3) {
            // 使默认居中
            if(mid < month){
                for (int i = 0; i < month - mid; i++) {
                    String s = result.get(0);
                    result.remove(0);
                    result.add(s);
                }
            }else if(mid>month){
                for (int i = 0; i < mid - month; i++) {
                    String s = result.get(result.size()-1);
                    result.remove(result.size()-1);
                    result.add(0,s);
                }
            }
        }
        return result;
    }

    /**
     * Clears both wheels. It reads the picker fields set in onCreateDialog, so the dialog must
     * have been created first.
     */
    public void cancel(){
        yearPicker.clear();
        monthPicker.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancel();
    }

    public void setOnClickListener(@Nullable OnClickListener listener){
        mOnClickListener = listener;
    }

    public interface OnClickListener{
        void OnConfirmClick(String year,String month);
    }

}
