package edu.virginia.lib.dlps.rimage;

import com.rimage.client.api.OrderDescription;
import com.rimage.client.api.OrderManager;
import com.rimage.client.api.OrderStatusListener;
import com.rimage.client.api.ServerListener;
import com.rimage.client.api.SystemListener;
import com.rimage.client.api.SystemManager;
import com.rimage.client.api.exception.OrderException;
import com.rimage.client.api.exception.OrderValidationException;
import com.rimage.client.api.exception.SystemException;
import com.rimage.msg.exception.MsgConnectFailedException;
import com.rimage.msg.exception.MsgDisconnectFailedException;
import com.rimage.msg.exception.MsgNotConnectedException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Client class is used to communicate with the Rimage system to create disc images 
 * and/or produce discs. In order to use this class, the editlist, image, log and mergefile 
 * directories, order DTDs, and label file must exist on the local file system. 
 * <p>
 * The constructor obtains the com.rimage.client.api.SystemManager and 
 * com.rimage.client.api.OrderManager instances used to talk to the Rimage system.
 */
public class Client {
    // Configuration fields
    private String version = "1.0";
    private String versionDate = "2004-09-24";
    private String clientID = "";
    private String host = "";
    private String port = "";
    private String editlistDir = "";
    private String imageDir = "";
    private String logDir = "";
    private String mergeDir = "";
    private String imageOrderDTD = "";
    private String productionOrderDTD = "";
    private String labelTemplate = "";
    private int copies = 1;
    private String media = "DVDR";  // acceptable values: DVDR or CDR
    private boolean isVerbose = false;
    private boolean imageOnly = false;  // whether only to create disc images (don't produce discs)
    private boolean productionOnly = false;     // whether only to produce discs (don't create disc images)
    private boolean deleteImages = false;   // whether to delete the disc images after the disc production process completes
    
    // System objects
    private SystemManager systemManager;
    private OrderManager orderManager;
    private boolean isImageServerActive = false;        // whether the image server is available
    private boolean isProductionServerActive = false;   // whether the production server is available
    /**
     * Listener callbacks set this flag and the thread in processOrders polls it. It is volatile so
     * that the polling loops see the change. Once set, it is never cleared in this class, so later
     * processOrders calls throw at their first check.
     */
    private volatile boolean hasRimageError = false; // whether a Rimage-related error has occurred
    private String imageServerId = "";  // ID of the image server, as provided in the onServerActive message
    private String productionServerId = "";     // ID of the production server, as provided in the onServerActive message
    
    // Rimage API-related fields
    private String imageOrderIdSuffix = "i";    // appended to the end of the baseOrderIds for image orders
    /**
     * Both suffixes are used as regular expressions in GeneralOrderStatusListener.onStatus. Any
     * new suffix must contain no regex metacharacters, or the base order ID will not be recovered.
     */
    private String productionOrderIdSuffix = "p";   // appended to the end of the baseOrderIds for production orders
    
    // Convenience fields
    private HashMap orders;     // key: baseOrderID --> value: Order object
    
    /**
     * Returns the ID of the system in the Rimage network that is responsible 
     * for communicating with the order manager and printers.
     * 
     * @return  the current value of the clientID field
     */
    public String getClientID() {
        return clientID;
    }
    
    /**
     * Sets the ID of the system in the Rimage network that is responsible for 
     * communicating with the order manager and printers.
     * 
     * @param clientID  an alphanumeric string that identifies the system to 
     * the Rimage network
     * @throws ClientConfigurationException   if clientID is null, an empty 
     * string, or contains dots or backslashes
     */
    public void setClientID(String clientID) throws ClientConfigurationException {
        // Verify that clientID is a valid string
        testStringArgument(clientID, "clientID");
        
        // clientID cannot contain dots or backslashes
        if (Pattern.matches(".*[\\.\\\\].*", clientID)) throw new ClientConfigurationException("Field 'clientID' cannot contain dot (.) or backslash (\\).");
        
        // The value is accepted only after the null, empty, dot and backslash checks above pass.
        this.clientID = clientID;
    }
    
    /**
     * Returns the number of copies of each disc image that should be produced.
     * 
     * @return  the current value of the copies field
     */
    public int getCopies() {
        return copies;
    }
    
    /**
     * Sets the number of copies of each disc image that should be produced.
     * 
     * @param copies    positive integer value
     * @throws ClientConfigurationException   if copies is not a positive number
     */
    public void setCopies(int copies) throws ClientConfigurationException {
        // copies must be a whole number > 0
        if (copies <= 0) throw new ClientConfigurationException("Field 'copies' must be a positive number.");
        // The string overload funnels here after its digit check, so "0" is rejected by the check
        // above as well.
        this.copies = copies;
    }
    
    /**
     * Sets the number of copies of each disc image that should be produced.
     * 
     * @param copies    a numeric string
     * @throws ClientConfigurationException   if copies is null, an empty string, 
     * not a whole number, or not positive
     */
    public void setCopies(String copies) throws ClientConfigurationException {
        // Verify that copies is a valid string
        testStringArgument(copies, "copies");
        
        // copies must be a whole number > 0
        if (Pattern.matches("^\\d+$", copies)) setCopies(Integer.parseInt(copies));
        else throw new ClientConfigurationException("Field 'copies' must be a whole number.");
    }
    
    /**
     * Returns a boolean value that indicates whether disc image files 
     * should be deleted after they are recorded.
     * 
     * @return  the current value of the deleteImages field
     */
    public boolean getDeleteImages() {
        return deleteImages;
    }
    
    /**
     * Sets a boolean value that indicates whether disc image files 
     * should be deleted after they are recorded.
     * 
     * @param deleteImages    true if image files should be deleted or 
     * false if they should not be deleted
     */
    public void setDeleteImages(boolean deleteImages) {
        this.deleteImages = deleteImages;
    }
    
    /**
     * Returns the default file system path to editlist files.
     * 
     * @return  the current value of the editlistDir field
     */
    public String getEditlistDir() {
        return editlistDir;
    }
    
    /**
     * Sets the default file system path to editlist files to path.
     * 
     * @param path  a valid file system path to an existing directory that  
     * contains editlist files
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing directory
     */
    public void setEditlistDir(String path) throws ClientConfigurationException {
        testPathArgument(path, true);
        editlistDir = path;
    }
    
    /**
     * Returns the default host name/IP of the messaging system.
     * 
     * @return  the current value of the host field
     */
    public String getHost() {
        return host;
    }
    
    /**
     * Sets the default host name/IP of the messaging system to hostname.
     * 
     * @param hostname valid hostname or IP address
     * @throws ClientConfigurationException   if hostname is null or an empty string
     */
    public void setHost(String hostname) throws ClientConfigurationException {
        // Verify that hostname is a valid string
        testStringArgument(hostname, "host");
        this.host = hostname;
    }
    
