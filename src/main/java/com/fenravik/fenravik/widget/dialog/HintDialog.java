/*
 * Shows a hint or confirmation dialog built from one inflated layout that is reused every time it
 * is shown. showDialog creates a new AlertDialog on each call, detaches the shared layout from any
 * earlier window, and installs it as that dialog's content. It then rebinds both buttons: a click
 * stores the field's text, cancels the dialog and reports the click to HintCallBack. The button
 * text setters and setInput change shared state, so they can be called before showDialog.
 * getContent returns the text captured at the most recent button click.
 */
package com.fenravik.fenravik.widget.dialog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.callBackFunction.HintCallBack;

public class HintDialog {
    private LinearLayout layout;
    private Context context;
    private String contents;
    private TextView rightBtn, leftBtn;
    /**
     * Receives the button clicks, always after contents has been updated and the dialog cancelled.
     */
    private HintCallBack callBack;
    /**
     * Read only inside showDialog, so setInput must be called before showDialog to affect that
     * showing.
     */
    private boolean isInput = false;


    public HintDialog(Context context, HintCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.initLayout();
    }

    private void initLayout() {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dg_hint_layout, null);
        rightBtn = (TextView) layout.findViewById(R.id.tv_right_btn);
        leftBtn = (TextView) layout.findViewById(R.id.tv_left_btn);
    }


    /**
     * Holds null until the first button click of any showing.
     */
    public String getContent() {
        return contents;
    }


    public void setInput(boolean isInput) {
        this.isInput = isInput;
    }

    public void setRightBtnText(String text) {
        if (rightBtn != null)
            rightBtn.setText(text);
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    public void setRightBtnText(int resId) {
        String text = context.getResources().getString(resId);
        setRightBtnText(text);
    }

    public void setLeftBtnText(String text) {
        if (leftBtn != null)
            leftBtn.setText(text);
    }

    public void setLeftBtnText(int resId) {
        String text = context.getResources().getString(resId);
        setLeftBtnText(text);
    }

    @SuppressLint("InflateParams")
    public void showDialog(String title, String content, boolean isSingle) {
        // A fresh Dialog is created per call while the layout and buttons are shared across calls.
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);

        //get view
        TextView hintTitle = (TextView) layout.findViewById(R.id.tv_hint_title);
        final EditText hintName = (EditText) layout.findViewById(R.id.tv_hint_text);
        TextView seperateLine = (TextView) layout.findViewById(R.id.tv_separate_line);

        // The left button and separator are hidden in single mode and shown again otherwise.
        if (isSingle) {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setBackgroundResource(R.drawable.dialog_btn_click);
            seperateLine.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            seperateLine.setVisibility(View.VISIBLE);
        }

        // When input is off, the edit field loses its background and is disabled, so it reads as
        // plain text.
        if (!isInput) {
            hintName.setBackgroundColor(Color.TRANSPARENT);
            hintName.setEnabled(false);
        }

        // A null or empty title hides the title view so no blank header is left.
        if (title == null || title.isEmpty()) {
            hintTitle.setVisibility(View.GONE);
        } else {
            hintTitle.setVisibility(View.VISIBLE);
            hintTitle.setText(title);
        }

        hintName.setText(content);

        // show() runs first so the AlertDialog has installed its own content; setting the window
        // content afterward replaces it with this layout.
        dialog.show();
        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        // The layout may still belong to the window of a dialog from an earlier call, and a view
        // can only have one parent, so it is removed first.
        if (layout.getParent() != null)
            ((ViewGroup) layout.getParent()).removeView(layout);
        window.setContentView(layout, prams);

        // set listener
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved before the callback runs, so clickRightBtn can read it through
                // getContent.
                contents = hintName.getText().toString();
                dialog.cancel();
                callBack.clickRightBtn();
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contents = hintName.getText().toString();
                dialog.cancel();
                callBack.clickLeftBtn();
            }
        });
    }

    /**
     * Both ids must name string resources; they are resolved here and passed to the String
     * overload.
     */
    public void showDialog(int title_resId, int content_resId, boolean isSingle) {
        String title = context.getResources().getString(title_resId);
        String content = context.getResources().getString(content_resId);
        showDialog(title, content, isSingle);
    }

    /**
     * res is a color resource id, resolved to a color value before it is applied.
     */
    public void setLeftTextColor(int res) {
        leftBtn.setTextColor(context.getResources().getColor(res));
    }
}
