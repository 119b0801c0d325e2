package io.aida.plato.feature;

import f.a.a.a_2.e_2;

import io.aida.plato.models.BaseList;
import io.aida.plato.models.Session;

import kotlin.jvm.internal.Intrinsics;

public final class ResultForwarder implements e_2<BaseList<Session>> {

	@Override
	public void a(BaseList asyncResult) {
		Intrinsics.checkParameterIsNotNull(asyncResult, "asyncResult");
		this.callback.onResult(asyncResult);
	}

	ResultForwarder(ResultCallback callback) {
		this.callback = callback;
	}

	final ResultCallback callback;
}
