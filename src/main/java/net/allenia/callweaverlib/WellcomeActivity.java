/*
 * Shows a single screen of recent-change notes built from an inline HTML string, made scrollable,
 * with an OK button handled by WellcomeCloseListener. The activity finishes itself in onPause, so
 * leaving it in any way ends it instead of keeping it on the back stack.
 */
package net.allenia.callweaverlib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WellcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.wellcome);

        TextView tv = (TextView) findViewById(ViewIds.text_news);
        
        
       CharSequence news =Html.fromHtml(
               
            "    <p><strong>CallWeaver 1.5.1 Bug Fixes:</strong></p>" + 
            "<ul>" +
            "    <li>Remove Answer reject method for Android 4+ because Google limitations</li>" + 
            "    </ul>"
       );
        
        tv.setText(news);     
        // ScrollingMovementMethod lets the TextView scroll when the notes are longer than the
        // view.
        tv.setMovementMethod(new ScrollingMovementMethod());
        
        Button btn = (Button) findViewById(ViewIds.wellcome_button_ok);
        btn.setOnClickListener(new WellcomeCloseListener(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
