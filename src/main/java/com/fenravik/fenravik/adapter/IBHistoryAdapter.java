/*
 * Renders one chart row per body-measurement series; each inner list of Body holds one metric's
 * points, and the name of its first element picks the metric. getView matches that name against
 * localized strings. The match sets the y-axis scale on both the graph and its separate y-scale
 * view, the title with its unit and the card background. It then hands the series to the graph.
 * Views are reused through a holder kept in the row tag.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.Body;
import com.fenravik.fenravik.widget.GraphView;
import com.fenravik.fenravik.widget.GraphYScaleView;

import java.util.List;

public class IBHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<List<Body>> dateList;
	/**
	 * This field is reassigned on every getView call, so it only ever points at the holder of the
	 * row being bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * Each axis array runs from a top value down to zero in fifths, and the same top value is
	 * passed to setxMaxValue. For weight that gives 151, 120.8, 90.6, 60.4, 30.2 and 0.
	 */
	private float weight[] = new float[]{151, 151*0.8f,151*0.6f,151*0.4f,151*0.2f,0};
	private float skeletalMuscle[] = new float[]{63, 63*0.8f,63*0.6f,63*0.4f,63*0.2f,0};
	private float bodyFat[] = new float[]{57, 57*0.8f,57*0.6f,57*0.4f,57*0.2f,0};
	private float PBF[] = new float[]{50, 50*0.8f,50*0.6f,50*0.4f,50*0.2f,0};
	private float BMI[] = new float[]{55, 55*0.8f,55*0.6f,55*0.4f,55*0.2f,0};
	private float score[] = new float[]{100, 100*0.8f,100*0.6f,100*0.4f,100*0.2f,0};
	
	
	public IBHistoryAdapter(Context context, List<List<Body>> data) {
		this.context = context;
		this.dateList = data;
	}
	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first use of a row inflates the layout and caches its child views in a holder. A
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_in_body_history, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.ghy = (GraphYScaleView) convertView.findViewById(R.id.ghy);
			viewHolder.gh = (GraphView) convertView.findViewById(R.id.gh);
			viewHolder.h_scrollView = (HorizontalScrollView) convertView.findViewById(R.id.h_scrollView);
			viewHolder.ll_viewGroup = (LinearLayout) convertView.findViewById(R.id.ll_viewGroup);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A row whose series is empty is returned without rebinding, so a recycled view keeps the
		// previous chart and title.
		if (dateList != null && dateList.size() >= 1 && dateList.get(position).size() >= 1) {
			String name = dateList.get(position).get(0).getName();
			// Gravity, compound drawable and background are reset to defaults first because only
			// the scores branch changes them; a recycled scores row would otherwise keep its
			// centred icon.
			int drawable_res_id = R.drawable.in_body_scores_bg;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.tv_name.getLayoutParams();
			params.gravity = Gravity.LEFT;
			viewHolder.tv_name.setLayoutParams(params);
			viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			List<Body> list = dateList.get(position);
			// If the name matches none of the six strings, the graphs keep the recycled row's
			// scale, the title keeps its old text and the background stays the scores default.
			if (name.equals(context.getResources().getString(R.string.body_fat_percent))) {
				viewHolder.gh.setyLineArray(PBF);
				viewHolder.gh.setxMaxValue(50);
				viewHolder.ghy.setyLineArray(PBF);
				viewHolder.ghy.setxMaxValue(50);
				viewHolder.tv_name.setText(name+"(%)");
				drawable_res_id = R.drawable.in_body_body_fat_percent_bg;
			} else if (name.equals(context.getResources().getString(R.string.BMI))) {
				viewHolder.gh.setyLineArray(BMI);
				viewHolder.gh.setxMaxValue(55);
				viewHolder.ghy.setyLineArray(BMI);
				viewHolder.ghy.setxMaxValue(55);
				viewHolder.tv_name.setText(name+"(kg/m²)");
				drawable_res_id = R.drawable.in_body_bmi_bg;
			} else if (name.equals(context.getResources().getString(R.string.weight))) {
				viewHolder.gh.setyLineArray(weight);
				viewHolder.gh.setxMaxValue(151);
				viewHolder.ghy.setyLineArray(weight);
				viewHolder.ghy.setxMaxValue(151);
				viewHolder.tv_name.setText(name+"(kg)");
				drawable_res_id = R.drawable.in_body_weight_bg;
			} else if (name.equals(context.getResources().getString(R.string.skeletal_muscle))) {
				viewHolder.gh.setyLineArray(skeletalMuscle);
				viewHolder.gh.setxMaxValue(63);
				viewHolder.ghy.setyLineArray(skeletalMuscle);
				viewHolder.ghy.setxMaxValue(63);
				viewHolder.tv_name.setText(name+"(kg)");
				drawable_res_id = R.drawable.in_body_skeletal_muscle_bg;
			} else if (name.equals(context.getResources().getString(R.string.body_fat))) {
				viewHolder.gh.setyLineArray(bodyFat);
				viewHolder.gh.setxMaxValue(57);
				viewHolder.ghy.setyLineArray(bodyFat);
				viewHolder.ghy.setxMaxValue(57);
				viewHolder.tv_name.setText(name+"(kg)");
				drawable_res_id = R.drawable.in_body_body_fat_bg;
			} else if (name.equals(context.getResources().getString(R.string.scores))) {
				viewHolder.gh.setyLineArray(score);
				viewHolder.gh.setxMaxValue(100);
				viewHolder.ghy.setyLineArray(score);
				viewHolder.ghy.setxMaxValue(100);
				// The params object was set to LEFT and applied above. This branch switches it to
				// centre, adds an icon and shows the title without a unit.
				params.gravity = Gravity.CENTER;
				viewHolder.tv_name.setLayoutParams(params);
				viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scores_icon, 0, 0, 0);
				viewHolder.tv_name.setText(name);
				drawable_res_id = R.drawable.in_body_scores_bg;
			}
			// The series is handed over only after both views have their scale, and the same list
			// object is passed through as it is.
			viewHolder.gh.setDate(list);
			viewHolder.ll_viewGroup.setBackgroundResource(drawable_res_id);
		}
		return convertView;
	}
	public class ViewHolder {
		public GraphView gh;
		public LinearLayout ll_viewGroup;
		public TextView tv_name;
		public GraphYScaleView ghy;
		public HorizontalScrollView h_scrollView;
	}

}
