/*
 * Serializable message record exchanged with the server, holding a body plus user, time, sequence,
 * type, subtype, source and id fields. Each field has a plain setter and getter with no checks.
 */
package sable.framework.crossfunctions.messages;

import java.io.Serializable;

public class LMessage implements Serializable {
    
    /**
     * The only field MXRequest reads: it parses this text for its MESSAGEID and TYPE tags and
     * caches it whole.
     */
    private String mBody;
    private String mUser;
    private long mTime;
    private int mSequence;
    private String mType;
    private String mSubType;
    private String mSource;
    /**
     * MXRequest takes ids from the body text, not from this field.
     */
    private String mMessageId;
    
    public void setMessageBody(String bodyIn) {
        mBody = bodyIn;
    }
    
    public String getMessageBody() {
        return mBody;
    }
    
    public void setMessageUser(String userIn) {
        mUser = userIn;
    }
    
    public String getMessageUser() {
        return mUser;
    }
    
    public void setMessageTime(long mTimeIn) {
        mTime = mTimeIn;
    }
    
    public long getMessageTime() {
        return mTime;
    }
   
    public void setMessageSeq(int mSequenceIn) {
        mSequence = mSequenceIn;
    }
    
    public int getMessageSeq() {
        return mSequence;
    }
    
    public void setMessageType(String mTypeIn) {
        mType = mTypeIn;
    }
    
    public String getMessageType() {
        return mType;
    }

    public void setMessageSubType(String subType) {
        mSubType = subType;
    }
    
    public String getMessageSubType() {
        return mSubType;
    }
    
    public void setMessageSource(String mSourceIn) {
        mSource = mSourceIn;
    }
    
    public String getMessageSource() {
        return mSource;
    }

    public void setMessageId(String MessageIdIn) {
        mMessageId = MessageIdIn;
    }
    
    public String getMessageId() {
        return mMessageId;
    }
    
}
