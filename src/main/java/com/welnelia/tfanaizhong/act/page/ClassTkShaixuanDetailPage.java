/*
 * Presents a filter screen of four choice groups (grade, course, category and sort order) and
 * turns the user's picks into code strings that are sent to the rest of the app. initView binds
 * every button by id and paints each of the three grid groups in its default look. It then
 * installs one change listener per group; each listener recolours its group so the chosen entry is
 * dark green and the rest black, and writes a code into stage, subject, klass or order. Those four
 * fields start at defaults, so the confirm button always has a full set of codes to broadcast even
 * if the user touched nothing. Confirm sends the broadcast and closes the page, while the
 * navigation bar's left action closes it without sending.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.view.CustomRadioGroup;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/*****
 * 课程筛选详细页面，选定的年级、课程、分类和排序通过广播传出
 * ****/
public class ClassTkShaixuanDetailPage extends BaseActPage implements View.OnClickListener {

    /**
     * Grade, course and category choices sit in CustomRadioGroup grids, while sort order uses the
     * platform RadioGroup, so the listeners below implement two different OnCheckedChangeListener
     * interfaces.
     */
    private CustomRadioGroup customRadioGroup_grade_rg;
    private CustomRadioGroup customRadioGroup_course_rg;
    private CustomRadioGroup customRadioGroup_category_rg;
    private RadioGroup radioGroup_order;

    /**
     * Grade buttons, named by row and column of a four-by-four grid, sixteen in all;
     * tk_radioButton1_1 is the entry whose code is "all" and the one the reset helper paints
     * green.
     */
    private RadioButton tk_radioButton1_1, tk_radioButton1_2, tk_radioButton1_3, tk_radioButton1_4;
    private RadioButton tk_radioButton2_1, tk_radioButton2_2, tk_radioButton2_3, tk_radioButton2_4;
    private RadioButton tk_radioButton3_1, tk_radioButton3_2, tk_radioButton3_3, tk_radioButton3_4;
    private RadioButton tk_radioButton4_1, tk_radioButton4_2, tk_radioButton4_3, tk_radioButton4_4;

    /**
     * Course buttons in two rows of five; tk_course_radio1_1 is the entry that writes subject
     * "all".
     */
    private RadioButton tk_course_radio1_1, tk_course_radio1_2, tk_course_radio1_3, tk_course_radio1_4, tk_course_radio1_5;
    private RadioButton tk_course_radio2_1, tk_course_radio2_2, tk_course_radio2_3, tk_course_radio2_4, tk_course_radio2_5;

    /**
     * Category buttons, five in the first row and three in the second; tk_category_radio1_1 is the
     * entry that writes klass "all".
     */
    private RadioButton tk_category_radio1_1, tk_category_radio1_2, tk_category_radio1_3, tk_category_radio1_4, tk_category_radio1_5;
    private RadioButton tk_category_radio2_1, tk_category_radio2_2, tk_category_radio2_3;

    /**
     * Sort-order buttons; they are bound to the ids order_radio1 to order_radio3, which lack the
     * tk_ prefix the other ids use.
     */
    private RadioButton tk_order_radio1, tk_order_radio2, tk_order_radio3;

    private Button classShaixuan_button;

    private NavigationBarView headView;

    /**
     * Visible label of the latest pick in each group, copied from the button text when the pick
     * changes; each stays null until its group fires a handled change, and the broadcast carries
     * only the code fields below, not these labels.
     */
    private String gradeString;
    private String courseString;
    private String categoryString;
    private String orderString;

    /**
     * Codes sent as extras on confirm. Each starts at the value its group's first option writes,
     * so an untouched group reports the same thing as picking its first entry.
     */
    private String stage = "all"; //年级参数
    private String subject = "all"; //课程参数
    private String klass = "all"; //分类参数
    private String order = "latest"; //排序参数

    @Override
    public int setLayoutResId() {
        // The layout must define every view id looked up in initView; if one is missing,
        // findViewById gives null for that field and the first setTextColor call on it throws.
        return R.layout.act_class_tkshaixuan_page;
    }

