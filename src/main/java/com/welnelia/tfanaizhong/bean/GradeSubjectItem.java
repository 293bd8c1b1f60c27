/*
 * Holds one subject name and its score as a double.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class GradeSubjectItem implements Serializable {

    public int id;
    public String name;
    public double scores;
}
