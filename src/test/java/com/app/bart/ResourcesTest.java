/*
 * Inflates an app layout in a context themed with AppTheme and checks the radius the CardView read
 * from its attributes.
 */
package com.app.bart;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CardView reads its attributes through the committed androidx/cardview/R.java ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appLayoutInflatesWithTheAppThemeAndCardViewReadsItsCornerRadius() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View row = LayoutInflater.from(context).inflate(R.layout.item_image_view, null);
        CardView card = row.findViewById(R.id.cvLineNo);
        float density = context.getResources().getDisplayMetrics().density;
        // The layout's 4dp corner becomes 4 × density pixels, for example 8.0 at density 2. The
        // tolerance is 0.01.
        assertEquals(4 * density, card.getRadius(), 0.01f);
    }
}
