/*
 * Runs the command-line client end to end and checks what it prints and the image files it leaves.
 * Each test lays out editlists, content and merge files under a fresh temporary root, writes
 * config.xml naming those folders, and runs CLUI on a thread of this JVM, or in a child JVM where
 * it should end with System.exit. The Rimage API classes on the classpath carry out orders in this
 * process, concatenating editlist files into images and printing one 'Recorded' line per
 * production order, which the assertions match.
 */
package edu.virginia.lib.dlps.rimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rimage.client.api.SystemManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs CLUI, as a user does, on configuration files against the Rimage stand-in.
 */
public class CLUITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;

    @Before
    public void createFolders() throws IOException {
        root = folder.getRoot();
        // The configuration names four of these as directories, which Client requires to exist;
        // content is reached from editlists through ../content.
        for (String name : new String[] {"editlists", "images", "logs", "merge", "content"}) {
            new File(root, name).mkdir();
        }
    }

    /**
     * Writes a volume's editlist, naming one file whose content is text.
     */
    private void addVolume(String volumeId, String text) throws IOException {
        // The editlist's empty first line is skipped and its relative entry resolves against the
        // editlist's folder to content/<volumeId>.txt, so the image holds exactly the given text.
        write("content/" + volumeId + ".txt", text);
        write("editlists/" + volumeId + ".lst", "\n../content/" + volumeId + ".txt\n");
    }

    private File write(String path, String text) throws IOException {
        File file = new File(root, path);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes a configuration file with the given root attributes and volume IDs.
     */
    private String config(String attributes, String... volumeIds) throws IOException {
        StringBuilder xml = new StringBuilder();
        // This DTD, like the order DTDs and label template below, resolves against the working
        // directory, so tests must run from the project root.
        xml.append("<!DOCTYPE DLPSRimageConfig SYSTEM \"" + new File("example/DLPSRimageConfig.dtd").getAbsoluteFile().toURI() + "\">\n");
        xml.append("<DLPSRimageConfig " + attributes + ">\n");
        xml.append("<clientID>TESTCLIENT</clientID>\n");
        xml.append("<editlistDir>" + new File(root, "editlists") + "</editlistDir>\n");
        xml.append("<imageDir>" + new File(root, "images") + "</imageDir>\n");
        xml.append("<logDir>" + new File(root, "logs") + "</logDir>\n");
        xml.append("<mergeDir>" + new File(root, "merge") + "</mergeDir>\n");
        xml.append("<imageOrderDTD>" + new File("stubs/dtd/ImageOrder.dtd").getAbsolutePath() + "</imageOrderDTD>\n");
        xml.append("<productionOrderDTD>" + new File("stubs/dtd/ProductionOrder.dtd").getAbsolutePath() + "</productionOrderDTD>\n");
        xml.append("<labelTemplate>" + new File("example/label.btw").getAbsolutePath() + "</labelTemplate>\n");
        for (String volumeId : volumeIds) xml.append("<volumeID>" + volumeId + "</volumeID>\n");
        xml.append("</DLPSRimageConfig>\n");
        return write("config.xml", xml.toString()).getPath();
    }

    /**
     * Runs CLUI in this JVM and returns what it printed on standard output and error; fails 
     * unless CLUI ends within a minute.
     */
    private String run(final String configPath) throws InterruptedException {
        // Output and errors share one autoflushing capture so they interleave as printed; the
        // originals come back in the finally block.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true);
        System.setOut(capture);
        System.setErr(capture);
        // A daemon thread cannot keep the JVM alive if CLUI hangs past the 60-second join.
        Thread cycle = new Thread(() -> CLUI.main(new String[] {configPath}));
        cycle.setDaemon(true);
        try {
            cycle.start();
            cycle.join(60000);
        }
        finally {
            System.setOut(out);
            System.setErr(err);
        }
        String output = new String(printed.toByteArray());
        System.out.print(output);
        assertFalse("CLUI did not end", cycle.isAlive());
        return output;
    }

    /**
     * Runs CLUI in a child JVM, since it ends with System.exit on a configuration error.
     */
    private String runChild(String configPath, int expectedExitCode) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), 
            "-cp", System.getProperty("java.class.path"), "edu.virginia.lib.dlps.rimage.CLUI", configPath);
        // Merging the error stream lets one loop drain all output before waitFor, so the child
        // cannot block on a full pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) printed.write(buffer, 0, n);
        assertEquals(expectedExitCode, process.waitFor());
        return new String(printed.toByteArray());
    }

    private String recorded(String volumeId) {
        // Matches the order manager's line for a production order, with CLUI's expected defaults
        // of 1 copy on DVDR and the image at images/<volumeId>.img.
        return "Recorded 1 DVDR disc(s) from image '" + new File(root, "images/" + volumeId + ".img").getPath() + "'";
    }

    @Test
    public void fullCycleImagesAndRecordsEachVolumeWithLabelOnlyWhereMergefileExists() throws Exception {
        addVolume("vol1", "first volume");
        addVolume("vol2", "second volume");
        // Only vol1 has a merge file, so only its recorded line may carry the label suffix.
        File mergefile = write("merge/vol1.txt", "Title\nvol1\n");

        String output = run(config("", "vol1", "vol2"));

        assertTrue(output.startsWith("DLPS Rimage Client version 1.0, 2004-09-24"));
        assertEquals("first volume", read("images/vol1.img"));
        assertEquals("second volume", read("images/vol2.img"));
        assertTrue(output.contains(recorded("vol1") + " with label '" + new File("example/label.btw").getAbsolutePath() + "' merged from '" + mergefile.getPath() + "'\n"));
        // The newline right after the expected text shows vol2's line ends there with no label.
        assertTrue(output.contains(recorded("vol2") + "\n"));
        assertFalse(output.contains("ERROR"));
    }

    @Test
    public void imageOnlyWritesImagesAndRecordsNothing() throws Exception {
        addVolume("vol1", "first volume");

        String output = run(config("imageOnly=\"true\"", "vol1"));

        assertEquals("first volume", read("images/vol1.img"));
        assertFalse(output.contains("Recorded"));
    }

    @Test
    public void productionOnlyRecordsExistingImageWithoutImageOrder() throws Exception {
        // No editlist exists, so the recording can only succeed from this pre-written image, whose
        // content must stay unchanged.
        write("images/vol1.img", "existing image");

        String output = run(config("productionOnly=\"true\" isVerbose=\"true\"", "vol1"));

        assertTrue(output.contains(recorded("vol1") + "\n"));
        assertFalse(output.contains("Image order"));
        assertEquals("existing image", read("images/vol1.img"));
    }

    @Test
    public void deleteImagesRemovesImageAfterRecording() throws Exception {
        addVolume("vol1", "first volume");

        String output = run(config("deleteImages=\"true\"", "vol1"));

        assertTrue(output.contains(recorded("vol1")));
        // The order manager deletes the image only when the production order sets
        // DeleteAfterRecording to true.
        assertFalse(new File(root, "images/vol1.img").exists());
    }

    @Test
    public void volumeWithoutEditlistAndEmptyVolumeIdAreSkippedWhileOthersGoOn() throws Exception {
        addVolume("vol2", "second volume");

        // The empty ID and vol1, which has no editlist, each give a warning, and vol2 after them
        // must still be recorded.
        String output = run(config("", "", "vol1", "vol2"));

        assertTrue(output.contains("WARNING: Unable to process order: volume ID cannot be an empty string"));
        assertTrue(output.contains("WARNING: Unable to process order vol1: Editlist file '" + new File(root, "editlists/vol1.lst").getPath() + "' does not exist"));
        assertFalse(new File(root, "images/vol1.img").exists());
        assertTrue(output.contains(recorded("vol2")));
    }

    @Test
    public void imageServerFailureEndsProcessingAndDisconnects() throws Exception {
        // The name resolves to editlists/missing.txt, which does not exist, so imaging fails and
        // the order is reported FAILED with error code 1.
        write("editlists/vol1.lst", "missing.txt\n");
        addVolume("vol2", "second volume");

        String output = run(config("", "vol1", "vol2"));

        assertTrue(output.contains("Image server error 1: File '" + new File(root, "editlists/missing.txt").getPath() + "' named in editlist"));
        assertTrue(output.contains("ERROR: Processing terminated prematurely due to unexpected Rimage system error.\n"));
        assertFalse(output.contains("vol2"));
        // SystemManager has one instance per process and CLUI ran in this JVM, so this is the
        // state CLUI left behind.
        assertFalse(SystemManager.getInstance().isConnected());
    }

    @Test
    public void configurationErrorsEndWithExitCodeOne() throws Exception {
        // Each case needs a child JVM because CLUI ends with exit status 1 on these errors.
        String missing = new File(root, "missing.xml").getPath();
        assertTrue(runChild(missing, 1).contains("ERROR: Configuration file '" + missing + "' does not exist"));

        config("");
        String rejected = write("rejected.xml", read("config.xml").replace("clientID>", "client>")).getPath();
        assertTrue(runChild(rejected, 1).contains("ERROR: XML parsing error: " + rejected + ": line 3: "));

        assertTrue(runChild(config("media=\"BD\""), 1).contains("ERROR: Client configuration error: Field 'media' must be either 'DVDR' or 'CDR'."));
    }
}
