package edu.virginia.lib.dlps.rimage;

import com.rimage.client.api.OrderDescription;

import java.util.regex.Pattern;

/**
 * <p>
 * This class is used to manage Rimage orders.</p>
 * 
 * <p>
 * Objects of this class are created by the client. Each object records
 * information about the Rimage orders.</p>
 * 
 *
 * @see         Client
 *
 */
class Order {
    // Fields
    // Order information supplied on object creation.
    /**
     * <p>
     * The Volume ID of the volume being ordered.</p>
     * 
     */
    private String volumeId;
    // Order information supplied on order.
    /**
     * <p>
     * The Base Order ID string of the order.</p>
     * 
     */
    private String baseOrderId;
    /**
     * <p>
     * The Image Order ID of the order.</p>
     * 
     */
    private String imageOrderId;
    /**
     * <p>
     * The XML text corresponding to the image order.</p>
     * 
     */
    private String imageOrderXML;
    /**
     * <p>
     * The Rimage order description object of image order.</p>
     * 
     */
    private OrderDescription imageOrderDescription;
    /**
     * <p>
     * The flag indicating that the object is listening for an image order
     * to be finalized.</p>
     * 
     */
    private boolean isListeningForImage;
    /**
     * <p>
     * The flag indicating that the image order has been completed.</p>
     * 
     */
    private volatile boolean isImageCompleted;
    /**
     * <p>
     * The Production Order ID of the order.</p>
     * 
     */
    private String productionOrderId;
    /**
     * <p>
     * The XML text corresponding to the production order.</p>
     * 
     */
    private String productionOrderXML;
    /**
     * <p>
     * The Rimage order description object of production order.</p>
     * 
     */
    private OrderDescription productionOrderDescription;
    /**
     * <p>
     * The flag indicating that the object is listening for a production order
     * to be finalized.</p>
     * 
     */
    private boolean isListeningForProduction;
    /**
     * <p>
     * The flag indicating that the production order has been completed.</p>
     * 
     */
    private volatile boolean isProductionCompleted;

    // Accessor methods -----------------------------------------------------------------------------
    /**
     * <p>
     * Returns the Base Order ID string of the order.</p>
     * @return  String which is the Base Order ID of the order.</p>
     */
    public String getBaseOrderId() {
        return baseOrderId;
    }

    /**
     * <p>
     * Sets the Base Order ID string of the order.</p>
     *
     * @param   baseOrderId   String specifying the Base Order ID of the order.
     *
     * @exception IllegalArgumentException Thrown if the Base Order ID is not
     * provided as either a <code>null</code> or empty string.
     */
    public void setBaseOrderId(String baseOrderId) {
        // Null is checked first so the equals call below cannot throw. Both checks throw
        // IllegalArgumentException and leave the field unchanged.
        if (baseOrderId == null) {
            throw new IllegalArgumentException(
                    "Field 'baseOrderId' cannot be set to null.");
        }
        if (baseOrderId.equals("")) {
            throw new IllegalArgumentException(
                    "Field 'baseOrderId' cannot be set to an empty string.");
        }
        this.baseOrderId = baseOrderId;
    }

    /**
     * <p>
     * Returns the Rimage order description object associated with the image order.</p>
     * @return  The Rimage order description object associated with the image order.
     */
    public OrderDescription getImageOrderDescription() {
        return imageOrderDescription;
    }

    /**
     * <p>
     * Sets the Rimage order description object associated with the image order.</p>
     *
     * @param   orderDesc   The Rimage order description object to be associated with
     *                      the image order.
     */
    public void setImageOrderDescription(OrderDescription orderDesc) {
        // No check is made, so null is accepted. The field is null until this is called.
        this.imageOrderDescription = orderDesc;
    }

    /**
     * <p>
     * Returns the image order ID string of the order.</p>
     * @return  String which is the image order ID of the order.
     */
    public String getImageOrderId() {
        return imageOrderId;
    }

