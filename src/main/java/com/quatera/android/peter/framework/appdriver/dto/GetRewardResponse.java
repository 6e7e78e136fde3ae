/*
 * Jackson binding for the reward fetch reply: a top-level salt and an array of entries whose hash,
 * achieve_id and vc getPoint checks and sums.
 */
package com.quatera.android.peter.framework.appdriver.dto;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetRewardResponse {
	@JsonProperty("code")
	public String code;
	@JsonProperty("salt")
	public String salt;
	@JsonProperty("reward")
	public GetRewordResponseDetail[] reward;
	@JsonProperty("message")
	public String message;

	public static class GetRewordResponseDetail {
		@JsonProperty("hash")
		public String hash;
		@JsonProperty("achieve_id")
		public String achieve_id;
		/**
		 * A primitive int, so an entry without vc deserializes as 0 and adds nothing to the total.
		 */
		@JsonProperty("vc")
		public int vc;
	}
}
