package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Reply of the recruitment control, publish and resume calls; only the flag is read.
 */
public class ControlBean implements Serializable {

    /**
     * The only key these calls read. Add fields here to read more of the reply.
     */
    public String flag;
}
