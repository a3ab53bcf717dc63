/*
 * Shows a course exercise one question at a time from the JSON in courseData. onCreate reads the
 * test id, course code and course name from the intent extras, binds the views and attaches click
 * listeners. Each listener is built with this activity, so it can reach package-visible state such
 * as courseData, currentIndex, answer and analysis. loadData shows a progress dialog and starts a
 * loader thread. showSubject renders the question at currentIndex and can only run once courseData
 * holds a "subjects" array. A rightward fling closes the screen.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.brasalia.ce.android.mobile2.R;
import net.brasalia.course.android.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the gesture callbacks only onFling acts; the others return false or do nothing.
 */
public class ActivityCourseExercise extends Activity implements GestureDetector.OnGestureListener {
	
	// 选中的课程的标识
	String courseTag,
	
	// 选中的课程的代码
	courseCode;
	
	String courseName;
	
	// 课程的测验标识
	int courseTid;
		
	// 应用全局配置对象
	AppSettings appConfig;
			
	//应用的资源	
	Resources resources;
	
	// 课程数据
	JSONObject courseData;
	
	ProgressDialog progressDialog;
	
	/* 列出题目各个选项的资源 */
	int[] optionResIds = {
			R.string.api_const_subject_option_a,
			R.string.api_const_subject_option_b,
			R.string.api_const_subject_option_c,
			R.string.api_const_subject_option_d,
			R.string.api_const_subject_option_e,
			R.string.api_const_subject_option_f,
			R.string.api_const_subject_option_g,
			R.string.api_const_subject_option_h
	};
	
	/* 答案 */
	TextView answerTextView,
	
	/* 解析 */
	analysisTextView,
	
	/* 课程名称 */
	courseNameTextView,
	
	/* 指示器*/
	indicatorTextView;

	// 按钮
	ImageButton previousButton,singleChoiceButton,multiChoiceButton,judgeButton,nextButton,finishButton;
	
	/**
	 * Bounds are set once in onCreate because setCompoundDrawables draws a drawable only within
	 * its own bounds.
	 */
	Drawable correctDrawable,wrongDrawable;
	
	GestureDetector gestureDetector;
	
	/* 课程内容容器 */
	LinearLayout subjectContainer;
	
	/**
	 * Hold the current subject's answer and analysis, overwritten on each showSubject call.
	 */
	String answer,analysis;
	
	/**
	 * Zero-based position in the subjects array; the indicator shows it plus one, so index 0 of 10
	 * reads "1/10".
	 */
	int currentIndex;
		
	Handler handler;
	
	private void bindTitle(){
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if(titleText != null){
			titleText.setText(resources.getString(R.string.title_activity_course_exercise));
		}
	}
	
	/**
	 * The indicator is updated before the range check, so an index at or past the end, such as 10
	 * of 10, shows "11/10" and leaves the previous question on screen.
	 */
	final void showSubject() {
		JSONArray subjectsData = this.courseData.optJSONArray("subjects");
		
		indicatorTextView.setText((currentIndex + 1) + "/" + subjectsData.length());
		//根据索引显示题目
		if(subjectsData.length() > this.currentIndex){			
			// Clears the previous question's views, answer, analysis and result icon so nothing
			// carries over to the new subject.
			subjectContainer.removeAllViews();
			analysisTextView.setText("");
			answerTextView.setText("");
			answerTextView.setCompoundDrawables(null, null, null, null);
			JSONObject subject = subjectsData.optJSONObject(this.currentIndex);
			TextView contentTextView = new TextView(this);
			contentTextView.setText(subject.optString("content"));			
			subjectContainer.addView(contentTextView);
			this.answer = subject.optString("answer");
			this.analysis = subject.optString("analysis") == null ? "" : subject.optString("analysis");
			
			// The type comes from courseData rather than from each subject, so every subject in a
			// loaded set renders the same kind of control.
			if(courseData.optString("subject_type").equals(resources.getString(R.string.api_const_subject_multi))){
				JSONArray options = subject.optJSONArray("options");
				Log.v("CourseExercise.showSubjects", options.toString());
				for (int i = 0; i < options.length() ; i++) {
					JSONObject option = options.optJSONObject(i);
					// 单选和判断显示RadioButton，多选显示checkbox
					CheckBox tmpCheckBox = new CheckBox(this);
					// Option i takes both its letter label and its view id from optionResIds[i],
					// so the third option gets option_c as label and id. With eight entries, a
					// subject can have at most eight options.
					tmpCheckBox.setText(resources.getString(optionResIds[i])+"、"+option.optString("option_value"));
					tmpCheckBox.setId(optionResIds[i]);
					tmpCheckBox.setTextSize(14);
					subjectContainer.addView(tmpCheckBox);
				}
			}else{
				JSONArray options = subject.optJSONArray("options");
				// Radio buttons share one RadioGroup so only one can be checked; checkboxes go
				// straight into the container and allow several.
				RadioGroup optionRadioGroup = new RadioGroup(this);
				Log.v("CourseExercise.showSubjects", options.toString());
				for (int i = 0; i < options.length() ; i++) {
					JSONObject option = options.optJSONObject(i);
					// 单选和判断显示RadioButton，多选显示checkbox
					RadioButton tmpRadioButton = new RadioButton(this);
					tmpRadioButton.setText(resources.getString(optionResIds[i])+"、"+option.optString("option_value"));
					tmpRadioButton.setId(optionResIds[i]);
					tmpRadioButton.setTextSize(14);
					optionRadioGroup.addView(tmpRadioButton);
				}
				
				subjectContainer.addView(optionRadioGroup);
				// The listener is attached after the buttons are added and is given this activity.
				optionRadioGroup.setOnCheckedChangeListener(new ExerciseOptionCheckListener(this));
			}
		}
	}
	
