/*
 * Builds a plain dialog in the constructor, which does not show it. The heading and body go into
 * the layout's title and subject views, and OK only dismisses it without any callback.
 */
package rensarel.com.rensarel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import rensarel.com.rensarel.R;

/**
 * Shows a title and a text on the alert_design layout; its OK button closes it.
 */
public class TermsDialog extends Dialog {

    public TermsDialog(Context context, String title, String text, String fourth) {
        super(context);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_design);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.subject)).setText(text);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
