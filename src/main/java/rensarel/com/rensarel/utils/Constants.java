package rensarel.com.rensarel.utils;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

public class Constants {

    /**
     * True when the field is empty; the layout then shows "Enter " + label. Otherwise its error is
     * cleared.
     */
    public static boolean isTextLayoutEmpty(TextInputLayout layout, EditText editText, String label) {
        if (editText.getText().toString().isEmpty()) {
            layout.setError("Enter " + label);
            editText.requestFocus();
            return true;
        }
        layout.setError(null);
        return false;
    }
}
