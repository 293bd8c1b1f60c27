/*
 * Holds one evaluation with the evaluator's image, name and time, a rating, the content, a reply
 * and a hasResponse flag.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class EvaluateItem implements Serializable{
    public int id;
    public String evaluateImage;
    public String evaluateName;
    public String evaluateTime;
    public int ratingCount;
    public String evaluateContent;
    public String evaluateReply;
    /**
     * Kept apart from id; the two ints are separate fields and nothing here keeps them equal.
     */
    public int evaluateId;
    /**
     * Defaults to false, and nothing ties it to whether evaluateReply is null or set.
     */
    public boolean hasResponse;
    /**
     * Prints every field except evaluateId, so two items that differ only there give the same
     * string.
     */
    @Override
    public String toString() {
        return "EvaluateItem [id=" + id + ", evaluateImage=" + evaluateImage
                + ", evaluateName=" + evaluateName + ", evaluateTime="
                + evaluateTime + ", ratingCount=" + ratingCount
                + ", evaluateContent=" + evaluateContent + ", evaluateReply="
                + evaluateReply + ", hasResponse=" + hasResponse + "]";
    }
}
