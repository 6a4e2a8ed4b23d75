/*
 * Builds a secure request to the sync endpoint that carries a SyncDto payload and parses the reply
 * as a SyncDto, passed to the given Volley listeners. Each constructor builds the payload once,
 * and getParamsObj hands that same object to the base class.
 */
package com.ixrario.app.common.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.dtos.SyncAssignmentDto;
import com.ixrario.app.common.dtos.SyncDto;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

import java.util.List;

public class SyncRequest extends SecureRequest<SyncDto> {
	/**
	 * Payload fixed at construction. It wraps an exam with answers, an assignment with answers, or
	 * answers alone, depending on the constructor used.
	 */
	private final SyncDto params;

	public SyncRequest(Response.Listener<SyncDto> responseListener, Response.ErrorListener errorListener, Exam newTest, List<Answer> answers) {
		super(new IxraRioApi.Sync().URL, SyncDto.class, responseListener, errorListener);
		this.params = new SyncDto(newTest, answers);
	}

	public SyncRequest(Response.Listener<SyncDto> responseListener, Response.ErrorListener errorListener, Assignment currentAssignment, List<Answer> answers) {
		super(new IxraRioApi.Sync().URL, SyncDto.class, responseListener, errorListener);
		// The assignment is first converted by SyncAssignmentDto.fromAssignment, so the payload
		// holds that converted form rather than the Assignment itself.
		this.params = new SyncDto(SyncAssignmentDto.fromAssignment(currentAssignment) , answers);
	}

	public SyncRequest(Response.Listener<SyncDto> responseListener, Response.ErrorListener errorListener, List<Answer> answers) {
		super(new IxraRioApi.Sync().URL, SyncDto.class, responseListener, errorListener);
		this.params = new SyncDto(answers);
	}

	@Override
	protected Object getParamsObj() {
		return params;
	}
}
