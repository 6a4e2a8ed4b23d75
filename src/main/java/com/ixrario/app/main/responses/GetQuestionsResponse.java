/*
 * Response type that carries Question items through the generic DigestDataDto base.
 */
package com.ixrario.app.main.responses;

import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.dtos.DigestDataDto;

public class GetQuestionsResponse extends DigestDataDto<Question> {
}
