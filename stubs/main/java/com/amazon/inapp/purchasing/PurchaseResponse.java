package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: answer to a purchase request.
 */
public class PurchaseResponse {

	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String requestId;
	private final String userId;
	private final Receipt receipt;
	private final PurchaseRequestStatus status;

	public PurchaseResponse(String requestId, String userId, Receipt receipt, PurchaseRequestStatus status) {
		this.requestId = requestId;
		this.userId = userId;
		this.receipt = receipt;
		this.status = status;
	}

	public String getRequestId() { return requestId; }
	public String getUserId() { return userId; }
	public Receipt getReceipt() { return receipt; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
}
