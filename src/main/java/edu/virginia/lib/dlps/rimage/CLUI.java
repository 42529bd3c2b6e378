package edu.virginia.lib.dlps.rimage;

import com.rimage.client.api.exception.OrderException;
import com.rimage.client.api.exception.OrderValidationException;
import com.rimage.client.api.exception.SystemException;
import com.rimage.msg.exception.MsgConnectFailedException;
import com.rimage.msg.exception.MsgDisconnectFailedException;
import com.rimage.msg.exception.MsgNotConnectedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * <p>
 * This class is a command-line user interface to the DLPS Rimage client.
 *
 */
class CLUI {

  /**
   * <p>
   * SAX handler that stores the values of the configuration elements and
   * attributes in the enclosing object.
   *
   * <p>
   * Element character content is accumulated in the enclosing object's buffer,
   * which is reset at the start of each element and read at its end.
   *
   */
  private class DLPSRimageConfigHandler extends DefaultHandler {

    /**
     * <p>
     * Insures that the parent class's constructor is called with no arguments.
     *
     */
    private DLPSRimageConfigHandler() {
    }

    /**
     * <p>
     * Receives notification of the beginning of an element.
     *
     * <p>
     * This handler resets the buffer and reads the attributes of the
     * "DLPSRimageConfig" element.
     *
     * @param namespaceURI the Namespace URI.
     * @param localName the local name.
     * @param qualifiedName the qualified XML name
     * @param attributes attributes attached to the element.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
        String qualifiedName, Attributes attributes) {

      // Reset the buffer used to accumulate XML element character content.
      buffer.setLength(0);

      // The attributes of "DLPSRimageConfig" hold the global settings.
      if (qualifiedName.equals("DLPSRimageConfig")) {

        // copies and media are stored as the raw attribute strings. Conversion and checking happen
        // in the Client setters, and a failure there surfaces as ClientConfigurationException in
        // main.
        copies = attributes.getValue("copies");

        media = attributes.getValue("media");

        // Only the exact, case-sensitive string "true" sets a flag. Any other value, such as
        // "TRUE" or "yes", leaves it false.
        if (attributes.getValue("isVerbose").equals("true")) {
          isVerbose = true;
        }
        else {
          isVerbose = false;
        }

        if (attributes.getValue("imageOnly").equals("true")) {
          imageOnly = true;
        }
        else {
          imageOnly = false;
        }

        if (attributes.getValue("productionOnly").equals("true")) {
          productionOnly = true;
        }
        else {
          productionOnly = false;
        }

        if (attributes.getValue("deleteImages").equals("true")) {
          deleteImages = true;
        }
        else {
          deleteImages = false;
        }

      }
    }

    /**
     * <p>
     * Receives notification of character data inside an element.
     *
     * @param ch the characters.
     * @param start the start position in the character array.
     * @param length the number of characters to use from the character array.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
      // A parser may deliver one element's text in several chunks, so chunks are appended rather
      // than assigned. The complete text is only available in endElement.
      buffer.append(ch, start, length);
    }

    /**
     * <p>
     * Receives notification of the end of an element.
     *
     * @param namespaceURI the Namespace URI.
     * @param localName the local name.
     * @param qualifiedName the qualified XML name.
     */
    @Override
    public void endElement(String namespaceURI, String localName,
        String qualifiedName) {

      // Names are matched on the qualified name, so a prefixed name such as "c:logDir" is not
      // recognised. Values are taken untrimmed, so surrounding whitespace is kept. Text of any
      // other element is dropped when the next element starts.
      if (qualifiedName.equals("clientID")) {
        clientID = buffer.toString();
      }
      else if (qualifiedName.equals("editlistDir")) {
        editlistDir = buffer.toString();
      }
      else if (qualifiedName.equals("imageDir")) {
        imageDir = buffer.toString();
      }
      else if (qualifiedName.equals("imageOrderDTD")) {
        imageOrderDTD = buffer.toString();
      }
      else if (qualifiedName.equals("logDir")) {
        logDir = buffer.toString();
      }
      else if (qualifiedName.equals("mergeDir")) {
        mergeDir = buffer.toString();
      }
      else if (qualifiedName.equals("labelTemplate")) {
        labelTemplate = buffer.toString();
      }
      else if (qualifiedName.equals("volumeID")) {
        // volumeID may repeat. Each occurrence is appended in document order and duplicates are
        // kept. Every other element overwrites its field, so the last occurrence wins.
        volumeIDs.add(buffer.toString());
      }
      else if (qualifiedName.equals("productionOrderDTD")) {
        productionOrderDTD = buffer.toString();
      }

    }

