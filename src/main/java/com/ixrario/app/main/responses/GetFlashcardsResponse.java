/*
 * Response type that carries Flashcard items through the generic DigestDataDto base.
 */
package com.ixrario.app.main.responses;

import com.ixrario.app.common.daos.Flashcard;
import com.ixrario.app.common.dtos.DigestDataDto;

public class GetFlashcardsResponse extends DigestDataDto<Flashcard> {
}
