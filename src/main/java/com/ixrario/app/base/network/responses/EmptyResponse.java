package com.ixrario.app.base.network.responses;

/**
 * This class used for responses with empty body
 */
public class EmptyResponse {
}