    /**
     * <p>
     * Receives notification of an XML warning.
     *
     * @param exception a parser exception that represents the warning.
     * @exception SAXParseException whenever warning is called.
     */
    @Override
    public void warning(SAXParseException exception) throws SAXParseException {
      // Warnings are treated like errors, and the parse stops at the first one.
      throw exception;
    }

    /**
     * <p>
     * Receives notification of an XML recoverable error.
     *
     * <p>
     * Since we expect the XML document to parse without an error, we throw the
     * exception as a fatal error, so we're not obliged to bother about possible
     * recovery.
     *
     * @param exception a parser exception that represents the recoverable
     * error.
     * @exception SAXParseException whenever error is called.
     */
    @Override
    public void error(SAXParseException exception) throws SAXParseException {
      // With validation on, DTD violations arrive here. Rethrowing stops the parse, and main
      // reports the file and line from the exception.
      throw exception;
    }

    /**
     * <p>
     * Receives notification of an XML non-recoverable error.
     *
     * @param exception a parser exception that represents the non-recoverable
     * error.
     * @exception SAXParseException always.
     */
    @Override
    public void fatalError(SAXParseException exception)
        throws SAXParseException {
      // Rethrowing the same object keeps its line number for main's message.
      throw exception;
    }

  }

  //
  // Client configuration fields, read from the client configuration file
  //

  /**
   * <p>
   * The unique identifier for the Rimage client.
   *
   * <p>
   * This value can be a combination of hostname and port number, for example.
   *
   */
  private String clientID;

  /**
   * <p>
   * The number of copies of the CD to produce.
   *
   */
  private String copies;

  /**
   * <p>
   * The name of the directory to which editlists are written.
   *
   */
  private String editlistDir;

  /**
   * <p>
   * The name of the directory in which IT holds the dynamically created images
   * from which the CD-ROM is written.
   *
   */
  private String imageDir;

  /**
   * <p>
   * The path and name of the DTD used to validate Rimage image requests.
   *
   * <p>
   * This path is relative to the client configuration file if it is used in
   * validation.
   *
   */
  private String imageOrderDTD;

  /**
   * <p>
   * The flag indicating whether to include in the log file every command
   * received from the Rimage Host Process (HP).
   *
   */
  private boolean isVerbose;

  /**
   * <p>
   * The flag indicating that only images are to be produced for each input
   * volume.
   *
   */
  private boolean imageOnly;

  /**
   * <p>
   * The flag indicating that only the CD-ROMs are to be produced.  The caller
   * of the client is responsible for providing the necessary images.
   *
   */
  private boolean productionOnly;

  /**
   * <p>
   * The flag indicating that image files should be deleted after orders are
   * completed.
   *
   */
  private boolean deleteImages;

  /**
   * <p>
   * The name of the label template, where the extension is omitted.
   *
   */
  private String labelTemplate;

  /**
   * <p>
   * The name of the directory in which log files are written.
   *
   */
  private String logDir;

  /**
   * <p>
   * The type of CD media to be used by the Rimage system.  This string must
   * match one of the enumerated strings in the Media class.  See the Media
   * class documentation.
   *
   */
  private String media;

  /**
   * <p>
   * The name of the directory from which merged TIFF files are acquired.
   *
   */
  private String mergeDir;

  /**
   * <p>
   * The array of Volume IDs for which the client is to create image order(s).
   *
   */
  private ArrayList volumeIDs;

  /**
   * <p>
   * The path and name of the DTD used to validate Rimage production requests.
   *
   * <p>
   * This path is relative to the client configuration file if it is used in
   * validation.
   *
   */
  private String productionOrderDTD;

  //
  // Other fields
  //

