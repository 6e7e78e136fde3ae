/*
 * Jackson binding for a consume reply: status, message, salt and hash, each mapped as a string.
 */
package com.quatera.android.peter.framework.appdriver.dto;

import org.codehaus.jackson.annotate.JsonProperty;

public class SetReceiveResponse {
	@JsonProperty("status")
	public String status;
	@JsonProperty("message")
	public String message;
	@JsonProperty("salt")
	public String salt;
	@JsonProperty("hash")
	public String hash;
}
