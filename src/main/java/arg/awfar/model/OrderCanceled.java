/*
 * Holds one cancellation record read from JSON. Gson runs the public no-argument constructor and
 * then fills each private field from the snake_case key named in its @SerializedName annotation.
 * Any key missing from the payload leaves its field at the Java default: 0 for the int IDs and
 * null for the strings. The getters and setters only read and write those fields, with no checks
 * or conversion, and toString prints all thirteen of them for logging or debugging.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

public class OrderCanceled {

    @SerializedName("cancel_reason")
    private String mCancelReason;

    /**
     * The IDs are ints, so Gson rejects a value here that is not a whole number in int range. An
     * absent key reads back as 0, which cannot be told apart from a real ID of zero.
     */
    @SerializedName("event_id")
    private int mEventId;

    @SerializedName("operation_id")
    private int mOperationId;

    /**
     * Several *_id fields are paired with a *_name field, but nothing in the class keeps the two
     * in step, so a setter changes one without the other.
     */
    @SerializedName("operation_name")
    private String mOperationName;

    @SerializedName("operation_value")
    private String mOperationValue;

    @SerializedName("operator_id")
    private int mOperatorId;

    @SerializedName("operator_name")
    private String mOperatorName;

    @SerializedName("operator_type_id")
    private int mOperatorTypeId;

    @SerializedName("operator_type_name")
    private String mOperatorTypeName;

    @SerializedName("order_id")
    private int mOrderId;

    @SerializedName("order_status_id")
    private int mOrderStatusId;

    @SerializedName("order_status_name")
    private String mOrderStatusName;

    /**
     * The timestamp stays as the raw string from the payload, with no parsing or time-zone
     * handling here. Callers that compare or sort by it must parse it themselves.
     */
    @SerializedName("timestamp")
    private String mTimestamp;


    /**
     * Gson calls this constructor before filling fields, and other code can build an empty
     * instance and populate it through the setters.
     */
    public OrderCanceled() {
    }

    public String getCancelReason() {
        return mCancelReason;
    }

    public void setCancelReason(String cancelReason) {
        mCancelReason = cancelReason;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public int getOperationId() {
        return mOperationId;
    }

    public void setOperationId(int operationId) {
        mOperationId = operationId;
    }

    public String getOperationName() {
        return mOperationName;
    }

    public void setOperationName(String operationName) {
        mOperationName = operationName;
    }

    public String getOperationValue() {
        return mOperationValue;
    }

    public void setOperationValue(String operationValue) {
        mOperationValue = operationValue;
    }

    public int getOperatorId() {
        return mOperatorId;
    }

    public void setOperatorId(int operatorId) {
        mOperatorId = operatorId;
    }

    public String getOperatorName() {
        return mOperatorName;
    }

    public void setOperatorName(String operatorName) {
        mOperatorName = operatorName;
    }

    public int getOperatorTypeId() {
        return mOperatorTypeId;
    }

    public void setOperatorTypeId(int operatorTypeId) {
        mOperatorTypeId = operatorTypeId;
    }

    public String getOperatorTypeName() {
        return mOperatorTypeName;
    }

    public void setOperatorTypeName(String operatorTypeName) {
        mOperatorTypeName = operatorTypeName;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public int getOrderStatusId() {
        return mOrderStatusId;
    }

    public void setOrderStatusId(int orderStatusId) {
        mOrderStatusId = orderStatusId;
    }

    public String getOrderStatusName() {
        return mOrderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        mOrderStatusName = orderStatusName;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, so a missing string prints as
        // 'null' while a missing ID prints as 0. The labels are the Java field names, not the JSON
        // keys.
        return "OrderCanceled{" +
                "mCancelReason='" + mCancelReason + '\'' +
                ", mEventId=" + mEventId +
                ", mOperationId=" + mOperationId +
                ", mOperationName='" + mOperationName + '\'' +
                ", mOperationValue='" + mOperationValue + '\'' +
                ", mOperatorId=" + mOperatorId +
                ", mOperatorName='" + mOperatorName + '\'' +
                ", mOperatorTypeId=" + mOperatorTypeId +
                ", mOperatorTypeName='" + mOperatorTypeName + '\'' +
                ", mOrderId=" + mOrderId +
                ", mOrderStatusId=" + mOrderStatusId +
                ", mOrderStatusName='" + mOrderStatusName + '\'' +
                ", mTimestamp='" + mTimestamp + '\'' +
                '}';
    }
}