    /**
     * Returns the default file system path to disc image files.
     * 
     * @return  the current value of the imageDir field
     */
    public String getImageDir() {
        return imageDir;
    }
    
    /**
     * Sets the default file system path to disc image files to path.
     * 
     * @param path  a valid file system path to an existing directory that  
     * contains disc image files
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing directory
     */
    public void setImageDir(String path) throws ClientConfigurationException {
        testPathArgument(path, true);
        imageDir = path;
    }
    
    /**
     * Returns a boolean value that indicates whether disc images should be 
     * created for the given orders (true) or whether the disc images should 
     * also be used to produce discs (false).
     * 
     * @return  the current value of the imageOnly field
     */
    public boolean getImageOnly() {
        return imageOnly;
    }
    
    /**
     * Sets the imageOnly field. If set to true, then disc images will 
     * be created for all orders and the client will then wait for the 
     * completion of each image order. If set to false, then disc images 
     * will be created for all orders, but then each disc image will 
     * be used to immediately create a disc production order, and the client 
     * will wait for the completion of each image order & production order.
     * 
     * @param imageOnly    true to create only disc images and skip 
     * production, false to create disc images and produce discs
     */
    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }
    
    /**
     * Returns the default file system path to the Rimage image order DTD.
     * 
     * @return  the current value of the imageOrderDTD field
     */
    public String getImageOrderDTD() {
        return imageOrderDTD;
    }
    
    /**
     * Sets the default file system path to the Rimage image order DTD to path.
     * 
     * @param path  a valid file system path to an existing file
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing file
     */
    public void setImageOrderDTD(String path) throws ClientConfigurationException {
        testPathArgument(path, false);
        imageOrderDTD = path;
    }
    
    /**
     * Returns a boolean value that indicates whether verbose information 
     * about the order status is displayed on System.out during 
     * the order production cycle.
     * 
     * @return  the current value of the isVerbose field
     */
    public boolean getIsVerbose() {
        return isVerbose;
    }
    
    /**
     * Sets a boolean value that indicates whether verbose information 
     * about the order status is displayed on System.out during 
     * the order production cycle.
     * 
     * @param verbose   true to display verbose information, or false to 
     * not display verbose information
     */
    public void setIsVerbose(boolean verbose) {
        isVerbose = verbose;
    }
    
    /**
     * Returns the default file system path to the Rimage 
     * production order label file.
     * 
     * @return  the current value of the labelTemplate field
     */
    public String getLabelTemplate() {
        return labelTemplate;
    }
    
    /**
     * Sets the default file system path to the Rimage 
     * production order label file to path.
     * 
     * @param path  a valid file system path to an existing label template file
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing file
     */
    public void setLabelTemplate(String path) throws ClientConfigurationException {
        testPathArgument(path, false);
        labelTemplate = path;
    }
    
    /**
     * Returns the default file system path to log files.
     * 
     * @return  the current value of the logDir field
     */
    public String getLogDir() {
        return logDir;
    }
    
    /**
     * Sets the default file system path to log files to path.
     * 
     * @param path  a valid file system path to an existing directory 
     * for log files
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing directory
     */
    public void setLogDir(String path) throws ClientConfigurationException {
        testPathArgument(path, true);
        logDir = path;
    }
    
    /**
     * Returns the disc media that should be used during production.
     * 
     * @return  the current value of the media field
     */
    public String getMedia() {
        return media;
    }
    
    /**
     * Sets the disc media that should be used during production to media.
     * 
     * @param media string that indicates which disc media should be used; 
     * must be either "DVDR" or "CDR"
     * @throws ClientConfigurationException   if media is null, an empty 
     * string, or something other than "DVDR" or "CDR"
     */
    public void setMedia(String media) throws ClientConfigurationException {
        // Verify that media is a valid string
        testStringArgument(media, "media");
        
        // Media must be either CDR or DVDR
        if (media.equals("DVDR") || media.equals("CDR")) this.media = media;
        else throw new ClientConfigurationException("Field 'media' must be either 'DVDR' or 'CDR'.");
    }
    
    /**
     * Returns the default file system path to label mergefiles.
     * 
     * @return  the current value of the mergeDir field
     */
    public String getMergeDir() {
        return mergeDir;
    }
    
    /**
     * Sets the default file system path to label mergefiles to path.
     * 
     * @param path  a valid file system path to an existing directory that  
     * contains label mergefile text files
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing directory
     */
    public void setMergeDir(String path) throws ClientConfigurationException {
        testPathArgument(path, true);
        mergeDir = path;
    }
    
    /**
     * Returns the default TCP/IP port of the messaging system.
     * 
     * @return  the current value of the port field
     */
    public String getPort() {
        return port;
    }
    
    /** 
     * Sets the default TCP/IP port of the messaging system to portnumber.
     * 
     * @param portnumber    valid port number
     * @throws ClientConfigurationException   if portnumber is null or an empty string
     */
    public void setPort(String portnumber) throws ClientConfigurationException {
        // Verify that portnumber is a valid string
        testStringArgument(portnumber, "port");
        this.port = portnumber;
    }
    
    /**
     * Returns a boolean value that indicates whether only disc production 
     * orders are submitted, using disc images that already exist (true), or 
     * whether disc images are created first (false).
     * 
     * @return  the current value of the productionOnly field
     */
    public boolean getProductionOnly() {
        return productionOnly;
    }
    
    /**
     * Sets the value of the productionOnly field. If set to true, then the client 
     * will submit only disc production orders and assume that disc images already 
     * exist at the imageDir location. If set to false, then disc images will be 
     * created for all orders, but then each disc image will be used to immediately 
     * create a disc production order.
     * 
     * @param productionOnly    whether to submit only disc production orders (true) or 
     * to create disc images and use them to immediately produce discs (false)
     */
    public void setProductionOnly(boolean productionOnly) {
        this.productionOnly = productionOnly;
    }
    
    /**
     * Returns the default file system path to the Rimage production order DTD.
     * 
     * @return  the current value of the productionOrderDTD field
     */
    public String getProductionOrderDTD() {
        return productionOrderDTD;
    }
    
    /**
     * Sets the default file system path to the Rimage production order DTD to path.
     * 
     * @param path  a valid file system path to an existing file
     * @throws ClientConfigurationException   if the value of path does not 
     * refer to an existing file
     */
    public void setProductionOrderDTD(String path) throws ClientConfigurationException {
        testPathArgument(path, false);
        productionOrderDTD = path;
    }
    
    /**
     * Returns the version of the client.
     * 
     * @return   the current value of the version field
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * Returns the date the current version of the client was released, in the format 
     * yyyy-MM-dd.
     * 
     * @return   the current value of the versionDate field
     */
    public String getVersionDate() {
        return versionDate;
    }
    
    /**
     * Connects the client to the messaging system using the current values of the instance 
     * fields (including the client ID) and registers listeners for the server list and 
     * system status events.
     *
     * @throws MsgConnectFailedException    if unable to connect to the messaging system
     * @throws MsgNotConnectedException     if not connected to messaging system
     * @throws SystemException              if unable to register the listeners for 
     * the server list and/or system status events
     * @throws ClientConfigurationException   if the client ID has not been set
     */
    public void connect() throws MsgConnectFailedException, 
            MsgNotConnectedException, 
            SystemException, 
            ClientConfigurationException {
        // Throw exception if client ID has not been set
        if (clientID.equals("")) throw new ClientConfigurationException("The client ID must be set before making a connection.");
        
        // Listeners are registered only on the call that actually connects, so calling connect
        // again while connected does not add duplicate listeners.
        if (!systemManager.isConnected()) {
            // Host and port are used only when both are set. Otherwise the single-argument connect
            // is used.
            if (!host.equals("") && !port.equals("")) systemManager.connect(clientID, host, port);
            else systemManager.connect(clientID);
            systemManager.listenForServers(new GeneralServerListener());
            systemManager.listenForSystemStatus(new GeneralSystemListener());
        }
    }
    
    /**
     * Removes the listeners from the server list and system status events and 
     * disconnects the client from the messaging system.
     *
     * @throws MsgNotConnectedException          if not connected to messaging system
     * @throws SystemException                   if unable to remove the listeners 
     * from the server list and/or system status events
     * @throws MsgDisconnectFailedException      if unable to disconnect from the 
     * messaging system
     */
    public void disconnect() throws MsgNotConnectedException, 
            SystemException, 
            MsgDisconnectFailedException {
        // The listeners are removed before disconnecting, and only while still connected, so
        // disconnect is a no-op when not connected.
        if (systemManager.isConnected()) {
            systemManager.removeServerListener();
            systemManager.removeSystemListener();
            systemManager.disconnect();
        }
    }
    
    /**
     * Sends image orders using the editlist files ({volumeId}.lst) found in the default 
     * editlist directory (editlistDir). After each image order completes, and unless the 
     * image-only option is set, the client uses the resulting disc image ({volumeId}.img) 
     * to create a disc production order. With the production-only option, only production 
     * orders are sent. The method returns after all orders have completed.
     * 
     * @param volumeIds string array containing the volume IDs for each order
     * @throws IOException                  if a canonical path could not be resolved
     * @throws MsgNotConnectedException     if the client was not able to connect to the 
     * messaging system
     * @throws OrderValidationException     if received bad order status notification 
     * from the Rimage system
     * @throws OrderException               if received an XML parsing error from the 
     * Rimage system
     * @throws SystemException              an unrecoverable Rimage error occurred
     */
    public void processOrders(String[] volumeIds) throws IOException, 
            MsgNotConnectedException, 
            OrderValidationException, 
            OrderException, 
            SystemException {
        // If no volume IDs were provided, don't do anything
        if (volumeIds.length == 0) {
            // Returning here leaves the orders map from any previous call in place.
            System.err.println("ERROR: Unable to process orders: No order IDs were specified");
            return;
        }
        
        // Initialize the orders HashMap with its max size
        orders = new HashMap(volumeIds.length);
        
        // Test configuration parameters
        if (!testConfigurationParameters()) {
            // Each message for a missing parameter has already been printed. The orders map is
            // already reset, but nothing has been submitted.
            return;
        }
        
        // Get the current date and time as a string in the format "yyyyMMddHHmmss"
        String time = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
        
        // Initialize the NumberFormat to a minimum of 3 digits
        NumberFormat nf = NumberFormat.getInstance();
        // The counter is padded to at least three digits, so i = 4 gives "005". Counts of 1000 or
        // more exceed three digits, and the default NumberFormat applies the locale's grouping,
        // for example "1,000".
        nf.setMinimumIntegerDigits(3);
        
        // Process the orders contained in the volume ID string array
        for (int i = 0; i < volumeIds.length; i++) {
            // A null array element would fail at volumeId.equals below.
            String volumeId = volumeIds[i];
            
            /* **********************************************************************
             * Assemble the order IDs. The base orderID follows this pattern:           * 
             * yyyyMMddHHmmss_005. The image orderID follows this pattern:              * 
             * yyyyMMddHHmmss_005i, where imageOrderIdSuffix is "i". The                * 
             * production orderID follows this pattern: yyyyMMddHHmmss_005p,            * 
             * where productionOrderIdSuffix is "p". The nf.format() call adds          * 
             * leading zeros if necessary to make the counter three digits long.        *
             * **********************************************************************
             */
            String baseOrderId = time + "_" + nf.format(i + 1);
            // Example: at 15:30:00 on a given day the fifth volume gets base ID
            // "yyyyMMdd153000_005". That becomes "..._005i" for the image order and "..._005p" for
            // the production order.
            String imageOrderId = baseOrderId + imageOrderIdSuffix;
            String productionOrderId = baseOrderId + productionOrderIdSuffix;
            
            // The counter still advances for a skipped entry, so each base order ID keeps matching
            // the position of its volume ID in the input array.
            if (volumeId.equals("")) {
                System.err.println("WARNING: Unable to process order: volume ID cannot be an empty string");
            }
            else {
                if (isVerbose) System.out.println("Processing order " + volumeId + " (" + baseOrderId + ")...");
                
                // Disc image directory
                File imageDirectory = new File(imageDir);
                
                // Assemble the full path name for the disc image file using the disc image directory and volume ID
                String discImageFile = imageDirectory.getCanonicalPath() + File.separator + volumeId + ".img";
                
                // Editlist directory
                File editlistDirectory = new File(editlistDir);
                
                // Assemble the full path names for the editlist stub file using the editlist directory and volume ID
                String editListStubFile = editlistDirectory.getCanonicalPath() + File.separator + volumeId + ".lst";
                
                // If the editlist stub file doesn't exist, skip this order.  Make an exception if using the production-only method, which only requires 
                // a disc image file (not the editlist stub file).
                if (!(new File(editListStubFile)).exists() && !productionOnly) System.err.println("WARNING: Unable to process order " + volumeId + ": Editlist file '" + editListStubFile + "' does not exist");
                else {
                    // Label mergefile directory
                    File mergeDirectory = new File(mergeDir);
                    
                    // Assemble the full path name for the label mergefile using the mergefile directory and volume ID
                    String labelMergeFile = mergeDirectory.getCanonicalPath() + File.separator + volumeId + ".txt";
                    
                    // Create the order object that tracks the state of this order
                    Order order = new Order(volumeId);
                    // The order goes into the map before any order is submitted. The status
                    // listener looks orders up by base ID and throws if the ID is missing, and a
                    // status message can arrive as soon as submitOrder returns.
                    order.setBaseOrderId(baseOrderId);
                    order.setImageOrderId(imageOrderId);
                    order.setProductionOrderId(productionOrderId);
                    
                    // Add the order object to the orders map
                    orders.put(baseOrderId, order);
                    
                    // Create the image order XML
                    String imageXML = createImageOrderXML(imageOrderId, editListStubFile, discImageFile, volumeId);
                    
                    // Store the image order XML in the order object
                    order.setImageOrderXML(imageXML);
                    
                    // Create the production order XML now; it is submitted once the image order has completed 
                    // (or immediately in production-only mode)
                    String productionXML = createProductionOrderXML(productionOrderId, copies, media, discImageFile, labelMergeFile);
                    // The production XML is built and validated up front, even in image-only mode.
                    // The status listener later reads it from the Order object instead of
                    // rebuilding it.
                    order.setProductionOrderXML(productionXML);
                    
                    // In production-only mode skip the imaging step and submit the production order directly; 
                    // otherwise submit the image order
                    if (productionOnly) {
                        // No image order is sent, so mark the image step as completed
                        order.setIsImageCompleted(true);
                        
                        // Submit the production order to the production server and listen for its status
                        if (isProductionServerActive) {
                            // isProductionServerActive is set only by onServerActive. If no
                            // ProductionServerConfiguration message has arrived by now, this order
                            // is not sent to production.
                            OrderDescription productionOrderDescription = sendProductionOrder(order.getProductionOrderXML());
                            order.setProductionOrderDescription(productionOrderDescription);
                            order.setIsListeningForProduction(true);
                        }
                        else {
                            // Marking production complete lets the final wait loop finish even
                            // though nothing was submitted for this order.
                            System.err.println("Unable to process production order " + order.getVolumeId() + ": Production server not active");
                            
                            // Nothing more to wait for on this order
                            order.setIsProductionCompleted(true);
                        }
                    }
                    else {
                        // Submit the image order; its status listener submits the production order once 
                        // the image order has completed
                        OrderDescription imageOrderDescription = sendImageOrder(imageXML);
                        order.setImageOrderDescription(imageOrderDescription);
                        order.setIsListeningForImage(true);
                    }
                    
                    // Wait until the image order has completed, checking every 10 seconds
                    while (!order.getIsImageCompleted()) {
                        // Each image order is waited on before the next volume is handled, so only
                        // one image order is outstanding at a time. Production orders are
                        // submitted from the listener and can run while later images are built. In
                        // production-only mode the image flag is already true, so this loop never
                        // runs and all production orders go out back to back.
                        sleep(10000);
                        // A FAILED image order never sets isImageCompleted. The error flag set by
                        // the listener is therefore the only way out of this loop besides
                        // completion.
                        if (hasRimageError) throw new SystemException("");
                    }
                    // This repeats the check for the production-only path, where the loop above
                    // does not run at all.
                    if (hasRimageError) throw new SystemException("");
                }
            }
        }
        /* All orders have been submitted. Unless in imageOnly mode, wait until 
         * every production order has completed, and stop listening for each 
         * order as it completes.
         */
        
        // Initialize the boolean variable and check to see if orders is empty or if the client is in imageOnly mode
        boolean allProductionCompleted;
        // If every volume was skipped, or no production is wanted, there is nothing to wait for
        // and the loop below is bypassed.
        if (orders.isEmpty() || imageOnly) allProductionCompleted = true;
        else allProductionCompleted = false;
        // Each pass recomputes completion over all orders. Passes repeat until every order reports
        // production completed or a Rimage error is flagged.
        while (!allProductionCompleted) {
            // Now check to see if all the productionCompleted fields are true
            allProductionCompleted = true;
            
            // Loop through the orders HashMap
            for (Iterator i = orders.keySet().iterator(); i.hasNext();) {
                String baseOrderId = (String)i.next();
                Order order = (Order) orders.get(baseOrderId);
                // Once the production order has completed, the listeners for this order are no longer needed
                if (order.getIsProductionCompleted()) {
                    // Stop listening for an image/production order, as appropriate
                    try {
                        // Each listening flag is cleared after stopListeningForOrder, so later
                        // passes do not stop the same listener twice.
                        if (order.getIsListeningForImage()) {
                            orderManager.stopListeningForOrder(order.getImageOrderDescription());
                            order.setIsListeningForImage(false);
                        }
                        if (order.getIsListeningForProduction()) {
                            orderManager.stopListeningForOrder(order.getProductionOrderDescription());
                            order.setIsListeningForProduction(false);
                        }
                    }
                    catch (OrderValidationException e) {
                        System.err.println("Image- or production-order validation failure: " + e.getMessage());
                        return;
                    }
                    catch (MsgNotConnectedException e) {
                        System.err.println("Messaging connection failure while stopping order status listeners: " + e.getMessage());
                        return;
                    }
                }
                else {
                    allProductionCompleted = false;
                }
                // This check sits inside the iteration so an error is seen without finishing the
                // pass over all orders.
                if (hasRimageError) throw new SystemException("");
            }
            if (hasRimageError) throw new SystemException("");
        }
    }
    
    /**
     * Wrapper for the processOrders(String[]) method; allows an ArrayList of volume IDs as input. 
     * 
     * @param oids    ArrayList object that contains the volume IDs
     * 
     * @see    #processOrders(String[])
     */
    public void processOrders(ArrayList oids) throws IOException, 
            MsgNotConnectedException, 
            OrderValidationException, 
            OrderException, 
            SystemException {
        // Convert the ArrayList of volume IDs to a volume IDs string array
        String[] volumeIds = new String[oids.size()];
        // Each element is cast to String, so a non-String element throws ClassCastException before
        // any order is processed.
        for (int i = 0; i < oids.size(); i++) {
            volumeIds[i] = (String)oids.get(i);
        }
        
        processOrders(volumeIds);
    }
    
    /*
     * The createImageOrderXML() method creates the XML for an image order from the given order information. The Rimage order manager 
     * uses it to create a disc image from the specified editlist file.
     */
    private String createImageOrderXML(String imageOrderId, String editListPath, String imagePath, String volumeId) {
        // Construct a JDOM document type and add the input DTD file path to the document type declaration
        DocType dtd = new DocType("ImageOrder", imageOrderDTD);
        
        // Create a JDOM root element and set its name to ImageOrder
        Element rootElement = new Element("ImageOrder");
        
        // Set the OrderId root element attribute to the orderId parameter
        rootElement.setAttribute("OrderId", imageOrderId);
        
        // Set the ClientId root element attribute to the client ID
        rootElement.setAttribute("ClientId", clientID);
        
        // Construct the Target element
        // <Target>
        Element target = new Element("Target");
        
        // Add the Target element as a child of the ImageOrder element
        rootElement.addContent(target);
        // </Target>
        
        // Construct the Format element and UDFFormat subelement
        // <Format>
        //     <UDFFormat UDF="102ISO"/>
        // </Format>
        Element format = new Element("Format");
        Element udfFormat = new Element("UDFFormat");
        // The value is passed to the Rimage order as given.
        udfFormat.setAttribute("UDF", "102ISO");
        format.addContent(udfFormat);
        
        // Create the FormatOptions subelement and set its attributes to Versions = "false" 
        // and ForceDot = "false" 
        Element formatOptions = new Element("FormatOptions");
        formatOptions.setAttribute("ForceDot", "false");
        formatOptions.setAttribute("Versions", "false");
        // </FormatOptions>
        
        // Add the FormatOptions element as a child of the Format element
        format.addContent(formatOptions);
        
        // Add the Format element as a child of the ImageOrder element
        rootElement.addContent(format);
        // </Format>
        
        // Construct the Source element and EditList subelement
        // <Source>
        Element source = new Element("Source");
        Element editList = new Element("EditList");
        
        // Add the editlist path attribute
        editList.setAttribute("EditListPath", editListPath);
        
        // Add the EditList element as a child of the Source element
        source.addContent(editList);
        
        // Add the Source element as a child of the ImageOrder element
        rootElement.addContent(source);
        // </Source>
        
        // Construct the Output element
        // <Output>
        Element output = new Element("Output");
        
        // Add the image path attribute
        output.setAttribute("ImageFile", imagePath);
        
        // Set the Postgap element attribute to false
        output.setAttribute("Postgap", "false");
        
        // Add the Size attribute only if we're creating an image for DVD
        if (media.equals("DVDR")) output.setAttribute("Size", "500");
        
        // Add the Output element as a child of the ImageOrder element
        rootElement.addContent(output);
        // </Output>
        
        // Construct the Rules element
        // <Rules CheckLevels="true" CheckNames="true"/>
        Element rules = new Element("Rules");
        rules.setAttribute("CheckNames", "true");
        rules.setAttribute("CheckLevels", "true");
        
        // Add the Rules element as a child of the ImageOrder element
        rootElement.addContent(rules);
        // </Rules>
        
        // Construct the VolumeName element
        // <VolumeName VolName="volumeId"/>
        Element volName = new Element("VolumeName");
        volName.setAttribute("VolName", volumeId);
        
        // Add the VolumeName element as a child of the ImageOrder element
        rootElement.addContent(volName);
        // </VolumeName>
        
        // Construct a document using the ImageOrder root element and DTD
        Document orderDocument = new Document(rootElement, dtd);
        
        // Construct an XML outputter and configure it to print the orderDocument
        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setIndent("  ");
        xmlOutputter.setNewlines(true);
        xmlOutputter.setEncoding("UTF-16");
        // The DocType carries the DTD path as its system ID. validateXML then loads that file,
        // which is why the DTD setters require an existing file. setEncoding only changes the
        // declared encoding in the XML declaration, because outputString returns a Java String.
        String xml = xmlOutputter.outputString(orderDocument);
        
        // Validate the image order XML
        validateXML(xml);
        
        return xml;
    }
    
    /*
     * The createProductionOrderXML() method creates the XML for a production order from the given order information. The Rimage order manager 
     * uses it to record the given disc image and, if a label mergefile exists, to print a label.
     */
    private String createProductionOrderXML(String productionOrderId, int copies, String media, String imagePath, String mergePath) {
        // Construct a JDOM document type and add the input DTD file path to the document type declaration
        DocType dtd = new DocType("ProductionOrder", productionOrderDTD);
        
        // Create a JDOM root element and set its name to ProductionOrder
        Element rootElement = new Element("ProductionOrder");
        
        // Set the OrderId root element attribute to the orderId parameter
        rootElement.setAttribute("OrderId", productionOrderId);
        
        // Set the ClientId root element attribute to the client ID
        rootElement.setAttribute("ClientId", clientID);
        
        // Set the Copies root element attribute to the copies parameter
        rootElement.setAttribute("Copies", String.valueOf(copies));
        
        // Construct the Media element
        // <Media Type="DVDR"/>
        Element mediaElement = new Element("Media");
        // This uses the media parameter, which shadows the field of the same name.
        mediaElement.setAttribute("Type", media);
        
        // Add the Media element as a child of the ProductionOrder element
        rootElement.addContent(mediaElement);
        // </Media>
        
        // Construct the Target element
        // <Target/>
        // (Target is left empty)
        Element target = new Element("Target");
        
        // Add the Target element as a child of the ProductionOrder element
        rootElement.addContent(target);
        // </Target>
        
        // Construct the Action element
        // <Action>
        Element action = new Element("Action");
        
        // Construct the Record child element
        // <Record>
        Element record = new Element("Record");
        
        // Construct the WriteTrack element
        // <WriteTrack Filename="path">
        Element writeTrack = new Element("WriteTrack");
        
        // Configure the WriteTrack element's attributes
        writeTrack.setAttribute("Filename", imagePath);
        // DeleteAfterRecording is omitted entirely, rather than set to false, when deleteImages is
        // off.
        if (deleteImages) writeTrack.setAttribute("DeleteAfterRecording", "true");
        
        // Add the Data element as a child of the WriteTrack element
        // <Data/>
        Element dataElement = new Element("Data");
        writeTrack.addContent(dataElement);
        // </Data>
        
        // Add the WriteTrack element as a child of the Record element
        record.addContent(writeTrack);
        // </WriteTrack>
        
        // Add the Record element as a child of the Action element
        action.addContent(record);
        // </Record>
        
        // Add the Action element as a child of the ProductionOrder element
        rootElement.addContent(action);
        // </Action>
        
        // Construct the Fixate Action element
        // <Action>
        Element fixateAction = new Element("Action");
        
        // Construct the Record child element
        // <Record>
        Element fixateRecord = new Element("Record");
        
        // Construct the Fixate element
        // <Fixate Final="true" Type="SAO"/>
        Element fixate = new Element("Fixate");

        // Configure the Fixate element's attributes
        fixate.setAttribute("Type", "SAO");
        fixate.setAttribute("Final", "true");           
        
        // Add the Fixate element as a child of the Record element
        fixateRecord.addContent(fixate);
        // </Fixate>
        
        // Add the Record element as a child of the Action element
        fixateAction.addContent(fixateRecord);
        // </Record>
        
        // Add the Action element as a child of the ProductionOrder element
        rootElement.addContent(fixateAction);
        // </Action>
        
        // Construct the Label Action element and Label subelement (only if a label mergefile exists)
        // <Action>
        if ((new File(mergePath)).exists()) {
            // The label action is included only if the mergefile exists when this XML is built. A
            // mergefile created afterwards is not picked up.
            Element labelAction = new Element("Action");
            
            // Construct the Label element
            // <Label Filename="template"/>
            Element labelElement = new Element("Label");
            
            // Add the Label element's attributes
            labelElement.setAttribute("Filename", labelTemplate);
            
            // Construct the BTW element
            // <BTW Merge_Filename="mergefile"/>
            Element btwElement = new Element("BTW");
            
            // Add the BTW element's attributes
            btwElement.setAttribute("Merge_Filename", mergePath);
            
            // Add the BTW element as a child of the Label element
            labelElement.addContent(btwElement);
            // </BTW>
            
            // Add the Label element as a child of the Action element
            labelAction.addContent(labelElement);
            // </Label>
            
            // Add the Action element as a child of the ProductionOrder element
            rootElement.addContent(labelAction);
            // </Action>
        }
        
        // Construct a document using the ProductionOrder root element and DTD
        Document orderDocument = new Document(rootElement, dtd);
        
        // Construct an XML outputter and configure it to print the orderDocument
        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setIndent("  ");
        xmlOutputter.setNewlines(true);
        xmlOutputter.setEncoding("UTF-16");
        // As with the image order, the productionOrderDTD path in the DOCTYPE is what validateXML
        // loads to check this document.
        String xml = xmlOutputter.outputString(orderDocument);
        
        // Validate the production order XML
        validateXML(xml);
        
        return xml;
    }
    
    /*
     * The getJDOMDocument() method builds a JDOM Document object from an XML message string by using the SAX document builder.
     */
    private Document getJDOMDocument(String xml, boolean isValidating) {
        // Initialize a JDOM document
        Document document = null;
        
        // Use the SAX parser to create a document builder
        SAXBuilder saxBuilder = new SAXBuilder();
        
        // Turn validation on or off
        saxBuilder.setValidation(isValidating);
        
        // Report parse problems through the SAX error handler
        saxBuilder.setErrorHandler(new SaxErrorHandler());
        
        // Unmarshall the XML message string into a JDOM document
        try {
            // Validation is on for incoming messages, so each must carry a resolvable DOCTYPE.
            // SaxErrorHandler rethrows every warning and error, so any problem surfaces here as a
            // JDOMException.
            document = saxBuilder.build(new InputSource(new StringReader(xml)));
        }
        catch (JDOMException e) {
            System.err.println("Unable to create JDOM document builder: " + e.getMessage());
            e.printStackTrace();
            // This can run on a listener thread, and System.exit ends the whole process, including
            // any order still being waited on.
            System.exit(1);
        }
        catch (IOException e) {
            System.err.println("Unexpected I/O error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
        
        // The return value is never null, because every failure path exits the JVM.
        return document;
    }
    
    /*
     * The sendImageOrder() method calls the OrderManager's submitOrder(String, OrderStatusListener) method using an imaging server-specific 
     * OrderStatusListener.
     */
    private OrderDescription sendImageOrder(String imageXML) {
        // Declare and initialize an OrderDescription so that we can assign its value in the code block below and still access it outside the block
        OrderDescription orderDescription = null;
        
        try {
            // A new listener is created per order. The true argument makes its status messages be
            // handled as image-order statuses.
            orderDescription = orderManager.submitOrder(imageXML, new GeneralOrderStatusListener(true));
        }
        catch (OrderException e) {
            System.out.println("Image order submission failure.");
            e.printStackTrace();
            System.exit(1);
        }
        catch (OrderValidationException e) {
            System.out.println("Image order validation failure.");
            e.printStackTrace();
            System.exit(1);
        }
        catch (MsgNotConnectedException e) {
            System.out.println("Failed to submit image order because not connected to messaging system.");
            e.printStackTrace();
            System.exit(1);
        }
        
        // The return value is never null, because every submission failure exits the JVM.
        return orderDescription;
    }
    
    /*
     * The sendProductionOrder() method calls the OrderManager's submitOrder(String, OrderStatusListener) method using a production 
     * server-specific OrderStatusListener.
     */
    private OrderDescription sendProductionOrder(String productionXML) {
        // Declare and initialize an OrderDescription so that we can assign its value in the code block below and still access it outside the block
        OrderDescription orderDescription = null;
        
        try {
            // The false argument makes this listener treat its messages as production-order
            // statuses and strip the production suffix.
            orderDescription = orderManager.submitOrder(productionXML, new GeneralOrderStatusListener(false));
        }
        catch (OrderException e) {
            System.out.println("Production order submission failure.");
            e.printStackTrace();
            System.exit(1);
        }
        catch (OrderValidationException e) {
            System.out.println("Production order validation failure.");
            e.printStackTrace();
            System.exit(1);
        }
        catch (MsgNotConnectedException e) {
            System.out.println("Failed to submit production order because not connected to messaging system.");
            e.printStackTrace();
            System.exit(1);
        }
        
        return orderDescription;
    }
    
    /*
     * The sleep() method causes the thread to sleep for the given number of milliseconds.
     */
    private void sleep(int timeInMillis) {
        try {
            // An interrupt does not shorten the wait. It ends the process.
            Thread.sleep(timeInMillis);
        }
        catch(InterruptedException e){
            // Integer division, so 10000 ms prints as 10 seconds.
            System.out.println("Unable to sleep for " + (timeInMillis / 1000) + " seconds: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /*
     * Check to make sure that all configuration parameters that have not been explicitly assigned default values have been set.
     */
    private boolean testConfigurationParameters() {
        // Assume that all configuration parameters have been set
        boolean allParametersSet = true;
        
        // Client ID
        if (clientID.equals("")) {
            System.err.println("ERROR: Unable to process orders: Client ID is required");
            allParametersSet = false;
        }
        
        // Editlist directory
        if (editlistDir.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to editlist directory is required");
            allParametersSet = false;
        }
        
        // Image directory
        if (imageDir.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to images directory is required");
            allParametersSet = false;
        }
        
        // Log directory
        if (logDir.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to log directory is required");
            allParametersSet = false;
        }
        
        // Merge directory
        if (mergeDir.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to mergefile directory is required");
            allParametersSet = false;
        }
        
        // Image order DTD
        if (imageOrderDTD.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to image order DTD is required");
            allParametersSet = false;
        }
        
        // Production order DTD
        if (productionOrderDTD.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to production order DTD is required");
            allParametersSet = false;
        }
        
        // Label template file
        if (labelTemplate.equals("")) {
            System.err.println("ERROR: Unable to process orders: Path to label template file is required");
            allParametersSet = false;
        }
        
        // All parameters are checked before returning, so every missing value is reported in one
        // run. Path existence was checked when each setter ran, not here.
        return allParametersSet;
    }
    
    /*
     * Check to make sure that a user-provided String argument is valid
     */
    private void testStringArgument(String argument, String argumentName) throws ClientConfigurationException {
        // The argument string cannot be null
        if (argument == null) throw new ClientConfigurationException("Field '" + argumentName + "' cannot be set to null.");
        
        // The argument string cannot be an empty string
        if (argument.equals("")) throw new ClientConfigurationException("Field '" + argumentName + "' cannot be set to an empty string.");
    }
    
    /*
     * Check to make sure that a user-provided path argument is valid
     */
    private void testPathArgument(String argument, boolean isDirectory) throws ClientConfigurationException {
        // Create a new file object using the provided argument
        File pathObject = new File(argument);
        
        // Make sure the file object exists
        if (!pathObject.exists()) throw new ClientConfigurationException("Path '" + argument + "' does not exist.");
        
        // Test to see if the provided path object should be a directory
        if (isDirectory) {
            // Throw an exception if the path object is not a directory
            if (!pathObject.isDirectory()) throw new ClientConfigurationException("Path '" + argument + "' is not a directory.");
        }
        else { 
            // Throw an exception if the path object is not a file
            if (!pathObject.isFile()) throw new ClientConfigurationException("Path '" + argument + "' is not a file.");
        }
    }
    
    /*
     * The validateXML() method validates the given XML string.
     */
    private void validateXML(String xml) {
        // Set up a SAX parser to validate the XML document against the specified DTD
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Validation uses the DTD named in the document's DOCTYPE, which is the configured image
        // or production order DTD.
        factory.setValidating(true);
        
        try {
            SAXParser xmlParser = factory.newSAXParser();
            
            // Parse the order XML string
            xmlParser.parse(new InputSource(new StringReader(xml)), new SaxErrorHandler());
        }
        catch (ParserConfigurationException e) {
            System.out.println("Unable to create XML parser: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
        catch (SAXParseException e) {
            // SAXParseException must be caught before SAXException because it is a subclass. The
            // handler has already printed the line and message, so no stack trace is printed here.
            System.out.println("XML validation failed.");
            System.exit(1);
        }
        catch (SAXException e) {
            System.out.println("Unexpected SAX error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
        catch (IOException e) {
            System.out.println("Unexpected I/O error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }    
    
    /*
     * The GeneralOrderStatusListener handles status messages for an image order or a production order. 
     * It implements the OrderStatusListener interface, whose onStatus(String) method is called whenever 
     * the status of an order changes. One instance is created per submitted order.
     */
    private class GeneralOrderStatusListener implements OrderStatusListener  {        
        /*
         * Indicates whether the GeneralOrderStatusListener object is for an imaging server or production server order.
         */
        private boolean isImageOrderStatus;
        
        /*
         * Previous order status during an order's life cycle; used to prevent identical status messages from being printed to the screen.
         */
        private String prevState = "";
        private String prevPercentCompleted = "";
        
        /*
         * Creates a listener for an image order (true) or a production order (false). 
         */
        GeneralOrderStatusListener(boolean isImage) {
            isImageOrderStatus=isImage;
        }
        
        /*
         * onStatus(String) is the event handler that is called when an order's state changes.
         */
        public void onStatus(String status) {
            // The message has an OrderId attribute on its root element and a Status child element with 
            // State, PercentCompleted and, on failure, ErrorCode and ErrorMessage attributes.
            Document doc = getJDOMDocument(status, true);
            Element rootElement = doc.getRootElement();
            
            // Read the order ID and the status attributes
            String orderID = rootElement.getAttributeValue("OrderId");
            Element statusElement = rootElement.getChild("Status");
            String state = statusElement.getAttributeValue("State");
            // Only IN_PROCESS is reworded, and only for verbose output. Other states print as
            // received.
            String displayState = state;  // state as printed, e.g. "IN_PROCESS" as "In Process"
            String percentCompleted = statusElement.getAttributeValue("PercentCompleted");
            
            // Extract the base orderID from the order status
            String orderType;
            String orderTypeSuffix;
            if (isImageOrderStatus) {
                orderType = "Image";
                orderTypeSuffix = imageOrderIdSuffix;
            }
            else {
                orderType = "Prodn";
                orderTypeSuffix = productionOrderIdSuffix;
            }
            // The suffix is compiled as a regular expression and anchored with $, so only a
            // trailing suffix is removed. For example, "20040924153000_005i" becomes the base ID
            // "20040924153000_005". A suffix containing regex metacharacters would change what is
            // stripped.
            Pattern suffixPattern = Pattern.compile(orderTypeSuffix + "$");
            Matcher suffixMatcher = suffixPattern.matcher(orderID);
            String baseOrderID = suffixMatcher.replaceFirst("");
            
            // Throw an exception if this order ID was not created by the client
            if (!orders.containsKey(baseOrderID)) throw new IndexOutOfBoundsException(baseOrderID + " is not an existing base order ID");
            
            // Retrieve the order object associated with this order status
            Order order = (Order)orders.get(baseOrderID);
            
            // Assemble an output identifier for the order that is used by all output messages
            String idOut = orderType + " order " + order.getVolumeId() + " (" + orderID + ") status: ";
            
            // Handle the order status states appropriately
            if (state.equals("COMPLETED")) {
                // The order completed successfully
                if (isVerbose) System.out.println(idOut + "Completed");
                
                // Completing an image order is what starts production. When imageOnly is false,
                // the production XML built earlier in processOrders is sent from here.
                if (isImageOrderStatus) {
                    order.setIsImageCompleted(true);
                    // In image-only mode no production order will ever run, so production is
                    // marked done to keep the order's state consistent.
                    if (imageOnly) order.setIsProductionCompleted(true);
                    else {
                        // Now that the image order has completed, submit the production order and listen for its status
                        if (isProductionServerActive) {
                            // This runs on the thread that delivers the status message, not on the
                            // thread in processOrders. The production order is therefore submitted
                            // while the main loop may already be handling the next volume.
                            OrderDescription productionDescription = sendProductionOrder(order.getProductionOrderXML());
                            order.setProductionOrderDescription(productionDescription);
                            order.setIsListeningForProduction(true);
                        }
                        else {
                            // As in processOrders, marking production complete keeps the final
                            // wait loop from waiting on an order that was never submitted.
                            System.err.println("Unable to process production order " + order.getVolumeId() + ": Production server not active");
                            
                            // Set the value of the productionCompleted field to true
                            order.setIsProductionCompleted(true);
                        }
                    }
                }
                else order.setIsProductionCompleted(true);
            }
            else if (state.equals("FAILED")) {
                // An order failure occurred
                String errorCode = statusElement.getAttributeValue("ErrorCode");
                String errorMsg = statusElement.getAttributeValue("ErrorMessage");
                System.err.println(orderType + " server error " + errorCode + ": " + errorMsg);
                // A failed order is not marked completed. The main thread notices hasRimageError
                // and throws SystemException out of processOrders.
                hasRimageError = true;
            }
            else if (isVerbose) {
                // Any other state; print it only when the state or the percentage has changed
                if (state.equals("IN_PROCESS")) displayState = "In Process";
                // The condition reduces to "state changed or percentage changed". For example,
                // repeated IN_PROCESS messages at 40% print once, and a later one at 45% prints
                // again.
                if (!state.equals(prevState) || (state.equals(prevState) && !percentCompleted.equals(prevPercentCompleted))) {
                    System.out.println(idOut + displayState + " (" + percentCompleted + "% completed)");
                    // These fields are per listener instance, and there is one instance per
                    // submitted order, so duplicates are suppressed per order only.
                    prevState = state;
                    prevPercentCompleted = percentCompleted;
                }
            }
        }
    }
    
    /*
     * The GeneralServerListener is the message action handler for a server list listener. It implements the ServerListener interface, 
     * which defines the onServerActive(String) and onServerShutdown(String) methods that get called whenever a server becomes active 
     * or shuts down.
     */
    private class GeneralServerListener implements ServerListener {
        /**
         * Server-active messages can arrive at any time after connect. Until one does, the
         * matching server counts as inactive and its ID stays empty.
         */
        public void onServerActive(String message) {
            // Convert the XML string into a JDOM document
            Document doc = Client.this.getJDOMDocument(message, true);
            
            // The root element name tells which kind of server became active
            Element rootElement = doc.getRootElement();
            String rootElementName = rootElement.getName();
            
            // The ServerInfo child element carries the server's ID and SoftwareVersion attributes
            Element serverInfo = rootElement.getChild("ServerInfo");
            
            // The server is active, so retrieve the server ID and store it in the appropriate client variable
            if (rootElementName.equals("ImageServerConfiguration")) {
                isImageServerActive = true;
                // The stored ID is what onServerShutdown compares against to tell which server is
                // going down.
                imageServerId = serverInfo.getAttributeValue("ID");
                if (isVerbose) System.out.println("Imaging server is active: server ID '" + imageServerId + "'; software version '" + serverInfo.getAttributeValue("SoftwareVersion") + "'");
            }
            else if (rootElementName.equals("ProductionServerConfiguration")) {
                isProductionServerActive = true;
                productionServerId = serverInfo.getAttributeValue("ID");
                if (isVerbose) System.out.println("Production server is active: server ID '" + productionServerId + "'; software version '" + serverInfo.getAttributeValue("SoftwareVersion") + "'");
            }
        }
        
        public void onServerShutdown(String serverId) {
            // Make the user aware that the server is shutting down
            if (serverId.equals(imageServerId)) {
                System.err.println("ERROR: The image server is shutting down. Cannot create any more disc images.");
                // Flagging the error makes processOrders throw at its next check, rather than keep
                // waiting on orders that cannot finish.
                hasRimageError = true;
            }
            else if (serverId.equals(productionServerId)) {
                System.err.println("ERROR: The production server is shutting down. Cannot produce any more discs.");
                hasRimageError = true;
            }
        }
    }
    
    /*
     * The GeneralSystemListener is the message action handler for a system status listener. It implements the SystemListener interface, 
     * which defines the onSystemStatus(String) method that gets called whenever a message from the Rimage system occurs.
     */
    private class GeneralSystemListener implements SystemListener {
        public void onSystemStatus(String message) {
            /* The message received is in the form of an alert dialog or error dialog:
             * 
             * <AlertDialog Message="alert"> ... </AlertDialog>
             * 
             * <ErrorDialog Message="message" ErrorCode="code"> ... </ErrorDialog>
             */
            // Convert message to JDOM document
            Document doc = Client.this.getJDOMDocument(message, true);
            
            // Retrieve the error message
            Element rootElement = doc.getRootElement();
            String rootElementName = rootElement.getName();
            // Both dialog kinds carry the Message attribute. Only ErrorDialog also carries
            // ErrorCode.
            String messageOut = rootElement.getAttributeValue("Message");
            if (rootElementName.equals("AlertDialog")) {
                // A general system alert
                System.err.println("ALERT: Rimage system alert: " + messageOut);
            }
            else if (rootElementName.equals("ErrorDialog")) {
                // An error occurred
                String errorCode = rootElement.getAttributeValue("ErrorCode");
                System.err.println("ERROR: Rimage system error: (error code " + errorCode + ") " + messageOut);
                // Only error dialogs stop order processing. Alerts are printed and ignored.
                hasRimageError = true;
            }
        }
        
        /**
         * A system exception is treated like an error dialog and stops processOrders at its next
         * check.
         */
        public void onSystemException(SystemException exception) {
            // The onSystemException(SystemException) method is used to inform the client of a system exception
            System.err.println("ERROR: Rimage system exception: " + exception.getMessage());
            hasRimageError = true;
        }
        
        // The onClusterCreated(String, int) and onClusterDeleted(String, int) methods are not used by the client
        public void onClusterCreated(String clusterId, int numberOfComputers) {
            // These are required by SystemListener and intentionally do nothing.
            return;
        }
        public void onClusterDeleted(String clusterId, int numberOfComputers) {
            return;
        }
    }
    
    /*
     * SAX parser error handler; prints the problem and rethrows it
     */
    private static class SaxErrorHandler extends DefaultHandler {
        /**
         * Warnings are rethrown like errors, so even a parser warning aborts validation or message
         * parsing.
         */
        public void warning(SAXParseException exception) throws SAXParseException {
            System.err.println("WARNING: line " +
                    exception.getLineNumber() + ": " +
                    exception.getMessage ());
            throw exception;
        }

        public void error(SAXParseException exception) throws SAXParseException {
            System.err.println("ERROR: line " +
                    exception.getLineNumber() + ": " +
                    exception.getMessage ());
            throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXParseException {
            System.err.println("FATAL: line " +
                    exception.getLineNumber() + ": " +
                    exception.getMessage ());
            throw exception;
        }
    }
    
    /**
     * Creates a client using the Rimage SystemManager and OrderManager instances.
     */
    public Client() {
        // Initialize the systemManager and orderManager fields
        systemManager = SystemManager.getInstance();
        // connect and processOrders use these instances, so the constructor must run before either
        // of them.
        orderManager = OrderManager.getInstance();
    }
}
