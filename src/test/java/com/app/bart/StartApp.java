package com.app.bart;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.ui.TransitTest;
import com.app.bart.ui.mainHome.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user opens it (README: "Start the app"): the stand-in server, the manifest's
 * application, then the launcher activity. Writes the texts of the first screen to
 * target/start-screen.txt and a picture of it to target/start-screen.png. Not part of the test run.
 * The server's clock is set to a weekday morning, so the home tab shows the departures of its
 * start station (12TH), which it loads once its map (the Maps stand-in) is ready. The app runs on the
 * phone screen that the picture shows (1080×1920 px, 360×640 dp at xxhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TransitTest {

    @Test
    public void start() throws Exception {
        // Morning on a weekday by the server's clock, so the start station has departures to show.
        setServerClock("2026-12-15T08:00");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView departures = activity.getFirstFragment().requireView().findViewById(R.id.bottom_sheet);
        // The departures arrive after setup(), once the map is ready. Waits until the first row's
        // estimates list holds at least one item.
        waitFor(() -> {
            RecyclerView.ViewHolder row = departures.findViewHolderForAdapterPosition(0);
            // The row or its inner list may not exist yet; a null keeps the wait going.
            RecyclerView estimates = row == null ? null : row.itemView.findViewById(R.id.rvTrainEstimates);
            return estimates != null && estimates.getAdapter() != null && estimates.getAdapter().getItemCount() > 0;
        });

        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        // The path is relative to the working directory. Files.write doesn't create target/, so it
        // fails when that folder is missing.
        Files.write(Paths.get("target/start-screen.txt"), texts, StandardCharsets.UTF_8);
        System.out.println(String.join("\n", texts));

        // Lays the window out at exactly the bitmap's size: 360×640 dp at xxhdpi is 3 px per dp,
        // so 1080×1920 px.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode lets draw() render real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The only check is that the first screen showed some text.
        assertFalse(texts.isEmpty());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible or gone views are skipped with all their children, so the file lists only what
        // is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. EditText is a TextView, so typed text is listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
