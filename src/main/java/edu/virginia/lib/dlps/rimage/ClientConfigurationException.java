package edu.virginia.lib.dlps.rimage;

/**
 *
 * <p>
 * This exception is thrown to indicate that an error has occurred in
 * configuring the client.
 *
 *
 * @see         Client#connect
 * @see         Client#setCopies
 * @see         Client#setLabelTemplate
 *
 */
class ClientConfigurationException extends Exception {

  // Constructors ---------------------------------------------------------------------------------

  /**
   * <p>
   * Constructs an <code>ClientConfigurationException</code> with the specified
   * detail string.
   *
   * @param message A detailed description of the error case that occurred while
   * configuring the Rimage client.
   */
  ClientConfigurationException(String message) {
    // Only a message is kept, with no cause. main prints it after "ERROR: Client configuration
    // error: ", so the message should read on its own.
    super(message);
  }

}
