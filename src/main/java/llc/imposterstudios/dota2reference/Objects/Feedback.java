/*
 * Holds one feedback record as a plain bean. Each field has a getter and a setter, and the
 * annotated getters tell the DynamoDB mapper which table attribute each property maps to, with
 * device_id as the hash key and responseCode stored as a number. The setters carry no annotations;
 * the mapper pairs them with the getters by property name.
 */
package llc.imposterstudios.dota2reference.Objects;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A bug report and its answer. The DynamoDB mapper maps this to the "Feedback" table; the device
 * ID is "ANDROID_ID-millis", so each report has its own key.
 */
@DynamoDBTable(tableName = "Feedback")
public class Feedback {
    /**
     * Values meant for responseCode; nothing in this class checks that a stored code is one of
     * these three.
     */
    public static final int FEEDBACK_NO_RESPONSE = 0;
    public static final int FEEDBACK_RESPONSE_SUBMITTED = 1;
    public static final int FEEDBACK_RESPONSE_SEEN = 2;

    /**
     * Every string starts as null until a setter or the mapper fills it, and date is kept as plain
     * text, never parsed.
     */
    private String deviceID, feedback, response, appVersion, date;
    private int responseCode;

    /**
     * The hash key alone identifies an item, so saving a second object with the same device ID
     * replaces the first.
     */
    @DynamoDBHashKey(attributeName = "device_id")
    public String getDeviceID()
    {
        return deviceID;
    }

    @DynamoDBAttribute(attributeName = "feedback")
    public String getFeedback()
    {
        return feedback;
    }

    @DynamoDBAttribute(attributeName = "response")
    public String getResponse()
    {
        return response;
    }

    @DynamoDBAttribute(attributeName = "response_code")
    public int getResponseCode()
    {
        return responseCode;
    }

    @DynamoDBAttribute(attributeName = "app_version")
    public String getAppVersion()
    {
        return appVersion;
    }

    @DynamoDBAttribute(attributeName = "date")
    public String getDate()
    {
        return date;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }

    public void setFeedback(String feedback)
    {
        this.feedback = feedback;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public void setResponseCode(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
}
