/*
 * Lets the user write a text post with optional pictures, either as a plain post (TYPE 1) or as a
 * reply to a topic passed in as a TopicBean (TYPE 2). The picture list mSelectPath is shared with
 * the grid adapter and ends with an empty string that serves as the "add" cell. openChosePic
 * strips that entry before opening the picker, and onActivityResult puts it back. Publishing takes
 * two requests: the text is posted first, and the returned dynamicId is used to upload the
 * pictures. One progress dialog stays up across both requests, and the screen closes once the flow
 * succeeds.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.PublishDynamicAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.beans.TopicBean;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.choosepic.MultiImageSelectorActivity;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.listeners.DeleteImage;
import com.fenravik.fenravik.util.BitmapUtil;
import com.fenravik.fenravik.util.LogUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.EmojiEditText;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

/**
 * 发布动态
 */
public class PublishDynamicActivity extends BaseActivity implements DeleteImage {
	
	/**
	 * Public and mutable; its value is read on every grid tap and passed to the picker as the
	 * selection limit.
	 */
	public static int MAX_PIC_NUM=9;
	
    /**
     * Matched in onActivityResult to recognise results coming back from the picker.
     */
    private static final int REQUEST_IMAGE = 1;
    private GridView noScrollgridview;
    private PublishDynamicAdapter adapter;
    private EmojiEditText et_content;
    /**
     * Created in reqPublishDynamic and dismissed by whichever request ends the flow, so both
     * requests depend on it.
     */
    ProgressDialog dialog;
    private int type_tag;
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    /**
     * Sent as form fields; with TYPE 1 topicName stays null, and with any TYPE other than 1 or 2
     * all three stay null.
     */
    private String isTopic, topicId, topicName;//0 普通动态 1参与话题
    private TopicBean topicBean;
    private String dynamicContent;
    private String dynamicId;
	@Override
	protected void initialize() {
		contentView(R.layout.ac_publish_dynamic);
		setLeftImg(R.drawable.publish_delete);
		setIbRightImg(R.drawable.publish_icon);
		et_content = (EmojiEditText)findViewById(R.id.et_content);
		// Defaults to 0 when the extra is absent, which matches neither branch below.
		type_tag=getIntent().getIntExtra("TYPE", 0);
		if (type_tag==1) {
			setTitleName(getString(R.string.participate));
			isTopic="0";
			topicId="0";
		}else if (type_tag==2) {
			setTitleName(getString(R.string.participate_topic));
			et_content.setHint(R.string.say_something_anyway);
			// TYPE 2 expects a TopicBean extra; the topic id and name are copied from it.
			topicBean=(TopicBean)getIntent().getSerializableExtra("TopicBean");
			isTopic="1";
			topicId=topicBean.topicId;
			topicName=topicBean.topicName;
		}
		Init();
	}
	
