package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import host.TestKit;

/**
 * The README's start command: starts the app under Robolectric as Android does (the Application and the
 * manifest's content providers, then the launcher activity through the manifest's launcher intent, or the
 * activity given), runs it to resumed, prints the screen's visible texts and writes a PNG of its window.
 *
 * Properties: start.activity (class name), start.extras ("key=s:text,key=i:12,key=b:true", comma separated),
 * start.file ("name=/path/on/host": copied into the app's private files first, as the caller would leave it),
 * start.png (default target/&lt;activity&gt;.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = launch(System.getProperty("start.activity"), System.getProperty("start.extras"),
                System.getProperty("start.file"));
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("screen: " + text);
        }
        String png = System.getProperty("start.png", "target/" + activity.getClass().getSimpleName() + ".png");
        writePng(activity.getWindow().getDecorView(), new File(png));
        System.out.println("screen: PNG written to " + png);
    }

    /**
     * Starts the activity (null: the launcher) with the extras, as the manifest and its caller would,
     * with the app pointed at the stand-in server (stubs/) for its catalogue and house ads.
     */
    public static Activity launch(String activityName, String extras, String file) throws Exception {
        TestKit.startApp();
        Application app = RuntimeEnvironment.getApplication();
        if (file != null && !file.isEmpty()) {
            String[] pair = file.split("=", 2);
            Files.copy(new File(pair[1]).toPath(), app.getFileStreamPath(pair[0]).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = activityName == null || activityName.isEmpty()
                ? TestKit.launcherIntent()
                : new Intent().setClassName(app, activityName);
        if (extras != null && !extras.isEmpty()) {
            for (String extra : extras.split(",")) {
                String[] pair = extra.split("=", 2);
                String value = pair[1].substring(2);
                switch (pair[1].charAt(0)) {
                    case 'i': intent.putExtra(pair[0], Integer.parseInt(value)); break;
                    case 'b': intent.putExtra(pair[0], Boolean.parseBoolean(value)); break;
                    default: intent.putExtra(pair[0], value);
                }
            }
        }
        return TestKit.start(intent);
    }

    public static java.util.List<String> visibleTexts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void writePng(View view, File out) throws Exception {
        Bitmap bitmap = TestKit.snapshot(view);
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
