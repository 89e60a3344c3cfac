/*
 * Shows a bottom-anchored dialog with one wheel that lists caller-supplied strings. The
 * constructor inflates the view, builds the Dialog and configures the wheel right away, so
 * showDialog only has to display it. Confirm closes the dialog, then reports the selected string
 * and its index through DialogClick; cancel only closes it. getDate replaces a null list with an
 * empty one, so the wheel shows nothing and confirm reports nothing. recycleClearDialog drops the
 * Dialog; after it, only isShowingDialogs still touches the dropped reference.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.wheel.AbStringWheelAdapter;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InBodyWheelDialog {
    private Context mContext;
    private CustomWheelView wvOne;
    private AbStringWheelAdapter oneAdapter;
    private Dialog clearBuilder;
    private DialogClick click;
    private TextView tv_title;
    private int now_year, now_month, now_day;
    /**
     * Held by reference; the adapter and the confirm lookup both read this same list.
     */
    private List<String> list;

    public InBodyWheelDialog(Context context, String title, DialogClick click, List<String> list) {
        mContext = context;
        this.click = click;
        this.list = list;
        View clearView = LayoutInflater.from(mContext).inflate(R.layout.dg_wheel_year, null);
        clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
        initWheelView(clearView, mContext, title);
        // Bottom gravity anchors the dialog's window to the bottom edge of the screen.
        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }


    private void initWheelView(View clearView, Context context, String title) {
        now_year = Calendar.getInstance().get(Calendar.YEAR);
        tv_title = (TextView) clearView.findViewById(R.id.tv_title);
        tv_title.setText(title);


        int colorChecked = mContext.getResources().getColor(R.color.orange);
        int colorNoChecked = mContext.getResources().getColor(R.color.gray_deep);
        wvOne = (CustomWheelView) clearView.findViewById(R.id.wv_one);

        // The listener is empty; the selection is read only when confirm is clicked.
        wvOne.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {

            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
            }
        });
        wvOne.setItemTextColor(colorNoChecked);
        wvOne.setValueTextColor(colorChecked);

        // larger text in landscape mode
        int text_size = DensityUtils.sp2px(20);
        // The title string doubles as a size switch: exactly "landscape" gives 28sp text instead
        // of 20sp, and that word is also shown as the title.
        if (title.equals("landscape"))
            text_size = DensityUtils.sp2px(28);
        wvOne.setValueTextSize(text_size);
        wvOne.setLabelTextSize(text_size);



        oneAdapter = new AbStringWheelAdapter(getDate());
        // The wheel starts on the first entry of the list.
        wvOne.setCurrentItem(0);
        wvOne.setAdapter(oneAdapter);

        //Cancel
        TextView cancel = (TextView) clearView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });


        //Confirm
        TextView confirm = (TextView) clearView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the selection is read. With an empty list there is
                // no item to report, so nothing is passed on.
                closeDialog();

                // An empty list means there is no item to index, so the callback is skipped.
                if (getDate().isEmpty()) {
                    return;
                }

                int item_one = wvOne.getCurrentItem();

                // The wheel index maps straight back into the list because the adapter was built
                // from it.
                String one = getDate().get(item_one);

                click.rightBtn(one, item_one);
            }
        });

    }

    /**
     * Dismisses at once with no animation; does nothing once recycleClearDialog has cleared the
     * field.
     */
    public void closeDialog() {
        if (clearBuilder != null) {
            clearBuilder.dismiss();
        }
    }

    public void showDialog() {
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            clearBuilder.show();
        }
    }

    /**
     * dialog 是否展示
     */
    public boolean isShowingDialogs() {
        // Assumes recycleClearDialog has not run, since clearBuilder is null after it.
        return clearBuilder.isShowing();
    }

    /**
     * Dismisses if showing, then drops the Dialog, so later show, close and setCancel calls do
     * nothing.
     */
    public void recycleClearDialog() {
        if (clearBuilder != null) {
            if (clearBuilder.isShowing()) {
                clearBuilder.dismiss();
            }
            clearBuilder = null;
        }
    }

    /**
     * Passing false stops the back key from cancelling the dialog.
     */
    public void setCancel(boolean flag) {
        if (clearBuilder != null)
            clearBuilder.setCancelable(flag);
    }

    /**
     * Stores the empty replacement list in the field, so later calls return that same object.
     */
    private List<String> getDate() {
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }


    public interface DialogClick {
        /**
         * right btn on click
         *
         * @param name data
         */
        void rightBtn(String name, int position);
    }
}
