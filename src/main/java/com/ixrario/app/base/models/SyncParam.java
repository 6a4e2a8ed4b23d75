/*
 * Wraps one identifier string for a sync call.
 */
package com.ixrario.app.base.models;

public class SyncParam {
  public String uniqueIdentifier;
  public SyncParam(String id){
    uniqueIdentifier = id;
  }
}
