/*
 * Serializable record of one exercise placed on a challenge day. It stores the exercise id, the
 * day, the timing fields and the owning challenge id, plus its own chex_id. All plain getters and
 * setters, with no validation.
 */
package com.lannera.challenges.entities;

import java.io.Serializable;

public class ChallengeExercise implements Serializable {

	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = -1751301476965506469L;
	
    private String duration;
        /**
         * Ids, the timing flag and the counts are kept as strings; only the day is numeric.
         */
        private String exercise_id;
        private String is_duration;
      private String repeats;
      /**
       * The day is an int here but a String in ExerciseListItem, so values copied between the two
       * need converting.
       */
      private int day;
      private String chex_id;
      
	private String challengeId;
      
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getExercise_id() {
		return exercise_id;
	}
	public void setExercise_id(String exercise_id) {
		this.exercise_id = exercise_id;
	}
	public String getIs_duration() {
		return is_duration;
	}
	public void setIs_duration(String is_duration) {
		this.is_duration = is_duration;
	}
	public String getRepeats() {
		return repeats;
	}
	public void setRepeats(String repeats) {
		this.repeats = repeats;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public String getChex_id() {
		return chex_id;
	}
	public void setChex_id(String chex_id) {
		this.chex_id = chex_id;
	}
	public String getChallengeId() {
		return challengeId;
	}
	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}
}
