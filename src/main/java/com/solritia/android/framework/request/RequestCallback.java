package com.solritia.android.framework.request;

/**
 * Receives the stages of a RequestHandler request, in this order: WillRequest, StartResponse,
 * ReceiveProcessInThread / ReceiveProcess, Finish or Fail, End.
 */
public interface RequestCallback {
	public enum RequestStatus {
		WillRequest,
		StartResponse,
		ReceiveProcessInThread,
		ReceiveProcess,
		Finish,
		Fail,
		End,
	}

	public void detectRequestStatus(RequestHandler requestHandler, RequestStatus status);
}
