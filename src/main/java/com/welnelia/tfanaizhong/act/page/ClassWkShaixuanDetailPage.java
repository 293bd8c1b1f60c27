/*
 * Shows a filter screen with three radio groups (grade or stage, subject and sort order) and turns
 * the user's picks into three short filter codes. Each group's listener stores the code for the
 * checked button in the stage, subject or order field and recolours that group's texts: the chosen
 * one dark green, the rest black. Pressing the confirm button reads the three fields as they
 * stand, broadcasts them and closes the page; the back arrow closes it without sending anything.
 * initView must run first, because the listeners and the colour helpers use the button fields it
 * fills in.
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
 * @Description : 微课筛选页面
 */
public class ClassWkShaixuanDetailPage extends BaseActPage implements View.OnClickListener {

    /**
     * Stage code sent as the "stage" extra. It starts as "all", so confirming without touching the
     * grade group sends "all". Otherwise the grade listener sets it to one of sixteen literal
     * codes.
     */
    private String stage="all";
    /**
     * Subject code sent as the "subject" extra. It defaults to "all" and is replaced by one of ten
     * codes from the course listener.
     */
    private String subject="all";
    /**
     * Sort code sent as the "order" extra. It defaults to "latest" and can become "popularity" or
     * "comment" through the order listener.
     */
    private String order ="latest";

    /**
     * Label of the last grade button the user checked. It stays null until the user picks one,
     * because initView only paints colours and stores no text.
     */
    private String gradeString;
    private String courseString;
    private String orderString;

    /**
     * View fields are null until initView looks them up, so nothing that uses them may run before
     * that.
     */
    private NavigationBarView headView;
    private CustomRadioGroup customRadioGroup_grade_rg;
    private CustomRadioGroup customRadioGroup_course_rg;
    private RadioGroup radioGroup_order;
    private Button classShaixuan_button;

    /**
     * Sixteen grade buttons, named by row and column. radioButton1_1 is the "all" choice: the
     * helper paints it green as the default, and every other case paints it black again.
     */
    private RadioButton radioButton1_1,radioButton1_2,radioButton1_3,radioButton1_4,
            radioButton2_1,radioButton2_2,radioButton2_3,radioButton2_4,radioButton3_1,
            radioButton3_2,radioButton3_3,radioButton3_4,radioButton4_1,radioButton4_2,
            radioButton4_3,radioButton4_4;

    /**
     * Ten subject buttons. course_radio1_1 plays the same "all" role as radioButton1_1 does for
     * grades.
     */
    private RadioButton course_radio1_1,course_radio1_2,course_radio1_3,course_radio1_4,
            course_radio1_5,course_radio2_1,course_radio2_2,course_radio2_3,course_radio2_4,course_radio2_5;

    /**
     * Three sort buttons, mapped in order to "latest", "popularity" and "comment".
     */
    private RadioButton order_radio1,order_radio2,order_radio3;

