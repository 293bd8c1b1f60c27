/*
 * Holds one grade record with a title, teacher and creation date, plus a list of per-subject
 * scores.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GradeItem implements Serializable{
    public int id;
    public String gradeTitle;
    public String teacher;
    public String creatDate;
    /**
     * Starts as an empty list, so a fresh item can take add calls and be looped over without a
     * null check.
     */
    public List<GradeSubjectItem> subjectItems = new ArrayList<GradeSubjectItem>();

}
