package io.triangle.session;

import io.triangle.apdu.ReadRecordCommand;
import io.triangle.apdu.SelectFileCommand;
import io.triangle.emv.tlv.TagDictionary;
import io.triangle.response.ReadRecordResponse;
import io.triangle.response.SelectFileResponse;

import java.util.ArrayList;

/**
 * Finds the payment applications listed in the card's contactless payment directory and selects
 * the first one that answers.
 */
public class ApplicationSelector {

    /**
     * Selected by name as these 14 ASCII bytes.
     */
    private static final String PAYMENT_DIRECTORY = "2PAY.SYS.DDF01";

    private static ApplicationSelector instance;

    private ApplicationSelector() {

    }

    public static ApplicationSelector getInstance() {
        if (instance == null) {
            instance = new ApplicationSelector();
        }
        return instance;
    }

    /**
     * Selects the first application of the payment directory that answers 90 00 and keeps it on
     * the session.
     *
     * @return true if an application was selected
     */
    public boolean selectApplication(CardSession session) throws Exception {
        SelectFileResponse directory = new SelectFileCommand(PAYMENT_DIRECTORY, true).send(session);
        if (!directory.isSuccess()) {
            return false;
        }

        // Application templates (tag 61) are in the directory file's records when the answer
        // names one, else in the answer itself.
        ArrayList<byte[]> templates = new ArrayList<byte[]>();
        Byte sfi = directory.getSfi();
        if (sfi != null) {
            // Records are read from 1 up until any answer that is not a success. A failing record
            // is dropped even if it carries templates.
            for (int record = 1; ; record++) {
                ReadRecordResponse response = new ReadRecordCommand((byte) record, sfi).send(session);
                if (!response.isSuccess()) {
                    break;
                }
                addAll(templates, response.getValues((byte) 0x61));
            }
        } else {
            addAll(templates, directory.getValues((byte) 0x61));
        }

        for (byte[] template : templates) {
            // A template without tag 4F is skipped. Only its first 4F value is tried.
            ArrayList<byte[]> names = TagDictionary.parse(template, null).getSingleTagValues((byte) 0x4F);
            if (names == null) {
                continue;
            }
            SelectFileResponse application = new SelectFileCommand(names.get(0), true).send(session);
            // Templates are tried in the order they were read. An application that does not answer
            // success is passed over for the next one.
            if (application.isSuccess()) {
                session.setSelectedApplication(application);
                return true;
            }
        }
        // Also reached when the directory lists no templates at all.
        return false;
    }

    private static void addAll(ArrayList<byte[]> templates, ArrayList<byte[]> values) {
        if (values != null) {
            templates.addAll(values);
        }
    }
}