  /**
   * <p>
   * A string buffer used for incremental reading of XML text content by the
   * XML document handler.
   *
   */
  private StringBuffer buffer;

  // Constructors ---------------------------------------------------------------------------------

  /**
   * <p>
   * Creates a new command-line interface object with empty configuration.
   *
   */
  public CLUI() {
    // Fields start as empty strings rather than null. Anything the file leaves out reaches the
    // client setters as "".
    clientID = "";
    copies = "";
    editlistDir = "";
    imageDir = "";
    imageOrderDTD = "";
    isVerbose = false;
    imageOnly = false;
    productionOnly = false;
    deleteImages = false;
    labelTemplate = "";
    logDir = "";
    media = "";
    mergeDir = "";
    // If the file lists no volumeID elements, processOrders receives this empty list.
    volumeIDs = new ArrayList();
    productionOrderDTD = "";
    // The handler writes into this one buffer, so a parse must not run concurrently with another
    // on the same object. A second readConfigFile overwrites the scalar fields but adds more
    // entries to volumeIDs.
    buffer = new StringBuffer();
  }

  // Accessor methods -----------------------------------------------------------------------------

  /**
   * <p>
   * Returns the unique identifier for the Rimage client.
   *
   * <p>
   * This value can be a combination of hostname and port number, for example.
   *
   * @return the unique identifier for the Rimage client.
   */
  public String getClientID() {
    return clientID;
  }

  /**
   * <p>
   * Returns the number of copies of the CD to produce.
   *
   * @return the number of copies of the CD to produce.
   */
  public String getCopies() {
    return copies;
  }

  /**
   * <p>
   * Returns the flag indicating that image files is to be deleted after the
   * order is completed.
   *
   * @return <code>true</code> if the image file is to be deleted after the
   * order is completed or <code>false</code> if not.
   */
  public boolean getDeleteImages() {
    return deleteImages;
  }

  /**
   * <p>
   * Returns the name of the directory to which editlists are written.
   *
   * @return Name of the editlist directory.
   */
  public String getEditlistDir() {
    return editlistDir;
  }

  /**
   * <p>
   * Returns the name of the directory from which the dynamically created images
   * from which the CD-ROM is written.
   *
   * @return  Name of the image directory.
   */
  public String getImageDir() {
    return imageDir;
  }

  /**
   * <p>
   * Returns the flag indicating whether only images are to be produced for each input
   * volume.
   *
   * @return <code>true</code> if only images are to be produced for each input
   * volume or <code>false</code> if both images and CD-ROMs are to be produced.
   */
  public boolean getImageOnly() {
    return imageOnly;
  }

  /**
   * <p>
   * Returns the path and name of the DTD used to validate Rimage image requests.
   *
   * <p>
   * This path is relative to the client configuration file if it is used in
   * validation.
   *
   * @return Path of the image order DTD.
   */
  public String getImageOrderDTD() {
    return imageOrderDTD;
  }

  /**
   * <p>
   * Returns a flag indicating whether to include in the log file every command
   * received from the Rimage Host Process (HP).
   *
   * @return <code>true</code> if every command is to be included in the log
   * file, <code>false</code> otherwise.
   */
  public boolean getIsVerbose() {
    return isVerbose;
  }

  /**
   * <p>
   * Returns the name of the label template, where the extension is omitted.
   *
   * @return Name of the label template.
   */
  public String getLabelTemplate() {
    return labelTemplate;
  }

  /**
   * <p>
   * Returns the name of the directory in which log files are written.
   *
   * @return Name of the log directory.
   */
  public String getLogDir() {
    return logDir;
  }

  /**
   * <p>
   * Returns the type of CD media to be used by the Rimage system.  See the
   * Media class documentation.
   *
   * @return String the name of the media type to be used by the Rimage system.
   */
  public String getMedia() {
    return media;
  }

  /**
   * <p>
   * Returns the name of the directory from which merged TIFF files are acquired.
   *
   * @return Name of the merge directory.
   */
  public String getMergeDir() {
    return mergeDir;
  }

