/*
 * Holds one row of a course table: a course_number plus five fixed course name slots and five
 * teacher name slots matched by their One to Five suffix.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class CourseTableItem implements Serializable {

    /**
     * With fixed slots rather than a list, a sixth entry would need new fields.
     */
    public int course_number;
    public String courseNameOne;
    public String courseNameTwo;
    public String courseNameThree;
    public String courseNameFour;
    public String courseNameFive;
    public String teacherNameOne;
    public String teacherNameTwo;
    public String teacherNameThree;
    public String teacherNameFour;
    public String teacherNameFive;

}
