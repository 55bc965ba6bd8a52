/*
 * Serializable batch of messages carried in an LServerUpdate, with a maximum sequence number
 * alongside.
 */
package sable.framework.crossfunctions.messages;

import java.io.Serializable;
import java.util.Vector;

public class LMessages implements Serializable {

    Vector mMessageVec;
    int mMaxSeqNum;

    public LMessages() {
        mMessageVec = new Vector();
    }

    public void LMessages() {
        mMessageVec = new Vector();
    }

    /**
     * Keeps the given Vector itself; passing null makes getMessageCount throw
     * NullPointerException.
     */
    public void setMessageVec(Vector messageVecIn) {
        mMessageVec = messageVecIn;
    }
        
    public Vector getMessageVec() {
        return mMessageVec;
    }

    public void setMaxSeqNum(int maxSeqNumIn) {
        mMaxSeqNum = maxSeqNumIn;
    }

    public int getMaxSeqNum() {
        return mMaxSeqNum;
    }

    public int getMessageCount() {
        return mMessageVec.size();
    }
}
