/*
 * Checks the exact messages of the ClientConfigurationException that Client's setters and connect
 * throw for bad values, and that valid values are stored. Each setting is tried with its rejected
 * forms before one accepted value is read back. A last test captures standard error to see how
 * processOrders reports an empty order list and a missing configuration.
 */
package edu.virginia.lib.dlps.rimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * The checks that Client makes on its configuration before it talks to the Rimage system.
 */
public class ClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test method, so each test starts from an unconfigured
     * Client.
     */
    private final Client client = new Client();

    /**
     * assertThrows returns the thrown exception, and its message must match exactly, punctuation
     * included.
     */
    private void assertRejected(String message, ThrowingRunnable setting) {
        assertEquals(message, assertThrows(ClientConfigurationException.class, setting).getMessage());
    }

    @Test
    public void clientIdMustBeNonEmptyWithoutDotOrBackslash() throws Exception {
        assertRejected("Field 'clientID' cannot be set to null.", () -> client.setClientID(null));
        assertRejected("Field 'clientID' cannot be set to an empty string.", () -> client.setClientID(""));
        assertRejected("Field 'clientID' cannot contain dot (.) or backslash (\\).", () -> client.setClientID("DLPS.1"));
        assertRejected("Field 'clientID' cannot contain dot (.) or backslash (\\).", () -> client.setClientID("DLPS\\1"));
        client.setClientID("DLPS1");
        assertEquals("DLPS1", client.getClientID());
    }

    @Test
    public void copiesMustBeAPositiveWholeNumber() throws Exception {
        assertRejected("Field 'copies' must be a whole number.", () -> client.setCopies("2x"));
        // The string form rejects '-1' as not a whole number, while the int form reaches the
        // positivity check, so -3 gets the other message.
        assertRejected("Field 'copies' must be a whole number.", () -> client.setCopies("-1"));
        assertRejected("Field 'copies' must be a positive number.", () -> client.setCopies("0"));
        assertRejected("Field 'copies' must be a positive number.", () -> client.setCopies(-3));
        client.setCopies("3");
        assertEquals(3, client.getCopies());
    }

    @Test
    public void mediaMustBeCdrOrDvdr() throws Exception {
        assertRejected("Field 'media' must be either 'DVDR' or 'CDR'.", () -> client.setMedia("BD"));
        assertRejected("Field 'media' cannot be set to an empty string.", () -> client.setMedia(""));
        client.setMedia("CDR");
        assertEquals("CDR", client.getMedia());
    }

    @Test
    public void pathsMustExistAsDirectoryOrFileAsTheSettingNeeds() throws Exception {
        File directory = folder.newFolder("images");
        File file = folder.newFile("label.btw");
        File missing = new File(folder.getRoot(), "missing");
        // Directory settings need an existing directory and the label template an existing file;
        // each wrong kind has its own message.
        assertRejected("Path '" + missing + "' does not exist.", () -> client.setEditlistDir(missing.getPath()));
        assertRejected("Path '" + file + "' is not a directory.", () -> client.setImageDir(file.getPath()));
        assertRejected("Path '" + directory + "' is not a file.", () -> client.setLabelTemplate(directory.getPath()));
        client.setImageDir(directory.getPath());
        client.setLabelTemplate(file.getPath());
        assertEquals(directory.getPath(), client.getImageDir());
    }

    @Test
    public void connectRequiresClientId() {
        // On a fresh Client with no ID set, connect must throw rather than connect.
        assertRejected("The client ID must be set before making a connection.", () -> client.connect());
    }

    @Test
    public void processOrdersOrdersNothingWithoutVolumesOrConfiguration() throws Exception {
        // processOrders reports problems on standard error instead of throwing, so the test
        // captures that stream and restores it afterward.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            client.processOrders(new String[0]);
            client.processOrders(new String[] {"vol1"});
        }
        finally {
            System.setErr(err);
        }
        String output = printed.toString();
        // The empty array's message must come first; the unconfigured call's two messages are only
        // checked as present, in any order.
        assertTrue(output.startsWith("ERROR: Unable to process orders: No order IDs were specified\n"));
        assertTrue(output.contains("ERROR: Unable to process orders: Client ID is required\n"));
        assertTrue(output.contains("ERROR: Unable to process orders: Path to label template file is required\n"));
    }
}
