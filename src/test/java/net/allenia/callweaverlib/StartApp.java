/*
 * Opens CallWeaver on the Robolectric device and prints the title and one line per filter row,
 * marked [x] when that filter is allowed. It also prints the title of any dialog still showing,
 * then draws the screen to a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package net.allenia.callweaverlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): opens CallWeaver as the launcher does, prints what the main screen shows and
 * writes target/start.png. Not part of the test command.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        CallWeaver activity = Robolectric.buildActivity(CallWeaver.class).setup().get();
        // Runs posted work so the screen is settled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle());
        ListView list = activity.findViewById(R.id.sets_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows and the static filter list are paired by index.
            boolean checked = CallWeaver.filters.get(i).isAllowed();
            System.out.println("[" + (checked ? "x" : " ") + "] "
                    + ((TextView) row.findViewById(R.id.label1)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.label2)).getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; a width or height of 0 would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The target directory must already exist. PNG is lossless, so the 100 only fills the
        // quality argument.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