    /**
     * Handles the navigation bar taps. Only the left tap does something; the right tap is
     * deliberately empty.
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

        @Override
        public void onLeftClickListener() {
            // Closes the page without broadcasting, so any receiver keeps whatever filter it had
            // before.
            finish();
        }

        @Override
        public void onRightClickListener() {

        }
    };

    @Override
    public int setLayoutResId() {
        // Layout that must contain every view id looked up in initView. A missing id would leave a
        // field null, and later calls on it would fail.
        return R.layout.act_class_shaixuan_page;
    }

    @Override
    public void initView() {
        // Runs the base class setup before the lookups below.
        super.initView();
        headView= (NavigationBarView) findViewById(R.id.classShaixuan_nv);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        customRadioGroup_grade_rg= (CustomRadioGroup) findViewById(R.id.customRadioGroup_grade_rg);
        customRadioGroup_course_rg= (CustomRadioGroup) findViewById(R.id.customRadioGroup_course_rg);
        radioGroup_order= (RadioGroup) findViewById(R.id.radioGroup_order);


        radioButton1_1= (RadioButton) findViewById(R.id.radioButton1_1);
        radioButton1_2= (RadioButton) findViewById(R.id.radioButton1_2);
        radioButton1_3= (RadioButton) findViewById(R.id.radioButton1_3);
        radioButton1_4= (RadioButton) findViewById(R.id.radioButton1_4);
        radioButton2_1= (RadioButton) findViewById(R.id.radioButton2_1);
        radioButton2_2= (RadioButton) findViewById(R.id.radioButton2_2);
        radioButton2_3= (RadioButton) findViewById(R.id.radioButton2_3);
        radioButton2_4= (RadioButton) findViewById(R.id.radioButton2_4);
        radioButton3_1= (RadioButton) findViewById(R.id.radioButton3_1);
        radioButton3_2= (RadioButton) findViewById(R.id.radioButton3_2);
        radioButton3_3= (RadioButton) findViewById(R.id.radioButton3_3);
        radioButton3_4= (RadioButton) findViewById(R.id.radioButton3_4);
        radioButton4_1= (RadioButton) findViewById(R.id.radioButton4_1);
        radioButton4_2= (RadioButton) findViewById(R.id.radioButton4_2);
        radioButton4_3= (RadioButton) findViewById(R.id.radioButton4_3);
        radioButton4_4= (RadioButton) findViewById(R.id.radioButton4_4);

        course_radio1_1= (RadioButton) findViewById(R.id.course_radio1_1);
        course_radio1_2= (RadioButton) findViewById(R.id.course_radio1_2);
        course_radio1_3= (RadioButton) findViewById(R.id.course_radio1_3);
        course_radio1_4= (RadioButton) findViewById(R.id.course_radio1_4);
        course_radio1_5= (RadioButton) findViewById(R.id.course_radio1_5);
        course_radio2_1= (RadioButton) findViewById(R.id.course_radio2_1);
        course_radio2_2= (RadioButton) findViewById(R.id.course_radio2_2);
        course_radio2_3= (RadioButton) findViewById(R.id.course_radio2_3);
        course_radio2_4= (RadioButton) findViewById(R.id.course_radio2_4);
        course_radio2_5= (RadioButton) findViewById(R.id.course_radio2_5);


        order_radio1= (RadioButton) findViewById(R.id.order_radio1);
        order_radio2= (RadioButton) findViewById(R.id.order_radio2);
        order_radio3= (RadioButton) findViewById(R.id.order_radio3);

        // Paints the starting state: both "all" buttons green and the rest black. This matches the
        // "all" defaults of stage and subject. The order group is not painted here, so its colours
        // come from the layout until the first sort check.
        checkGradeButtonUnChecked();
        checkCourseButtonUnChecked();

        classShaixuan_button= (Button) findViewById(R.id.classShaixuan_button);
        // The confirm button reports to this activity's onClick, which does the broadcast.
        classShaixuan_button.setOnClickListener(this);


        // For each grade id, the helper first resets every colour (with 1_1 green). Then the case
        // makes 1_1 black and the chosen button green, and stores its label and stage code. For
        // example, tapping radioButton2_3 leaves only 2_3 green and sets stage to "g6".
        customRadioGroup_grade_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup radioGroup, int id) {
                // An id that matches none of the cases falls through the switch and leaves stage
                // and all colours as they were.
                switch (id){
                    // The "all" case needs no extra recolouring, because the helper already leaves
                    // exactly 1_1 green.
                    case R.id.radioButton1_1:
                        checkGradeButtonUnChecked();
                        gradeString = radioButton1_1.getText().toString();
                        stage="all";
                        break;
                    case R.id.radioButton1_2:
                        checkGradeButtonUnChecked();
                        // Undoes the green the helper just gave 1_1, so only one grade text is
                        // highlighted at a time.
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton1_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton1_2.getText().toString();
                        stage="g1";
                        break;

                    case R.id.radioButton1_3:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton1_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton1_3.getText().toString();
                        stage="g2";
                        break;

                    case R.id.radioButton1_4:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton1_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton1_4.getText().toString();
                        stage="g3";
                        break;

                    case R.id.radioButton2_1:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_1.getText().toString();
                        stage="g4";

                        break;

                    case R.id.radioButton2_2:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_2.getText().toString();
                        stage="g5";
                        break;

                    case R.id.radioButton2_3:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_3.getText().toString();
                        stage="g6";
                        break;

                    case R.id.radioButton2_4:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton2_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton2_4.getText().toString();
                        stage="g7";
                        break;

                    case R.id.radioButton3_1:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_1.getText().toString();
                        stage="g8";
                        break;

                    case R.id.radioButton3_2:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_2.getText().toString();
                        stage="g9";
                        break;

                    case R.id.radioButton3_3:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_3.getText().toString();
                        // From here on the codes stop following the g-number pattern. A receiver
                        // must handle these exact literal strings.
                        stage="hs_e_exam";
                        break;

                    case R.id.radioButton3_4:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton3_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton3_4.getText().toString();
                        stage="ms_ots";
                        break;

                    case R.id.radioButton4_1:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_1.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_1.getText().toString();
                        stage="b";
                        break;


                    case R.id.radioButton4_2:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_2.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_2.getText().toString();
                        stage="x";
                        break;

                    case R.id.radioButton4_3:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_3.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_3.getText().toString();
                        stage="c_e_exam";
                        break;

                    case R.id.radioButton4_4:
                        checkGradeButtonUnChecked();
                        radioButton1_1.setTextColor(Color.BLACK);
                        radioButton4_4.setTextColor(getResources().getColor(R.color.dark_green));
                        gradeString = radioButton4_4.getText().toString();
                        stage="hs_ots";
                        // Any change to the grade buttons must keep this switch,
                        // checkGradeButtonUnChecked and the layout ids in step.
                        break;
                }
            }
        });

        // Same scheme as the grade group: reset with the helper, turn course_radio1_1 black unless
        // it is the one chosen, highlight the pick, then store its label and subject code.
        customRadioGroup_course_rg.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup radioGroup, int id) {
                switch (id){
                    // Picking "all" restores subject to "all", so an earlier subject choice can be
                    // cleared before confirming.
                    case R.id.course_radio1_1:
                        checkCourseButtonUnChecked();
                        courseString = course_radio1_1.getText().toString();
                        subject="all";
                        break;
                    case R.id.course_radio1_2:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_2.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_2.getText().toString();
                        // For example, tapping course_radio1_2 leaves only that text green and
                        // sets subject to "chinese".
                        subject="chinese";
                        break;

                    case R.id.course_radio1_3:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_3.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_3.getText().toString();
                        subject="math";
                        break;

                    case R.id.course_radio1_4:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_4.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_4.getText().toString();
                        subject="english";
                        break;

                    case R.id.course_radio1_5:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio1_5.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio1_5.getText().toString();
                        subject="physics";
                        break;

                    case R.id.course_radio2_1:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_1.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_1.getText().toString();
                        subject="chemistry";
                        break;

                    case R.id.course_radio2_2:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_2.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_2.getText().toString();
                        subject="biology";
                        break;

                    case R.id.course_radio2_3:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_3.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_3.getText().toString();
                        subject="politics";
                        break;

                    case R.id.course_radio2_4:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_4.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_4.getText().toString();
                        subject="history";
                        break;

                    case R.id.course_radio2_5:
                        checkCourseButtonUnChecked();
                        course_radio1_1.setTextColor(Color.BLACK);
                        course_radio2_5.setTextColor(getResources().getColor(R.color.dark_green));
                        courseString = course_radio2_5.getText().toString();
                        subject="geography";
                        break;
                }
            }
        });


        // The order group uses a plain RadioGroup and no helper. Each case sets all three colours
        // itself, so adding a sort option means updating every case.
        radioGroup_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int ids) {
                switch (ids){
                    case R.id.order_radio1:
                        order_radio1.setTextColor(getResources().getColor(R.color.dark_green));
                        order_radio2.setTextColor(Color.BLACK);
                        order_radio3.setTextColor(Color.BLACK);
                        orderString = order_radio1.getText().toString();
                        order="latest";
                        break;

                    case R.id.order_radio2:
                        order_radio1.setTextColor(Color.BLACK);
                        order_radio2.setTextColor(getResources().getColor(R.color.dark_green));
                        order_radio3.setTextColor(Color.BLACK);
                        orderString = order_radio2.getText().toString();
                        // For example, checking order_radio2 turns it green and the other two
                        // black, and sets order to "popularity".
                        order="popularity";
                        break;

                    case R.id.order_radio3:
                        order_radio1.setTextColor(Color.BLACK);
                        order_radio2.setTextColor(Color.BLACK);
                        order_radio3.setTextColor(getResources().getColor(R.color.dark_green));
                        orderString = order_radio3.getText().toString();
                        // An id matching no case leaves order and the colours unchanged.
                        order="comment";
                        break;
                }
            }
        });
    }


    /**
     * Only recolours texts and never changes which button is checked. It paints the "all" grade
     * button green and the other fifteen black. It needs the fields that initView assigns, so
     * calling it earlier would fail.
     */
    public void checkGradeButtonUnChecked(){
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
     * Subject counterpart of the grade helper: course_radio1_1 green, the other nine black, with
     * no change to the checked state.
     */
    public void checkCourseButtonUnChecked(){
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

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled; clicks from any other view fall through and do
        // nothing.
        switch (view.getId()){
            case R.id.classShaixuan_button:
                // The chosen filter goes back by a broadcast with the action
                // "com.welnelia.tfanaizhong.broadcast.wkclass" and the extras "stage", "subject"
                // and "order"; a receiver must use the same action and keys. The filter codes are
                // sent, never the display texts.
                Intent intent=new Intent("com.welnelia.tfanaizhong.broadcast.wkclass");
                // The fields are read at click time, so each value is either its default or the
                // last code a listener stored.
                intent.putExtra("stage",stage);
                intent.putExtra("subject",subject);
                intent.putExtra("order",order);
                // The broadcast is sent before the page closes, so it goes out even though the
                // activity is finishing.
                sendBroadcast(intent);

                // Closes the filter page straight after sending, which returns the user to the
                // previous screen.
                finish();
                break;
        }
    }

}
