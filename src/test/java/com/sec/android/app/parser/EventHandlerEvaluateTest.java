/*
 * Builds one EventHandler over a real EditText before each test and checks three things the keypad
 * relies on. The first is the string evaluate returns. The second is the SyntaxException message
 * id it throws for each kind of bad input. The third is how results are shortened and grouped for
 * display. assertError turns a missing throw into a failure and compares only the message id, not
 * the position.
 */
package com.sec.android.app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EventHandler.evaluate through CExpression, its error ids, and result formatting. */
@RunWith(RobolectricTestRunner.class)
public class EventHandlerEvaluateTest {

    private EventHandler handler;

    @Before
    public void makeHandlerAsTheKeypadDoes() {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument is an empty Runnable, so whatever the handler runs it for has no
        // effect here.
        handler = new EventHandler(app, new EditText(app), () -> { });
    }

    @Test
    public void evaluatesAnExpressionWithOperatorPrecedence() throws SyntaxException {
        // Division and multiplication bind before addition: 12÷4 = 3 and 2×3 = 6, then 3+6 = 9,
        // returned as the double's string 9.0.
        assertEquals("9.0", handler.evaluate(new StringBuilder("12\u00F74+2\u00D73"), true));
    }

    @Test
    public void badInputThrowsItsMessageId() {
        assertError(R.string.Error7, "5\u00F70", true);
        assertError(R.string.Error10, "\u221A(2-5)", true); // found while evaluating
        assertError(R.string.Error10, "\u221A(-4)", true); // found while checking
        assertError(R.string.Error13, "3+!", true);
        assertError(R.string.Error1, "1234567890123456", true);
        // A 1 followed by 21 copies of +1 gives 22 operands and 21 plus signs, which is enough to
        // give Error3.
        assertError(R.string.Error3, "1" + "+1".repeat(21), true);
        assertError(R.string.errorparen, "2.(3)", true);
        // With enter false, an unfinished 3+ reports Etc.
        assertError(R.string.Etc, "3+", false);
        assertError(R.string.error, "2.5!", true); // other evaluation errors become the generic one
        assertError(R.string.error, "(3))", true);
        assertError(R.string.error, "2sin(30)", true); // no implicit multiplication
        assertError(R.string.error, "(2)3", true);
        assertError(R.string.error, "(5%)(3)", true);
    }

    @Test
    public void formatsResults() throws SyntaxException {
        assertEquals("9", handler.resultFormating("9.0"));
        // The result is rounded to six significant digits, so 1.23456789 becomes 1.23457, while a
        // whole 9.0 loses its .0.
        assertEquals("1.23457", handler.resultFormating("1.23456789"));
        assertEquals("-1,234,567.89", handler.changeNumFomat("-1234567.89"));
        assertEquals("Invalid expression", handler.changeNumFomat("NaN"));
    }

    private void assertError(int messageId, String input, boolean enter) {
        try {
            handler.evaluate(new StringBuilder(input), enter);
            fail("no error for " + input);
        } catch (SyntaxException e) {
            assertEquals("message id for " + input, messageId, e.message);
        }
    }
}
