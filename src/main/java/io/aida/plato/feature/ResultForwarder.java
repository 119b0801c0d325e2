/*
 * Adapts a ResultCallback to AsyncJob's finish hook. onResult rejects a null list and passes the
 * BaseList straight to the wrapped callback.
 */
package io.aida.plato.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.BaseList;
import io.aida.plato.models.Session;

import kotlin.jvm.internal.Intrinsics;

public final class ResultForwarder implements AsyncJob.AsyncResultAction<BaseList<Session>> {

	@Override
	public void onResult(BaseList asyncResult) {
		Intrinsics.checkParameterIsNotNull(asyncResult, "asyncResult");
		this.callback.onResult(asyncResult);
	}

	ResultForwarder(ResultCallback callback) {
		this.callback = callback;
	}

	final ResultCallback callback;
}
