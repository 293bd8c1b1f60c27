/*
 * Lets the user pick a grade stage, a subject and a sort order, then sends the three choices as
 * extras on a broadcast and closes the page. initView binds the views, paints the default
 * highlight colors and installs one change listener per group. Each listener recolors its buttons
 * so the chosen one shows in dark green, and stores a request code in stage, subject or order.
 * Those three fields are the state shared between the listeners and onClick, which reads them when
 * the confirm button is pressed. The two reset helpers call setTextColor on every button field, so
 * they may run only after the lookups in initView.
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

/**
 * 课程筛选条件（年级、科目、排序）选取页面，确认后通过广播发送所选条件
 */
public class ClassShaixuanDetailPage extends BaseActPage implements View.OnClickListener {
    private NavigationBarView headView;
    /**
     * The grade container's listener handles the sixteen radioButtonR_C ids and the subject
     * container's listener handles the ten course_radio ids; the three order buttons belong to a
     * plain RadioGroup.
     */
    private CustomRadioGroup  customRadioGroup_grade_rg,customRadioGroup_course_rg;
    private RadioGroup radioGroup_order;
    /**
     * radioButton1_1 is the grade choice that maps stage to "all", and it is the button the grade
     * reset helper highlights.
     */
    private RadioButton radioButton1_1,radioButton1_2,radioButton1_3,radioButton1_4,radioButton2_1,radioButton2_2,radioButton2_3,radioButton2_4;
    private RadioButton radioButton3_1,radioButton3_2,radioButton3_3,radioButton3_4,radioButton4_1,radioButton4_2,radioButton4_3,radioButton4_4;
    /**
     * course_radio1_1 is the subject choice that maps subject to "all", and it is the button the
     * subject reset helper highlights.
     */
    private RadioButton course_radio1_1,course_radio1_2,course_radio1_3,course_radio1_4,course_radio1_5;
    private RadioButton course_radio2_1,course_radio2_2,course_radio2_3,course_radio2_4,course_radio2_5;
    private RadioButton order_radio1,order_radio2,order_radio3;
    private Button classShaixuan_button;
    /**
     * Label text of the latest choice in each group, copied from getText in the listeners; the
     * broadcast carries the codes below rather than these labels.
     */
    private String gradeString,courseString,orderString;
    //g1 g2 g3
    private String stage="all";
    /**
     * Subject code sent as the "subject" extra; it stays "all" until a subject other than
     * course_radio1_1 is chosen, e.g. course_radio1_3 gives "math".
     */
    private String subject= "all";
    /**
     * Sort code sent as the "order" extra; the default equals order_radio1's code, so choosing
     * order_radio1 leaves the value unchanged.
     */
    private String order= "latest";

    /**
     * Returns the layout holding every view id looked up in initView; if one is absent,
     * findViewById leaves that field null and the later setTextColor or listener calls throw.
     */
    @Override
    public int setLayoutResId() {

        return R.layout.act_class_shaixuan_page;
    }