    /**
     * <p>
     * Sets the image order ID string of the order.</p>
     *
     * @param   imageOrderId   String specifying the image order ID of the order.
     *
     * @exception IllegalArgumentException Thrown if the image order ID is not
     * provided as either a <code>null</code> or empty string, or if it contains
     * a dot (<code>.</code>) or backslash (<code>\</code>).
     */
    public void setImageOrderId(String imageOrderId) {
        // Same null and empty rules as setBaseOrderId, plus the character check below.
        if (imageOrderId == null) {
            throw new IllegalArgumentException(
                    "Field 'imageOrderId' cannot be set to null.");
        }
        if (imageOrderId.equals("")) {
            throw new IllegalArgumentException(
                    "Field 'imageOrderId' cannot be set to an empty string.");
        }
        // Pattern.matches must match the whole string, and the leading and trailing ".*" make this
        // reject an ID containing '.' or '\' anywhere. Inside the brackets '.' is literal. For
        // example, "A12.3" is rejected and "A12_3" is accepted.
        if (Pattern.matches(".*[\\.\\\\].*", imageOrderId)) {
            throw new IllegalArgumentException(
                    "Field 'imageOrderId' cannot contain dot (.) or backslash (\\).");
        }
        this.imageOrderId = imageOrderId;
    }

    /**
     * <p>
     * Returns the XML text corresponding to the image order.</p>
     * 
     * @return  String which is the XML text corresponding to the image order.
     */
    public String getImageOrderXML() {
        return imageOrderXML;
    }

    /**
     * <p>
     * Sets this object's XML text corresponding to the image order.</p>
     *
     * @param  imageOrderXML The XML text corresponding to the image order.</p>
     */
    public void setImageOrderXML(String imageOrderXML) {
        // Only the empty string is rejected, and the field keeps its previous value when it is.
        if (imageOrderXML.equals("")) {
            throw new IllegalArgumentException(
                    "Field 'imageOrderXML' cannot be set to an empty string.");
        }
        this.imageOrderXML = imageOrderXML;
    }

    /**
     * <p>
     * Returns the flag indicating whether the image order has been completed.</p>
     * 
     * @return  The flag indicating whether the image order has been completed.</p>
     */
    public boolean getIsImageCompleted() {
        return isImageCompleted;
    }

    /**
     * <p>
     * Sets the flag indicating whether the image order has been completed.</p>
     * 
     * @param isImageCompleted A flag value that indicates whether the image order
     * has been completed.</p>
     */
    public void setIsImageCompleted(boolean isImageCompleted) {
        // isImageCompleted is volatile, so a value written here by one thread is seen by another
        // thread reading getIsImageCompleted.
        this.isImageCompleted = isImageCompleted;
    }

    /**
     * <p>
     * Returns the flag indicating that this object is listening for an image order
     * to be finalized.</p>
     * 
     * @return  The flag indicating that this object is listening for an image order
     * to be finalized.</p>
     */
    public boolean getIsListeningForImage() {
        return isListeningForImage;
    }

    /**
     * <p>
     * Sets the flag indicating that this object is listening for an image order
     * to be finalized.</p>
     * 
     * @param isListeningForImage A flag value that indicates whether this object
     * is listening for an image order to be finalized.</p>
     */
    public void setIsListeningForImage(boolean isListeningForImage) {
        this.isListeningForImage = isListeningForImage;
    }

    /**
     * <p>
     * Returns the flag indicating that this object is listening for a production
     * order to be finalized.</p>
     * 
     * @return  The flag indicating that this object is listening for a production
     * order to be finalized.</p>
     */
    public boolean getIsListeningForProduction() {
        return isListeningForProduction;
    }

    /**
     * <p>
     * Sets the flag indicating that this object is listening for a production
     * order to be finalized.</p>
     * 
     * @param isListeningForProduction A flag value that indicates whether this object
     * is listening for a production order to be finalized.</p>
     */
    public void setIsListeningForProduction(boolean isListeningForProduction) {
        this.isListeningForProduction = isListeningForProduction;
    }

    /**
     * <p>
     * Returns the flag indicating whether the production order has been completed.</p>
     * 
     * @return  The flag indicating whether the production order has been completed.</p>
     */
    public boolean getIsProductionCompleted() {
        return isProductionCompleted;
    }

    /**
     * <p>
     * Sets the flag indicating whether the production order has been completed.</p>
     * 
     * @param isProductionCompleted A flag value that indicates whether the production order
     * has been completed.</p>
     */
    public void setIsProductionCompleted(boolean isProductionCompleted) {
        // isProductionCompleted is volatile, so a value written here is seen by another thread
        // reading getIsProductionCompleted.
        this.isProductionCompleted = isProductionCompleted;
    }

    /**
     * <p>
     * Returns the Rimage order description object associated with the production order.</p>
     * @return  The Rimage order description object associated with the production order.
     */
    public OrderDescription getProductionOrderDescription() {
        return productionOrderDescription;
    }

