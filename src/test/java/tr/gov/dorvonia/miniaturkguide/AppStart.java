/*
 * AppTest's startUp returns the intent of the screen the start-up reached. start then builds that
 * activity with Robolectric, prints its visible view tree and draws its decor view into a bitmap
 * that is saved as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package tr.gov.dorvonia.miniaturkguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (its name keeps it out of the test run): launches the app as a user would
 * against the stub visitor service, prints the screen the start-up chain reached and saves it as
 * target/start.png. See README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = startUp();
        // The screen class is loaded from the intent's component name, and setup() takes it
        // through creation and resume so its views exist before printing.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Reached " + screen.getClass().getSimpleName() + ":");
        print(root, "  ");

        // The size is forced to at least 1 by 1, because createBitmap throws for a zero width or
        // height, which an unlaid-out root would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String description = view.getContentDescription() != null ? " (" + view.getContentDescription() + ")" : "";
        // Only ids above 0x7f000000, the app package's resource range, are looked up by name, so
        // views without such an id are passed over but still searched.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + ": " + view.getClass().getSimpleName() + text + description);
        // Children keep the same indent, so the output is a flat depth-first list.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
