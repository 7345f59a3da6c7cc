package edu.nornedor.cs.cs212.ams.io;

/**
 * Holds the grading data kept with a submission.
 */
public class GradingPackage {
	/**
	 * A style grade: the points given, the grader's comments and the grader's name.
	 */
	public static class Grade {
		private int grade = 0;
		private String comments = "";
		private String grader = "";

		public int getGrade() {
			return grade;
		}

		public void setGrade(int grade) {
			this.grade = grade;
		}

		public String getComments() {
			return comments;
		}

		public void setComments(String comments) {
			this.comments = comments;
		}

		public String getGrader() {
			return grader;
		}

		public void setGrader(String grader) {
			this.grader = grader;
		}
	}
}
