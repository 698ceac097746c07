// Stand-in for the SwiftPass pay SDK's payment request (not the real SDK).
package com.switfpass.pay.bean;

public class RequestMsg {

	private String appId;
	private String tokenId;
	private String tradeType;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
}
