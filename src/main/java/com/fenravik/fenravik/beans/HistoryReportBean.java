/*
 * Groups a period label and an average score with the list of daily reports in that period. Scores
 * are strings, while each day's level is an int. Report is an inner class, so each instance
 * belongs to an outer HistoryReportBean.
 */
package com.fenravik.fenravik.beans;

import java.util.List;

/**
 * 历史健康报告：一个时间段、平均分和其中每天的报告。
 */
public class HistoryReportBean {

	private String time_quantum;
	private String av_score;
	private List<Report> reports;

	public String getTime_quantum() {
		return time_quantum;
	}

	public void setTime_quantum(String time_quantum) {
		this.time_quantum = time_quantum;
	}

	public String getAv_score() {
		return av_score;
	}

	public void setAv_score(String av_score) {
		this.av_score = av_score;
	}

	public List<Report> getReports() {
		return reports;
	}

	public void setReports(List<Report> reports) {
		this.reports = reports;
	}

	/**
	 * 一天的报告：日期、时间戳（秒）、分数、等级
	 */
	public class Report {

		private String time;
		/**
		 * Holds seconds, so it must be multiplied by 1000 before use with Date or Calendar, which
		 * take milliseconds. For example, 1500000000 becomes 1500000000000L.
		 */
		private long mTimestamp;
		private String score;
		/**
		 * An int level that stays 0 until set.
		 */
		private int ranking;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public long getmTimestamp() {
			return mTimestamp;
		}

		public void setmTimestamp(long mTimestamp) {
			this.mTimestamp = mTimestamp;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public int getRanking() {
			return ranking;
		}

		public void setRanking(int ranking) {
			this.ranking = ranking;
		}
	}
}