	final void loadData(){
		Log.v("CourseExercise.loadData", "加载数据："+this.courseTag);
		// Indeterminate and cancelable, so the user can dismiss it with back. It relies on
		// resources, which onCreate sets.
		progressDialog = ProgressDialog.show(this, 
				null, 
				resources.getString(R.string.progressdialog_processing_tips),
				true, 
				true);		
		CourseExerciseLoadThread thread = new CourseExerciseLoadThread(
				this,
				resources);
		thread.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng analytics: error reporting here, session tracking in onPause and onResume.
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_course_exercise);
		resources = getResources();
		appConfig = AppSettings.getInstance(this);
		
		//绑定页面标题
		bindTitle();

		//从Bundle变量中获取course的必要参数
		Bundle bundle = this.getIntent().getExtras();
		// 课程测验Id
		courseTid = bundle.getInt("tid");
		// 课程Code
		courseCode = bundle.getString("coursecode");
		// 课程名称
		courseName = bundle.getString("coursename");
		
		judgeButton = (ImageButton) this.findViewById(R.id.course_exercise_button_judge);
		multiChoiceButton = (ImageButton) this.findViewById(R.id.course_exercise_button_multi_choice);
		singleChoiceButton = (ImageButton) this.findViewById(R.id.course_exercise_button_single_choice);
		previousButton = (ImageButton) this.findViewById(R.id.course_exercise_button_previous);
		nextButton = (ImageButton) this.findViewById(R.id.course_exercise_button_next);
		finishButton = (ImageButton) this.findViewById(R.id.course_exercise_button_finish);
		
		subjectContainer = (LinearLayout) this.findViewById(R.id.course_exercise_linear_layout_subject_container);
		analysisTextView = (TextView) this.findViewById(R.id.course_exercise_textview_analysis);
		answerTextView = (TextView) this.findViewById(R.id.course_exercise_textview_answer);
		courseNameTextView = (TextView) this.findViewById(R.id.course_exercise_textview_coursename);
		indicatorTextView = (TextView) this.findViewById(R.id.textview_indicator);
		
		courseNameTextView.setText(courseName);

		// The bounds use the drawable's minimum size.
		correctDrawable = resources.getDrawable(R.drawable.correct);
		correctDrawable.setBounds(0, 0, correctDrawable.getMinimumWidth(), correctDrawable.getMinimumHeight());

		wrongDrawable = resources.getDrawable(R.drawable.wrong);
		wrongDrawable.setBounds(0, 0, wrongDrawable.getMinimumWidth(), wrongDrawable.getMinimumHeight());
		
		// Created here so that it exists before any listener or loader thread is built with this
		// activity.
		handler = new CourseExerciseHandler(this);
		judgeButton.setOnClickListener( new ExerciseJudgeSubjectListener(this));
		singleChoiceButton.setOnClickListener(new ExerciseSingleSubjectListener(this));
		
		multiChoiceButton.setOnClickListener(new ExerciseMultiSubjectListener(this));
		nextButton.setOnClickListener(new CourseExerciseNextClickListener(this));
		previousButton.setOnClickListener(new PrevExerciseListener(this));
		finishButton.setOnClickListener(new AnswerCheckListener(this));
		ImageButton buttonGoBack = (ImageButton) this.findViewById(R.id.btn_goback);
		buttonGoBack.setOnClickListener(new CloseListener(this));		
		
		//手势识别，向右滑动的时候返回
		gestureDetector = new GestureDetector(this, this);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scr_containner);
		// A ScrollView consumes its own touches, so they never reach onTouchEvent; a separate
		// listener is attached to the scroll view itself.
		scrollView.setOnTouchListener(new TouchForwardListener(this));		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Closes only on a left-to-right swipe whose horizontal travel exceeds getScaledWidth
		// while vertical drift stays under getHalfWidth. With 100 and 50, a swipe from x=10 to
		// x=150 that drifts 20 vertically finishes. A leftward swipe gives a negative delta and
		// never does. Either event may be null, so both are checked first.
		if(e1 != null && e2 != null && (e2.getX() - e1.getX()) > appConfig.getScaledWidth() && Math.abs(e2.getY() - e1.getY()) < appConfig.getHalfWidth()){
			//向右滑动
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views go to the detector, whose result decides whether the
		// event counts as handled.
		return gestureDetector.onTouchEvent(event);
	}	
}