    /**
     * <p>
     * Sets the Rimage order description object associated with the production order.</p>
     *
     * @param   orderDesc   The Rimage order description object to be associated with
     *                      the production order.
     */
    public void setProductionOrderDescription(OrderDescription orderDesc) {
        this.productionOrderDescription = orderDesc;
    }

    /**
     * <p>
     * Returns the production order ID string of the order.</p>
     * @return  String which is the production order ID of the order.
     */
    public String getProductionOrderId() {
        return productionOrderId;
    }

    /**
     * <p>
     * Sets the production order ID string of the order.</p>
     *
     * @param   productionOrderId   String specifying the production order ID of the order.
     *
     * @exception IllegalArgumentException Thrown if the production order ID is not
     * provided as either a <code>null</code> or empty string, or if it contains
     * a dot (<code>.</code>) or backslash (<code>\</code>).
     */
    public void setProductionOrderId(String productionOrderId) {
        if (productionOrderId == null) {
            throw new IllegalArgumentException(
                    "Field 'productionOrderId' cannot be set to null.");
        }
        if (productionOrderId.equals("")) {
            throw new IllegalArgumentException(
                    "Field 'productionOrderId' cannot be set to an empty string.");
        }
        // Same whole-string check as setImageOrderId: for example, "P7.1" is rejected and "P7_1"
        // is accepted.
        if (Pattern.matches(".*[\\.\\\\].*", productionOrderId)) {
            throw new IllegalArgumentException(
                    "Field 'productionOrderId' cannot contain dot (.) or backslash (\\).");
        }
        this.productionOrderId = productionOrderId;
    }

    /**
     * <p>
     * Returns the XML text corresponding to the production order.</p>
     * 
     * @return  String which is the XML text corresponding to the production order.
     */
    public String getProductionOrderXML() {
        return productionOrderXML;
    }

    /**
     * <p>
     * Sets this object's XML text corresponding to the production order.</p>
     *
     * @param  productionOrderXML The XML text corresponding to the production order.</p>
     */
    public void setProductionOrderXML(String productionOrderXML) {
        // Only the empty string is rejected, and the field keeps its previous value when it is.
        if (productionOrderXML.equals("")) {
            throw new IllegalArgumentException(
                    "Field 'productionOrderXML' cannot be set to an empty string.");
        }
        this.productionOrderXML = productionOrderXML;
    }

    /**
     * <p>
     * Returns the volume ID of the volume being ordered.</p>
     * 
     * @return The volume ID as a string.</p>
     */
    public String getVolumeId() {
        return volumeId;
    }

    /**
     * <p>
     * Sets the volume ID of the volume being ordered.</p>
     *
     * @param   volumeId   String specifying the volume ID of the volume ordered.
     *
     * @exception IllegalArgumentException Thrown if a volume ID is not provided
     * as either a <code>null</code> or empty string.
     */
    public void setVolumeId(String volumeId) {
        // Null is checked first so the equals call cannot throw. A rejected ID leaves the field
        // unchanged.
        if (volumeId == null) {
            throw new IllegalArgumentException(
                    "Field 'volumeId' cannot be set to null.");
        }
        if (volumeId.equals("")) {
            throw new IllegalArgumentException(
                    "Field 'volumeId' cannot be set to an empty string.");
        }
        this.volumeId = volumeId;
    }

    // Constructors ------------------------------------------------------------------------------
    /**
     * <p>
     * Creates a new <code>Order</code> object to manage an image order paired with a volume.</p>
     *
     * @param   volumeId   String specifying the volume ID of the volume ordered.
     */
    Order(String volumeId) {
        // The field is filled with "" first, and the real value is applied last through
        // setVolumeId.
        this.volumeId = "";

        // An empty string marks an ID or XML text not yet supplied. The two description objects
        // are not set here and stay null until their setters are called.
        this.baseOrderId = "";
        this.imageOrderId = "";
        this.imageOrderXML = "";
        // All four flags start false, meaning no order is being listened for or has completed.
        this.isImageCompleted = false;
        this.isListeningForImage = false;
        this.productionOrderId = "";
        this.productionOrderXML = "";
        this.isProductionCompleted = false;
        this.isListeningForProduction = false;

        // Going through the setter applies its checks, so a null or empty volume ID makes
        // construction throw IllegalArgumentException.
        this.setVolumeId(volumeId);
    }
}