	@SuppressWarnings("deprecation")
	public void Init() {
		// The trailing empty path is the placeholder cell, so a list holding only this entry means
		// no pictures are selected.
		mSelectPath.add("");
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent ColorDrawable removes the pressed highlight from grid cells.
        noScrollgridview.setSelector(new ColorDrawable(0));
        adapter = new PublishDynamicAdapter(this,mSelectPath,R.layout.ted_item_published_grida);
        adapter.setDeleteImage(this);
        noScrollgridview.setAdapter(adapter);
        
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Any cell opens the picker, not just the placeholder; the current selection is
                // sent along so the picker starts from it.
                openChosePic(MAX_PIC_NUM,true,true);
            }
        });
	}

	@Override
	public void ibClickRight() {
		// Trimmed first, so content made only of whitespace is rejected as empty.
		dynamicContent = et_content.getText().toString().trim();
		if(TextUtils.isEmpty(dynamicContent)) {
			ToastUtil.showShort(this, getString(R.string.input_publish_content));
		}else{
			reqPublishDynamic();
		}
	}

	@Override 
	public void clickLeft() {
		showDigExit();
	}
	
	private void showDigExit() {
		// Only the right button acts: it finishes the activity and discards the draft.
		HintDialog dialog=new HintDialog(this, new HintCallBack() {
			@Override
			public void clickLeftBtn() {}
			
			@Override
			public void clickRightBtn() {
				finish();
			}
		});
		dialog.setLeftBtnText(R.string.cancel);
    	dialog.setRightBtnText(R.string.dig_exit);
    	dialog.showDialog(getString(R.string.dg_hint), getString(R.string.dig_exit_edit), false);
	}

	@Override
	public void getPosition(int position) {
		// The position comes from the adapter and indexes the same list the adapter shows, so both
		// must stay in step.
		mSelectPath.remove(position);
		adapter.refresh(mSelectPath);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE:
            if(resultCode==RESULT_OK){
            		//返回已选择的图片数据
	                mSelectPath = data.getStringArrayListExtra("select_result");
            }
            // Runs whatever the result code, because openChosePic already removed the placeholder;
            // on cancel, for example, [a] becomes [a, ""] again.
            mSelectPath.add("");
            adapter.refresh(mSelectPath);
                break;
        }
    }
	
	/**
	 * 打开图片选择器
	 * @param selectNum
	 * @param onOff
	 */
    public void openChosePic(int selectNum,boolean onOff,boolean isMultiselect) {
        int max_select_count = selectNum;
        // Mode 1 is multi-select and 0 is single-select; the picker reads it as select_count_mode.
        int mode=1;
        if(isMultiselect) {
            // 多选
            mode = 1;
        } else {
            // 单选
            mode = 0;
        }
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", onOff);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", max_select_count);
        // 选择模式
        intent.putExtra("select_count_mode", mode);
        // 默认选择
        mSelectPath.remove("");
        if(mSelectPath != null && mSelectPath.size()>0) {
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

	private void reqPublishDynamic() {
		dialog = new ProgressDialog(PublishDynamicActivity.this);
		dialog.show();
		//动态-发布
		String url = "/api/dynamicContentapi/add?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicContent", dynamicContent);
		params.addBodyParameter("topicId", topicId);
		params.addBodyParameter("topicName", topicName);
		params.addBodyParameter("isTopic", isTopic);
		new HttpRequest(url, params, this, false, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if(status==0){
					Gson gson=new Gson();
					DynamicBean bean = gson.fromJson(jsonString, DynamicBean.class);
					// The image upload is chained on the server-assigned id, and the progress
					// dialog stays open until that request ends.
					reqPublishImg(bean.dynamicId);
					ToastUtil.showShort(PublishDynamicActivity.this, msg);
					Intent intent=new Intent();
					// The broadcast goes out as soon as the text post succeeds, before any picture
					// has been uploaded.
					intent.setAction("com.mineinfo.msg");
					sendBroadcast(intent);
				}else{
					dialog.dismiss();
					ToastUtil.showShort(PublishDynamicActivity.this, msg);
				}
			}
			
			@Override
			public void onFailed() {
				dialog.dismiss();
			}
		});
	}

	private void reqPublishImg(String dynamicId) {
		String url="/api/dynamicContentapi/uploadImage?";
		RequestParams params=new RequestParams();
		params.addBodyParameter("dynamicId",dynamicId);
		// A size above 1 means at least one real path besides the placeholder; with only [""] the
		// flow ends here with no upload.
		if(mSelectPath.size()>1){
			for (int i = 0; i < mSelectPath.size(); i++) {
				if(!TextUtils.isEmpty(mSelectPath.get(i))){
					LogUtil.e("bitmap", "i="+i);
					// Field names come from the list index, so [a, b, ""] sends dynamicImgs0 and
					// dynamicImgs1 and skips the empty placeholder.
					params.addBodyParameter("dynamicImgs"+i, BitmapUtil.getimageTwo(PublishDynamicActivity.this, mSelectPath.get(i)));
				}
			}
		}else{
			dialog.dismiss();
			PublishDynamicActivity.this.finish();
			return;
		}
		
		new HttpRequest(url, params,this, false, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				// The dialog closes whatever the status; only status 0 finishes the screen, and
				// other statuses leave the draft open after the toast.
				dialog.dismiss();
				if(status==0){
					Gson gson=new Gson();
					ToastUtil.showShort(PublishDynamicActivity.this, msg);
					PublishDynamicActivity.this.finish();
				}else if(status==-1){
					ToastUtil.showShort(PublishDynamicActivity.this, msg);
				}else if(status==2){
					ToastUtil.showShort(PublishDynamicActivity.this, msg);
				}else if(status==1){
					ToastUtil.showShort(PublishDynamicActivity.this, msg);
				}
			}
			
			@Override
			public void onFailed() {
				dialog.dismiss();
			}
		});
	}
	
}