  /**
   * <p>
   * Returns the flag indicating whether only CD-ROMs are to be produced.
   *
   * @return <code>true</code> if only CD-ROMs are to be produced or
   * <code>false</code> if both images and CD-ROMs are to be produced.
   */
  public boolean getProductionOnly() {
    return productionOnly;
  }

  /**
   * <p>
   * Returns the array of Volume IDs for which the client is to create image
   * order(s).
   *
   * @return Array of strings containing the Volume IDs for which the client is
   * to create image order(s).
   */
  public ArrayList getVolumeIDs() {
    // This returns the field itself, so changes made by the caller change this object's list.
    return volumeIDs;
  }

  /**
   * <p>
   * Returns the path and name of the DTD used to validate Rimage production requests.
   *
   * <p>
   * This path is relative to the client configuration file if it is used in
   * validation.
   *
   * @return Path of the production order DTD.
   */
  public String getProductionOrderDTD() {
    return productionOrderDTD;
  }

  // Miscellaneous methods ------------------------------------------------------------------------

  /**
   * <p>
   * Reads the client configuration file and stores the values of the
   * configuration elements and attributes in this object.
   *
   * @param  configPath  Path of the configuration file to read.
   * @exception ParserConfigurationException Thrown if the XML reader cannot be created.
   * @exception IOException Thrown if an unexpected error occurs while actually parsing the
   * document.
   * @exception SAXParseException Thrown if the XML document cannot be parsed.
   * @exception SAXException Thrown if an unexpected error occurs while actually parsing the
   * document.
   */
  public void readConfigFile(String configPath)
      throws ParserConfigurationException, IOException, SAXParseException,
      SAXException {

    // Validation makes the parser check the file against its DTD. Because error() rethrows, a file
    // that breaks its DTD fails to load.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(true);
    SAXParser parser = factory.newSAXParser();
    XMLReader xmlReader = parser.getXMLReader();

    // One handler serves as both content and error handler, so the rethrowing error callbacks are
    // the ones in effect.
    DLPSRimageConfigHandler handler = new DLPSRimageConfigHandler();

    xmlReader.setContentHandler(handler);
    xmlReader.setErrorHandler(handler);

    // The path is passed as a system identifier, and relative references in the file resolve
    // against it.
    xmlReader.parse(configPath);
  }

  // Main -----------------------------------------------------------------------------------------