    @Override
    public void initView() {
        super.initView();

        // The navigation listener is a field initialised when the object is constructed, so it
        // already exists when it is attached here.
        headView = (NavigationBarView)findViewById(R.id.tkClassShaixuan_nv);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        // The casts must match the view classes declared in the layout, or they throw
        // ClassCastException at this point.
        customRadioGroup_grade_rg = (CustomRadioGroup)findViewById(R.id.customRadioGroup_grade_rg);
        customRadioGroup_course_rg = (CustomRadioGroup)findViewById(R.id.customRadioGroup_course_rg);
        customRadioGroup_category_rg = (CustomRadioGroup)findViewById(R.id.customRadioGroup_category_rg);
        radioGroup_order = (RadioGroup)findViewById(R.id.radioGroup_order);

        // All buttons have to be bound before the reset calls below, since those helpers touch
        // every grid button.
        tk_radioButton1_1 = (RadioButton)findViewById(R.id.tk_radioButton1_1);
        tk_radioButton1_2 = (RadioButton)findViewById(R.id.tk_radioButton1_2);
        tk_radioButton1_3 = (RadioButton)findViewById(R.id.tk_radioButton1_3);
        tk_radioButton1_4 = (RadioButton)findViewById(R.id.tk_radioButton1_4);

        tk_radioButton2_1 = (RadioButton)findViewById(R.id.tk_radioButton2_1);
        tk_radioButton2_2 = (RadioButton)findViewById(R.id.tk_radioButton2_2);
        tk_radioButton2_3 = (RadioButton)findViewById(R.id.tk_radioButton2_3);
        tk_radioButton2_4 = (RadioButton)findViewById(R.id.tk_radioButton2_4);

        tk_radioButton3_1 = (RadioButton)findViewById(R.id.tk_radioButton3_1);
        tk_radioButton3_2 = (RadioButton)findViewById(R.id.tk_radioButton3_2);
        tk_radioButton3_3 = (RadioButton)findViewById(R.id.tk_radioButton3_3);
        tk_radioButton3_4 = (RadioButton)findViewById(R.id.tk_radioButton3_4);

        tk_radioButton4_1 = (RadioButton)findViewById(R.id.tk_radioButton4_1);
        tk_radioButton4_2 = (RadioButton)findViewById(R.id.tk_radioButton4_2);
        tk_radioButton4_3 = (RadioButton)findViewById(R.id.tk_radioButton4_3);
        tk_radioButton4_4 = (RadioButton)findViewById(R.id.tk_radioButton4_4);

        tk_course_radio1_1 = (RadioButton)findViewById(R.id.tk_course_radio1_1);
        tk_course_radio1_2 = (RadioButton)findViewById(R.id.tk_course_radio1_2);
        tk_course_radio1_3 = (RadioButton)findViewById(R.id.tk_course_radio1_3);
        tk_course_radio1_4 = (RadioButton)findViewById(R.id.tk_course_radio1_4);
        tk_course_radio1_5 = (RadioButton)findViewById(R.id.tk_course_radio1_5);

        tk_course_radio2_1 = (RadioButton)findViewById(R.id.tk_course_radio2_1);
        tk_course_radio2_2 = (RadioButton)findViewById(R.id.tk_course_radio2_2);
        tk_course_radio2_3 = (RadioButton)findViewById(R.id.tk_course_radio2_3);
        tk_course_radio2_4 = (RadioButton)findViewById(R.id.tk_course_radio2_4);
        tk_course_radio2_5 = (RadioButton)findViewById(R.id.tk_course_radio2_5);

        tk_category_radio1_1 = (RadioButton)findViewById(R.id.tk_category_radio1_1);
        tk_category_radio1_2 = (RadioButton)findViewById(R.id.tk_category_radio1_2);
        tk_category_radio1_3 = (RadioButton)findViewById(R.id.tk_category_radio1_3);
        tk_category_radio1_4 = (RadioButton)findViewById(R.id.tk_category_radio1_4);
        tk_category_radio1_5 = (RadioButton)findViewById(R.id.tk_category_radio1_5);

        tk_category_radio2_1 = (RadioButton)findViewById(R.id.tk_category_radio2_1);
        tk_category_radio2_2 = (RadioButton)findViewById(R.id.tk_category_radio2_2);
        tk_category_radio2_3 = (RadioButton)findViewById(R.id.tk_category_radio2_3);

        tk_order_radio1 = (RadioButton)findViewById(R.id.order_radio1);
        tk_order_radio2 = (RadioButton)findViewById(R.id.order_radio2);
        tk_order_radio3 = (RadioButton)findViewById(R.id.order_radio3);

        // Puts the three grids in their default look, first entry green and the rest black, before
        // any listener is attached; the order row gets no such reset, so its colours stay as
        // inflated until its first change.
        checkGradeButtonUnChecked();
        checkCourseButtonUnChecked();
        checkCategoryButtonUnChecked();

        // Only the confirm button is routed to onClick, and the switch there handles just this one
        // id.
        classShaixuan_button = (Button)findViewById(R.id.tk_classShaixuan_button);
        classShaixuan_button.setOnClickListener(this);

        // Each grade case first resets the whole grid, which turns tk_radioButton1_1 green, then
        // sets that first button back to black and paints the pick green; without the black step
        // two entries would show as highlighted. For example, picking tk_radioButton3_3 ends with
        // it green, the fifteen others black and stage set to "hs_e_exam". An id with no case
        // falls through the switch and leaves colours and codes as they were.
        customRadioGroup_grade_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup radioGroup, int checkId) {
                switch (checkId){
                    // The "all" entry needs only the reset, because the reset already paints this
                    // button green and every other grade button black.
                    case R.id.tk_radioButton1_1:
                        checkGradeButtonUnChecked();
                        gradeString = tk_radioButton1_1.getText().toString();
                        stage = "all";
                        break;
                    // The remaining grade cases share one pattern and differ only in the button
                    // and the code: row 1 gives g1 to g3, row 2 gives g4 to g7, row 3 gives g8, g9
                    // and two named codes, and row 4 gives four more named codes.
                    case R.id.tk_radioButton1_2:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton1_2.setTextColor(getResources().getColor(R.color.dark_green));

                        gradeString = tk_radioButton1_2.getText().toString();
                        stage = "g1";
                        break;
                    case R.id.tk_radioButton1_3:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton1_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton1_3.getText().toString();
                        stage = "g2";
                        break;
                    case R.id.tk_radioButton1_4:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton1_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton1_4.getText().toString();
                        stage = "g3";
                        break;
                    case R.id.tk_radioButton2_1:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton2_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton2_1.getText().toString();
                        stage = "g4";
                        break;
                    case R.id.tk_radioButton2_2:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton2_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton2_2.getText().toString();
                        stage = "g5";
                        break;
                    case R.id.tk_radioButton2_3:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton2_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton2_3.getText().toString();
                        stage = "g6";
                        break;
                    case R.id.tk_radioButton2_4:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton2_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton2_4.getText().toString();
                        stage = "g7";
                        break;
                    case R.id.tk_radioButton3_1:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton3_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton3_1.getText().toString();
                        stage = "g8";
                        break;
                    case R.id.tk_radioButton3_2:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton3_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton3_2.getText().toString();
                        stage = "g9";
                        break;
                    case R.id.tk_radioButton3_3:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton3_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton3_3.getText().toString();
                        // With this entry picked, the broadcast later carries stage "hs_e_exam"
                        // while subject, klass and order keep whatever their own groups last set,
                        // since each listener writes only its own field.
                        stage = "hs_e_exam";
                        break;
                    case R.id.tk_radioButton3_4:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton3_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton3_4.getText().toString();
                        stage = "ms_ots";
                        break;
                    case R.id.tk_radioButton4_1:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton4_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton4_1.getText().toString();
                        stage = "b";
                        break;
                    case R.id.tk_radioButton4_2:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton4_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton4_2.getText().toString();
                        stage = "x";
                        break;
                    case R.id.tk_radioButton4_3:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton4_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton4_3.getText().toString();
                        stage = "c_e_exam";
                        break;
                    case R.id.tk_radioButton4_4:
                        checkGradeButtonUnChecked();
                        tk_radioButton1_1.setTextColor(Color.BLACK);
                        tk_radioButton4_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = tk_radioButton4_4.getText().toString();
                        stage = "hs_ots";
                        break;

                }
            }
        });
        // The course grid works like the grade grid: reset, turn tk_course_radio1_1 black unless
        // it is the pick, highlight the pick, then record its label and code. Its ten buttons map
        // to "all" and nine subject codes, from "chinese" in the first row to "geography" at the
        // end of the second.
        customRadioGroup_course_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup radioGroup, int checkId) {
                switch (checkId){
                    case R.id.tk_course_radio1_1:
                        checkCourseButtonUnChecked();
                        courseString = tk_course_radio1_1.getText().toString();
                        subject = "all";
                        break;
                    // From here on each case also sets tk_course_radio1_1 black, undoing the green
                    // that checkCourseButtonUnChecked has just given it.
                    case R.id.tk_course_radio1_2:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio1_2.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio1_2.getText().toString();
                        subject = "chinese";
                        break;
                    case R.id.tk_course_radio1_3:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio1_3.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio1_3.getText().toString();
                        subject = "math";
                        break;
                    case R.id.tk_course_radio1_4:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio1_4.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio1_4.getText().toString();
                        subject = "english";
                        break;
                    case R.id.tk_course_radio1_5:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio1_5.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio1_5.getText().toString();
                        subject = "physics";
                        break;
                    case R.id.tk_course_radio2_1:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio2_1.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio2_1.getText().toString();
                        subject = "chemistry";
                        break;
                    case R.id.tk_course_radio2_2:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio2_2.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio2_2.getText().toString();
                        subject = "biology";
                        break;
                    case R.id.tk_course_radio2_3:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio2_3.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio2_3.getText().toString();
                        subject = "politics";
                        break;
                    case R.id.tk_course_radio2_4:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio2_4.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio2_4.getText().toString();
                        subject = "history";
                        break;
                    case R.id.tk_course_radio2_5:
                        checkCourseButtonUnChecked();
                        tk_course_radio1_1.setTextColor(Color.BLACK);
                        tk_course_radio2_5.setTextColor(getResources().getColor(R.color.dark_green));

                        courseString = tk_course_radio2_5.getText().toString();
                        subject = "geography";
                        break;
                }
            }
        });
        // The category grid follows the same pattern as the other two grids; its eight buttons map
        // to "all" and seven codes, for example tk_category_radio2_3 gives klass "zx_fx".
        customRadioGroup_category_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup radioGroup, int checkId) {
                switch (checkId){
                    case R.id.tk_category_radio1_1:
                        checkCategoryButtonUnChecked();
                        categoryString = tk_category_radio1_1.getText().toString();
                        klass = "all";
                        break;
                    // Picking tk_category_radio1_2, for instance, leaves it as the only green
                    // button in the grid and sets klass to "zt_cs".
                    case R.id.tk_category_radio1_2:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio1_2.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio1_2.getText().toString();
                        klass = "zt_cs";
                        break;
                    case R.id.tk_category_radio1_3:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio1_3.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio1_3.getText().toString();
                        klass = "qm_cs";
                        break;
                    case R.id.tk_category_radio1_4:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio1_4.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio1_4.getText().toString();
                        klass = "qz_cs";
                        break;
                    case R.id.tk_category_radio1_5:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio1_5.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio1_5.getText().toString();
                        klass = "tb_lx";
                        break;
                    case R.id.tk_category_radio2_1:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio2_1.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio2_1.getText().toString();
                        klass = "dy_cs";
                        break;
                    case R.id.tk_category_radio2_2:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio2_2.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio2_2.getText().toString();
                        klass = "mn_cs";
                        break;
                    case R.id.tk_category_radio2_3:
                        checkCategoryButtonUnChecked();
                        tk_category_radio1_1.setTextColor(Color.BLACK);
                        tk_category_radio2_3.setTextColor(getResources().getColor(R.color.dark_green));

                        categoryString = tk_category_radio2_3.getText().toString();
                        klass = "zx_fx";
                        break;
                }
            }
        });
        // Sort order has no reset helper: each case sets all three buttons itself, one green and
        // two black, so the colours match the pick without a prior reset call.
        radioGroup_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId){
                    // The code "latest" equals the field's starting value, so choosing this option
                    // again after another one restores the default sort.
                    case R.id.order_radio1:
                        tk_order_radio1.setTextColor(getResources().getColor(R.color.dark_green));
                        tk_order_radio2.setTextColor(Color.BLACK);
                        tk_order_radio3.setTextColor(Color.BLACK);

                        orderString = tk_order_radio1.getText().toString();
                        order = "latest";
                        break;
                    case R.id.order_radio2:
                        tk_order_radio1.setTextColor(Color.BLACK);
                        tk_order_radio2.setTextColor(getResources().getColor(R.color.dark_green));
                        tk_order_radio3.setTextColor(Color.BLACK);

                        orderString = tk_order_radio2.getText().toString();
                        order = "popularity";
                        break;
                    case R.id.order_radio3:
                        tk_order_radio1.setTextColor(Color.BLACK);
                        tk_order_radio2.setTextColor(Color.BLACK);
                        tk_order_radio3.setTextColor(getResources().getColor(R.color.dark_green));

                        orderString = tk_order_radio3.getText().toString();
                        order = "comment";
                        break;
                }
            }
        });
    }

    /**
     * Despite the name, this does not change which button is checked; it only recolours the
     * sixteen grade buttons to the default look, with the "all" entry green. The listener calls it
     * before every pick so no earlier highlight survives, and because it dereferences each button
     * it must run after they are bound.
     */
    public void checkGradeButtonUnChecked(){
        tk_radioButton1_1.setTextColor(getResources().getColor(R.color.dark_green));
        tk_radioButton1_2.setTextColor(Color.BLACK);
        tk_radioButton1_3.setTextColor(Color.BLACK);
        tk_radioButton1_4.setTextColor(Color.BLACK);

        tk_radioButton2_1.setTextColor(Color.BLACK);
        tk_radioButton2_2.setTextColor(Color.BLACK);
        tk_radioButton2_3.setTextColor(Color.BLACK);
        tk_radioButton2_4.setTextColor(Color.BLACK);

        tk_radioButton3_1.setTextColor(Color.BLACK);
        tk_radioButton3_2.setTextColor(Color.BLACK);
        tk_radioButton3_3.setTextColor(Color.BLACK);
        tk_radioButton3_4.setTextColor(Color.BLACK);

        tk_radioButton4_1.setTextColor(Color.BLACK);
        tk_radioButton4_2.setTextColor(Color.BLACK);
        tk_radioButton4_3.setTextColor(Color.BLACK);
        tk_radioButton4_4.setTextColor(Color.BLACK);
    }
    /**
     * Same recolouring for the ten course buttons: tk_course_radio1_1 ends green and the rest
     * black, while the checked state is left unchanged.
     */
    public void checkCourseButtonUnChecked(){
        tk_course_radio1_1.setTextColor(getResources().getColor(R.color.dark_green));
        tk_course_radio1_2.setTextColor(Color.BLACK);
        tk_course_radio1_3.setTextColor(Color.BLACK);
        tk_course_radio1_4.setTextColor(Color.BLACK);
        tk_course_radio1_5.setTextColor(Color.BLACK);

        tk_course_radio2_1.setTextColor(Color.BLACK);
        tk_course_radio2_2.setTextColor(Color.BLACK);
        tk_course_radio2_3.setTextColor(Color.BLACK);
        tk_course_radio2_4.setTextColor(Color.BLACK);
        tk_course_radio2_5.setTextColor(Color.BLACK);
    }
    /**
     * Same recolouring for the eight category buttons, with tk_category_radio1_1 ending green.
     */
    public void checkCategoryButtonUnChecked(){
        tk_category_radio1_1.setTextColor(getResources().getColor(R.color.dark_green));
        tk_category_radio1_2.setTextColor(Color.BLACK);
        tk_category_radio1_3.setTextColor(Color.BLACK);
        tk_category_radio1_4.setTextColor(Color.BLACK);
        tk_category_radio1_5.setTextColor(Color.BLACK);

        tk_category_radio2_1.setTextColor(Color.BLACK);
        tk_category_radio2_2.setTextColor(Color.BLACK);
        tk_category_radio2_3.setTextColor(Color.BLACK);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the confirm button matches no case and is ignored.
        switch (view.getId()){
            case R.id.tk_classShaixuan_button:
                //把获取到的值使用广播传出
                Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.tkclass");
                // A receiver registered for this action string reads the keys stage, subject,
                // klass and order; the four code fields hold either their defaults or the latest
                // picks, and none of them is ever null.
                intent.putExtra("stage", stage);
                intent.putExtra("subject", subject);
                intent.putExtra("klass", klass);
                intent.putExtra("order", order);
                // The picks leave this page only through this broadcast; no result is set for a
                // calling activity.
                sendBroadcast(intent);
                // The page closes straight after sending, so a second tap cannot send the same
                // filter twice from this instance.
                finish();

                break;
        }
    }

    /**
     * Created with the object, before initView attaches it to the navigation bar.
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        // The left action closes the page without broadcasting, so any picks made here are dropped
        // and receivers keep their previous filter.
        public void onLeftClickListener() {
            finish();
        }

        // The right action is left empty, so tapping it has no effect.
        public void onRightClickListener() {
        }
    };
}
