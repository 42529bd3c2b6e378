/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api;

import com.rimage.client.api.exception.OrderException;
import com.rimage.client.api.exception.OrderValidationException;
import com.rimage.msg.exception.MsgNotConnectedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Rimage order manager. The imaging server and the production server run in 
 * this process: each submitted order is carried out on a daemon thread of its own, which reports 
 * its status messages to the order's listener.
 * <p>
 * An image order writes its Output/@ImageFile from the contents of the files that its editlist 
 * names, one a line (relative to the editlist's folder, or absolute). A production order prints 
 * one line saying what it recorded instead of driving a disc robot.
 */
public class OrderManager {
    private static final OrderManager instance = new OrderManager();
    private static final long PAUSE = 200;   // milliseconds between two status messages

    /**
     * Returns the order manager of this process.
     */
    public static OrderManager getInstance() {
        return instance;
    }

    /**
     * Reads the order and returns at once; the order is then carried out and reported on 
     * a daemon thread.
     *
     * @throws OrderException               if the order XML cannot be parsed
     * @throws OrderValidationException     if the order is neither an ImageOrder nor a ProductionOrder
     * @throws MsgNotConnectedException     if not connected
     */
    public OrderDescription submitOrder(String xml, OrderStatusListener listener) throws OrderException, 
            OrderValidationException, 
            MsgNotConnectedException {
        SystemManager.getInstance().checkConnected();
        final Element order;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            order = document.getDocumentElement();
        }
        catch (Exception e) {
            throw new OrderException("Unable to parse order: " + e.getMessage());
        }
        if (!order.getTagName().equals("ImageOrder") && !order.getTagName().equals("ProductionOrder")) {
            throw new OrderValidationException("Unknown order type '" + order.getTagName() + "'");
        }
        final OrderDescription description = new OrderDescription(listener);
        Thread worker = new Thread() {
            public void run() {
                process(order, description);
            }
        };
        worker.setDaemon(true);
        worker.start();
        return description;
    }

    /**
     * Stops passing the order's status messages to its listener.
     */
    public void stopListeningForOrder(OrderDescription description) throws OrderValidationException, MsgNotConnectedException {
        SystemManager.getInstance().checkConnected();
        description.stopListening();
    }

    /*
     * Carries out the order and reports IN_PROCESS 0 and 100, then COMPLETED or FAILED.
     */
    private void process(Element order, OrderDescription description) {
        String orderId = order.getAttribute("OrderId");
        report(description, orderId, "State=\"IN_PROCESS\" PercentCompleted=\"0\"");
        try {
            if (order.getTagName().equals("ImageOrder")) createImage(order);
            else record(order);
        }
        catch (IOException e) {
            report(description, orderId, "State=\"FAILED\" ErrorCode=\"1\" ErrorMessage=\"" + escape(e.getMessage()) + "\"");
            return;
        }
        report(description, orderId, "State=\"IN_PROCESS\" PercentCompleted=\"100\"");
        report(description, orderId, "State=\"COMPLETED\"");
    }

    private void createImage(Element order) throws IOException {
        File editList = new File(child(order, "EditList").getAttribute("EditListPath"));
        try (BufferedReader lines = new BufferedReader(new FileReader(editList));
                OutputStream image = new FileOutputStream(child(order, "Output").getAttribute("ImageFile"))) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                if (line.trim().equals("")) continue;
                File file = new File(line.trim());
                if (!file.isAbsolute()) file = new File(editList.getParentFile(), line.trim());
                if (!file.isFile()) throw new IOException("File '" + file.getPath() + "' named in editlist '" + editList.getPath() + "' does not exist");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) image.write(buffer, 0, n);
                }
            }
        }
    }

    private void record(Element order) throws IOException {
        Element writeTrack = child(order, "WriteTrack");
        File image = new File(writeTrack.getAttribute("Filename"));
        if (!image.isFile()) throw new IOException("Image file '" + image.getPath() + "' does not exist");
        String line = "Recorded " + order.getAttribute("Copies") + " " + child(order, "Media").getAttribute("Type") 
            + " disc(s) from image '" + image.getPath() + "'";
        Element label = child(order, "Label");
        if (label != null) {
            line += " with label '" + label.getAttribute("Filename") + "' merged from '" + child(label, "BTW").getAttribute("Merge_Filename") + "'";
        }
        System.out.println(line);
        if (writeTrack.getAttribute("DeleteAfterRecording").equals("true")) image.delete();
    }

    private Element child(Element parent, String name) {
        return (Element)parent.getElementsByTagName(name).item(0);
    }

    private void report(OrderDescription description, String orderId, String statusAttributes) {
        try {
            Thread.sleep(PAUSE);
        }
        catch (InterruptedException e) {
            return;
        }
        description.report("<!DOCTYPE OrderStatus [\n"
            + "<!ELEMENT OrderStatus (Status)>\n"
            + "<!ATTLIST OrderStatus OrderId CDATA #REQUIRED>\n"
            + "<!ELEMENT Status EMPTY>\n"
            + "<!ATTLIST Status State CDATA #REQUIRED PercentCompleted CDATA #IMPLIED ErrorCode CDATA #IMPLIED ErrorMessage CDATA #IMPLIED>\n"
            + "]>\n"
            + "<OrderStatus OrderId=\"" + escape(orderId) + "\"><Status " + statusAttributes + "/></OrderStatus>");
    }

    private String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