    @Override
    public void initView() {
        // The base class setup runs first, before this page binds its own views.
        super.initView();
        headView = findViewById(R.id.classShaixuan_nv);
        // A left tap finishes the page without broadcasting, so no choice made here is sent.
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
        customRadioGroup_grade_rg = findViewById(R.id.customRadioGroup_grade_rg);
        customRadioGroup_course_rg = findViewById(R.id.customRadioGroup_course_rg);
        radioGroup_order=findViewById(R.id.radioGroup_order);

        // Every button is bound here, before the reset helpers and listeners below use them.
        radioButton1_1=findViewById(R.id.radioButton1_1);
        radioButton1_2=findViewById(R.id.radioButton1_2);
        radioButton1_3=findViewById(R.id.radioButton1_3);
        radioButton1_4=findViewById(R.id.radioButton1_4);
        radioButton2_1=findViewById(R.id.radioButton2_1);
        radioButton2_2=findViewById(R.id.radioButton2_2);
        radioButton2_3=findViewById(R.id.radioButton2_3);
        radioButton2_4=findViewById(R.id.radioButton2_4);
        radioButton3_1=findViewById(R.id.radioButton3_1);
        radioButton3_2=findViewById(R.id.radioButton3_2);
        radioButton3_3=findViewById(R.id.radioButton3_3);
        radioButton3_4=findViewById(R.id.radioButton3_4);
        radioButton4_1=findViewById(R.id.radioButton4_1);
        radioButton4_2=findViewById(R.id.radioButton4_2);
        radioButton4_3=findViewById(R.id.radioButton4_3);
        radioButton4_4=findViewById(R.id.radioButton4_4);

        course_radio1_1=findViewById(R.id.course_radio1_1);
        course_radio1_2=findViewById(R.id.course_radio1_2);
        course_radio1_3=findViewById(R.id.course_radio1_3);
        course_radio1_4=findViewById(R.id.course_radio1_4);
        course_radio1_5=findViewById(R.id.course_radio1_5);
        course_radio2_1=findViewById(R.id.course_radio2_1);
        course_radio2_2=findViewById(R.id.course_radio2_2);
        course_radio2_3=findViewById(R.id.course_radio2_3);
        course_radio2_4=findViewById(R.id.course_radio2_4);
        course_radio2_5=findViewById(R.id.course_radio2_5);

        order_radio1=findViewById(R.id.order_radio1);
        order_radio2=findViewById(R.id.order_radio2);
        order_radio3=findViewById(R.id.order_radio3);


        // Paints the starting state, with the "all" button of the grade and subject groups in dark
        // green and the rest black, matching the initial stage and subject values. This must
        // follow the lookups above, because both helpers dereference every button field.
        checkGradeButtonUnChecked();
        checkCourseButtonUnChecked();


        // This page is the confirm button's click listener; onClick routes by view id.
        classShaixuan_button=findViewById(R.id.classShaixuan_button);
        classShaixuan_button.setOnClickListener(this);

        // Each grade case first resets all sixteen buttons to the default look, which highlights
        // radioButton1_1. Every case except radioButton1_1 then turns radioButton1_1 back to black
        // and the chosen button dark green. For example, choosing radioButton2_3 ends with only
        // that button green and stage set to "g6".
        customRadioGroup_grade_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
                switch (checkedId){
                    // No further recoloring is needed here, because the reset already leaves
                    // radioButton1_1 as the only green button.
                    case R.id.radioButton1_1: {
                        checkGradeButtonUnChecked();
                        gradeString = radioButton1_1.getText().toString();
                        stage="all";
                    }
                    break;
                    case R.id.radioButton1_2: {
                        checkGradeButtonUnChecked();
                        // Undoes the highlight the reset just gave radioButton1_1; without this
                        // step two grade buttons would show green at once.
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton1_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton1_2.getText().toString();
                        stage="g1";
                    }
                    break;
                    case R.id.radioButton1_3: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton1_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton1_3.getText().toString();
                        stage="g2";
                    }
                    break;
                    case R.id.radioButton1_4: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton1_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton1_4.getText().toString();
                        stage="g3";
                    }
                    break;
                    case R.id.radioButton2_1: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_1.getText().toString();
                        stage="g4";
                    }
                    break;
                    case R.id.radioButton2_2: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_2.getText().toString();
                        stage="g5";
                    }
                    break;
                    case R.id.radioButton2_3: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_3.getText().toString();
                        stage="g6";
                    }
                    break;
                    case R.id.radioButton2_4: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_4.getText().toString();
                        stage="g7";
                    }
                    break;
                    case R.id.radioButton3_1: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_1.getText().toString();
                        stage="g8";
                    }
                    break;
                    case R.id.radioButton3_2: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_2.getText().toString();
                        stage="g9";
                    }
                    break;
                    case R.id.radioButton3_3: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_3.getText().toString();
                        stage="hs_e_exam";
                    }
                    break;
                    case R.id.radioButton3_4: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_4.getText().toString();
                        stage="ms_ots";
                    }
                    break;
                    case R.id.radioButton4_1: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_1.getText().toString();
                        stage="b";
                    }
                    break;
                    case R.id.radioButton4_2: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_2.getText().toString();
                        stage="x";
                    }
                    break;
                    case R.id.radioButton4_3: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_3.getText().toString();
                        stage="c_e_exam";
                    }
                    break;
                    case R.id.radioButton4_4: {
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_4.getText().toString();
                        stage="hs_ots";
                    }
                    break;
                    // An id outside the sixteen grade buttons changes nothing, so the earlier
                    // stage and colors stay as they were.
                    default:
                        break;
                }
            }
        });
        // The subject listener follows the same pattern over ten buttons: reset, then move the
        // green from course_radio1_1 to the chosen button and store its code, e.g. course_radio2_4
        // gives subject "history".
        customRadioGroup_course_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
                switch (checkedId){
                    // The reset alone produces the right colors for the "all" subject, so this
                    // case only records the label and code.
                    case R.id.course_radio1_1: {
                        checkCourseButtonUnChecked();
                        courseString = course_radio1_1.getText().toString();
                        subject= "all";
                    }
                    break;
                    case R.id.course_radio1_2: {
                        checkCourseButtonUnChecked();
                        // Takes back the highlight that checkCourseButtonUnChecked gave
                        // course_radio1_1, so that only the chosen subject stays green.
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_2.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_2.getText().toString();
                        subject= "chinese";
                    }
                    break;
                    case R.id.course_radio1_3: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_3.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_3.getText().toString();
                        subject= "math";
                    }
                    break;
                    case R.id.course_radio1_4: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_4.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_4.getText().toString();
                        subject= "english";
                    }
                    break;
                    case R.id.course_radio1_5: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_5.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_5.getText().toString();
                        subject= "physics";
                    }
                    break;
                    case R.id.course_radio2_1: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_1.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_1.getText().toString();
                        subject= "chemistry";
                    }
                    break;
                    case R.id.course_radio2_2: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_2.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_2.getText().toString();
                        subject= "biology";
                    }
                    break;
                    case R.id.course_radio2_3: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_3.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_3.getText().toString();
                        subject= "politics";
                    }
                    break;
                    case R.id.course_radio2_4: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_4.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_4.getText().toString();
                        subject= "history";
                    }
                    break;
                    case R.id.course_radio2_5: {
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_5.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_5.getText().toString();
                        subject= "geography";
                    }
                    break;
                    // Unknown ids leave subject and the colors untouched.
                    default:
                        break;
                }
            }
        });
        // The order group has only three buttons, so each case sets all three colors directly
        // instead of calling a reset helper; order_radio2 gives "popularity" and order_radio3
        // gives "comment".
        radioGroup_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.order_radio1: {
                        order_radio1.setTextColor(getResources().getColor(R.color.dark_green));
                        order_radio2.setTextColor(Color.BLACK);
                        order_radio3.setTextColor(Color.BLACK);
                        orderString = order_radio1.getText().toString();
                        order ="latest";
                    }
                    break;
                    case R.id.order_radio2: {
                        order_radio1.setTextColor(Color.BLACK);
                        order_radio2.setTextColor(getResources().getColor(R.color.dark_green));
                        order_radio3.setTextColor(Color.BLACK);
                        orderString = order_radio2.getText().toString();
                        order ="popularity";
                    }
                    break;
                    case R.id.order_radio3: {
                        order_radio1.setTextColor(Color.BLACK);
                        order_radio2.setTextColor(Color.BLACK);
                        order_radio3.setTextColor(getResources().getColor(R.color.dark_green));
                        orderString = order_radio3.getText().toString();
                        order ="comment";
                    }
                    break;
                    // Any other id keeps the previous order code.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Resets the grade buttons to the default look, with radioButton1_1 dark green and the other
     * fifteen black. It changes only text colors, not the checked state or stage, so callers must
     * set stage themselves. It is public, but it works only once initView has bound the fields.
     */
    public void checkGradeButtonUnChecked() {

        radioButton1_1.setTextColor(getResources().getColor(R.color.dark_green));
        radioButton1_2.setTextColor(Color.BLACK);
        radioButton1_3.setTextColor(Color.BLACK);
        radioButton1_4.setTextColor(Color.BLACK);
        radioButton2_1.setTextColor(Color.BLACK);
        radioButton2_2.setTextColor(Color.BLACK);
        radioButton2_3.setTextColor(Color.BLACK);
        radioButton2_4.setTextColor(Color.BLACK);
        radioButton3_1.setTextColor(Color.BLACK);
        radioButton3_2.setTextColor(Color.BLACK);
        radioButton3_3.setTextColor(Color.BLACK);
        radioButton3_4.setTextColor(Color.BLACK);
        radioButton4_1.setTextColor(Color.BLACK);
        radioButton4_2.setTextColor(Color.BLACK);
        radioButton4_3.setTextColor(Color.BLACK);
        radioButton4_4.setTextColor(Color.BLACK);
    }
    /**
     * Resets the subject buttons the same way, with course_radio1_1 dark green and the other nine
     * black. It leaves subject and courseString alone, and it needs the fields bound first.
     */
    public void checkCourseButtonUnChecked() {

        course_radio1_1.setTextColor(getResources().getColor(R.color.dark_green));
        course_radio1_2.setTextColor(Color.BLACK);
        course_radio1_3.setTextColor(Color.BLACK);
        course_radio1_4.setTextColor(Color.BLACK);
        course_radio1_5.setTextColor(Color.BLACK);
        course_radio2_1.setTextColor(Color.BLACK);
        course_radio2_2.setTextColor(Color.BLACK);
        course_radio2_3.setTextColor(Color.BLACK);
        course_radio2_4.setTextColor(Color.BLACK);
        course_radio2_5.setTextColor(Color.BLACK);
    }

    /**
     * 单击导航栏左右侧按钮监听对象
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        /**
         * 导航栏右侧单击
         */
        @Override
        public void onRightClickListener() {

        }

        /**
         * 导航栏左侧单击
         */
        @Override
        public void onLeftClickListener() {
            // Closing from the left button skips the broadcast, so the choices made on this page
            // are dropped.
            finish();
        }
    };

    /**
     * Only the confirm button is handled; any other id falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.classShaixuan_button:
                // A receiver gets the filter only if it is registered for this exact action
                // string. The extras use the keys "stage", "subject" and "order" with the codes
                // held in the fields; untouched groups send the defaults "all", "all" and
                // "latest".
                Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.kjclass");
                intent.putExtra("stage",stage);
                intent.putExtra("subject",subject);
                intent.putExtra("order",order);
                // The broadcast goes out first, then finish closes the page, so each confirm tap
                // sends exactly one broadcast.
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
