/*
 * Checks how ActionCommand reads codes, both as JSON objects and as fixed-length plain strings,
 * and which fields keep their defaults when a code cannot be read.
 */
package nl.melsano.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.melsano.models.ActionCommand.ActionType;

@RunWith(RobolectricTestRunner.class)
public class ActionCommandTest {

    @Test
    public void jsonAndPlainCodesAreParsed() {
        // All three keys are present, so the command is accepted and iso-idt "42" becomes the
        // number 42.
        ActionCommand json = new ActionCommand("{\"action\":\"0%\",\"iso-idt\":\"42\",\"item-cde\":\"AB12\"}");
        assertEquals(ActionType.ZERO_PERCENT, json.actionType);
        assertEquals(42, json.isoNumber);
        assertEquals("AB12", json.itemCode);

        // In the page form, the digits after "I" give page 12 and the last character gives sub
        // item 3.
        ActionCommand page = new ActionCommand("I0012XXXX3");
        assertEquals(ActionType.NAVIGATE, page.actionType);
        assertEquals(12, page.pageNumber);
        assertEquals(3, page.subItemNumber);

        // Nine characters, NAVI plus a five-digit iso number, carry no item code, which stays
        // empty.
        ActionCommand navigate = new ActionCommand("NAVI00042");
        assertEquals(ActionType.NAVIGATE, navigate.actionType);
        assertEquals(42, navigate.isoNumber);
        assertEquals("", navigate.itemCode);

        // Thirteen characters add the four-character item code AB12 after the iso number.
        ActionCommand done = new ActionCommand("100%00042AB12");
        assertEquals(ActionType.HUNDRED_PERCENT, done.actionType);
        assertEquals("AB12", done.itemCode);
    }

    @Test
    public void badCodesStayUnknown() {
        // a JSON object without all three keys
        assertEquals(ActionType.UNKNOWN, new ActionCommand("{\"action\":\"NAVI\"}").actionType);
        // an iso number that is no number keeps the default
        assertEquals(-1, new ActionCommand("{\"action\":\"NAVI\",\"iso-idt\":\"\",\"item-cde\":\"\"}").isoNumber);
        // a length other than 9 or 13 keeps the parsed iso number but no command
        ActionCommand tooLong = new ActionCommand("NAVI000421");
        // The action is refused, yet the iso number read before the length check stays at 42.
        assertEquals(ActionType.UNKNOWN, tooLong.actionType);
        assertEquals(42, tooLong.isoNumber);
        ActionCommand notANumber = new ActionCommand("NAVIabcde");
        assertEquals(ActionType.UNKNOWN, notANumber.actionType);
        // Letters where the iso digits belong leave the number at -1.
        assertEquals(-1, notANumber.isoNumber);
        assertEquals(-1, new ActionCommand("Ixx").subItemNumber);
    }
}
