/*
 * Checks that TakePlaceTextView takes its place count and blank width from attributes and pads
 * short codes.
 */
package qsbk.app.werewolf.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TakePlaceTextViewTest {

    @Test
    public void placesComeFromTheStyleableAndShortCodesKeepTheirBlanks() {
        TakePlaceTextView view = new TakePlaceTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(qsbk.app.werewolf.R.attr.placeSize, "4")
                        .addAttribute(qsbk.app.werewolf.R.attr.placeBlank, "1")
                        .addAttribute(qsbk.app.werewolf.R.attr.showPoint, "false")
                        .build());
        view.setText("12345");
        // With four places and one blank, only the first four digits show, spaced out as "1 2 3
        // 4".
        assertEquals("1 2 3 4", view.getText());
        view.setText("12");
        assertEquals("12", view.getCodeString());
        // Two of the four places are filled. Each empty place still takes its space and blank, so
        // the text stays seven characters long, like "1 2 3 4".
        assertEquals("1 2    ", view.getText());
    }
}
