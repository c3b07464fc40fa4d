/*
 * Mutable, chainable description of a player filter: a key, one kind of condition (equality,
 * numeric range or string prefix) and a friends-only flag. Each setter stores its value and
 * returns the same instance, so each static factory builds a criteria in one expression and leaves
 * the other conditions null. The fields are public and can also be changed directly.
 */
package jp.obtarel.sakasho.api;

public class SakashoPlayerCriteria {
	public String key;
	public String equalTo;
	public Integer numberFrom;
	public Integer numberTo;
	public String stringStartsWith;
	/**
	 * Defaults to false, and no factory sets it; change it with setOnlyFriends or the field.
	 */
	public boolean onlyFriends;

	public static SakashoPlayerCriteria newCriteriaEqualTo(String key, String equalToString) {
		return new SakashoPlayerCriteria().setKey(key).setEqualTo(equalToString);
	}

	public static SakashoPlayerCriteria newCriteriaEqualTo(String key, int equalToNumber) {
		// The number is stored as text, so 42 becomes "42" and reads back the same as
		// newCriteriaEqualTo(key, "42").
		return new SakashoPlayerCriteria().setKey(key).setEqualTo(String.valueOf(equalToNumber));
	}

	public static SakashoPlayerCriteria newCriteriaFromTo(String key, Integer from, Integer to) {
		// Either bound may be null because both are Integer.
		return new SakashoPlayerCriteria().setKey(key).setNumberFrom(from).setNumberTo(to);
	}

	public static SakashoPlayerCriteria newCriteriaStartsWith(String key, String startsWith) {
		return new SakashoPlayerCriteria().setKey(key).setStringStartsWith(startsWith);
	}

	public String getKey() {
		return key;
	}

	public SakashoPlayerCriteria setKey(String key) {
		this.key = key;
		return this;
	}
	public String getEqualTo() {
		return equalTo;
	}
	public SakashoPlayerCriteria setEqualTo(String equalTo) {
		this.equalTo = equalTo;
		return this;
	}
	public Integer getNumberFrom() {
		return numberFrom;
	}
	public SakashoPlayerCriteria setNumberFrom(Integer numberFrom) {
		this.numberFrom = numberFrom;
		return this;
	}
	public Integer getNumberTo() {
		return numberTo;
	}
	public SakashoPlayerCriteria setNumberTo(Integer numberTo) {
		this.numberTo = numberTo;
		return this;
	}
	public String getStringStartsWith() {
		return stringStartsWith;
	}
	public SakashoPlayerCriteria setStringStartsWith(String stringStartsWith) {
		this.stringStartsWith = stringStartsWith;
		return this;
	}

	public boolean getOnlyFriends() {
		return onlyFriends;
	}

	public SakashoPlayerCriteria setOnlyFriends(boolean onlyFriends) {
		this.onlyFriends = onlyFriends;
		return this;
	}
}
