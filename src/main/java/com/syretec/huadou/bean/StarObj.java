package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Rating sent with Star: an overall score and four category stars.
 */
public class StarObj implements Serializable {

    /**
     * A float, while the four category stars are ints.
     */
    public float starScrous;
    public int star1Scrous;
    public int star2Scrous;
    public int star3Scrous;
    public int star4Scrous;
}
