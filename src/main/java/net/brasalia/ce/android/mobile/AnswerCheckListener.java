/*
 * Grades a multiple-choice exercise when its check button is clicked. It reads the eight option
 * check boxes of ActivityCourseExercise and builds the chosen answer string from them. It then
 * compares that string with the stored answer, marks the answer view correct or wrong, and reveals
 * the answer and the analysis.
 */
package net.brasalia.ce.android.mobile;

import android.view.View;
import android.widget.CheckBox;

//答案检查按钮监听器
class AnswerCheckListener implements View.OnClickListener
{
	final ActivityCourseExercise exerciseActivity;
	
	AnswerCheckListener(ActivityCourseExercise exerciseActivity)
	{
		this.exerciseActivity=exerciseActivity;
	}

	@Override
	public void onClick(View v) {
		// Looks up all eight option ids; findViewById returns null for a box that is not in the
		// current layout, and such a box is skipped below.
		CheckBox[] optionCheckBoxs={
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[0]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[1]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[2]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[3]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[4]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[5]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[6]),
				(CheckBox)this.exerciseActivity.findViewById(exerciseActivity.optionResIds[7])
		};
		StringBuffer ans=new StringBuffer();
		for(int i=0;i<optionCheckBoxs.length;i++)
		{
			if(optionCheckBoxs[i]!=null&&optionCheckBoxs[i].isChecked())
			{
				// Each checked box appends the string resource whose id equals the box's own view
				// id, so the pieces are joined in option order.
				ans.append(this.exerciseActivity.resources.getString(optionCheckBoxs[i].getId()));
			}
		}
		// Case is ignored, but the strings must otherwise match exactly, so an extra checked box
		// or no checked box counts as wrong.
		if(this.exerciseActivity.answer.equalsIgnoreCase(ans.toString()))
			this.exerciseActivity.answerTextView.setCompoundDrawables(this.exerciseActivity.correctDrawable, null, null, null);
		else
			this.exerciseActivity.answerTextView.setCompoundDrawables(this.exerciseActivity.wrongDrawable, null, null, null);
		this.exerciseActivity.answerTextView.setText("正确答案是："+this.exerciseActivity.answer);
		this.exerciseActivity.analysisTextView.setText(this.exerciseActivity.analysis);
	}
}