  /**
   * <p>
   * The main method.
   *
   * @param args Given command line arguments. Can be an empty array.
   */
  public static void main(String[] args) {

    String configPath;

    // Only the first argument is used; any others are ignored.
    if (args.length >= 1) {
      // Use the first argument as the path of the configuration file.
      configPath = args[0];
    }
    else {
      // Use the system-specific default path of the configuration file.
      configPath = "C:\\Rimage\\DLPSRimageConfig.xml";
    }

    // This check runs before parsing, so a missing file gives a plain message and exit status 1.
    if (!(new File(configPath)).exists()) {
      System.err.println(
          "ERROR: Configuration file '" + configPath + "' does not exist");
      System.exit(1);
    }

    // Create the CLUI object that reads the configuration file and passes
    // configuration information to the Rimage client.
    CLUI clui = new CLUI();

    if (clui.getIsVerbose()) {
      System.out.println("Status: Reading configuration file...");
    }
    try {
      // Every failure below prints to stderr and exits with status 1, so the client is never built
      // from a partly read file. SAXParseException must be caught before SAXException because it
      // is a subclass.
      clui.readConfigFile(configPath);
    }
    catch (ParserConfigurationException e) {
      System.err.println(
          "ERROR: Unable to create SAX parser: " +
          e.getMessage());
      System.exit(1);
    }
    catch (IOException e) {
      System.err.println(
          "ERROR: Unexpected I/O error: " + e.getMessage());
      System.exit(1);
    }
    catch (SAXParseException e) {
      System.err.println(
          "ERROR: XML parsing error: " + configPath + ": line " +
          e.getLineNumber() + ": " + e.getMessage());
      System.exit(1);
    }
    catch (SAXException e) {
      System.err.println(
          "ERROR: Unexpected XML parsing error: " + e.getMessage());
      System.exit(1);
    }

    // The version line is printed whether or not verbose is set.
    Client client = new Client();
    // Display the client's version and version date to the user.
    System.out.println(
        "DLPS Rimage Client version " + client.getVersion() + ", " +
        client.getVersionDate());

    if (clui.getIsVerbose()) {
      System.out.println("Status: Configuring Rimage client...");
    }
    try {
      // Setters run in this order, and the first one that throws stops the rest and exits with
      // status 1.
      client.setCopies(clui.getCopies());
      client.setMedia(clui.getMedia());
      client.setIsVerbose(clui.getIsVerbose());
      client.setImageOnly(clui.getImageOnly());
      client.setProductionOnly(clui.getProductionOnly());
      client.setDeleteImages(clui.getDeleteImages());
      client.setClientID(clui.getClientID());
      client.setEditlistDir(clui.getEditlistDir());
      client.setImageDir(clui.getImageDir());
      client.setLogDir(clui.getLogDir());
      client.setMergeDir(clui.getMergeDir());
      client.setImageOrderDTD(clui.getImageOrderDTD());
      client.setProductionOrderDTD(clui.getProductionOrderDTD());
      client.setLabelTemplate(clui.getLabelTemplate());
    }
    catch (ClientConfigurationException e) {
      System.err.println(
          "ERROR: Client configuration error: " + e.getMessage());
      System.exit(1);
    }

    if (clui.getIsVerbose()) {
      System.out.println("Status: Connecting to Rimage system...");
    }
    try {
      // A connect failure exits before any order is processed.
      client.connect();
    }
    catch (ClientConfigurationException e) {
      System.err.println(
          "ERROR: Client configuration error: " + e.getMessage());
      System.exit(1);
    }
    catch (MsgConnectFailedException e) {
      System.err.println(
          "ERROR: Failed to connect to Rimage system: " + e.getMessage());
      System.exit(1);
    }
    catch (MsgNotConnectedException e) {
      System.err.println(
          "ERROR: Unable to start listening for events because not connected: " +
          e.getMessage());
      System.exit(1);
    }
    catch (SystemException e) {
      System.err.println(
          "ERROR: Unable to start listening for events: " + e.getMessage());
      System.exit(1);
    }

    if (clui.getIsVerbose()) {
      System.out.println("Status: Processing orders...");
    }
    try {
      // Failures here are printed without exiting, so the disconnect below still runs.
      client.processOrders(clui.getVolumeIDs());
    }
    catch (IOException e) {
      System.err.println(
          "ERROR: Processing terminated prematurely due to unexpected I/O error: " +
          e.getMessage());
    }
    catch (OrderValidationException e) {
      System.err.println(
          "ERROR: Processing terminated prematurely due to unexpected error: " +
          e.getMessage());
    }
    catch (OrderException e) {
      System.err.println(
          "ERROR: Processing terminated prematurely due to unexpected error: " +
          e.getMessage());
    }
    catch (MsgNotConnectedException e) {
      System.err.println(
          "ERROR: Processing terminated prematurely due to unexpected error: " +
          e.getMessage());
    }
    catch (SystemException e) {
      System.err.print(
          "ERROR: Processing terminated prematurely due to unexpected Rimage system error");
      // An empty message ends the sentence with a period instead of a dangling colon.
      if ("".equals(e.getMessage())) {
        // Finish sentence.
        System.err.print(".\n");
      }
      else {
        System.err.print(": " + e.getMessage() + "\n");
      }
    }

    if (clui.getIsVerbose()) {
      System.out.println("Status: Disconnecting from Rimage system...");
    }
    try {
      // Only disconnect failures exit with status 1 here. Otherwise main returns normally, even
      // after a processing error.
      client.disconnect();
    }
    catch (MsgDisconnectFailedException e) {
      System.err.println(
          "ERROR: Failed to disconnect from Rimage system: " + e.getMessage());
      System.exit(1);
    }
    catch (MsgNotConnectedException e) {
      System.err.println(
          "ERROR: Unable to stop listening for events because not connected: " +
          e.getMessage());
      System.exit(1);
    }
    catch (SystemException e) {
      System.err.println(
          "ERROR: Unable to stop listening for events: " + e.getMessage());
      System.exit(1);
    }
  }

}
