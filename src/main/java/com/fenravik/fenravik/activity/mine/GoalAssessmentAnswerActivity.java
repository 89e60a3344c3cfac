/*
 * Walks the user through a questionnaire loaded from the assets file answer.txt, one question at a
 * time, and turns the chosen options into a health score. code is the 1-based number of the
 * question on screen. answer holds one chosen option id for each question already passed, so
 * moving forward appends an entry and moving back removes the last one. After the last question,
 * the answers and the profile's gender go to ClingSdk, and the score is returned to the caller
 * with result code 1.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.GoalAnswerAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.AnswerBean;
import com.fenravik.fenravik.util.FileUtil;
import com.fenravik.fenravik.widget.XListView;
import com.tortavia.clingsdk.ClingSdk;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Description: (目标设置中的：健康评估答题页面)
 */
public class GoalAssessmentAnswerActivity extends BaseActivity implements OnClickListener{

    private Intent intent;
    
    private XListView lv;
    private ProgressBar progress;
    
    private Button bt_last;
    private Button bt_next;
    
    private TextView tv_plan;
    private TextView tv_title;
    
    
    private ArrayList<AnswerBean> answerList ;
    private ArrayList<String> mList ;
    private GoalAnswerAdapter adapter;
    
    /**
     * 1-based; answerList.get(code - 1) is the question on screen.
     */
    private int code=1;
    private ArrayList<Integer> answer;
    
    @Override
    protected void initialize() {        
        contentView(R.layout.ac_goal_assessment_answer);
        setTitleName(getString(R.string.goal_assessment_answer_title));
        
        bt_last = (Button) findViewById(R.id.bt_last);
        bt_next = (Button) findViewById(R.id.bt_next);
        tv_plan = (TextView) findViewById(R.id.tv_plan);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv = (XListView) findViewById(R.id.lv_x);
        progress = (ProgressBar) findViewById(R.id.progress);
        bt_last.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        
        answerList = new ArrayList<AnswerBean>();
        mList = new ArrayList<String>();
        answer = new ArrayList<Integer>();
        
        // The questions must be loaded before the first answerConversion, which reads answerList.
        getAnswer();
        answerConversion(code);                
    }

    private void initAdapter(){
        if (adapter == null) {
            adapter = new GoalAnswerAdapter(this,mList,R.layout.item_answer);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_last://(上一题)                 
            if(code!=1){
                // Drops the answer given to the previous question; it is added again when the user
                // moves forward from that question.
                answer.remove(answer.size()-1);
                code--;
                answerConversion(code);   
            }
            break;
        case R.id.bt_next://(下一题)            
            if(judgeAnswer()){
                // judgeAnswer has already appended this question's choice, so answer now holds one
                // id per question.
                if(code==answerList.size()){//(最后一题回答结束)
                    obtainScores();
                }else{
                    code++;
                    answerConversion(code);               
                }
            }else{//(没有选择答案)
                showToast("请选择答案");
            }            
            break;

        default:
            break;
        }
    }
    
    /** (获取健康评估的分数)*/
    private void obtainScores(){
        Log.d("answer", "list.size===="+answer.size());
        int scores = ClingSdk.getHealthEvalutionScore(answer, BMApplication.userProfile.mGender);
        Intent intent = new Intent();
        intent.putExtra("scores", scores);
        setResult(1, intent);
        finish();
    }
    
    /** (判断是否有选择答案)*/
    private boolean judgeAnswer() {
        boolean answered = false;     
        // -1 from the adapter means no option is selected; any other id is appended as this
        // question's answer.
        int answer_id =adapter.getAnswer_id();
        if(answer_id!=-1){//(选择了答案)
            answer.add(answer_id);
            answered = true;
            Log.d("answer", "===="+answer_id);
        }
        return answered;
    }
    
    /** (答题页面的转换)
     * @Title: answerConversion 
     */
    private void answerConversion(int code){
        if(code==answerList.size()){//(最后一题)
            progress.setProgress(100);
        }else{
            // The integer division happens first: with 12 questions, 100/12 is 8, so question 3
            // shows 24; the last question is set to 100.
            progress.setProgress(100/answerList.size()*code);            
        }
        AnswerBean bean = answerList.get(code-1);
        // The counter shows the bean's own id, not code.
        tv_plan.setText(bean.id+"/"+answerList.size());
        tv_title.setText(bean.id+"、"+bean.title);
        
        // The same mList is refilled in place and passed to initAdapter, which either builds the
        // adapter or refreshes it.
        mList.clear();        
        mList.addAll(Arrays.asList(bean.options));
        initAdapter();     
    }
    
    /** (读取参考答案)
     * @Title: getAnswer 
     */
    private void getAnswer(){
        Gson gson = new Gson();
        String json = FileUtil.readAssetsByName(this, "answer.txt", "utf-8");    
        // answer.txt must hold a JSON array of AnswerBean objects; questions are shown in the
        // order they appear in the file.
        AnswerBean[] answerArray=gson.fromJson(json, AnswerBean[].class);                
        answerList.addAll(Arrays.asList(answerArray));
    }
    
}
