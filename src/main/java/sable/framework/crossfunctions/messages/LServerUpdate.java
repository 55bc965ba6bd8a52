/*
 * Serializable reply to a poll. MXRequest sends its sequence number back on the next poll and
 * keeps its session unless it is null.
 */
package sable.framework.crossfunctions.messages;

import java.io.Serializable;

public class LServerUpdate implements Serializable
{
	private int mSeqNumber;
	private String mServerSession;
    /**
     * Typed as Object, so any payload fits, but MXRequest casts it to LMessages.
     */
    private Object mMessageData;
    
    public int getSeqNum() {
        return mSeqNumber;
    }
    
    public void setSeqNum(int seqNumIn) {
        mSeqNumber = seqNumIn;
    }

    public void setMessageData(Object newData) {
        mMessageData = newData;
    }

    public Object getMessageData() {
        return mMessageData;
    }
    
    /**
     * @param serverSession the mServerSession to set
     */
    public void setServerSession(String serverSession) {
        this.mServerSession = serverSession;
    }
    
    /**
     * @return the mServerSession
     */
    public String getServerSession() {
        return mServerSession;
    }

}
