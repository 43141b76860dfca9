/*
 * Wraps an autocomplete text field and a clear button, inflated from a layout into this relative
 * layout, and passes text, adapter and error calls through to the field. Three inner listeners
 * share the owner's field and button: a click empties the field, while text and focus changes show
 * the button only when the field has text. Only the attribute-set constructors run setUp, so the
 * forwarding methods need a view built with attributes.
 */
package com.Cymefen.trainpnrstatus.QuoreView;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.Cymefen.trainpnrstatus.R;

public class ClearableEditText extends RelativeLayout {

    private LayoutInflater inflater = null;
    AutoCompleteTextView editText;
    Button clearButton;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(attrs);
    }


    /**
     * Inflating with attachToRoot true makes the layout's children part of this view before the id
     * lookups. The button starts invisible and stays hidden until the listeners see text.
     */
    private void setUp(AttributeSet attrs) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clearable_edit_text, this, true);
        editText = findViewById(R.id.clearable_edit);
        clearButton = findViewById(R.id.clearable_button_clear);
        clearButton.setVisibility(View.INVISIBLE);

        clearButton.setOnClickListener(new ClearClickListener(this));
        editText.addTextChangedListener(new ClearTextWatcher(this));
        editText.setOnFocusChangeListener(new FocusChangeListener(this));

        // the hint is read from the tag's android:hint attribute
        String hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");

        // getAttributeValue returns null when the tag has no hint, which leaves the field without
        // a hint.
        editText.setHint(hint);

        // Only this exact hint string switches the field to a numeric keyboard; any other hint
        // keeps the input type set by the layout.
        if("Enter 10 digit PNR no".equals(hint)){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setAdapter(ArrayAdapter<String> stringArrayAdapter) {
        editText.setAdapter(stringArrayAdapter);
    }

    public Editable getText(){
        return editText.getText();
    }

    public void setError(String error_msg){
        editText.setError(error_msg);
    }

    public void setText(String st){
        editText.setText(st);
    }

    class ClearClickListener implements OnClickListener {
        private ClearableEditText owner = null;

        ClearClickListener(ClearableEditText owner) {
            this.owner = owner;
        }

        public void onClick(View view) {
            // Emptying the field fires ClearTextWatcher, which then hides the button.
            owner.editText.setText("");
        }
    }

    class ClearTextWatcher implements TextWatcher {
        private ClearableEditText owner = null;

        ClearTextWatcher(ClearableEditText owner) {
            this.owner = owner;
        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Runs on every change, including setText calls, so the button tracks whether the
            // field is empty.
            if (s.length() > 0) {
                owner.clearButton.setVisibility(View.VISIBLE);
            } else {
                owner.clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    class FocusChangeListener implements OnFocusChangeListener {
        private ClearableEditText owner = null;

        FocusChangeListener(ClearableEditText owner) {
            this.owner = owner;
        }

        public void onFocusChange(View view, boolean gainFocus) {
            // Losing focus hides the button even when text remains; regaining focus shows it again
            // only if the field is not empty.
            if (gainFocus && owner.editText.getText().length() > 0) {
                owner.clearButton.setVisibility(View.VISIBLE);
            } else {
                owner.clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }


}
