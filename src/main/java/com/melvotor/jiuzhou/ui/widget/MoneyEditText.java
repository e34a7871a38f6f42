/*
 * A numeric money field whose text watcher trims input to at most two digits after the decimal
 * point and turns a lone "." into "0.". getFormatText converts the text into a two-decimal string.
 * The suppressFormat flag lets the watcher skip reformatting text the widget itself just set.
 */
package com.melvotor.jiuzhou.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.DecimalFormat;

public class MoneyEditText extends androidx.appcompat.widget.AppCompatEditText {


    /**
     * setText re-enters the watcher synchronously, so this is raised just before the trim's
     * setText to make that nested pass skip; afterTextChanged clears it after every pass.
     */
    private boolean suppressFormat;

    public MoneyEditText(Context context) {
        this(context, null);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!suppressFormat) {
                    formatInput();
                }
                suppressFormat = false;
            }
        });
    }


    private void formatInput() {
        String string = getText().toString();
        if (TextUtils.isEmpty(string)) {
            return;
        }
        if (string.contains(".")) {
            int index = string.indexOf(".");
            int lastIndex = string.length() - 1;

            // Example "1.234": index 1, lastIndex 4, 4 - 1 = 3 > 2, so the last character is
            // dropped to give "1.23"; one character is removed per pass.
            if (lastIndex - index > 2) {
                string = string.substring(0, lastIndex);
                suppressFormat = true;
                setText(string);
                setSelection(string.length());
            }
        }
        String trim = string.toString().trim().substring(0);
        // "." becomes "0." with the cursor after it; the nested watcher pass then sees "0." and
        // leaves it.
        if (trim.equals(".")) {
            setText("0" + string);
            setSelection(2);
        }
    }

    /**
     * Examples: "12." gives "12", "3.5" gives "3.50", empty text gives empty; text
     * Double.parseDouble cannot read throws NumberFormatException.
     */
    public String getFormatText() {
        String text = getText().toString();
        String result = text;
        if (text.endsWith(".")) {
            result = text.substring(0, text.length() - 1);
        }else if(text.length()!=0){
            // The "0.00" pattern pads or rounds to exactly two decimals, using DecimalFormat's
            // default HALF_EVEN rounding and the default locale's symbols.
            DecimalFormat df = new DecimalFormat("0.00");
            result=df.format(Double.parseDouble(text));
        }
        return result;
    }
}
