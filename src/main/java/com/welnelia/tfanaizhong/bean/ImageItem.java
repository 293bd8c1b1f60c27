/*
 * Wraps a single image string in a serializable object.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String image;
}
