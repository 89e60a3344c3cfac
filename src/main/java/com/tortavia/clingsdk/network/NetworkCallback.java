package com.tortavia.clingsdk.network;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Result of a NetworkRequest. The queues call onResponse (and the dispatcher handleParsed,
 * handleRaw and onFailure); each result kind then runs down its chain of names, so an
 * implementation overrides whichever name it knows:
 * parsed reply (status 200) onResponse(Map), handleParsed -> onSuccess -> onMapResult, returning
 * true when handled (otherwise the raw text follows);
 * raw text onResponse(String), handleRaw -> onResponseString -> onStringResult;
 * HTTP reply onResponse(HttpResponse) -> onHttpResponse;
 * failure (null, error status map, error text or Throwable) onResponse(Object) -> onFailure ->
 * deliverResult;
 * downloaded bytes onBytes -> onFinished.
 * onCancelled is never called: no queue cancels a request.
 */
public interface NetworkCallback
{
	default boolean onResponse(NetworkRequest request, Map<String, Object> result)
	{
		return onSuccess(request, (HashMap<String, Object>) result);
	}

	default boolean handleParsed(NetworkRequest request, HashMap<String, Object> result)
	{
		return onSuccess(request, result);
	}

	default boolean onSuccess(NetworkRequest request, HashMap<String, Object> result)
	{
		return onMapResult(request, result);
	}

	default boolean onMapResult(NetworkRequest request, HashMap<String, Object> result)
	{
		return false;
	}

	default void onResponse(NetworkRequest request, String result)
	{
		onResponseString(request, result);
	}

	default void handleRaw(NetworkRequest request, String result)
	{
		onResponseString(request, result);
	}

	default void onResponseString(NetworkRequest request, String result)
	{
		onStringResult(request, result);
	}

	default void onStringResult(NetworkRequest request, String result)
	{
	}

	default void onResponse(NetworkRequest request, HttpResponse response)
	{
		onHttpResponse(request, response);
	}

	default boolean onHttpResponse(NetworkRequest request, HttpResponse response)
	{
		return false;
	}

	default void onResponse(NetworkRequest request, Object error)
	{
		onFailure(request, error);
	}

	default void onFailure(NetworkRequest request, Object error)
	{
		deliverResult(request, error);
	}

	default void deliverResult(NetworkRequest request, Object error)
	{
	}

	default void onBytes(NetworkRequest request, byte[] data)
	{
		onFinished(request, data);
	}

	default void onFinished(NetworkRequest request, Object data)
	{
	}

	default void onCancelled(NetworkRequest request, Object data)
	{
	}
}
