/*
 * Maps one row of the DynamoDB "Messages" table for the AWS mobile mapper. The annotated getters
 * name the stored attributes: mid is the hash key, and message, live and version_below are plain
 * attributes. The matching setters let the mapper fill a new instance from a loaded row. Nothing
 * here reads or checks the values.
 */
package llc.imposterstudios.dota2reference.Objects;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "Messages")
public class DevMessage {
    private String messageID, messageBody;
    /**
     * Both ints stay 0 until their setters run, so a row that lacks these attributes reads as 0.
     */
    private int live, appVersionBelow;

    /**
     * This getter is the only hash key, so each message is found by its mid string alone.
     */
    @DynamoDBHashKey(attributeName = "mid")
    public String getMessageID()
    {
        return messageID;
    }

    @DynamoDBAttribute(attributeName = "message")
    public String getMessageBody()
    {
        return messageBody;
    }

    @DynamoDBAttribute(attributeName = "live")
    public int getMessageLive()
    {
        return live;
    }

    @DynamoDBAttribute(attributeName = "version_below")
    public int getMessageVersionBelow()
    {
        return appVersionBelow;
    }

    public void setMessageID(String mid)
    {
        this.messageID = mid;
    }

    public void setMessageBody(String message)
    {
        this.messageBody = message;
    }

    public void setMessageLive(int live)
    {
        this.live = live;
    }

    public void setMessageVersionBelow(int versionBelow)
    {
        this.appVersionBelow = versionBelow;
    }
}
