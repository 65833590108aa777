/*
 * Runs ApplicationSelector against scripted cards. One card lists its application in the directory
 * SELECT answer, and another lists applications in records of the directory file. Others leave
 * nothing to select. PaymentCard then reads the label and preferred name kept on the session.
 */
package io.triangle.session;

import static io.triangle.response.TlvResponseTest.APPLICATION_ANSWER;
import static io.triangle.response.TlvResponseTest.DIRECTORY_ANSWER;
import static io.triangle.transport.ScriptedCard.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.triangle.apdu.ReadRecordCommand;
import io.triangle.apdu.SelectFileCommand;
import io.triangle.reader.PaymentCard;
import io.triangle.transport.ScriptedCard;

import org.junit.Test;

public class ApplicationSelectorTest {

    /** A card whose payment directory lists one application in the SELECT answer itself. */
    public static ScriptedCard card() throws Exception {
        // Both SELECTs are built with the true flag, matching the commands the selector sends; any
        // other command gets 6A82.
        return new ScriptedCard()
                .answer(new SelectFileCommand("2PAY.SYS.DDF01", true).toBytes(), DIRECTORY_ANSWER)
                .answer(new SelectFileCommand(hex("A0000000031010"), true).toBytes(), APPLICATION_ANSWER);
    }

    @Test
    public void selectsTheApplicationListedInTheDirectoryAnswer() throws Exception {
        CardSession session = new CardSession(card());

        assertTrue(ApplicationSelector.getInstance().selectApplication(session));
        PaymentCard card = new PaymentCard(session);
        assertEquals("VISA", card.getApplicationLabel());
        assertEquals("CREDIT", card.getPreferredName());
    }

    @Test
    public void readsTheDirectoryFileAndSelectsTheFirstApplicationThatAnswers() throws Exception {
        // The directory answer names SFI 1 through 88, so the selector reads records 1, 2 and 3 of
        // that file. It stops at record 3, whose 6A83 status is not success, so only the AIDs
        // ending 031010 and 041010 are collected.
        ScriptedCard card = new ScriptedCard()
                .answer(new SelectFileCommand("2PAY.SYS.DDF01", true).toBytes(),
                        "6F15 840E325041592E5359532E4444463031 A503 880101 9000")
                .answer(new ReadRecordCommand((byte) 1, 1).toBytes(), "700B 61094F07A0000000031010 9000")
                .answer(new ReadRecordCommand((byte) 2, 1).toBytes(), "700B 61094F07A0000000041010 9000")
                .answer(new ReadRecordCommand((byte) 3, 1).toBytes(), "700B 61094F07A0000000051010 6A83")
                .answer(new SelectFileCommand(hex("A0000000041010"), true).toBytes(),
                        "6F17 8407A0000000041010 A50C 500A4D415354455243415244 9000")
                .answer(new SelectFileCommand(hex("A0000000051010"), true).toBytes(), "6F00 9000");
        CardSession session = new CardSession(card);

        // 031010 is not scripted and gets 6A82, so the selector goes on to 041010, the first to
        // answer 9000. The 051010 answer is never used.
        assertTrue(ApplicationSelector.getInstance().selectApplication(session));
        PaymentCard paymentCard = new PaymentCard(session);
        assertEquals("MASTERCARD", paymentCard.getApplicationLabel());
        // The selected answer has no 9F12, so the preferred name is null.
        assertNull(paymentCard.getPreferredName());
    }

    @Test
    public void cardWithoutDirectoryOrAnsweringApplicationIsNotSelected() throws Exception {
        // An empty card answers 6A82 to the directory SELECT. The second card lists an AID whose
        // SELECT is not scripted.
        assertFalse(ApplicationSelector.getInstance().selectApplication(new CardSession(new ScriptedCard())));
        ScriptedCard noApplication = new ScriptedCard()
                .answer(new SelectFileCommand("2PAY.SYS.DDF01", true).toBytes(), DIRECTORY_ANSWER);
        assertFalse(ApplicationSelector.getInstance().selectApplication(new CardSession(noApplication)));
    }
}
