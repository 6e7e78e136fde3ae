/*
 * Jackson-serialized consume body that echoes each reward's achieve_id and vc under the fetch
 * reply's JSON names, with code and salt at the top level.
 */
package com.quatera.android.peter.framework.appdriver.dto;

import org.codehaus.jackson.annotate.JsonProperty;

public class SetReceiveRequest {
	@JsonProperty("app_id")
	public String app_id;
	@JsonProperty("code")
	public String code;
	@JsonProperty("salt")
	public String salt;
	@JsonProperty("reward")
	public SetRewardRequestDetail[] reward;

	public static class SetRewardRequestDetail {
		@JsonProperty("achieve_id")
		public String achieve_id;
		@JsonProperty("vc")
		public int vc;
	}
}
