/*
 * Each test feeds a helper one edge case: a short element ahead of a long body, a block missing
 * its end tag, files both large and empty, and two named images. Files go to the Robolectric
 * application context, and images come from a fully built activity's graphics provider.
 */
package mobile.accucount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The XML, file and image helpers that the screens and the server connection rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void anElementIsFoundAtTheStartOfALongReply() {
        ByteVector reply = new ByteVector();
        // Status comes first, followed by a 400-character Data body, and its content must still
        // come back alone.
        reply.appendString("<Status>OK</Status><Data>" + "x".repeat(400) + "</Data>");
        assertEquals("OK", new String(reply.getElement("Status")));
    }

    @Test
    public void aBlockWithoutItsEndTagLeavesTheSourceAsItIs() {
        // B opens but never closes before A ends, so nothing is replaced and the source comes back
        // unchanged.
        assertEquals("<A><B>1</A>", Utility.replaceXmlBlock("<A><B>1</A>", "B", "<B>2</B>"));
    }

    @Test
    public void aSavedFileIsReadBackWholeAndAnEmptyOneAsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 5000-character body must be read back whole, and the empty file must read as an empty
        // string.
        String xml = "<Data>" + "x".repeat(5000) + "</Data>";
        Utility.writeXml(context, "big.xml", xml);
        assertEquals(xml, Utility.getXml(context, "big.xml"));
        Utility.writeXml(context, "empty.xml", "");
        assertEquals("", Utility.getXml(context, "empty.xml"));
    }

    @Test
    public void theWideNumberPadButtonAndTheCashDividerAreDrawn() {
        GraphicsProviderWhite graphics = Robolectric.buildActivity(AccuCount.class).setup().get().graphicsProvider;
        // Both names are drawn at 200 by 80 with label 0, and each must come back as a
        // BitmapDrawable holding a bitmap.
        for (String name : new String[] {"NUM_PAD_WIDE_BUTTON", "CASH_DIVIDER_LINE"})
            assertNotNull(name, ((BitmapDrawable) graphics.getGraphicImage(name, 200, 80, "0", null)).getBitmap());
    }
}
