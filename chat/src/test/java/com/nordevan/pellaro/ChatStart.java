/*
 * Runs the app from its launcher against the local backend, checks that it reaches the meeting
 * home and records what that screen shows. ChatTestSupport starts the server, and permissions are
 * granted before LauncherActivity is built. The looper and services then run until a HomeActivity
 * intent appears, and that intent opens HomeActivity. describe dumps the decor view as indented
 * text, and the same tree is drawn into a 1080 by 1920 PNG.
 */
package com.nordevan.pellaro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.activity.LauncherActivity;
import com.weldefen.vp.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's chat start: the backend stand-in on this machine, the manifest's Application, the launcher with its
 * storage prompt answered yes, the main looper and the started service run until the meeting home settles; then the
 * screen is printed and drawn to target/chat-home.png.
 */
@RunWith(ChatTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatStart {

    @Test
    public void startsOnHome() throws Exception {
        ChatTestSupport support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent[] home = new Intent[1];
        // Each pass drains every started activity and keeps the last HomeActivity intent, so other
        // screens started along the way are skipped. The 20000 ms cap is over a second, so
        // idleUntil raises it to 60000.
        ChatTestSupport.idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                    home[0] = next;
                }
            }
            return home[0] != null;
        }, 20000);
        assertNotNull("the launcher opens the meeting home", home[0]);
        Activity activity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().visible().get();
        // A condition that never holds makes idleUntil a one-second pause that keeps running the
        // looper and services, letting the home screen finish its startup work.
        ChatTestSupport.idleUntil(() -> false, 1000);

        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("screen: " + activity.getClass().getName() + "\n");
        describe(root, "  ", screen);
        System.out.println(screen);
        // The decor view is measured and laid out at exactly 1080 by 1920 before drawing, the
        // bitmap's own size, so the whole tree lands on it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/chat-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        support.stop();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Views that are INVISIBLE or GONE are left out together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, such as one set in
            // code, and such views print the number instead.
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                out.append(" #").append(view.getId());
            }
        }
        // Text is added only when non-empty: a TextView with id title showing Home prints as
        // TextView #title "Home".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level adds two spaces, so a view printed at two spaces prints its children at
            // four.
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
